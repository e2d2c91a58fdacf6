package stubs.gadget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubs.Record;

/**
 * Stand-in for the BLE gadget (and for the phone's Bluetooth radio that reaches it), played through
 * Robolectric's Bluetooth shadows. It advertises while no phone holds a link, accepts one GATT link,
 * offers service FEE7 with write characteristic FEC7 and indicate characteristic FEC8 (CCCD 2902),
 * reads the command frames the app writes and answers them with frames of the same layout:
 *
 * <pre>
 * FE 01 len(2, whole frame) cmdId(2: 27 12 from the gadget) seq(2) 0A 00 12 n P...
 * n is one byte, or two ((n &amp; 0x7F) | 0x80, n &gt;&gt; 7) from 128 on; P[0] device type (2 for a P2,
 * 1 for a P1), P[1] command, P[2..] data. No checksum.
 * </pre>
 *
 * It indicates only after the app has written the CCCD, in pieces of 20 bytes (no larger MTU is
 * asked for), and joins written pieces by the frame's length field. Once indications are on it
 * syncs: battery (07), settings (02), distances (05), on a P1 its calibration (0D), every record it
 * holds (0F, the layout of stubs.Record, then forgotten) and "sync done" (0A 01); after that it
 * sends its battery every 3 s, and live data (09) every second while real-time mode is on, from the wearer
 * it senses (its public fields, which a step sets).
 * Answers: get 08 mode → 08; get 0A → 0A (1 once synced); get 10 → restarts as its DFU bootloader
 * "DfuTarg" (after a minute it restarts as itself); set 12 → 02; set 15 → 05;
 * set 16 sets its clock; set 17 (init) and 1D are taken silently; set 18 → 08; set 19 real-time
 * on/off; set 1B → 0D; set 1F (power-off minutes) → 07. A set 15 or 1B whose first value is 0 carries
 * no values (the app's own reading of 0) and leaves the gadget's as they are. A frame for the other
 * device type is ignored.
 *
 * <p>Its clock is the real one: a thread ticks every second and hands each advert, link change and
 * indication to the main looper, where the app's GATT callbacks run (a phone runs them on a binder
 * thread). The service's heartbeat (an RxJava interval) runs on the real clock too, so heartbeat
 * and data agree whether or not the looper clock moves.
 *
 * <p>Settings (system properties):
 * <ul>
 * <li>stubs.gadget.name ("Pelrorix P2"): the advertised name; "Pelrorix" is a P1</li>
 * <li>stubs.gadget.version (6 for a P2, 10 for a P1): firmware version in the advert</li>
 * <li>stubs.gadget.mac ("D0:B5:C2:90:7E:21"): its address</li>
 * <li>stubs.gadget.records (3): records it holds at start, each of 30 minutes, ending in the last
 *     hours</li>
 * <li>stubs.gadget.calibrated (true): false for a gadget that lost its calibration (as after a
 *     firmware update): distances and calibration read 0</li>
 * <li>stubs.gadget.rssi (-58)</li>
 * <li>stubs.gadget.updateFails (false): true makes a firmware transfer fail (see {@link #update})</li>
 * </ul>
 */
public final class GadgetStandIn {
    public static final UUID SERVICE = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");
    public static final UUID INDICATE = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    static final UUID DFU = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    static final int CMD_FROM_GADGET = 0x2712;
    static final int PIECE = 20;

    private static GadgetStandIn running;

    public final String name;
    public final String mac;
    /** 2 for a P2, 1 for a P1. */
    public final int type;
    public int version;
    private final int rssi;

