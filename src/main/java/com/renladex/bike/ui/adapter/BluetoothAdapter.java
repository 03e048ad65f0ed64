/*
 * Lists nearby Bluetooth bike devices in a RecyclerView, showing each bike's code, a three-level
 * signal icon and an unlock button that passes the device to the connect listener. Rows alternate
 * grey and white backgrounds, and the visible count is capped at six. sort reorders the stored
 * list with the device's RSSI comparator, so the capped list shows the first six devices in that
 * order.
 */
package com.renladex.bike.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.model.LLBluetoothDevice;

import java.util.Collections;

public class BluetoothAdapter extends BaseRecyclerViewAdapter<LLBluetoothDevice, BluetoothAdapter.ViewHolder> {

    public interface ConnetClickListener {
        void connect(LLBluetoothDevice device);
    }

    private ConnetClickListener mConnetClickListener;

    public BluetoothAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolderImp(ViewHolder holder, final int position) {
        // Even positions get a light grey background and odd ones white, so position 0 is grey.
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(Color.parseColor("#F5F5F5"));
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
        holder.bindData(getItem(position),mConnetClickListener);
    }

    public void setConnetClickListener(ConnetClickListener listener) {
        mConnetClickListener = listener;
    }

    /**
     * At most six rows show: with 10 stored devices the count is 6, and rows 6 to 9 are never
     * bound.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() < 6 ? super.getItemCount() : 6;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new ViewHolder(inflater.inflate(R.layout.item_bluetooth_device, parent, false));
    }


    public void sort() {
        Collections.sort(getItems(), new LLBluetoothDevice.RssiComparator());
        notifyDataSetChanged();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_bikeno)
        TextView tvBikeNo;
        @BindView(R.id.tv_unlock)
        TextView unlock;
        @BindView(R.id.iv_signal)
        ImageView ivSignal;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The button label does not depend on the device, so it is set once per holder.
            unlock.setText(R.string.P1_2_3_W11);
        }

        public void bindData(LLBluetoothDevice bluetoothDevice,ConnetClickListener connetClickListener){
            tvBikeNo.setText(bluetoothDevice.bike.code);
            // Signal levels: -40 and above is full, -70 and below is low, and anything between is
            // mid. For example, -55 picks the mid icon.
            if (bluetoothDevice.rssi >= -40) {
                ivSignal.setImageResource(R.drawable.signal_full);
            } else if ( bluetoothDevice.rssi <= -70 ){
                ivSignal.setImageResource(R.drawable.signal_low);
            } else {
                ivSignal.setImageResource(R.drawable.signal_mid);
            }
            // Each bind replaces the click listener, so a recycled row connects to its current
            // device.
            unlock.setOnClickListener(v->{
                if (connetClickListener != null) {
                    connetClickListener.connect(bluetoothDevice);
                }
            });

        }
    }
}
