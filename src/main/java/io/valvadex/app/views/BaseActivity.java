/*
 * Empty Activity subclass; adds no behavior beyond the platform Activity.
 */
package io.valvadex.app.views;

import android.app.Activity;

public class BaseActivity extends Activity {
}
