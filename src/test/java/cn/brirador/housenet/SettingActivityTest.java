/*
 * Tests the settings list, which holds a fixed server row, one row per entry of the "config" array
 * from the configsvr answer, then fixed version and exit rows. Each test binds rows itself through
 * the adapter, clicks them, and checks the started activity, the result returned to the caller or
 * the dialog shown. Login state is read from the same preference keys that MainActivity's bridge
 * writes.
 */
package cn.brirador.housenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingActivityTest extends AppTestBase {
    private SettingActivity screen;
    private RecyclerView.Adapter adapter;

    @Before
    public void openSettings() throws Exception {
        // An entry's "parameter" decides the click: "0" opens the page at once, while "1" needs a
        // stored login.
        answers.put("configsvr", "{\"config\":[{\"title\":\"帮助\",\"url\":\"http://api.example/help\",\"parameter\":\"0\",\"ico\":\"http://api.example/h.png\"},"
                + "{\"title\":\"我的\",\"url\":\"http://api.example/mine\",\"parameter\":\"1\",\"ico\":\"http://api.example/m.png\"}]}");
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        adapter = ((RecyclerView) screen.findViewById(R.id.list)).getAdapter();
        // The list fills asynchronously. Its 5 rows are the server row, two config entries, the
        // version row and the exit row.
        assertTrue(waitFor(() -> adapter.getItemCount() == 5));
    }

    /** Binds row position through ConfigAdapter, as the list does. */
    private View row(int position) {
        // Each call creates and binds a fresh holder with view type 0, so click listeners set
        // during binding are on the returned view.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((RecyclerView) screen.findViewById(R.id.list), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private String name(int position) {
        return ((TextView) row(position).findViewById(R.id.config_item_name)).getText().toString();
    }

    @Test
    public void listsTheRowsAndServerRowReturnsOk() {
        assertEquals("服务器配置|帮助|我的|检测新版本|退出系统", name(0) + "|" + name(1) + "|" + name(2) + "|" + name(3) + "|" + name(4));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.config_item_go).getVisibility());
        assertEquals(View.GONE, row(3).findViewById(R.id.config_item_go).getVisibility());
        assertEquals("示例应用v1", ((TextView) screen.findViewById(R.id.app_info)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.bq)).getText().toString().contains("Copyright"));

        // ServerSetActivity's RESULT_OK is passed back to this screen's caller before it finishes,
        // which makes MainActivity reload.
        row(0).performClick();
        Intent server = shadowOf(screen).getNextStartedActivity();
        assertEquals(ServerSetActivity.class.getName(), server.getComponent().getClassName());
        shadowOf(screen).receiveResult(server, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void entriesOpenTheirPageAndLoginEntriesNeedALogin() {
        row(1).performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvertActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://api.example/help", page.getStringExtra("url"));
        assertEquals("帮助", page.getStringExtra("title"));

        // Without a login, a "1" entry only shows the login prompt. With regist r1 and user u1,
        // its url gains "?r=r1&u=u1".
        row(2).performClick();
        assertEquals("请先登录！", dialogMessage());
        prefs.edit().putString(Constants.LOGIN_Regist, "r1").putString(Constants.LOGIN_User, "u1").commit();
        row(2).performClick();
        assertEquals("http://api.example/mine?r=r1&u=u1", shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void exitRowAsksThenReturnsIsfinish() {
        // Confirming returns isfinish true, which MainActivity answers by loading logout.asp and
        // finishing.
        row(4).performClick();
        assertEquals("是否退出系统?", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isfinish", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void versionRowTellsNoNetworkOrLatestVersion() throws Exception {
        // With no versvr answer the check fails as a network error. With aver 1.0 the screen
        // reports that it is already up to date.
        row(3).performClick();
        assertTrue(waitFor(() -> dialogMessage().equals("网络连接异常,请稍后再试!")));
        answers.put("versvr", "{\"aver\":\"1.0\",\"aurl\":\"http://api.example/a.apk\"}");
        row(3).performClick();
        assertTrue(waitFor(() -> dialogMessage().equals("已经是最新版本!")));
    }

    @Test
    public void failedUpdateDownloadIsReported() throws Exception {
        // 1.0.1 counts as newer, so its number follows the dialog's prefix. Confirming downloads
        // aurl, which gets no answer here, so the failure message follows.
        answers.put("versvr", "{\"aver\":\"1.0.1\",\"aurl\":\"http://api.example/missing.apk\"}");
        row(3).performClick();
        assertTrue(waitFor(() -> dialogMessage().equals("最新版本1.0.1")));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> dialogMessage().equals("下载失败,请稍后再试!")));
    }
}
