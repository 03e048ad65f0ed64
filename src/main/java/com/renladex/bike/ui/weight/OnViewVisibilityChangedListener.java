/*
 * Callback that receives a single int visibility value.
 */
package com.renladex.bike.ui.weight;

public interface OnViewVisibilityChangedListener {

    void onViewVisibilityChangedListener(int visibility);

}
