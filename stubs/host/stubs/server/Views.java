package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.function.IntPredicate;

import stubs.Record.Sample;

/**
 * The views of one day of one user, computed from the stored per-minute samples (see stubs.Record).
 * Judged with the screens' own thresholds: distance under 33 cm, light under 200 lux, tilt beyond
 * ±15°, reading over 180 min a day, outdoors under 120 min a day. Reading on without a break for
 * 45 min (the gadget's default fatigue time) raises an over-look (reading time) warning and a
 * fatigue index of 50; each run of minutes closer than 33 cm raises a near-work warning, counted as
 * "smart" when the wearer was reading during it. Charts use 72 slots of 20 min, hourly lists 24
 * hours; times are in the user's time zone, timestamps in seconds. Every view's lux is the mean
 * light while reading, in lux (the P2 home shows it as "n lux").
 */
final class Views {
    static final int NEAR_MM = 330, LUX_MIN = 200, TILT_MAX = 15, READ_MAX = 180, OUTDOOR_MIN = 120,
            FATIGUE_MIN = 45, SLOTS = 72, SLOT = 20;

    final long dayStart;
    final int tzHours;
    final boolean zh;
    final boolean hasPreDay, hasNextDay;
    final Sample[] m = new Sample[1440];
    final int[] fatigue = new int[1440];
    final boolean[] overAt = new boolean[1440];
    final List<int[]> nearRuns = new ArrayList<>();   // {start, end, smart}
    final NavigableMap<Long, Sample> all;

    Views(NavigableMap<Long, Sample> minutes, long ts, int tzHours, long now, boolean zh) {
        this.all = minutes;
        this.tzHours = tzHours;
        this.zh = zh;
        long off = tzHours * 3600L;
        dayStart = Math.floorDiv(ts + off, 86400) * 86400 - off;
        for (Map.Entry<Long, Sample> e : minutes.subMap(dayStart / 60, true, (dayStart + 86400) / 60 - 1, true).entrySet())
            if (e.getValue().worn()) m[(int) (e.getKey() * 60 - dayStart) / 60] = e.getValue();
        hasPreDay = !minutes.isEmpty() && minutes.firstKey() * 60 < dayStart;
        hasNextDay = dayStart + 86400 <= now;
        int run = 0;
        for (int i = 0; i < 1440; i++) {
            Sample s = m[i];
            run = s != null && s.reading() ? run + 1 : 0;
            fatigue[i] = s == null ? -1 : Math.min(100, Math.round(run * 50f / FATIGUE_MIN));
            overAt[i] = run > 0 && run % FATIGUE_MIN == 0;
        }
        for (int[] r : runs(i -> m[i] != null && m[i].hasDist() && m[i].distMm < NEAR_MM)) {
            boolean smart = false;
            for (int i = r[0]; i < r[1]; i++) smart |= m[i].reading();
            nearRuns.add(new int[]{r[0], r[1], smart ? 1 : 0});
        }
    }

    /** Sums over the minutes [a, b). Averages are taken over reading minutes. */
    final class Stats {
        int worn, reading, outdoor, over, nearAll, nearSmart;
        long dSum, lSum, tSum;
        int dN, lN, tN;

        Stats(int a, int b) {
            for (int i = a; i < b; i++) {
                Sample s = m[i];
                if (s == null) continue;
                worn++;
                if (s.outdoor()) outdoor++;
                if (overAt[i]) over++;
                if (!s.reading()) continue;
                reading++;
                lSum += s.lux; lN++;
                if (s.hasDist()) { dSum += s.distMm; dN++; }
                if (s.hasTilt()) { tSum += s.tilt; tN++; }
            }
            for (int[] r : nearRuns) if (r[0] >= a && r[0] < b) { nearAll++; nearSmart += r[2]; }
        }
        int dis() { return dN == 0 ? -1 : Math.round(dSum / 10f / dN); }
        int lux() { return lN == 0 ? -1 : Math.round((float) lSum / lN); }
        int angle() { return tN == 0 ? -181 : Math.round((float) tSum / tN); }
        int readTime() { return worn == 0 ? -1 : reading; }
        int outsideTime() { return worn == 0 ? -1 : outdoor; }

