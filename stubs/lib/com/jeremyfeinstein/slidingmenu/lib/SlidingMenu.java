// Stand-in for jfeinstein's SlidingMenu: one frame holding the activity's content and the menu;
// showMenu/showContent switch whether the menu is shown over the content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    /**
     * These ignore their arguments: the menu only appears or hides, with no slide, drag, shadow or
     * fade, unlike SlidingMenu.
     */
    public void setMode(int mode) {}
    public void setTouchModeAbove(int mode) {}
    public void setShadowWidthRes(int resId) {}
    public void setFadeDegree(float degree) {}

    /** The part of the content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        if (menu != null) addMenu();
    }

    /** Inflated with this view's context (the activity), so android:onClick reaches the activity. */
    public void setMenu(int layoutRes) {
        if (menu != null) removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(GONE);
        menu.setClickable(true); // taps on the open menu do not fall through to the content
        addMenu();
    }

    private void addMenu() {
        removeView(menu);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        addView(menu, lp);
    }

    /** Moves the activity's content into this frame (under the menu) and puts the frame in its place. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (contentParent.getChildCount() > 0) {
            View content = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            addView(content, getChildCount() - (menu != null ? 1 : 0));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    public void showMenu() {
        if (menu != null) menu.setVisibility(VISIBLE);
    }

    public void showContent() {
        if (menu != null) menu.setVisibility(GONE);
    }
}
