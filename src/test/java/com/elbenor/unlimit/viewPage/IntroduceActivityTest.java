/*
 * Drives the intro pager activity under Robolectric. start builds it with a "user" extra holding a
 * one-element string list. show jumps the pager to a page, drains the main looper so layout runs,
 * and checks that the page's fragment view is the pager's laid-out child at the current scroll
 * offset with exactly one visible label. tap sends a down/up pair and then drains the looper
 * again. The tests check that each flag yields three pages with its own labels, and that a tap on
 * the last page or a click on the cancel view finishes the activity.
 */
package com.elbenor.unlimit.viewPage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.elbenor.WiOn.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroduceActivityTest {

    /**
     * setup() carries the activity through create, start and resume, so its views and pager
     * adapter exist when it returns.
     */
    private IntroduceActivity start(String flag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroduceActivity.class);
        intent.putExtra("user", new ArrayList<String>(Arrays.asList(flag)));
        return Robolectric.buildActivity(IntroduceActivity.class, intent).setup().get();
    }

    /** Moves the pager to a page and returns that page's view, checked to be laid out and in sight. */
    private View show(ViewPager pager, int position, String label) {
        // Passing false jumps without a scroll animation, so one idle of the looper is enough for
        // the pager to settle on the page.
        pager.setCurrentItem(position, false);
        shadowOf(getMainLooper()).idle();
        View page = ((IntroducePagerAdapter) pager.getAdapter()).getItem(position).getView();
        assertSame(pager, page.getParent());
        assertTrue(page.isShown());
        assertTrue(page.getWidth() > 0);
        // A left edge equal to the pager's scroll offset means this page, not a neighbour, fills
        // the visible area.
        assertEquals(pager.getScrollX(), page.getLeft());
        ArrayList<View> labels = new ArrayList<View>();
        page.findViewsWithText(labels, label, View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match guards against the label appearing twice on the page.
        assertEquals(1, labels.size());
        assertTrue(labels.get(0).isShown());
        return page;
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time and the up follows 50 ms later, so the pair reads as a
        // short tap at one point.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void setAShowsItsThreePagesAndTapOnTheLastFinishes() {
        IntroduceActivity activity = start("CancelFlag_NO");
        ViewPager pager = activity.findViewById(R.id.vp_activity);
        assertEquals(3, pager.getAdapter().getCount());
        show(pager, 0, "Page 01");
        show(pager, 1, "Page 02");
        show(pager, 2, "Page 03");
        assertFalse(activity.isFinishing());
        // The pager still shows the third page from the last show call, so the tap lands on the
        // final page.
        tap(pager, pager.getWidth() / 2, pager.getHeight() / 2);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setBShowsWhenCancelFlagIsSetAndCancelFinishes() {
        // This extra holds a longer string than set A's bare flag, and it still selects a
        // three-page set whose first label is Page 11.
        IntroduceActivity activity = start("user CancelFlag_YES");
        ViewPager pager = activity.findViewById(R.id.vp_activity);
        assertEquals(3, pager.getAdapter().getCount());
        View first = show(pager, 0, "Page 11");
        first.findViewById(R.id.IntroduceCancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
