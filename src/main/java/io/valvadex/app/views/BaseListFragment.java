/*
 * Shows and hides a sort menu for a list screen and turns taps on its sort buttons into a call to
 * sortList with a chosen type and direction. showSortMenu(true) inflates the menu from a ViewStub
 * in the host activity on first use, wires the background and the three sort buttons, and slides
 * the panel in through aniLayoutSort. A tap on the background or showSortMenu(false) slides it
 * out, and the end of the fade leaves the menu INVISIBLE. sortList is empty here, and sortType and
 * sortDirection are read but never written in this class, so the toggle logic depends on
 * subclasses storing them in sortList.
 */
package io.valvadex.app.views;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import io.valvadex.app.R;

public class BaseListFragment extends Fragment {

    protected enum SortType {Event, Name, Order}
    /**
     * Current sort type, compared with a tapped button's type to choose between starting a new
     * direction and flipping the current one; while null, the first tap on any button counts as a
     * new type.
     */
    protected SortType sortType;

    protected enum SortDirection { Ascending, Descending }
    protected SortDirection sortDirection;

    /**
     * The sort buttons in this class always pass None.
     */
    protected enum EventSortType { None, Critical, Warning, Normal, Paused }
    protected EventSortType eventSortType;

    /**
     * The inflated sort menu; null until the first showSortMenu(true), then reused, because a
     * ViewStub can be inflated only once.
     */
    protected View layoutSort;

    public void showSortMenu(boolean show) {
        if (show) {
            // Does nothing while the menu is already visible, so a repeated show request does not
            // restart the slide-in.
            if (layoutSort == null || layoutSort.getVisibility() != View.VISIBLE) {

                boolean isFirst = false;
                if (layoutSort == null) {
                    // The stub is looked up in the activity's layout, not the fragment's, so the
                    // fragment must be attached when this runs.
                    ViewStub viewStub = (ViewStub) getActivity().findViewById(R.id.viewStubSort);
                    layoutSort = viewStub.inflate();
                    isFirst = true;
                }
                // Must be made VISIBLE before animating, since hiding leaves it INVISIBLE.
                layoutSort.setVisibility(View.VISIBLE);

                // Listeners are set again on every show; setOnClickListener replaces the earlier
                // one, so none pile up.
                View viewInfoBackground = layoutSort.findViewById(R.id.viewInfoBackground);
                viewInfoBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSortMenu(false);
                    }
                });


                // The tag must be a String holding 0 (Event), 1 (Name) or 2 (Order); a non-String
                // tag or non-numeric text throws and is caught here, and any other number returns
                // early, leaving the menu open and the sort unchanged in every such case.
                View.OnClickListener sortClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Object tag = v.getTag();
                        if (tag != null) {
                            try {
                                int tagInt = Integer.parseInt((String) tag);
                                SortType newSortType = null;
                                SortDirection newSortDirection = null;
                                switch (tagInt) {
                                    case 0: newSortType = SortType.Event; break;
                                    case 1: newSortType = SortType.Name; break;
                                    case 2: newSortType = SortType.Order; break;
                                }

                                if (newSortType == null) {
                                    return;
                                }

                                // 이벤트, 서버명 정렬은 먼저 누른 아이콘이 올라가야 한다.
                                // 순서는 내림차순이 먼저
                                if (newSortType != sortType) {
                                    // Example: with Name Ascending in effect, tapping the Order
                                    // button gives Order Descending, while tapping Event gives
                                    // Event Ascending.
                                    if (newSortType == SortType.Order) {
                                        newSortDirection = SortDirection.Descending;
                                    } else {
                                        newSortDirection = SortDirection.Ascending;
                                    }
                                } else {
                                    // Tapping the current type's button flips its direction: Name
                                    // Ascending becomes Name Descending, and Descending or a null
                                    // direction becomes Ascending.
                                    if (sortDirection == SortDirection.Ascending) {
                                        newSortDirection = SortDirection.Descending;
                                    } else {
                                        newSortDirection = SortDirection.Ascending;
                                    }
                                }

                                sortList(newSortType, newSortDirection, EventSortType.None);
                                showSortMenu(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                Button imageButtonSortState = (Button) layoutSort.findViewById(R.id.imageButtonSortState);
                imageButtonSortState.setOnClickListener(sortClickListener);

                Button imageButtonSortName = (Button) layoutSort.findViewById(R.id.imageButtonSortName);
                imageButtonSortName.setOnClickListener(sortClickListener);

                Button imageButtonSortTime = (Button) layoutSort.findViewById(R.id.imageButtonSortTime);
                imageButtonSortTime.setOnClickListener(sortClickListener);

                // A freshly inflated panel has not been measured, so its measured height would be
                // 0 and the slide would cover no distance; waiting for the first global layout
                // gives a real height.
                if (isFirst) {
                    // onGlobalLayout method is called only one time
                    layoutSort.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed so the slide-in runs once, not on every
                            // later layout pass; the shorter method name exists only from Jelly
                            // Bean on.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                layoutSort.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                layoutSort.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }

                            aniLayoutSort(true);
                        }
                    });
                } else {
                    aniLayoutSort(true);
                }
            } // End if Visible
        }
        else {
            if (layoutSort != null) {
                aniLayoutSort(false);
            }
        }
    }

    protected void sortList(SortType sortType, SortDirection sortDirection, EventSortType eventSortType) {
    }

    /**
     * Requires layoutSort to be inflated; slides layoutInfoMain by its own measured height and
     * fades the background, both over 200 ms.
     */
    public void aniLayoutSort(final boolean isVisible) {

        final View layoutInfoMain = layoutSort.findViewById(R.id.layoutInfoMain);
        final View viewInfoBackground = layoutSort.findViewById(R.id.viewInfoBackground);

        if (isVisible) {
            // Example: with a panel 300 px tall it moves from -300 to 0; fillAfter keeps the final
            // position and full opacity.
            TranslateAnimation anim = new TranslateAnimation(0, 0, -layoutInfoMain.getMeasuredHeight(), 0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.setDuration(200);
            anim.setFillAfter(true);

            // Start
            layoutInfoMain.startAnimation(anim);

            AlphaAnimation anim2 = new AlphaAnimation(0.0f, 1.0f);
            anim2.setInterpolator(new DecelerateInterpolator());
            anim2.setDuration(200);
            anim2.setFillAfter(true);

            // Start - Makes visible
            viewInfoBackground.startAnimation(anim2);
        }
        else {
            // Slides up by one panel height without fillAfter, so the views would spring back at
            // the end; hiding the whole menu when the fade ends keeps them out of sight.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -layoutInfoMain.getMeasuredHeight());
            anim.setInterpolator(new AccelerateInterpolator());
            anim.setDuration(200);
            anim.setFillAfter(false);

            layoutInfoMain.startAnimation(anim);

            AlphaAnimation anim2 = new AlphaAnimation(1.0f, 0.0f);
            anim2.setInterpolator(new AccelerateInterpolator());
            anim2.setDuration(200);
            anim2.setFillAfter(false);
            anim2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE, not GONE; showSortMenu checks for anything other than VISIBLE to
                    // allow showing again.
                    layoutSort.setVisibility(View.INVISIBLE);
                }
            });
            viewInfoBackground.startAnimation(anim2);
        }
    }
}
