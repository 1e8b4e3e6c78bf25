/*
 * Checks that the extras reach the web view and the toolbar, and that the toolbar arrow closes the
 * screen.
 */
package cn.brirador.housenet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdvertActivityTest extends AppTestBase {
    @Test
    public void showsTheUrlWithItsTitleAndBackArrowCloses() {
        AdvertActivity screen = Robolectric.buildActivity(AdvertActivity.class,
                new Intent().putExtra("url", site() + "/help").putExtra("title", "帮助")).setup().get();
        // getView gives the platform WebView behind the X5 wrapper, whose last loaded URL
        // Robolectric records.
        WebView web = (WebView) ((com.tencent.smtt.sdk.WebView) screen.findViewById(R.id.web)).getView();
        assertEquals(site() + "/help", shadowOf(web).getLastLoadedUrl());
        Toolbar bar = screen.findViewById(R.id.toolbar);
        assertEquals("帮助", bar.getTitle());
        // Child 1 of the toolbar is taken to be the navigation arrow, which follows the title
        // view.
        bar.getChildAt(1).performClick();
        assertTrue(screen.isFinishing());
    }
}
