package com.quanovex.cloudtour2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quanovex.cloudtour2.config.HttpService;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Test helper: the stand-in server with an empty store, and waiting for replies that HttpClient posts to the
 * main looper.
 */
public class ServerTests {

    public static void start() throws Exception {
        String url = StubServer.start();
        StubServer.reset();
        HttpService.apiHost = url;
        HttpService.resHost = url;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** Waits for the next start of an activity of that class; starts of others before it are passed over. */
    public static Intent started(Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
