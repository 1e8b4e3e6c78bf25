/*
 * Runs the launch screen against the mock server and checks which screen it starts next. A saved
 * server with adverts under a new date leads to the advert splash, no saved server leads to the
 * server settings screen, and otherwise MainActivity opens with the site URL. When the version
 * service offers a later version, the test follows the download and install path instead.
 */
package cn.brirador.housenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import allen.frame.entry.Type;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class GuildActivityTest extends AppTestBase {
    @Test
    public void savedServerAndAdvertsOpenTheAdvertSplash() throws Exception {
        saveServer();
        prefs.edit().putString(Constants.LOGIN_Regist, "r1").commit();
        // Answers for the version and advert services; the advert date d2 is new to these
        // preferences.
        answers.put("versvr", "{\"aver\":\"1.0\",\"aurl\":\"http://api.example/a.apk\"}");
        answers.put("advertsvr", "{\"date\":\"d2\",\"advert\":[{\"img\":\"http://api.example/1.png\",\"url\":\"http://api.example/u\"}]}");
        GuildActivity guild = Robolectric.buildActivity(GuildActivity.class).setup().get();
        // The registration value is cleared to an empty string as soon as the screen is set up.
        assertEquals("", prefs.getString(Constants.LOGIN_Regist, null));

        Intent next = waitForStart(guild);
        assertEquals(AdMainActivity.class.getName(), next.getComponent().getClassName());
        // Each advert arrives as a Type, with img in name and url in remark, and its date is then
        // stored.
        ArrayList<Type> list = (ArrayList<Type>) next.getSerializableExtra("list");
        assertEquals("http://api.example/1.png", list.get(0).getName());
        assertEquals("http://api.example/u", list.get(0).getRemark());
        assertEquals("d2", prefs.getString(Constants.Advert_Date, null));
    }

    @Test
    public void noServerOpensTheServerScreenThenGoesOnWithoutSeenAdverts() throws Exception {
        // Storing d1, the same date the server returns, marks the adverts as seen, so they are
        // skipped.
        prefs.edit().putString(Constants.Advert_Date, "d1").commit();
        answers.put("advertsvr", "{\"date\":\"d1\",\"advert\":[{\"img\":\"i\",\"url\":\"u\"}]}");
        GuildActivity guild = Robolectric.buildActivity(GuildActivity.class).setup().get();
        Intent next = waitForStart(guild);
        assertEquals(ServerSetActivity.class.getName(), next.getComponent().getClassName());

        saveServer();
        // Saving a server and returning RESULT_OK resumes the flow, which now ends at
        // MainActivity.
        shadowOf(guild).receiveResult(next, Activity.RESULT_OK, new Intent());
        next = waitForStart(guild);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(site(), next.getStringExtra("url"));
    }

    @Test
    public void unreachableVersionServerStillOpensTheSite() throws Exception {
        saveServer();
        // No answers are set, so every service call gets a 404, yet the site still opens.
        Intent next = waitForStart(Robolectric.buildActivity(GuildActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(site(), next.getStringExtra("url"));
    }

    @Test
    public void laterVersionDownloadsTheUpdateAndStartsTheInstaller() throws Exception {
        answers.put("versvr", "{\"aver\":\"2.0\",\"aurl\":\"http://api.example/new.apk\"}");
        answers.put("new.apk", "apk bytes");
        GuildActivity guild = Robolectric.buildActivity(GuildActivity.class).setup().get();
        // Waits for the dialog that offers version 2.0, then presses its positive button.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogMessage().equals("最新版本2.0")));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent install = waitForStart(guild);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a FileProvider content URI, and the saved file holds exactly the
        // served body.
        assertEquals("cn.brirador.housenet.provider", install.getData().getAuthority());
        File apk = new File(guild.getFilesDir(), "appfile/app.apk");
        assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        // The progress dialog has been closed by the time the installer starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
