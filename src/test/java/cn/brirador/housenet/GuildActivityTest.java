package cn.brirador.housenet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import allen.frame.entry.Type;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GuildActivityTest extends AppTestBase {
    @Test
    public void savedServerAndAdvertsOpenTheAdvertSplash() throws Exception {
        saveServer();
        prefs.edit().putString(Constants.LOGIN_Regist, "r1").commit();
        answers.put("versvr", "{\"aver\":\"1.0\",\"aurl\":\"http://api.example/a.apk\"}");
        answers.put("advertsvr", "{\"date\":\"d2\",\"advert\":[{\"img\":\"http://api.example/1.png\",\"url\":\"http://api.example/u\"}]}");
        GuildActivity guild = Robolectric.buildActivity(GuildActivity.class).setup().get();
        assertEquals("", prefs.getString(Constants.LOGIN_Regist, null));

        Intent next = waitForStart(guild);
        assertEquals(AdMainActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Type> list = (ArrayList<Type>) next.getSerializableExtra("list");
        assertEquals("http://api.example/1.png", list.get(0).getName());
        assertEquals("http://api.example/u", list.get(0).getRemark());
        assertEquals("d2", prefs.getString(Constants.Advert_Date, null));
    }

    @Test
    public void noServerOpensTheServerScreenThenGoesOnWithoutSeenAdverts() throws Exception {
        prefs.edit().putString(Constants.Advert_Date, "d1").commit();
        answers.put("advertsvr", "{\"date\":\"d1\",\"advert\":[{\"img\":\"i\",\"url\":\"u\"}]}");
        GuildActivity guild = Robolectric.buildActivity(GuildActivity.class).setup().get();
        Intent next = waitForStart(guild);
        assertEquals(ServerSetActivity.class.getName(), next.getComponent().getClassName());

        saveServer();
        shadowOf(guild).receiveResult(next, Activity.RESULT_OK, new Intent());
        next = waitForStart(guild);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(site(), next.getStringExtra("url"));
    }

    @Test
    public void unreachableVersionServerStillOpensTheSite() throws Exception {
        saveServer();
        Intent next = waitForStart(Robolectric.buildActivity(GuildActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(site(), next.getStringExtra("url"));
    }
}
