/*
 * Shows a dialog that lists Bluetooth devices the user can connect to, or an animated "finding"
 * label while it has none. showDialog puts the starting list in the fragment arguments.
 * onCreateView either loads that list into the adapter or starts the label animation. Later
 * results arrive through addDevices, which swaps the label for the list.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.model.LLBluetoothDevice;
import com.renladex.bike.ui.adapter.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceDialog extends OnDismissDialogFragment {
    /**
     * Dots appended to the label in the first cycle before it is reset to its base text.
     */
    private static final int MAXCOUT = 3;

    @BindView(R.id.rv_device)
    RecyclerView rvDevice;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvTitleNO)
    TextView tvTitleNO;
    @BindView(R.id.tvTitleSignal)
    TextView tvTitleSignal;
    @BindView(R.id.tvTitleUnlock)
    TextView tvTitleUnlock;
    @BindView(R.id.tv_finding)
    TextView tvFinding;

    private BluetoothAdapter adapter;
    private BluetoothAdapter.ConnetClickListener connectListener;

    /**
     * Shared by every run of animRunnable; hideFinding does not reset it, so a restarted animation
     * carries on from the old count.
     */
    private int count = 0;

    public static BluetoothDeviceDialog showDialog(FragmentManager manager, ArrayList<LLBluetoothDevice> devices,
                                                   BluetoothAdapter.ConnetClickListener connectListener, DialogInterface.OnDismissListener dismissListener) {
        BluetoothDeviceDialog dialog = new BluetoothDeviceDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("devices", devices);
        dialog.setArguments(args);
        // show() commits a transaction that runs later, so both listeners set right after it are
        // already in place when onCreateView passes connectListener to the adapter.
        dialog.show(manager, null);
        dialog.setConnectListener(connectListener);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogDim80Percent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_bluetooth_device, container, false);
        ButterKnife.bind(this, view);
        if (tvTitle != null) {
            tvTitle.setText(R.string.P1_2_3_W6);
        }
        tvTitleNO.setText(R.string.P1_2_3_W7);
        tvTitleSignal.setText(R.string.P1_2_3_W8);
        tvTitleUnlock.setText(R.string.P1_2_3_W9);
        rvDevice.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new BluetoothAdapter(getActivity());
        rvDevice.setAdapter(adapter);
        adapter.setConnetClickListener(connectListener);
        // A null list starts the finding animation; an empty but non-null list hides the label and
        // shows an empty list.
        ArrayList<LLBluetoothDevice> devices = getArguments().getParcelableArrayList("devices");
        if (devices != null) {
            addDevices(devices);
        } else {
            showFinding();
        }
        return view;
    }

    public void setConnectListener(BluetoothAdapter.ConnetClickListener connectListener) {
        this.connectListener = connectListener;
    }

    /**
     * The adapter is created in onCreateView, so this works only once the view exists; new items
     * join those already shown and the whole list is re-sorted.
     */
    public void addDevices(List<LLBluetoothDevice> devices) {
        adapter.addItems(devices);
        adapter.sort();
        hideFinding();
    }

    private void showFinding() {
        // Each run reposts itself, so the label keeps updating until hideFinding removes the
        // callback.
        tvFinding.post(animRunnable);
        tvFinding.setVisibility(View.VISIBLE);
        rvDevice.setVisibility(View.GONE);
    }

    private void hideFinding() {
        tvFinding.setVisibility(View.GONE);
        rvDevice.setVisibility(View.VISIBLE);
        tvFinding.removeCallbacks(animRunnable);
    }

    public List<LLBluetoothDevice> getDevices() {
        return adapter.getItems();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Stops the reposting runnable so it no longer touches the label once the dialog is gone.
        hideFinding();
    }

    @OnClick(R.id.close)
    public void close() {
        dismiss();
    }

    // Appends a dot every 500 ms, resetting the text after MAXCOUT dots
    private Runnable animRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from count 0: three runs append a dot each, the fourth resets the text and
            // count to 0, then count++ makes it 1, so later cycles add two dots before each reset,
            // one step every 500 ms.
            if (count < MAXCOUT) {
                tvFinding.setText(new StringBuffer(tvFinding.getText()).append("."));
            } else {
                count = 0;
                tvFinding.setText(R.string.P1_2_3_W10);
            }
            count++;
            tvFinding.postDelayed(this, 500);
        }
    };
}
