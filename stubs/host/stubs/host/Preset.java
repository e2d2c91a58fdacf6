// A phone already in use, for the start command's "preset" step (applied before the launch): an account made and
// logged in on the server stand-in through the app's NetworkMethods, the preferences as login and the bind of the
// gadget stand-in leave them, and two days of gadget records posted with NetworkMethods.DataPost as the BLE service
// does after a sync (so the gadget holds no new record). The launcher then reconnects the gadget (wait screen,
// data progress screen) and opens the home of its type.
//   preset p2 | p1     the gadget's type; p1 needs the gadget stand-in to be one (-Dstubs.gadget.name=Pelrorix)
// The day shown (SELECTED_TIME) is yesterday. Yesterday (state 1, "good"): outdoors 07:00-07:30 and 12:00-13:00;
// reading 08:00-09:00 at 25 cm, 150 lux, tilt 20 (near work, dim, tilted, over 45 min); 10:00-10:40 at 40 cm,
// 350 lux, tilt 3; 15:00-15:30 at 36 cm, 260 lux, tilt -18; 19:00-19:10 worn 20 cm from something, not reading
// (a near-work reminder that the smart count leaves out). The day before (state 0, "excellent"): reading
// 09:00-09:40 at 40 cm, 400 lux and 16:00-16:40 at 38 cm, 320 lux; outdoors 11:00-13:30.
package stubs.host;

import android.content.Context;
import android.util.Base64;

import com.pelrorix.module_network.NetworkMethods;
import com.pelrorix.module_network.Dao.EnvPostDao;
import com.pelrorix.module_network.Dao.UserPostDao;
import com.pelrorix.module_utils.utils.MD5Util;
import com.pelrorix.module_utils.utils.SPUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import stubs.Record;
import stubs.gadget.GadgetStandIn;
import stubs.server.ServerStandIn;

public final class Preset {
    public static final String EMAIL = "wearer@example.com", PASSWORD = "secret1";

    public static void apply(String type) throws Exception {
        ServerStandIn server = ServerStandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        call(o -> NetworkMethods.CodeGet(EMAIL, 0, o));
        String[] code = {null};
        for (String line : Files.readAllLines(server.mailbox()))
            if (line.contains("to=" + EMAIL + " usage=register")) code[0] = line.substring(line.indexOf("code=") + 5);
        call(o -> NetworkMethods.UserPost(new UserPostDao(code[0], EMAIL, MD5Util.MD5(PASSWORD)), o));
        Object login = call(o -> NetworkMethods.doLogin(EMAIL, MD5Util.MD5(PASSWORD), "robolectric", "35", "android", o));
        String token = ((com.pelrorix.module_network.Bean.LoginBean) login).getData().getToken();
        boolean p1 = type.equals("p1");
        GadgetStandIn gadget = GadgetStandIn.start();
        if (gadget.type != (p1 ? 1 : 2))
            throw new IllegalStateException("preset " + type + " needs a gadget stand-in of that type (-Dstubs.gadget.name)");
        gadget.records.clear();
        String[][] prefs = {{"HAS_FIRSTSTART", "false"}, {"HAVE_ADD_MSG", "true"}, {"HAS_FIRSTLOGIN", "false"},
                {"USERNAME", EMAIL}, {"PASSWORD", PASSWORD}, {"TOKEN", token}, {"ADDRESS", gadget.mac},
                {"TYPE", p1 ? "1" : "2"}, {"FIRMWARE_VERSION", "" + gadget.version}, {"TAG_ZHIJIAN", "10"},
                {"HAS_FIRSTMAIN", "false"}};
        for (String[] p : prefs)
            SPUtil.put(app, p[0], p[1].equals("true") || p[1].equals("false") ? Boolean.valueOf(p[1])
                    : p[1].matches("\\d+") ? (Object) Integer.valueOf(p[1]) : p[1]);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        SPUtil.put(app, "SELECTED_TIME", yesterday.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        int out = Record.WORN | Record.OUTDOOR, read = Record.WORN | Record.READING;
        int[][] sessions = {   // day offset, start minute, minutes, distance mm, lux, tilt, flags
                {1, 7 * 60, 30, -1, 8000, -128, out}, {1, 8 * 60, 60, 250, 150, 20, read},
                {1, 10 * 60, 40, 400, 350, 3, read}, {1, 12 * 60, 60, -1, 10000, -128, out},
                {1, 15 * 60, 30, 360, 260, -18, read}, {1, 19 * 60, 10, 200, 120, 0, Record.WORN},
                {2, 9 * 60, 40, 400, 400, 2, read}, {2, 11 * 60, 150, -1, 9000, -128, out},
                {2, 16 * 60, 40, 380, 320, -4, read}};
        int tz = TimeZone.getDefault().getRawOffset() / 3600 / 1000;
        for (int[] s : sessions) {
            long start = LocalDate.now().minusDays(s[0]).atStartOfDay(ZoneId.systemDefault()).toEpochSecond() + s[1] * 60L;
            List<Record.Sample> samples = new ArrayList<>();
            for (int i = 0; i < s[2]; i++) samples.add(new Record.Sample(s[3], s[4], s[5], s[6]));
            String data = Base64.encodeToString(new Record(start, samples).encode(), Base64.DEFAULT);
            call(o -> NetworkMethods.DataPost(EMAIL, token, new EnvPostDao(start + 60L * s[2], data,
                    "" + gadget.version, p1 ? "1" : "2", tz), o));
        }
    }

    /** Runs one NetworkMethods call and the main looper until its answer arrives; fails on an error or a ret other than 0. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object call(Consumer<Observer> request) throws Exception {
        Object[] answer = new Object[1];
        request.accept(new Observer() {
            public void onSubscribe(Disposable d) {}
            public void onNext(Object t) { answer[0] = t; }
            public void onError(Throwable e) { answer[0] = e; }
            public void onComplete() {}
        });
        for (int i = 0; answer[0] == null && i < 300; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (answer[0] == null || answer[0] instanceof Throwable) throw new IllegalStateException("preset: no answer", (Throwable) answer[0]);
        int ret = (int) answer[0].getClass().getMethod("getRet").invoke(answer[0]);
        if (ret != 0) throw new IllegalStateException("preset: ret " + ret);
        return answer[0];
    }
}
