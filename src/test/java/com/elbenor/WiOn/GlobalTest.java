/*
 * Checks under Robolectric that the manifest makes Global the app's Application class and that
 * app_name resolves to a non-empty string.
 */
package com.elbenor.WiOn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void manifestMakesGlobalTheApplication() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Global);
        assertTrue(RuntimeEnvironment.getApplication().getString(R.string.app_name).length() > 0);
    }
}
