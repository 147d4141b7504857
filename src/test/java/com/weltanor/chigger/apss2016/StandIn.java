package com.weltanor.chigger.apss2016;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.weltanor.chigger.apss2016.Library.DatabaseHandler;
import com.weltanor.chigger.apss2016.Library.UpdateActivity;
import com.weltanor.chigger.apss2016.Security.ShortProgramme;
import com.weltanor.chigger.apss2016.Security.User;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the stand-in server (stubs/server) in its own JVM for the whole test run, and lets a test wait
 * for the app's replies, which arrive on other threads and on the main looper.
 */
public final class StandIn {
    static final File LOG = new File(System.getProperty("standin.log", "target/stand-in.log"));

    /** Starts the stand-in unless it is up, and clears the app's singletons of an earlier test. */
    public static synchronized void ready() throws Exception {
        for (Class<?> c : new Class<?>[]{DatabaseHandler.class, User.class, ShortProgramme.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        if (listening()) {
            return;
        }
        LOG.getParentFile().mkdirs();
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("standin.classpath"), "ConferenceServer", "stubs/server/conference.json",
                System.getProperty("standin.keystore"), "changeit")
                .redirectErrorStream(true).redirectOutput(LOG).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        try (Socket socket = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the main looper until the condition holds; fails after 20 s. It never sleeps: loopj holds a
     * reply's handler only weakly, so a reply left queued on the looper can be lost to a garbage
     * collection. The condition is asked every 10 ms.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        long next = 0;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (System.currentTimeMillis() >= next) {
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for the app");
                }
                next = System.currentTimeMillis() + 10;
            }
        }
    }

    /**
     * Until the next screen is created, the screens' shared client gets this body as the answer to
     * whatever they post: replies that the stand-in does not give.
     */
    public static void reply(final String body) {
        UpdateActivity.client = new AsyncHttpClient() {
            @Override
            public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface handler) {
                ((AsyncHttpResponseHandler) handler).onSuccess(body);
                return null;
            }
        };
    }

    /** The last PIN that the stand-in "mailed" to this address. */
    public static String pin(String email) throws Exception {
        Matcher m = Pattern.compile("MAIL to " + Pattern.quote(email) + ": PIN (\\d+)")
                .matcher(new String(Files.readAllBytes(LOG.toPath()), "UTF-8"));
        String pin = null;
        while (m.find()) {
            pin = m.group(1);
        }
        return pin;
    }
}
