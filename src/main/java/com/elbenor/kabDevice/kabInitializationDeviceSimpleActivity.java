/*
 * An empty Activity subclass that adds no behavior of its own.
 */
package com.elbenor.kabDevice;

import android.app.Activity;

public class kabInitializationDeviceSimpleActivity extends Activity  
{
}
