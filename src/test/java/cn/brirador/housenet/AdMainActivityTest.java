/*
 * Drives the advert splash under Robolectric. Setup saves the mock server, hands the screen two
 * adverts and waits for the banner. The tests then advance the main looper clock to check the
 * five-second hand-off to MainActivity and the three ways to stop it: skip, scrolling and tapping
 * an advert.
 */
package cn.brirador.housenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import allen.frame.entry.Type;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AdMainActivityTest extends AppTestBase {
    private AdMainActivity screen;
    private ViewPager pager;

    @Before
    public void openSplash() throws Exception {
        saveServer();
        // Any path ending in .png gets a body, so both advert images are served.
        answers.put(".png", "image");
        ArrayList<Type> list = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Type advert = new Type();
            advert.setName("http://api.example/" + i + ".png");
            advert.setRemark("http://api.example/advert" + i);
            list.add(advert);
        }
        screen = Robolectric.buildActivity(AdMainActivity.class, new Intent().putExtra("list", list)).setup().get();
        // The banner's first child is its ViewPager.
        pager = (ViewPager) ((ViewGroup) screen.findViewById(R.id.guild)).getChildAt(0);
        // Polls up to 100 times, 20 ms apart in real time, running posted work each time, until
        // setData has given the pager an adapter.
        for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent after(long millis) {
        // idleFor moves the main looper's clock, running anything scheduled in that span, and then
        // the next started screen or null is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void bannerLoadsEachAdvertThenTheSiteOpensAfterFiveSeconds() throws Exception {
        assertEquals(2, pager.getAdapter().getCount());
        // Waiting 4900 ms and then 200 ms more places the switch between 4.9 and 5.1 seconds.
        assertNull(after(4900));
        Intent next = after(200);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(site(), next.getStringExtra("url"));
        assertTrue(screen.isFinishing());
        // Both advert images were fetched, one request each.
        assertTrue(waitFor(() -> server.getRequestCount() == 2));
    }

    @Test
    public void skipOpensTheSiteAtOnceAndOnlyOnce() {
        screen.findViewById(R.id.tv_guide_skip).performClick();
        assertEquals(site(), shadowOf(screen).getNextStartedActivity().getStringExtra("url"));
        assertTrue(screen.isFinishing());
        // A second start after skip would show up here, so null proves the hand-off happens once.
        assertNull(after(6000));
    }

    @Test
    public void scrollPastTheFirstPageCancelsTheTimer() {
        pager.setCurrentItem(1, false);
        assertNull(after(6000));
    }

    @Test
    public void tappingAnAdvertOpensItsPageAndCancelsTheTimer() {
        pager.getChildAt(1).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AdvertActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.example/advert1", next.getStringExtra("url"));
        assertNull(after(6000));
    }
}