    // what the gadget holds (main thread only)
    /** open, intensity, interval, min lux, max lux, fatigue minutes: the 12 bytes of set 12 / frame 02 */
    public final int[] settings = {0x0001, 0x008C, 0x0190, 0x0005, 0x0BB8, 0x002D};
    /** base, near work, overlook (u16) and invalid min, invalid max (u8) of set 15 / frame 05 */
    public final int[] distances = new int[5];
    /** aux20..aux60 of set 1B / frame 0D */
    public final int[] calibration = new int[5];
    public int vibrationMode = 3;
    public int powerOffMinutes = 5;
    public boolean realTime;
    // the wearer as its sensors see them, its charger, its answers: a step "gadget <field> <value>" sets them
    /** eyes to the page, in cm */
    public volatile int distance = 45;
    /** head tilt in degrees, to the left positive */
    public volatile int tilt;
    /** light on the page, in lux */
    public volatile int lux = 300;
    /** the battery state it reports: -1 by its charge (0 in use, 1 low), 3 charging, 4 full */
    public volatile int batteryState = -1;
    /** false while it hands over records: get 0A is answered 0 (until its next link) */
    public volatile boolean synced;
    /** false: it takes no command (a hung gadget) */
    public volatile boolean answering = true;
    public final List<Record> records = new ArrayList<>();
    /** Frames the app wrote, oldest first (whole frames, joined). */
    public final List<byte[]> written = new ArrayList<>();
    private long clockOffsetMs;
    private final long bornMs = System.currentTimeMillis();

