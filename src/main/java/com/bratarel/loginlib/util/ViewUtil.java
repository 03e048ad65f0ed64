/*
 * Static helpers that cast view lookups to the caller's type, set visibility on several views at
 * once, and fetch an activity's root content view.
 */
package com.bratarel.loginlib.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ViewUtil {
    /**
     * The unchecked cast lets the result be assigned to any View subtype; a mismatched type fails
     * with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Activity activity, int viewId) {
        T retval = (T) activity.findViewById(viewId);
        return retval;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int viewId) {
        // A null parent view returns null instead of throwing.
        if(view == null){
            return null;
        }
        T retval = (T) view.findViewById(viewId);
        return retval;
    }

    /**
     * Every view passed must be non-null, since each one is dereferenced.
     */
    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 设置viewGroup下面的所有子view的可见性为GONE{@code View.GONE}
     *
     * @param viewGroup
     */
    public static void hideAllChildrenViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only direct children are changed; grandchildren keep their own visibility.
     */
    public static void showAllChildrenViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View view = viewGroup.getChildAt(i);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static View getRootViewOfActivity(Activity activity) {
        // The first child of the content frame is the layout set through setContentView; the
        // method returns null if that frame has no children.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        View view = viewGroup.getChildAt(0);
        return view;
    }

}