        /** judgeReason bits: 0 light, 1 distance, 2 tilt, 3 outdoors (day), 4 reading time. */
        int bits(boolean day) {
            int b = 0;
            if (lux() != -1 && lux() < LUX_MIN) b |= 1;
            if (dis() != -1 && dis() < NEAR_MM / 10) b |= 2;
            if (angle() != -181 && Math.abs(angle()) > TILT_MAX) b |= 4;
            if (day && outdoor < OUTDOOR_MIN) b |= 8;
            if (day ? reading > READ_MAX : over > 0) b |= 16;
            return b;
        }
    }

    Stats day() { return new Stats(0, 1440); }

    static int state(Stats d) {
        if (d.worn == 0) return -1;
        int n = Integer.bitCount(d.bits(true));
        return n == 0 ? 0 : n <= 2 ? 1 : 2;
    }

    /** Maximal runs [start, end) of minutes meeting p. */
    static List<int[]> runs(IntPredicate p) {
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i < 1440; i++) {
            if (!p.test(i)) continue;
            int j = i;
            while (j < 1440 && p.test(j)) j++;
            out.add(new int[]{i, j});
            i = j;
        }
        return out;
    }

    // ---- views ----

    Map<String, Object> home(long lastUpdate) {
        Stats d = day();
        List<Map<String, Object>> problems = new ArrayList<>();
        addProblems(problems, 1001, runs(i -> reading(i) && m[i].hasDist() && m[i].distMm < NEAR_MM));
        addProblems(problems, 1002, runs(i -> reading(i) && m[i].hasTilt() && Math.abs(m[i].tilt) > TILT_MAX));
        addProblems(problems, 1003, runs(i -> reading(i) && m[i].lux < LUX_MIN));
        List<int[]> long_ = new ArrayList<>();
        for (int[] r : runs(this::reading)) if (r[1] - r[0] >= FATIGUE_MIN) long_.add(r);
        addProblems(problems, 1004, long_);
        problems.sort((a, b) -> Long.compare((Long) b.get("startTime"), (Long) a.get("startTime")));
        Map<String, Object> o = days();
        o.put("lastUpdateTime", lastUpdate);
        o.put("state", state(d));
        o.put("overview", d.worn == 0 ? -1 : d.reading == 0 ? 2 : problems.isEmpty() ? 0 : 1);
        o.put("lux", d.lux());
        o.put("readTime", d.readTime());
        o.put("problemList", problems);
        return o;
    }

    private boolean reading(int i) { return m[i] != null && m[i].reading(); }

    private void addProblems(List<Map<String, Object>> out, int mode, List<int[]> runs) {
        for (int[] r : runs) {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("mode", mode);
            p.put("startTime", dayStart + r[0] * 60L);
            p.put("endTime", dayStart + r[1] * 60L);
            out.add(p);
        }
    }

    Map<String, Object> onceHome(String lastSync) {
        Stats d = day();
        Map<String, Object> o = days();
        o.put("hasValidData", d.reading > 0);
        o.put("overWarnCount", d.over);
        o.put("nearWarnCountAll", d.nearAll);
        o.put("nearWarnCountSmart", d.nearSmart);
        int tired = -1;
        for (int f : fatigue) tired = Math.max(tired, f);
        o.put("tired", tired);
        o.put("dis", d.dis());
        o.put("lux", d.lux());
        o.put("readTime", d.readTime());
        o.put("outsideTime", d.outsideTime());
        o.put("lastSyncTime", lastSync);
        for (String k : new String[]{"dis", "tired", "angle", "lux", "outside"}) {
            o.put(k + "List", chart(k));
            o.put(k + "DescribeList", rows(k));
        }
        return o;
    }

    Map<String, Object> dailyPaper() {
        Stats d = day();
        Map<String, Object> o = days();
        o.put("outsideTime", d.outsideTime());
        o.put("nearWorkWarnCount", d.worn == 0 ? -1 : d.nearAll);
        o.put("dis", d.dis());
        o.put("readTime", d.readTime());
        o.put("lux", d.lux());
        o.put("angle", d.angle());
        o.put("trendList", hours());
        return o;
    }

    Map<String, Object> onceDailyPaper() {
        Stats d = day();
        Map<String, Object> o = days();
        o.put("list", hours());
        o.put("judgeReason", d.worn == 0 ? -1 : d.bits(true));
        o.put("state", state(d));
        return o;
    }

    /** null for an unknown type. */
    Map<String, Object> trendChart(String type) {
        Stats d = day();
        Map<String, Object> o = days();
        switch (type) {
            case "dis": case "lux": case "angle_z": case "outside_time": {
                String k = type.equals("angle_z") ? "angle" : type.equals("outside_time") ? "outside" : type;
                o.put("hasValidData", k.equals("outside") ? d.worn > 0 : d.reading > 0);
                o.put("trendList", rows(k));
                o.put("autoCompletedTrendList", chart(k));
                return o;
            }
            case "read_time": {
                List<Map<String, Object>> week = new ArrayList<>();
                int max = -1, sum = 0, n = 0;
                String maxDate = "", first = null, last = "";
                for (int k = 6; k >= 0; k--) {
                    Views v = new Views(all, dayStart - k * 86400L + 43200, tzHours, 0, zh);
                    Stats s = v.day();
                    String date = v.label();
                    week.add(bean(date, s.reading, s.worn > 0));
                    if (s.worn == 0) continue;
                    if (s.reading > max) { max = s.reading; maxDate = date; }
                    sum += s.reading; n++;
                    if (first == null) first = date;
                    last = date;
                }
                List<Map<String, Object>> cards = new ArrayList<>();
                if (n > 0) {
                    Map<String, Object> c0 = bean(maxDate, max, true);
                    c0.put("date", maxDate);
                    Map<String, Object> c1 = bean(first + "-" + last, Math.round((float) sum / n), true);
                    c1.put("date", first + "-" + last);
                    cards.add(c0);
                    cards.add(c1);
                }
                o.put("hasValidData", n > 0);
                o.put("autoCompletedTrendList", week);
                o.put("cardList", cards);
                return o;
            }
            case "shakeView": {
                o.put("hasValidData", d.worn > 0);
                o.put("nearWorkWarnAll", d.nearAll);
                o.put("nearWorkWarnSmart", d.nearSmart);
                o.put("overLookWarn", d.over);
                o.put("nearListAll", hourCounts(s -> s.nearAll));
                o.put("nearListSmart", hourCounts(s -> s.nearSmart));
                o.put("overList", hourCounts(s -> s.over));
                o.put("shakeListAll", cumulative(false));
                o.put("shakeListSmart", cumulative(true));
                return o;
            }
            default:
                return null;
        }
    }

    // ---- pieces ----

    private Map<String, Object> days() {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("hasPreDay", hasPreDay ? 1 : 0);
        o.put("hasNextDay", hasNextDay ? 1 : 0);
        return o;
    }

    String label() {
        java.time.LocalDate d = java.time.Instant.ofEpochSecond(dayStart)
                .atOffset(java.time.ZoneOffset.ofHours(tzHours)).toLocalDate();
        return String.format("%02d/%02d", d.getMonthValue(), d.getDayOfMonth());
    }

    static String hm(int minute) { return String.format("%02d:%02d", minute / 60, minute % 60); }

    static Map<String, Object> bean(String time, int value, boolean valid) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("time", time);
        b.put("value", value);
        b.put("valid", valid);
        return b;
    }

    /** Value of one 20-minute slot for a chart kind; valid when the slot has data for it. */
    private int slotValue(String k, int slot, boolean[] valid) {
        Stats s = new Stats(slot * SLOT, slot * SLOT + SLOT);
        switch (k) {
            case "outside": valid[0] = s.worn > 0; return s.outdoor > 0 ? 1 : 0;
            case "tired": {
                int f = -1;
                for (int i = slot * SLOT; i < slot * SLOT + SLOT; i++) f = Math.max(f, fatigue[i]);
                valid[0] = f >= 0;
                return f;
            }
            case "dis": valid[0] = s.dN > 0; return s.dis();
            case "lux": valid[0] = s.lN > 0; return s.lux();
            default: valid[0] = s.tN > 0; return s.angle();
        }
    }

    /** 72 chart points; slots without data are filled in between their neighbours (valid false). */
    List<Map<String, Object>> chart(String k) {
        int[] v = new int[SLOTS];
        boolean[] ok = new boolean[SLOTS];
        boolean[] one = new boolean[1];
        for (int i = 0; i < SLOTS; i++) { v[i] = slotValue(k, i, one); ok[i] = one[0]; }
        if (!k.equals("outside")) {
            for (int i = 0; i < SLOTS; i++) {
                if (ok[i]) continue;
                int a = i - 1, b = i + 1;
                while (a >= 0 && !ok[a]) a--;
                while (b < SLOTS && !ok[b]) b++;
                v[i] = a < 0 && b >= SLOTS ? 0 : a < 0 ? v[b] : b >= SLOTS ? v[a]
                        : Math.round(v[a] + (v[b] - v[a]) * (float) (i - a) / (b - a));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < SLOTS; i++) out.add(bean(hm(i * SLOT), v[i], ok[i]));
        return out;
    }

    /**
     * List rows per 20-minute slot, from the first to the last worn slot; -1 (-181 tilt) = not worn, as
     * the lists label it (txt_unUse). A slot worn without a reading of its kind (outdoors, say) has no row.
     */
    List<Map<String, Object>> rows(String k) {
        List<Map<String, Object>> out = new ArrayList<>();
        int first = -1, last = -1;
        for (int i = 0; i < 1440; i++) if (m[i] != null) { if (first < 0) first = i / SLOT; last = i / SLOT; }
        boolean[] one = new boolean[1];
        for (int i = first; i >= 0 && i <= last; i++) {
            int v = slotValue(k, i, one);
            boolean ok = k.equals("outside") ? v == 1 : one[0];
            if (!ok && !k.equals("outside")) {
                if (new Stats(i * SLOT, i * SLOT + SLOT).worn > 0) continue;
                v = k.equals("angle") ? -181 : -1;
            }
            out.add(bean(hm(i * SLOT) + "-" + hm(i * SLOT + SLOT), v, ok));
        }
        return out;
    }

    /** 24 hourly items with the judgement of each hour; problemCnt and judgeReason -1 = no data. */
    List<Map<String, Object>> hours() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int h = 0; h < 24; h++) {
            Stats s = new Stats(h * 60, h * 60 + 60);
            Map<String, Object> b = bean(hm(h * 60), s.reading, s.worn > 0);
            int bits = s.worn == 0 ? -1 : s.bits(false);
            b.put("problemCnt", bits < 0 ? -1 : Integer.bitCount(bits));
            b.put("judgeReason", bits);
            b.put("lux", s.lux());
            b.put("dis", s.dis());
            b.put("angleZ", s.angle());
            b.put("outsideTime", s.outsideTime());
            b.put("readTime", s.readTime());
            b.put("describe", advice(bits));
            out.add(b);
        }
        return out;
    }

    private String advice(int bits) {
        if (bits < 0) return "";
        if ((bits & 2) != 0) return zh ? "請保持33公分以上的用眼距離" : "Keep your eyes 33 cm or more from the page";
        if ((bits & 16) != 0) return zh ? "連續用眼過久，請休息遠眺" : "You read too long without a break; rest and look far away";
        if ((bits & 4) != 0) return zh ? "請端正頭部，不要歪頭" : "Keep your head straight";
        if ((bits & 1) != 0) return zh ? "光線不足，請在200 lux以上的光線下閱讀" : "Too dark; read in 200 lux or more";
        return zh ? "用眼良好，請繼續保持" : "Good eye use, keep it up";
    }

    private List<Map<String, Object>> hourCounts(java.util.function.ToIntFunction<Stats> f) {
        List<Map<String, Object>> out = new ArrayList<>();
        int first = -1, last = -1;
        for (int i = 0; i < 1440; i++) if (m[i] != null) { if (first < 0) first = i / 60; last = i / 60; }
        for (int h = first; h >= 0 && h <= last; h++) {
            Stats s = new Stats(h * 60, h * 60 + 60);
            out.add(bean(hm(h * 60) + "-" + hm(h * 60 + 60), s.worn == 0 ? -1 : f.applyAsInt(s), s.worn > 0));
        }
        return out;
    }

    /** Warnings so far in the day at the end of each 20-minute slot. */
    private List<Map<String, Object>> cumulative(boolean smart) {
        List<Map<String, Object>> out = new ArrayList<>();
        int n = 0;
        for (int i = 0; i < SLOTS; i++) {
            Stats s = new Stats(i * SLOT, i * SLOT + SLOT);
            n += smart ? s.nearSmart : s.nearAll;
            out.add(bean(hm(i * SLOT), n, s.worn > 0));
        }
        return out;
    }
}
