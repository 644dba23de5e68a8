/*
 * Builds the splash activity, checks that its content view is shown and that it is not yet
 * finishing, then advances the paused main looper by 500 ms. The activity must have finished on
 * its own by then, so its self-closing delay can be at most that long.
 */
package com.elbenor.hello;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {

    @Test
    public void splashShowsThenFinishesByItself() {
        HelloActivity activity = Robolectric.buildActivity(HelloActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0).isShown());
        assertFalse(activity.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(activity.isFinishing());
    }
}
