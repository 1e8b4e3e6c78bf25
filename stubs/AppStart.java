/*
 * Starts the app as the Android host would, with Robolectric as that host: runs StubServer on
 * stubs/sample, points the JVM proxy properties at it, creates the application and the launcher
 * GuildActivity, then opens each screen that a screen starts, printing what each shows and saving
 * a picture of it in target/screens. On the server screen it types 127.0.0.1 and the stub's port.
 * Run: see README.md.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.brirador.housenet.GuildActivity;
import cn.brirador.housenet.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        HttpServer server = StubServer.start(new File("stubs/sample"), 0);
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        Activity screen = Robolectric.buildActivity(GuildActivity.class).setup().get();
        Deque<Object[]> waiting = new ArrayDeque<>();
        while (true) {
            show(screen);
            if (screen.findViewById(R.id.server_port) != null) {
                ((TextView) screen.findViewById(R.id.server_ip)).setText("http://127.0.0.1");
                ((TextView) screen.findViewById(R.id.server_port)).setText(port);
                screen.findViewById(R.id.save).performClick();
            }
            Intent next = null;
            // Android sets no such limit: a screen that neither starts another nor finishes within
            // 100 polls, each a 100 ms sleep plus 100 ms of looper time, leaves next null here.
            for (int i = 0; i < 100 && next == null && !screen.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next != null) {
                if (!screen.isFinishing()) {
                    waiting.push(new Object[]{screen, next});
                }
                // Android would also resolve implicit intents through intent filters and apply
                // launch flags, but this builds a fresh instance of the class named in the
                // intent's component, so only explicit intents are followed.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (screen.isFinishing() && !waiting.isEmpty()) {
                System.out.println("== " + screen.getClass().getSimpleName() + " returned " + shadowOf(screen).getResultCode());
                Object[] parent = waiting.pop();
                shadowOf((Activity) parent[0]).receiveResult((Intent) parent[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
                screen = (Activity) parent[0];
            } else {
                break;
            }
        }
        server.stop(0);
    }

    private static void show(Activity screen) throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== screen " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file);
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println("   text: " + ((TextView) view).getText());
        } else if (view instanceof android.webkit.WebView) {
            System.out.println("   web view loaded: " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
