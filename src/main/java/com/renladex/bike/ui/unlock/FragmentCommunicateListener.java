/*
 * Contract the hosting activity implements so the scanner and code-entry fragments can hand back a
 * looked-up bike or ask to switch to manual entry.
 */
package com.renladex.bike.ui.unlock;

import android.support.annotation.NonNull;

import com.renladex.bike.model.response.Bike;

interface FragmentCommunicateListener {

    void showInputBikeCodeFragment();

    /**
     * 扫码成功，自动调用该方法
     */
    void onScanBikeCodeSuccess(@NonNull Bike bike);

    /**
     * 手动输单车号码成功，调用该方法
     */
    void onInputBikeCodeConfirmed(@NonNull Bike bike);

}
