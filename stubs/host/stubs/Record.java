package stubs;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One gadget history record, as the gadget sends it in a 0x0F (or 0x0E) frame and as the app
 * stores and posts it (the payload P the app copies from frame offset 12, or 13 for frames of
 * 141 bytes or more; the app reads only P[1]). This layout belongs to the stand-ins; the app
 * never reads past P[1].
 *
 * <pre>
 * P[0]      layout version, 1
 * P[1]      command, 0x0F (0x0E is read the same way; frames of 141 bytes or more must use 0x0F)
 * P[2..5]   u32 big-endian: Unix time in seconds (UTC) of the first sample
 * P[6..]    one 6-byte sample per minute, in order:
 *             u16 distance in mm, 0xFFFF = no reading
 *             u16 light in lux
 *             s8  tilt in degrees (negative = left, positive = right), -128 = no reading
 *             u8  flags: bit0 worn, bit1 reading (near work), bit2 outdoors
 * </pre>
 * A minute whose worn flag is clear carries no data. A start time before 2017 (a gadget whose clock
 * was never set) is read by the server as ending when the app received the record.
 */
public final class Record {
    public static final int VERSION = 1;
    public static final int CMD = 0x0F;
    public static final int HEADER = 6;
    public static final int SAMPLE = 6;

    public static final int WORN = 1;
    public static final int READING = 2;
    public static final int OUTDOOR = 4;

    /** Unix seconds of the first sample; sample i covers the minute starting at start + 60 i. */
    public final long start;
    public final List<Sample> samples;

    public Record(long start, List<Sample> samples) {
        this.start = start;
        this.samples = Collections.unmodifiableList(new ArrayList<>(samples));
    }

    /** One minute. distMm -1 and tilt -128 mean no reading. */
    public static final class Sample {
        public final int distMm;
        public final int lux;
        public final int tilt;
        public final int flags;

        public Sample(int distMm, int lux, int tilt, int flags) {
            this.distMm = distMm;
            this.lux = lux;
            this.tilt = tilt;
            this.flags = flags;
        }

        public boolean worn() { return (flags & WORN) != 0; }
        public boolean reading() { return (flags & READING) != 0; }
        public boolean outdoor() { return (flags & OUTDOOR) != 0; }
        public boolean hasDist() { return distMm >= 0; }
        public boolean hasTilt() { return tilt != -128; }
    }

    public byte[] encode() {
        ByteArrayOutputStream out = new ByteArrayOutputStream(HEADER + SAMPLE * samples.size());
        out.write(VERSION);
        out.write(CMD);
        for (int shift = 24; shift >= 0; shift -= 8) out.write((int) (start >>> shift));
        for (Sample s : samples) {
            int d = s.distMm < 0 ? 0xFFFF : Math.min(s.distMm, 0xFFFE);
            int lux = Math.max(0, Math.min(s.lux, 0xFFFF));
            int tilt = s.tilt == -128 ? -128 : Math.max(-127, Math.min(s.tilt, 127));
            out.write(d >> 8);
            out.write(d);
            out.write(lux >> 8);
            out.write(lux);
            out.write(tilt);
            out.write(s.flags);
        }
        return out.toByteArray();
    }

    public static Record decode(byte[] p) {
        if (p == null || p.length < HEADER || (p.length - HEADER) % SAMPLE != 0)
            throw new IllegalArgumentException("record length " + (p == null ? -1 : p.length));
        if (p[0] != VERSION) throw new IllegalArgumentException("record version " + p[0]);
        if (p[1] != 0x0F && p[1] != 0x0E) throw new IllegalArgumentException("record command " + p[1]);
        long start = ((p[2] & 0xFFL) << 24) | ((p[3] & 0xFF) << 16) | ((p[4] & 0xFF) << 8) | (p[5] & 0xFF);
        List<Sample> samples = new ArrayList<>();
        for (int i = HEADER; i < p.length; i += SAMPLE) {
            int d = ((p[i] & 0xFF) << 8) | (p[i + 1] & 0xFF);
            int lux = ((p[i + 2] & 0xFF) << 8) | (p[i + 3] & 0xFF);
            samples.add(new Sample(d == 0xFFFF ? -1 : d, lux, p[i + 4], p[i + 5] & 0xFF));
        }
        return new Record(start, samples);
    }
}
