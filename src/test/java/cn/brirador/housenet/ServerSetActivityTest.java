/*
 * Tests the server settings screen, whose fields start from the stored Ip and Port. An empty field
 * is refused before any request, and a save sends one check to the mock server's /checkonline.asp.
 * Only the answer "ok" stores Port, sets RESULT_OK and finishes. Any other answer shows a failure
 * dialog and saves nothing.
 */
package cn.brirador.housenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ServerSetActivityTest extends AppTestBase {
    @Test
    public void savingAServerThatAnswersOkStoresItAndReturnsOk() throws Exception {
        prefs.edit().putString("Ip", "http://127.0.0.1").commit();
        // answers maps a request path to the body the mock server returns.
        answers.put("/checkonline.asp", "ok");
        ServerSetActivity screen = Robolectric.buildActivity(ServerSetActivity.class).setup().get();
        assertEquals("http://127.0.0.1", text(screen, R.id.server_ip));
        assertEquals("", text(screen, R.id.server_port));

        ((TextView) screen.findViewById(R.id.server_port)).setText(String.valueOf(server.getPort()));
        screen.findViewById(R.id.save).performClick();
        // A progress dialog covers the check, which completes asynchronously, so the test waits
        // for the finish.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(waitFor(screen::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(String.valueOf(server.getPort()), prefs.getString("Port", null));
    }

    @Test
    public void emptyFieldOrServerNotOkIsRefused() throws Exception {
        answers.put("/checkonline.asp", "no");
        ServerSetActivity screen = Robolectric.buildActivity(ServerSetActivity.class).setup().get();
        assertEquals("http://", text(screen, R.id.server_ip));
        // The empty port is caught locally: the server gets no request, and on a failed check Port
        // stays null.
        screen.findViewById(R.id.save).performClick();
        assertEquals("请输入服务器端口！", dialogMessage());
        assertEquals(0, server.getRequestCount());

        ((TextView) screen.findViewById(R.id.server_ip)).setText("http://127.0.0.1");
        ((TextView) screen.findViewById(R.id.server_port)).setText(String.valueOf(server.getPort()));
        screen.findViewById(R.id.save).performClick();
        // With both fields filled, exactly one check goes out, and a "no" answer shows the failure
        // message without finishing.
        assertTrue(waitFor(() -> server.getRequestCount() == 1 && dialogMessage().equals("配置服务器连接失败!")));
        assertFalse(screen.isFinishing());
        assertNull(prefs.getString("Port", null));
    }

    @Test
    public void leavingAsksFirstAndBackArrowCloses() {
        ServerSetActivity screen = Robolectric.buildActivity(ServerSetActivity.class).setup().get();
        // R.id.no finishes only through the positive button of its confirm dialog.
        screen.findViewById(R.id.no).performClick();
        assertEquals("你还未保存配置，是否退出？", dialogMessage());
        assertFalse(screen.isFinishing());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(ServerSetActivity.class).setup().get();
        ((android.support.v7.widget.Toolbar) screen.findViewById(R.id.toolbar)).getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
