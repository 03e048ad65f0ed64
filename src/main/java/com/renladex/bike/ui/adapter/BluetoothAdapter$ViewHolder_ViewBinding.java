/*
 * Looks up the three views of a BluetoothAdapter.ViewHolder by id and assigns them to its fields,
 * throwing if any required view is absent from the row. unbind clears those fields and its own
 * reference, so a second call throws IllegalStateException.
 */
package com.renladex.bike.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.renladex.bike.R;

public class BluetoothAdapter$ViewHolder_ViewBinding<T extends BluetoothAdapter.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public BluetoothAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.tvBikeNo = Utils.findRequiredViewAsType(source, R.id.tv_bikeno, "field 'tvBikeNo'", TextView.class);
        target.unlock = Utils.findRequiredViewAsType(source, R.id.tv_unlock, "field 'unlock'", TextView.class);
        target.ivSignal = Utils.findRequiredViewAsType(source, R.id.iv_signal, "field 'ivSignal'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A null target means unbind has already run for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tvBikeNo = null;
        target.unlock = null;
        target.ivSignal = null;

        this.target = null;
    }
}
