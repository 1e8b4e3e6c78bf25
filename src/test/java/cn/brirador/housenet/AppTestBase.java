/*
 * Shared Robolectric setup. Before each test a MockWebServer starts with a dispatcher fed by
 * answers, plain HTTP is routed to it through the proxy properties, and prefs opens the
 * preferences file the app names after its package. Helpers let tests save that server as the
 * app's Ip and Port, wait on background work, and read or press the latest dialog.
 */
package cn.brirador.housenet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A local server for both the API host (through the proxy properties) and the agency's site. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final MockWebServer server = new MockWebServer();
    /** Answers by the end of the request's path; anything else is a 404. */
    protected final Map<String, String> answers = new HashMap<>();
    protected SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (request.getRequestLine().split(" ")[1].endsWith(answer.getKey())) {
                        return new MockResponse().setBody(answer.getValue());
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // These properties send plain HTTP requests, such as those to api.example, to the mock
        // server's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cn.brirador.housenet", 0);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected String site() {
        return "http://127.0.0.1:" + server.getPort();
    }

    protected void saveServer() {
        // commit writes at once, so a screen built right after this reads the server.
        prefs.edit().putString("Ip", "http://127.0.0.1").putString("Port", String.valueOf(server.getPort())).commit();
    }

    /** Runs the main looper, with real time for worker threads, until done holds (at most 5 s). */
    protected static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 50 ms of real time for worker threads and then advances the main
        // looper 100 ms, for up to 100 rounds.
        for (int i = 0; i < 100; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return false;
    }

    /** Waits until the screen starts another, and returns that intent. */
    protected static Intent waitForStart(Activity activity) throws InterruptedException {
        // A one-slot array carries the intent out of the lambda; it stays null if no screen starts
        // in time.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling runs whatever the click posted before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
