package stubs.host;

import com.pelrorix.module_network.Bean.GetCodeBean;
import com.pelrorix.module_network.Bean.LoginBean;
import com.pelrorix.module_network.Bean.UserPostBean;
import com.pelrorix.module_network.Dao.UserPostDao;
import com.pelrorix.module_network.NetworkMethods;
import com.pelrorix.module_utils.utils.MD5Util;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import stubs.server.ServerStandIn;

/**
 * An account made before the app is used (on another phone): the server stand-in's sign-up calls, made
 * through the app's own NetworkMethods as its sign-up screen makes them, with the code read from the mailbox.
 */
public final class Accounts {
    private Accounts() {
    }

    public static void create(StartApp phone, String email, String password) throws Exception {
        ServerStandIn server = ServerStandIn.start();
        Object got = call(phone, o -> NetworkMethods.CodeGet(email, 0, o));
        if (((GetCodeBean) got).getRet() != 0) {
            throw new IllegalStateException("no code for " + email + ": " + ((GetCodeBean) got).getMsg());
        }
        List<String> mail = Files.readAllLines(server.mailbox());
        String line = mail.get(mail.size() - 1);
        String code = line.substring(line.indexOf("code=") + 5).trim();
        UserPostBean made = (UserPostBean) call(phone, o -> NetworkMethods.UserPost(new UserPostDao(code, email, MD5Util.INSTANCE.MD5(password)), o));
        if (made.getRet() != 0) {
            throw new IllegalStateException("no account " + email + ": " + made.getMsg());
        }
        System.out.println("  (account " + email + " made)");
    }

    /** Logs in as the app's login screen does; the session token. */
    public static String token(StartApp phone, String email, String password) throws Exception {
        LoginBean bean = (LoginBean) call(phone, o -> NetworkMethods.doLogin(email, MD5Util.INSTANCE.MD5(password), "", "", "android", o));
        if (bean.getRet() != 0) {
            throw new IllegalStateException("no login for " + email + ": " + bean.getMsg());
        }
        return bean.getData().getToken();
    }

    /** One request of NetworkMethods; its reply arrives on the main looper, which runs meanwhile. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object call(StartApp phone, java.util.function.Consumer<Observer> request) throws Exception {
        AtomicReference<Object> reply = new AtomicReference<>();
        request.accept(new Observer<Object>() {
            @Override public void onSubscribe(Disposable d) { }
            @Override public void onNext(Object t) { reply.set(t); }
            @Override public void onError(Throwable e) { reply.set(e); }
            @Override public void onComplete() { }
        });
        for (int i = 0; i < 100 && reply.get() == null; i++) {
            phone.idle(100);
        }
        if (reply.get() instanceof Throwable) {
            throw new IllegalStateException((Throwable) reply.get());
        }
        return reply.get();
    }
}
