/*
 * Static view helpers: reading the theme's action bar height in pixels, finding the relative index
 * of the last non-ad card in a list, and moving an AppBarLayout through its behavior's
 * nested-fling handler. The helpers share no state, and each works only on its arguments.
 */
package com.rallenex.themestore.utilities;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.TypedValue;

import com.rallenex.themestore.model.ThemeStoreBaseCard;
import com.steroid.launcher.R;

import java.util.List;

public class ViewUtils {

    private static String
            TAG = ViewUtils.class.getSimpleName();

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        // Resolves the attribute against the context theme, following references, then converts
        // the complex dimension with the current display metrics; for example, 56dp at density 3.0
        // gives 168 px.
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }

        return Constants.ACTIONBAR_HEIGHT_ZERO;
    }

    /**
     * Iterates the list from the last position and returns the relative index
     * of the last card that is not an ad, or -1 if there is none.
     */
    public static int getLastContentPositionRelativeIndex(List<ThemeStoreBaseCard> cardList) {
        if (cardList != null && cardList.size() > Constants.POSITION_ZERO) {
            for (int i = cardList.size() - 1; i >= Constants.POSITION_ZERO; i--) {
                // Ad cards are those whose item type equals the ADS id, 1. For example, [content
                // with relative index 4, ad, ad] returns 4, and a null or empty list returns -1.
                if (cardList.get(i).getItemType() != CategoryType.ADS.getCategoryId()) {
                    return cardList.get(i).getRelativeIndex();
                }
            }
        }
        return -1;
    }

    public static void resetAppBarPosition(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout) {
        // Both casts throw ClassCastException unless the bar sits in a CoordinatorLayout and has
        // an AppBarLayout.Behavior; a null behavior is simply skipped.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior appBarLayoutBehaviour = (AppBarLayout.Behavior) layoutParams.getBehavior();
        if (null != appBarLayoutBehaviour) {
            // Calls the behavior's fling handler directly, with consumed set to true, no target
            // view and the default velocities, so the bar moves without any user scroll.
            appBarLayoutBehaviour.onNestedFling(coordinatorLayout, appBarLayout, null, Constants.NESTED_APPBAR_DEFAULT_VELOCITY_X, Constants.NESTED_APPBAR_DEFAULT_VELOCITY_Y, true);
        }
    }

}
