/*
 * Robolectric tests of the bookmark list in MainActivity's drawer: seeding the defaults, opening a
 * row, adding the current page, deleting a row and reordering by drag. Each test starts the
 * activity with BrowserTest.launch, acts on the drawer's row views, then checks the adapter rows
 * and the parallel arrayItem and arrayUrl arrays. assertSaved then launches a second activity to
 * prove that the change reached SharedPreferences and not only memory. The TitledWebView shadow
 * gives the WebView a page title through a static field, so a test that adds a page sets that
 * field before pressing add.
 */
package jp.co.renvinia.connect;

import static jp.co.renvinia.connect.BrowserTest.TOP;
import static jp.co.renvinia.connect.BrowserTest.drawerOpen;
import static jp.co.renvinia.connect.BrowserTest.launch;
import static jp.co.renvinia.connect.BrowserTest.loaded;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import jp.co.renvinia.connect.kunitake.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookmarkTest.TitledWebView.class)
public class BookmarkTest {
    /** A page title, which Robolectric's WebView does not have. */
    @Implements(WebView.class)
    public static class TitledWebView extends ShadowWebView {
        /**
         * Static, so one value serves every WebView and outlives a test; set it before each add.
         */
        static String title;

        @Implementation
        protected String getTitle() {
            return title;
        }
    }

    /**
     * The preferences file where MainActivity keeps the bookmark names under "link" and the URLs
     * under "linkurl", both as JSON arrays.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Array", Context.MODE_PRIVATE);
    }

    /**
     * Reads the adapter rather than the row views, so rows not laid out yet still count.
     */
    private static String[] rows(MainActivity activity) {
        String[] rows = new String[activity.mAdapter.getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = activity.mAdapter.getItem(i);
        }
        return rows;
    }

    /** Page 0 (title, handle) or page 1 (delete, back) of a row in the drawer. */
    private static View page(MainActivity activity, int row, int page) {
        // Idling first lets the list lay out its row views after a change; getChildAt counts
        // visible children only.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.mListView.getChildAt(row).findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Pages are told apart by whether they hold the delete button, page 1 having it and
            // page 0 not, rather than by child index.
            if ((child.findViewById(R.id.delete) != null) == (page == 1)) {
                return child;
            }
        }
        throw new AssertionError("no page " + page);
    }

    private static void assertSaved(MainActivity activity) {
        // A fresh launch reads the arrays back from preferences, so equal arrays and rows mean the
        // change was written.
        MainActivity next = launch(null);
        assertArrayEquals(activity.arrayItem, next.arrayItem);
        assertArrayEquals(activity.arrayUrl, next.arrayUrl);
        assertArrayEquals(activity.arrayItem, rows(next));
    }

    @Test
    public void firstLaunchSeedsTheDefaultsAndLaterLaunchesShowTheSavedRows() {
        launch(null);
        assertEquals("[\"トップページ\",\"アルバム\",\"ジョイント\",\"お問合せ\"]", prefs().getString("link", null));
        // The URLs are stored with escaped slashes, so the prefix is TOP in that escaped form.
        assertTrue(prefs().getString("linkurl", "").startsWith("[\"https:\\/\\/portal.example\\/shop\\/\""));

        // commit writes at once, so the launch below reads "A" and "B" back instead of the
        // defaults.
        prefs().edit().putString("link", "[\"A\",\"B\"]").putString("linkurl", "[\"" + TOP + "a\",\"" + TOP + "b\"]").commit();
        MainActivity activity = launch(null);
        assertArrayEquals(new String[]{"A", "B"}, rows(activity));
        assertArrayEquals(new String[]{TOP + "a", TOP + "b"}, activity.arrayUrl);
    }

    @Test
    public void tappingARowOpensItsUrlAndTogglesTheDrawer() {
        MainActivity activity = launch(null);
        // Row 2 is the third default, whose URL is TOP + "joint/"; each tap also toggles the
        // drawer, the first leaving it open and the second closing it.
        page(activity, 2, 0).performClick();
        assertEquals(TOP + "joint/", loaded(activity));
        assertTrue(drawerOpen(activity));
        page(activity, 2, 0).performClick();
        assertFalse(drawerOpen(activity));
    }

    @Test
    public void addPutsThePageOnTopByItsTitleOrKnownNameWithoutDoubling() {
        MainActivity activity = launch(null);
        activity.myWebView.loadUrl(TOP + "menu/");
        // The title "Menu| Shop" becomes the row "Menu": only the text before the bar is kept, and
        // the new row goes on top.
        TitledWebView.title = "Menu| Shop";
        activity.findViewById(R.id.action_add).performClick();
        assertArrayEquals(new String[]{"Menu", "トップページ", "アルバム", "ジョイント", "お問合せ"}, rows(activity));
        assertEquals(TOP + "menu/", activity.arrayUrl[0]);
        assertSaved(activity);

        // This URL is already a bookmark, so adding it moves that row to the top under its
        // existing name rather than the title "Joint"; the list stays at five rows.
        activity.myWebView.loadUrl(TOP + "joint/");
        TitledWebView.title = "Joint| Shop";
        activity.findViewById(R.id.action_add).performClick();
        assertArrayEquals(new String[]{"ジョイント", "Menu", "トップページ", "アルバム", "お問合せ"}, rows(activity));
        assertArrayEquals(new String[]{TOP + "joint/", TOP + "menu/", TOP, TOP + "album/", TOP + "contact/"}, activity.arrayUrl);
        assertSaved(activity);
    }

    @Test
    public void deleteRemovesTheRowAndBackShowsItsFirstPage() {
        MainActivity activity = launch(null);
        ViewPager pager = (ViewPager) activity.mListView.getChildAt(0).findViewById(R.id.viewpager);
        // Swiping row 0 to its delete page and pressing back returns it to page 0 and deletes
        // nothing.
        pager.setCurrentItem(1);
        page(activity, 0, 1).findViewById(R.id.back).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Row 1 is the second default; its name and its URL go together, leaving three rows.
        page(activity, 1, 1).findViewById(R.id.delete).performClick();
        assertArrayEquals(new String[]{"トップページ", "ジョイント", "お問合せ"}, rows(activity));
        assertArrayEquals(new String[]{TOP, TOP + "joint/", TOP + "contact/"}, activity.arrayUrl);
        assertSaved(activity);
    }

    @Test
    public void draggingAHandleOverAnotherRowMovesTheRowThere() {
        MainActivity activity = launch(null);
        // Pressing row 0's handle starts the drag, and the list itself receives the moves; the
        // drop point is the middle of row 2, so the dragged row lands at index 2 and the two rows
        // below it move up one.
        page(activity, 0, 0).findViewById(R.id.handle).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
        View target = activity.mListView.getChildAt(2);
        float y = target.getTop() + target.getHeight() / 2f;
        activity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10));
        activity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y));
        activity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y));
        String[] order = {"アルバム", "ジョイント", "トップページ", "お問合せ"};
        assertArrayEquals(order, rows(activity));
        assertArrayEquals(order, activity.arrayItem);
        assertArrayEquals(new String[]{TOP + "album/", TOP + "joint/", TOP, TOP + "contact/"}, activity.arrayUrl);
        assertSaved(activity);
    }

    /**
     * Events at x = 20 with down time equal to event time; only the action and y differ between
     * steps.
     */
    private static MotionEvent touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 20, y, 0);
    }
}
