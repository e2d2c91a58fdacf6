// Stand-in for the phone that hosts the app: runs it in Robolectric from the manifest's Application and launcher
// activity, with the server stand-in running, follows every activity it starts, and after each step prints what the
// screen shows (activity, visible views with ids and texts, an open dialog, toasts) and writes a PNG of it.
// Steps come from the file named by -Dsteps, one a line: tap <view-id> [n], type <view-id> <text>,
// swipe <view-id> left|right, back, wait <seconds>, picture <file> (the picture the phone's gallery, camera or
// scanner hands back next), code <view-id> (types the auth code the server stand-in mailed last, as the user reads
// it in the mailbox), preset p1|p2 (a phone already in use, set up before the launch: see Preset), account <email> <password> (an account on the server, made as the app's sign-up
// makes it), bluetooth on|off (the phone's switch), gadget reset (the gadget stand-in loses its calibration and
// restarts), restart (the user closes the app and opens it again; the phone keeps its files), route <path> (a caller
// in another module opens an ARouter path in the running app).
// The phone runs the services the app starts, and answers the Bluetooth-enable prompt (OK when it is on, the
// user declines when it is off). Run: mvn -B test -Dtest=StartApp [-Dsteps=file] (see README).
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import no.nordicsemi.android.dfu.DfuBaseService;
import stubs.gadget.GadgetStandIn;
import stubs.server.ServerStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The activities on screen, last on top, with the request code each was started for. */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** Every activity opened, in order. */
    public final List<Class<? extends Activity>> opened = new ArrayList<>();
    /** Every service the app started, in order; the running ones by class. */
    public final List<Intent> startedServices = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int shownToasts;
    private int downloadsShown;
    private int screen;
    private File picture;
    private final File screens = new File(System.getProperty("screens", "target/screens"));

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        List<String> lines = new ArrayList<>();
        if (steps != null && !steps.isEmpty()) {
            for (String line : Files.readAllLines(new File(steps).toPath())) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        }
        for (String line : lines) {
            if (line.startsWith("preset ")) {
                Preset.apply(line.substring(7).trim());   // before the launch: see Preset
            }
        }
        start();
        for (String line : lines) {
            if (!line.startsWith("preset ")) {
                step(line);
            }
        }
    }

    /** Starts the server stand-in and the manifest's launcher activity, then follows the app until it is quiet. */
    public void start() throws Exception {
        AppProcess.begin(RuntimeEnvironment.getApplication());
        ServerStandIn.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Robolectric's MediaPlayer plays a source only once told its length: the eye-exercise sound the app
        // downloads is told from the file, its size at 128 kbit/s
        File sound = new File(Environment.getExternalStorageDirectory(), "eyeExercise.mp3");
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(Uri.fromFile(sound).toString()))
                ? new ShadowMediaPlayer.MediaInfo((int) (sound.length() / 16), 0) : null);
        GadgetStandIn.start();
        launch("start");
    }

    private void launch(String step) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            launch.setComponent(new ComponentName(app, app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name));
        }
        app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        follow(step);
    }

    @After
    public void tearDown() {
        try {
            endProcess();
        } finally {
            GadgetStandIn.stop();
            ServerStandIn.stop();
            AppProcess.release();
        }
    }

    /** The app's process ends: its services and Bluetooth links go, and its static singletons with them. */
    private void endProcess() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        services.clear();
        if (GadgetStandIn.get() != null) {
            GadgetStandIn.get().processEnded();
        }
        AppProcess.end();
    }

    /** The user closes the app and starts it again from the launcher. */
    private void restart() throws Exception {
        closeApp();
        RuntimeEnvironment.getApplication().onCreate();
        launch("restart");
    }

    private void closeApp() {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).destroy();
        }
        stack.clear();
        requestCodes.clear();
        endProcess();
    }

    /** Runs one step, follows the app, and prints the screen; an app that calls System.exit closes. */
    public void step(String line) throws Exception {
        try {
            act(line);
        } catch (RuntimeException e) {
            if (!AppProcess.exited(e)) {
                throw e;
            }
            System.out.println("  (the app ends its process)");
            closeApp();
            print(line);
        }
    }

    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 3);
        switch (w[0]) {
            case "tap": {
                View view = find(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
                if (view.isEnabled()) {
                    view.performClick();
                } else {
                    System.out.println("  (" + w[1] + " is disabled: the tap does nothing)");
                }
                break;
            }
            case "type":
                ((TextView) find(w[1], 0)).setText(w.length > 2 ? w[2] : "");
                break;
            case "swipe":
                swipe(find(w[1], 0), "left".equals(w[2]));
                idle(600);
                break;
            case "back":   // the back key, as on a phone: an open dialog of the top screen takes it first,
                           // else the screen gets the key (its onKeyDown)
                Dialog open = ShadowDialog.getLatestDialog();
                Context owner = open == null ? null : open.getContext();
                while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
                if (open != null && open.isShowing() && owner == top()) open.onBackPressed();
                else for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
                    top().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
                break;
            case "route":   // a caller (another module) opens an ARouter path in the running app
                ARouter.getInstance().build(w[1]).navigation();
                break;
            case "wait":
                idle((long) (Double.parseDouble(w[1]) * 1000));
                break;
            case "code": {
                // the user reads the code last mailed by the server stand-in (its mailbox file) and types it
                List<String> mail = Files.readAllLines(ServerStandIn.start().mailbox());
                String last = mail.get(mail.size() - 1);
                ((TextView) find(w[1], 0)).setText(last.substring(last.indexOf("code=") + 5));
                break;
            }
            case "picture":
                picture = new File(w[1]);
                System.setProperty("capture.picture", w[1]);  // the scanner stand-in's camera sees it
                return;
            case "account":
                Accounts.create(this, w[1], w[2]);
                return;
            case "bluetooth":
                GadgetStandIn.get().bluetooth("on".equals(w[1]));
                break;
            case "gadget":
                if ("reset".equals(w[1])) GadgetStandIn.get().reset(); else GadgetStandIn.get().set(w[1], w[2]);
                break;
            case "restart":
                restart();
                return;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
        follow(line);
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The n-th shown view with that id name, in an open dialog first, then in the top activity. */
    public View find(String idName, int n) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        List<View> found = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), id, found);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            collect(popup.getContentView(), id, found);
        }
        collect(top().getWindow().getDecorView(), id, found);
        if (found.size() <= n) {
            throw new IllegalStateException("no shown view " + idName + " #" + n + " on " + top().getClass().getSimpleName());
        }
        return found.get(n);
    }

    private static void collect(View view, int id, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    private void swipe(View view, boolean left) {
        if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            pager.setCurrentItem(pager.getCurrentItem() + (left ? 1 : -1));
            return;
        }
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = left ? view.getWidth() * 0.9f : view.getWidth() * 0.1f;
        float to = left ? view.getWidth() * 0.1f : view.getWidth() * 0.9f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Runs the main looper and lets background work finish for ms of the app's and the real clock. */
    public void idle(long ms) throws InterruptedException {
        for (long done = 0; done < ms; done += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Until the app is quiet: runs the main looper, shows each started activity, drops finished ones. */
    public void follow(String step) throws Exception {
        ShadowInstrumentation instrumentation = shadowOf(androidx.test.platform.app.InstrumentationRegistry.getInstrumentation());
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        long until = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 8; ) {
            Thread.sleep(60);
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || (working() && System.currentTimeMillis() < until);
            ShadowLooper.idleMainLooper();
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                busy = true;
                run(next);
            }
            // Robolectric hands started activities back newest first: show them in the order they were started
            for (ShadowActivity.IntentForResult next; (next = ReflectionHelpers.callInstanceMethod(instrumentation,
                    "getNextStartedActivityForResult")) != null; ) {
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                busy = true;
                show(next.intent, next.requestCode);
            }
            started.clear();
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (activity.isFinishing()) {
                    busy = true;
                    finish(i);
                }
            }
            quiet = busy ? 0 : quiet + 1;
        }
        print(step);
    }

    /**
     * The phone's media provider, as far as the app reaches it: Android scans a camera Intent's file:// output
     * (Intent.migrateExtraStreamToClipData, targetSdk below 30); here the scanned file keeps its file:// Uri.
     */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** Whether the app's background work (RxJava's threads, e.g. a call to the server) is running. */
    private static boolean working() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Rx") && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    private void show(Intent intent, int requestCode) throws Exception {
        ComponentName component = intent.getComponent();
        if (component == null) {
            answer(intent, requestCode);
            return;
        }
        Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(component, 0);
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                continue;
            }
            boolean same = stack.get(i).get().getClass() == cls;
            if (clearTask) {
                stack.get(i).get().finish();
            } else if (same && (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1))) {
                for (int j = stack.size() - 1; j > i; j--) {
                    stack.get(j).get().finish();
                }
                stack.get(i).newIntent(intent);
                return;
            }
        }
        if (!stack.isEmpty() && !clearTask) {
            stack.get(stack.size() - 1).pause().stop();
        }
        System.out.println("  (opens " + cls.getSimpleName() + ")");
        opened.add(cls);
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        requestCodes.add(requestCode);
    }

    private void finish(int i) {
        ActivityController<? extends Activity> gone = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        boolean wasTop = i == stack.size();
        gone.pause().stop().destroy();
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(below.get()).receiveResult(gone.getIntent(), shadowOf(gone.get()).getResultCode(),
                        shadowOf(gone.get()).getResultIntent());
            }
            below.restart().start().resume();
        }
    }

    /** Runs a service the app started, as the phone would; Nordic's DFU service is played by the gadget stand-in. */
    private void run(Intent intent) throws Exception {
        startedServices.add(intent);
        Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        if (DfuBaseService.class.isAssignableFrom(cls)) {   // the transfer: the gadget stand-in plays it
            GadgetStandIn.get().update(intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS), RuntimeEnvironment
                    .getApplication().getResources().getResourceEntryName(intent.getIntExtra(DfuBaseService.EXTRA_FILE_RES_ID, 0)));
            return;
        }
        if (services.containsKey(cls)) {
            services.get(cls).startCommand(0, startedServices.size());
        } else {
            services.put(cls, Robolectric.buildService(cls, intent).create().startCommand(0, startedServices.size()));
        }
    }

    /**
     * Answers an Intent meant for another app of the phone: the user allows each permission asked for; the gallery
     * hands back the picture file, the camera writes it to EXTRA_OUTPUT, the crop scales its input to outputX x
     * outputY and writes it to EXTRA_OUTPUT or returns it as "data" (no picture named: the user cancels).
     */
    private void answer(Intent intent, int requestCode) throws Exception {
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            boolean on = GadgetStandIn.get().bluetoothOn();
            System.out.println("  (Bluetooth is " + (on ? "on: the prompt answers OK)" : "off: the user declines to turn it on)"));
            shadowOf(top()).receiveResult(intent, on ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
            return;
        }
        String action = String.valueOf(intent.getAction());
        if (Arrays.asList(Intent.ACTION_PICK, MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera.action.CROP").contains(action)) {
            Intent result = new Intent();
            Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            if (picture == null) {
                result = null;
            } else if (action.equals(Intent.ACTION_PICK)) {
                result.setData(Uri.fromFile(picture));
            } else {
                boolean crop = !action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                Bitmap bitmap = BitmapFactory.decodeStream(crop ? resolver.openInputStream(intent.getData())
                        : new FileInputStream(picture));
                if (crop) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, intent.getIntExtra("outputX", bitmap.getWidth()),
                            intent.getIntExtra("outputY", bitmap.getHeight()), true);
                }
                if (out == null) {
                    result.putExtra("data", bitmap);
                } else {
                    try (OutputStream os = resolver.openOutputStream(out)) {
                        String format = intent.getStringExtra("outputFormat");
                        bitmap.compress(Bitmap.CompressFormat.valueOf(format != null ? format : "JPEG"), 100, os);
                    }
                    result.setData(out);
                }
            }
            System.out.println("  (" + action + (result == null ? ": the user cancels)"
                    : " answers " + (result.getData() != null ? result.getData() : result.getExtras()) + ")"));
            ActivityController<? extends Activity> asker = stack.get(stack.size() - 1);
            asker.pause().stop();
            shadowOf(asker.get()).receiveResult(intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            asker.restart().start().resume();
            return;
        }
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] granted = new int[names.length];
            System.out.println("  (the user allows " + String.join(", ", names) + ")");
            top().onRequestPermissionsResult(requestCode, names, granted);
            return;
        }
        System.out.println("  (no app of this phone answers " + intent + ")");
    }

    /** Prints what the screen shows and writes its PNG. */
    public void print(String step) throws Exception {
        System.out.println("== " + step);
        if (stack.isEmpty()) {
            System.out.println("  (no activity: the app has closed)");
            return;
        }
        Activity activity = top();
        System.out.println("  activity: " + activity.getClass().getName());
        describe(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + dialog.getClass().getName());
            describe(dialog.getWindow().getDecorView(), "    ");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            System.out.println("  popup:");
            describe(popup.getContentView(), "    ");
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        for (; downloadsShown < downloads.getRequestCount(); downloadsShown++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(downloadsShown));
            System.out.println("  download: " + request.getUri() + " -> " + request.getDestination() + " \"" + request.getTitle() + "\"");
        }
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; shownToasts < toasts.size(); shownToasts++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            if (dialog != null && dialog.isShowing()) {
                View d = dialog.getWindow().getDecorView();
                Canvas canvas = new Canvas(bitmap);
                canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
            }
            screens.mkdirs();
            File png = new File(screens, String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  png: " + png);
        }
    }

    private static void describe(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000 && (!(view instanceof ViewGroup) || view.isClickable() || view instanceof WebView)) {
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    : view instanceof WebView ? " " + ((WebView) view).getUrl()
                    : view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate() ? " " + ((ProgressBar) view).getProgress() + "%" : "";
            System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
                    + " (" + view.getClass().getSimpleName() + ")" + text + (view.isEnabled() ? "" : " disabled"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
