/*
 * Empty FragmentActivity subclass from the support library; adds no behavior.
 */
package io.valvadex.app.views;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
