/*
 * Callback that receives a view together with its new selected state.
 */
package com.renladex.bike.ui.weight;

import android.view.View;

public interface OnSelectedChangeListener {
    void onSelectedChanged(View view, boolean isSelected);
}
