package com.dalradex;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalradex.cnetinventory.GlobalVar;
import com.dalradex.server.WebPostAndroidWorker;
import com.dalradex.updownload.HttpFileDownload;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Gets a test behind the login's expiry check, the way the app itself gets there: the server
 * stand-in runs on a free port with the proxy setting pointing at it, the logged-in phone is set
 * as LogoActivity sets it, and the data file is downloaded and read as LogoActivity.syncSqliteDbFile() does.
 */
public final class LoggedIn {

    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(0, Files.createTempDirectory("standin").toFile()).start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        return server;
    }

    /** The server answers nothing to the next request with this code, as when the connection drops. */
    public static void failOnce(String code) throws Exception {
        StandInServer s = server();
        StandInServer.Handler real = s.handler(code);
        s.on(code, r -> {
            s.on(code, real);
            return "";
        });
    }

    /** Makes the account if it is new and logs in with it. */
    public static void as(String phone, String password) throws Exception {
        register(phone, password);
        GlobalVar.current_phone = phone;
        GlobalVar._staff_phone = phone;
        sync();
    }

    /** Makes the account if it is new, with the password encoded as RegisterActivity sends it. */
    public static void register(String phone, String password) throws Exception {
        server();
        WebPostAndroidWorker.doInBackground(WebPostAndroidWorker.weburl_registeruser,
                "code=register-user&phone=" + phone + "&password=" + GlobalVar.encodeUtf8(password) + "&oem=0");
    }

    /** Downloads and reads the data file again, as after a login. */
    public static void sync() {
        String path = GlobalVar.getDiskCacheDir(RuntimeEnvironment.getApplication()) + "/db" + GlobalVar.current_phone + ".sqlite";
        new File(path).delete();
        final AtomicReference<String> result = new AtomicReference<String>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result.set(msg.getData().getString("content"));
            }
        };
        new HttpFileDownload(RuntimeEnvironment.getApplication(), handler, path)
                .execute("http://203.0.113.10:8050/datas/sqlites/db" + GlobalVar.current_phone + ".sqlite");
        waitFor(() -> result.get() != null);
        if (!"success".equals(result.get())) {
            throw new AssertionError("data download failed: " + result.get());
        }
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