    // the radio
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gadget stand-in");
        t.setDaemon(true);
        return t;
    });
    private BluetoothGatt link;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic indicate;
    private boolean indicating;
    private long dfuUntil;
    private int ticks;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    private GadgetStandIn() {
        name = setting("name", "Pelrorix P2");
        type = "Pelrorix".equals(name) ? 1 : 2;
        version = Integer.parseInt(setting("version", type == 1 ? "10" : "6"));
        mac = setting("mac", "D0:B5:C2:90:7E:21").toUpperCase();
        rssi = Integer.parseInt(setting("rssi", "-58"));
        calibrate(Boolean.parseBoolean(setting("calibrated", "true")));
        Random random = new Random(mac.hashCode());
        long now = System.currentTimeMillis() / 1000 / 60 * 60;
        int count = Integer.parseInt(setting("records", "3"));
        for (int i = count; i > 0; i--) records.add(record(random, now - i * 2 * 3600L, 30));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
    }

    static String setting(String name, String def) {
        return System.getProperty("stubs.gadget." + name, def);
    }

    static void log(String line) {
        System.out.println("[gadget stand-in] " + line);
    }

    // ---- start / stop, and what the user does to the gadget or the phone's Bluetooth ----

    /** Starts the gadget from the settings (the phone's Bluetooth on), or returns the one running. */
    public static synchronized GadgetStandIn start() {
        if (running != null) return running;
        GadgetStandIn g = new GadgetStandIn();
        g.clock.scheduleAtFixedRate(() -> g.main.post(g::tick), 300, 1000, TimeUnit.MILLISECONDS);
        log(g.name + " (type " + g.type + ", firmware " + g.version + ") at " + g.mac + " holds " + g.records.size()
                + " records; the phone's Bluetooth is on");
        return running = g;
    }

    public static synchronized GadgetStandIn get() {
        return running;
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.clock.shutdownNow();
        running.setLink(null);
        running = null;
    }

    /** The phone's Bluetooth switch: links drop and scans stop when it goes off; receivers hear the change. */
    public void bluetooth(boolean on) {
        int before = adapter.getState();
        int after = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        if (before == after) return;
        if (!on) {
            dropLink();
            for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) adapter.stopLeScan(c);
        }
        shadowOf(adapter).setState(after);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, before).putExtra(BluetoothAdapter.EXTRA_STATE, after));
        log("the phone's Bluetooth is " + (on ? "on" : "off"));
    }

    public boolean bluetoothOn() {
        return adapter.isEnabled();
    }

    /** The gadget restarts with its calibration wiped (as after a firmware update): the link drops. */
    public void reset() {
        dropLink();
        calibrate(false);
        log("reset: calibration wiped, restarting");
    }

    /** The app's process ends: its links go without a word to it. */
    public void processEnded() {
        setLink(null);
    }

    private void calibrate(boolean calibrated) {
        int[] d = calibrated ? new int[]{300, 643, 450, 50, 100} : new int[]{0, 0, 0, 50, 100};
        int[] c = calibrated ? new int[]{820, 610, 470, 380, 320} : new int[5];
        System.arraycopy(d, 0, distances, 0, 5);
        System.arraycopy(c, 0, calibration, 0, 5);
    }

    /** 30 one-minute samples of reading at a desk, with a break. */
    private static Record record(Random r, long start, int minutes) {
        List<Record.Sample> s = new ArrayList<>();
        for (int i = 0; i < minutes; i++) {
            boolean pause = i >= 20 && i < 24;
            s.add(pause ? new Record.Sample(-1, 120 + r.nextInt(40), -128, Record.WORN)
                    : new Record.Sample(260 + r.nextInt(120), 300 + r.nextInt(200), -8 + r.nextInt(17), Record.WORN | Record.READING));
        }
        return new Record(start, s);
    }

    // ---- the radio ----

    /** Every second on the main thread: advertise, notice a closed link, keep indicating. */
    private void tick() {
        ticks++;
        if (link != null && shadowOf(link).isClosed()) {
            log("the app closed its link");
            setLink(null);
        }
        if (!adapter.isEnabled()) return;
        if (link == null) {
            if (dfuUntil != 0 && System.currentTimeMillis() > dfuUntil) {
                dfuUntil = 0;
                log("bootloader timed out: restarting as " + name);
            }
            byte[] advert = advert();
            for (BluetoothAdapter.LeScanCallback c : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                c.onLeScan(device, rssi, advert);
            }
            return;
        }
        if (indicating && synced) {
            if (realTime) send(live());
            if (ticks % 3 == 0) send(battery());
        }
    }

    /** Flags, the complete local name, and manufacturer data: company FFFF, bind bits B, status S, MAC. */
    byte[] advert() {
        String shown = dfuUntil != 0 ? "DfuTarg" : name;
        shadowOf(device).setName(shown);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        byte[] n = shown.getBytes();
        out.write(n.length + 1);
        out.write(0x09);
        out.write(n, 0, n.length);
        out.write(11);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0xFF);
        out.write(0x00);                              // B: bind bits (>> 6) 0
        out.write((version << 4) | 0x04);             // S: version, 0x04 set, 0x0A clear (bind with the server)
        for (String b : mac.split(":")) out.write(Integer.parseInt(b, 16));
        return Arrays.copyOf(out.toByteArray(), 62);  // the scan record with its (empty) scan response
    }

    /** connectGatt from the app: the gadget takes the link unless it holds one already. */
    private void onNewGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattCallback callback = shadow.getGattCallback();
        shadow.setGattCallback(new Radio(callback));
        clock.schedule(() -> main.post(() -> {
            if (!adapter.isEnabled() || shadowOf(gatt).isClosed()) return;
            if (link != null) {
                log("busy: a second link is not taken");
                return;
            }
            BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic ind = new BluetoothGattCharacteristic(INDICATE,
                    BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ);
            ind.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            if (dfuUntil == 0) {
                service.addCharacteristic(write);
                service.addCharacteristic(ind);
                shadowOf(gatt).addDiscoverableService(service);
                shadowOf(gatt).allowCharacteristicNotification(ind);
            } else {
                shadowOf(gatt).addDiscoverableService(new BluetoothGattService(DFU, BluetoothGattService.SERVICE_TYPE_PRIMARY));
            }
            indicate = ind;
            appCallback = callback;
            setLink(gatt);
            log("link up" + (dfuUntil != 0 ? " (bootloader: its DFU service only)" : ""));
            shadowOf(gatt).notifyConnection(mac);
        }), 150, TimeUnit.MILLISECONDS);
    }

    /** The link and what the phone's Bluetooth reports as connected change together. */
    private void setLink(BluetoothGatt gatt) {
        ArrayList<?> connected = ReflectionHelpers.getStaticField(ShadowBluetoothManager.class, "bleDevices");
        connected.removeIf(d -> device.equals(ReflectionHelpers.callInstanceMethod(d, "device")));
        if (gatt != null) {
            shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        }
        link = gatt;
        indicating = false;
        synced = false;
        realTime = false;
        rx.reset();
    }

    /** The link is lost (out of range, gadget restart, Bluetooth off): the app hears of it. */
    private void dropLink() {
        BluetoothGatt gatt = link;
        setLink(null);
        if (gatt != null && !shadowOf(gatt).isClosed()) shadowOf(gatt).notifyDisconnection(mac);
    }

    /** Between the app's GATT callback and the gadget: what the app writes reaches the gadget. */
    private final class Radio extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Radio(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == link) {
                log("the app disconnected");
                setLink(null);
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            byte[] piece = c.getValue() == null ? new byte[0] : c.getValue().clone();
            main.post(() -> {
                if (gatt == link) received(piece);
            });
            app.onCharacteristicWrite(gatt, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            byte[] value = d.getValue() == null ? new byte[2] : d.getValue().clone();
            main.post(() -> {
                if (gatt != link || !CCCD.equals(d.getUuid())) return;
                boolean on = (value[0] & 0x03) != 0;
                log("indications " + (on ? "on" : "off"));
                if (on && !indicating) {
                    indicating = true;
                    sync();
                }
                indicating = on;
            });
            app.onDescriptorWrite(gatt, d, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
            app.onCharacteristicChanged(gatt, c, value);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }
    }

    // ---- frames ----

    /** A frame as the gadget sends it: header, the AirSync-like fields, then P = type, cmd, data. */
    public static byte[] frame(int type, int cmd, byte[] data) {
        byte[] p = new byte[data.length + 2];
        p[0] = (byte) type;
        p[1] = (byte) cmd;
        System.arraycopy(data, 0, p, 2, data.length);
        return frame(p);
    }

    /** A frame around the payload P. */
    public static byte[] frame(byte[] p) {
        int n = p.length;
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        int total = 11 + (n < 0x80 ? 1 : 2) + n;
        f.write(0xFE);
        f.write(0x01);
        f.write(total >> 8);
        f.write(total);
        f.write(CMD_FROM_GADGET >> 8);
        f.write(CMD_FROM_GADGET);
        f.write(0);
        f.write(0);
        f.write(0x0A);
        f.write(0x00);
        f.write(0x12);
        if (n < 0x80) {
            f.write(n);
        } else {
            f.write((n & 0x7F) | 0x80);
            f.write(n >> 7);
        }
        f.write(p, 0, n);
        return f.toByteArray();
    }

    /** P of a whole frame (type, cmd, data), or null if it is not one. */
    public static byte[] payload(byte[] f) {
        if (f.length < 14 || (f[0] & 0xFF) != 0xFE || f[1] != 0x01 || (((f[2] & 0xFF) << 8) | (f[3] & 0xFF)) != f.length) return null;
        int n = f[11] & 0xFF, at = 12;
        if ((n & 0x80) != 0) {
            n = (n & 0x7F) | ((f[12] & 0xFF) << 7);
            at = 13;
        }
        return at + n == f.length ? Arrays.copyOfRange(f, at, at + n) : null;
    }

    private static byte[] u16(int... v) {
        byte[] b = new byte[v.length * 2];
        for (int i = 0; i < v.length; i++) {
            b[2 * i] = (byte) (v[i] >> 8);
            b[2 * i + 1] = (byte) v[i];
        }
        return b;
    }

    private static int u16(byte[] d, int at) {
        return ((d[at] & 0xFF) << 8) | (d[at + 1] & 0xFF);
    }

    private byte[] battery() {
        int percent = (int) Math.max(5, 80 - (System.currentTimeMillis() - bornMs) / 600_000);
        byte state = (byte) (batteryState >= 0 ? batteryState : percent <= 20 ? 1 : 0);
        return type == 2 ? frame(type, 0x07, new byte[]{state, (byte) percent, (byte) powerOffMinutes})
                : frame(type, 0x07, new byte[]{state, (byte) percent});
    }

    /** P2: distance (mm), lux, gravity (mg, +30000) along x upright and z tilted; P1: outdoors, posture, reading, lux. */
    private byte[] live() {
        double a = Math.toRadians(tilt);
        if (type == 2) {
            return frame(2, 0x09, u16(distance * 10, lux, 30000 + (int) Math.round(1000 * Math.cos(a)), 30000,
                    30000 + (int) Math.round(1000 * Math.sin(a))));
        }
        byte[] d = u16(0, proximity(), lux);
        d[0] = (byte) (lux > 1000 ? 1 : 0);
        d[1] = (byte) (32 + Math.round(21 * Math.sin(a)));
        return frame(1, 0x09, d);
    }

    /** A P1's proximity reading: it falls as the distance grows, through its calibration at 20, 30 .. 60 cm. */
    private int proximity() {
        int[] c = calibration;
        if (distance <= 20) return Math.min(2047, c[0] + (20 - distance) * (2047 - c[0]) / 20);
        if (distance >= 60) return Math.max(0, c[4] - (distance - 60) * 5);
        int i = (distance - 20) / 10;
        return c[i] - (distance - 20 - 10 * i) * (c[i] - c[i + 1]) / 10;
    }

    /** A step "gadget <field> <value>": sets one of the public fields above. */
    public void set(String field, String value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = getClass().getField(field);
        f.set(this, f.getType() == boolean.class ? (Object) Boolean.parseBoolean(value) : (Object) Integer.parseInt(value));
    }

    private byte[] distanceFrame() {
        byte[] d = Arrays.copyOf(u16(distances[0], distances[1], distances[2]), 8);
        d[6] = (byte) distances[3];
        d[7] = (byte) distances[4];
        return frame(type, 0x05, d);
    }

    /** Indications on: everything the app should know, every record, then "sync done". */
    private void sync() {
        send(battery());
        send(frame(type, 0x02, u16(settings)));
        send(distanceFrame());
        if (type == 1) send(frame(1, 0x0D, u16(calibration)));
        for (Record r : records) send(frame(r.encode()));
        log("synced " + records.size() + " records");
        records.clear();
        synced = true;
        send(frame(type, 0x0A, new byte[]{1}));
    }

    /** Indicates a frame in 20-byte pieces, each handed to the app's callback on the main looper. */
    private void send(byte[] frame) {
        if (link == null || !indicating) return;
        for (int at = 0; at < frame.length; at += PIECE) {
            byte[] piece = Arrays.copyOfRange(frame, at, Math.min(frame.length, at + PIECE));
            BluetoothGatt gatt = link;
            main.post(() -> {
                if (gatt != link || shadowOf(gatt).isClosed()) return;
                indicate.setValue(piece);
                appCallback.onCharacteristicChanged(gatt, indicate, piece);
            });
        }
    }

    /** A written piece: joined by the length field, each whole frame handled. */
    private void received(byte[] piece) {
        rx.write(piece, 0, piece.length);
        byte[] b = rx.toByteArray();
        int at = 0;
        while (true) {
            while (at + 1 < b.length && !((b[at] & 0xFF) == 0xFE && b[at + 1] == 0x01)) at++;
            if (at + 4 > b.length) break;
            int len = u16(b, at + 2);
            if (len < 14) {
                at++;
                continue;
            }
            if (at + len > b.length) break;
            command(Arrays.copyOfRange(b, at, at + len));
            at += len;
        }
        rx.reset();
        rx.write(b, at, b.length - at);
    }

    private void command(byte[] f) {
        byte[] p = payload(f);
        if (!answering) return;
        written.add(f);
        if (p == null || p.length < 2) {
            log("bad frame " + hex(f));
            return;
        }
        int cmd = p[1] & 0xFF;
        byte[] d = Arrays.copyOfRange(p, 2, p.length);
        log("got " + String.format("%02X", cmd) + " " + hex(d));
        if (p[0] != type) {
            log("ignored: a frame for device type " + p[0]);
            return;
        }
        switch (cmd) {
            case 0x08: send(frame(type, 0x08, new byte[]{(byte) vibrationMode})); break;
            case 0x0A: send(frame(type, 0x0A, new byte[]{(byte) (synced ? 1 : 0)})); break;
            case 0x10: bootloader(); break;
            case 0x12:
                if (d.length >= 12) for (int i = 0; i < 6; i++) settings[i] = u16(d, 2 * i);
                send(frame(type, 0x02, u16(settings)));
                break;
            case 0x15:   // a base of 0 is "no value": the gadget keeps its own
                if (d.length >= 6 && u16(d, 0) != 0) for (int i = 0; i < 3; i++) distances[i] = u16(d, 2 * i);
                if (d.length >= 8 && u16(d, 0) != 0) {
                    distances[3] = d[6] & 0xFF;
                    distances[4] = d[7] & 0xFF;
                }
                send(distanceFrame());
                break;
            case 0x16:
                if (d.length >= 7) setClock(d);
                break;
            case 0x18:
                if (d.length >= 1) vibrationMode = d[0] & 0xFF;
                send(frame(type, 0x08, new byte[]{(byte) vibrationMode}));
                break;
            case 0x19: realTime = d.length >= 1 && d[0] != 0; break;
            case 0x1B:
                if (d.length >= 10 && u16(d, 0) != 0) for (int i = 0; i < 5; i++) calibration[i] = u16(d, 2 * i);
                send(frame(type, 0x0D, u16(calibration)));
                break;
            case 0x1F:
                if (d.length >= 1) powerOffMinutes = d[0] & 0xFF;
                send(battery());
                break;
            default:
                break;
        }
    }

    /** zone+12, second, minute, hour, day, month, year-2017, in local time of that zone. */
    private void setClock(byte[] d) {
        java.util.Calendar c = java.util.Calendar.getInstance(TimeZone.getTimeZone(
                String.format("GMT%+d", (d[0] & 0xFF) - 12)));
        c.clear();
        c.set((d[6] & 0xFF) + 2017, (d[5] & 0xFF) - 1, d[4] & 0xFF, d[3] & 0xFF, d[2] & 0xFF, d[1] & 0xFF);
        clockOffsetMs = c.getTimeInMillis() - System.currentTimeMillis();
        log("clock set (" + (clockOffsetMs / 1000) + " s from this machine's)");
    }

    /**
     * Nordic's DFU service taking a firmware package to this gadget's bootloader (a stand-in: the real transfer
     * needs the gadget's bootloader and a real package). Its progress reaches the app as the library's
     * broadcasts (connecting, starting, percentages, disconnecting, completed); then the gadget restarts running
     * the package's version, the last part of its name in hex (pelrorix_p2_6 → 6, pelrorix_cd_a → 10). With
     * stubs.gadget.updateFails the transfer breaks off halfway: the gadget restarts as it was and the app hears
     * an error.
     */
    public void update(String address, String pkg) {
        boolean fails = Boolean.parseBoolean(setting("updateFails", "false"));
        int[] progress = fails ? new int[]{DfuBaseService.PROGRESS_CONNECTING, DfuBaseService.PROGRESS_STARTING, 0, 25, 50}
                : new int[]{DfuBaseService.PROGRESS_CONNECTING, DfuBaseService.PROGRESS_STARTING, 0, 25, 50, 75, 100};
        log("firmware transfer of " + pkg + " to " + address);
        for (int i = 0; i < progress.length; i++) {
            int step = progress[i];
            clock.schedule(() -> main.post(() -> {
                if (step >= 0) log("transfer " + step + "%");
                report(new Intent(DfuBaseService.BROADCAST_PROGRESS), address, step);
            }), 500L * (i + 1), TimeUnit.MILLISECONDS);
        }
        clock.schedule(() -> main.post(() -> {
            if (!fails) version = Integer.parseInt(pkg.substring(pkg.lastIndexOf('_') + 1), 16);
            dropLink();
            log("transfer " + (fails ? "broken off" : "done") + ": restarting with firmware " + version);
            if (fails) {
                report(new Intent(DfuBaseService.BROADCAST_ERROR)
                        .putExtra(DfuBaseService.EXTRA_ERROR_TYPE, DfuBaseService.ERROR_TYPE_OTHER), address,
                        DfuBaseService.ERROR_DEVICE_DISCONNECTED);
            } else {
                report(new Intent(DfuBaseService.BROADCAST_PROGRESS), address, DfuBaseService.PROGRESS_DISCONNECTING);
                report(new Intent(DfuBaseService.BROADCAST_PROGRESS), address, DfuBaseService.PROGRESS_COMPLETED);
            }
        }), 500L * (progress.length + 1), TimeUnit.MILLISECONDS);
    }

    /** One report of the DFU service, on the library's channel (what DfuServiceListenerHelper listens to). */
    private void report(Intent report, String address, int data) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(report.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(DfuBaseService.EXTRA_DATA, data).putExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1));
    }

    /** Get 10: the gadget restarts as its bootloader, which advertises as "DfuTarg" for a minute. */
    private void bootloader() {
        clock.schedule(() -> main.post(() -> {
            dfuUntil = System.currentTimeMillis() + 60_000;
            dropLink();
            log("restarted as its DFU bootloader \"DfuTarg\"");
        }), 300, TimeUnit.MILLISECONDS);
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }
}
