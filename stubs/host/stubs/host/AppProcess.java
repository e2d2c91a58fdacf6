package stubs.host;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.garlatix.pelrorix.blemodule.BleConnector;
import com.garlatix.pelrorix.blemodule.BleManager;
import com.pelrorix.module_ble.BluetoothLeService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.schedulers.Schedulers;

/**
 * The app's process on the phone. Tests share one JVM, so what a process would take with it when it ends
 * is reset by hand: ARouter (bound to the Application it was first given), RxJava's timers, the event bus
 * and the Bluetooth singletons. System.exit from the app ends the process, not the JVM.
 */
final class AppProcess {
    private AppProcess() {
    }

    /** Thrown by System.exit while the phone runs. */
    static final class ExitCalled extends SecurityException {
    }

    @SuppressWarnings("removal")
    static void begin(Application app) {
        if (System.getSecurityManager() == null) {
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission perm) {
                }

                @Override
                public void checkPermission(java.security.Permission perm, Object context) {
                }

                @Override
                public void checkExit(int status) {
                    throw new ExitCalled();
                }
            });
        }
        end();
        ARouter.init(app);
    }

    static void end() {
        ARouter.openDebug();
        try {
            ARouter.getInstance().destroy();
        } catch (com.alibaba.android.arouter.exception.InitException notStarted) {
            // nothing to stop
        }
        Schedulers.shutdown();
        Schedulers.start();
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(BleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BleConnector.class, "instance", null);
        for (String field : new String[]{"bleManager", "mBluetoothGatt", "mBluetoothManager", "mBluetoothAdapter", "mBluetoothDevice"}) {
            ReflectionHelpers.setStaticField(BluetoothLeService.class, field, null);
        }
        ReflectionHelpers.setStaticField(BluetoothLeService.class, "bleState", false);
    }

    /** Whether the app called System.exit. */
    static boolean exited(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ExitCalled) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("removal")
    static void release() {
        System.setSecurityManager(null);
    }
}
