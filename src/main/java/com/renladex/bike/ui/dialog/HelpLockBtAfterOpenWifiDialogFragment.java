/*
 * Subclass of the help dialog that cannot be dismissed by back press or outside touch, and whose
 * action button tracks the Wi-Fi state. Its showDialog0 and showDialog1 take a layout containing
 * R.id.topStep, R.id.top_image and R.id.bottomStep, and fill those views with fixed text and
 * images right after showing. While the view exists the fragment is registered on the default
 * EventBus, and each WifiStateChangedEvent enables or disables the button.
 */
package com.renladex.bike.ui.dialog;

import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.event.WifiStateChangedEvent;
import com.renladex.bike.util.NetworkUtil;

import de.greenrobot.event.EventBus;

public class HelpLockBtAfterOpenWifiDialogFragment extends HelpDialogFragment {

    /**
     * Holds the same R.id.button view as the parent's private field, so both see one enabled
     * state.
     */
    private TextView mButton;

    public static HelpLockBtAfterOpenWifiDialogFragment showDialog0(FragmentManager fm, @LayoutRes int layoutRes, String buttonText, View.OnClickListener listener) {
        HelpLockBtAfterOpenWifiDialogFragment dialogFragment = newInstance0(layoutRes, buttonText);
        dialogFragment.setOnButtonClickListener(listener);
        dialogFragment.show(fm, null);
        // Runs the show transaction now, so onCreateView has run and getView() is non-null for the
        // lookups below.
        fm.executePendingTransactions();

        ((TextView) dialogFragment.getView().findViewById(R.id.topStep)).setText(R.string.P1_2_W13);
        ((ImageView) dialogFragment.getView().findViewById(R.id.top_image)).setImageResource(R.drawable.qr_unlock_guide);
        ((TextView) dialogFragment.getView().findViewById(R.id.bottomStep)).setText(R.string.P1_2_W14);
        return dialogFragment;
    }

    public static HelpLockBtAfterOpenWifiDialogFragment showDialog1(FragmentManager fm, @LayoutRes int layoutRes, String buttonText, View.OnClickListener listener) {
        HelpLockBtAfterOpenWifiDialogFragment dialogFragment = newInstance0(layoutRes, buttonText);
        dialogFragment.setOnButtonClickListener(listener);
        dialogFragment.show(fm, null);
        fm.executePendingTransactions();

        ((TextView) dialogFragment.getView().findViewById(R.id.topStep)).setText(R.string.P1_15_W20);
        ((ImageView) dialogFragment.getView().findViewById(R.id.top_image)).setImageResource(R.drawable.wifi_lock_guide);
        TextView bottomStep = (TextView) dialogFragment.getView().findViewById(R.id.bottomStep);
        // The cast needs bottomStep's parent in the given layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomStep.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomStep.setLayoutParams(layoutParams);
        bottomStep.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // Turns each literal backslash-n in the string into a real line break.
        bottomStep.setText(bottomStep.getContext().getString(R.string.P1_15_W21).replace("\\n", "\n"));
        return dialogFragment;
    }

    public static HelpLockBtAfterOpenWifiDialogFragment newInstance0(@LayoutRes int layoutRes, String text) {
        HelpLockBtAfterOpenWifiDialogFragment fragment = new HelpLockBtAfterOpenWifiDialogFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_LAYOUT_RESOURCE, layoutRes);
        args.putString(INTENT_KEY_BUTTON_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike showDialog0, this neither runs pending transactions nor fills in step views; it uses
     * the parent's default image layout.
     */
    public static HelpLockBtAfterOpenWifiDialogFragment showDialog(FragmentManager fm, @DrawableRes int imageRes, String buttonText, View.OnClickListener listener) {
        HelpLockBtAfterOpenWifiDialogFragment dialogFragment = newInstance(imageRes, buttonText);
        dialogFragment.setOnButtonClickListener(listener);
        dialogFragment.show(fm, null);
        return dialogFragment;
    }

    public static HelpLockBtAfterOpenWifiDialogFragment newInstance(@DrawableRes int imageRes, String text) {
        HelpLockBtAfterOpenWifiDialogFragment fragment = new HelpLockBtAfterOpenWifiDialogFragment();
        Bundle args = new Bundle();
        args.putInt(INTENT_KEY_IMAGE_RESOURCE, imageRes);
        args.putString(INTENT_KEY_BUTTON_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Leaves the close control and the action button as the only ways to dismiss.
        setCancelable(false);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mButton = (TextView) view.findViewById(R.id.button);
        // Sets the starting state from NetworkUtil.isWifiEnabled, since a WifiStateChangedEvent
        // may not arrive until the state changes.
        mButton.setEnabled(NetworkUtil.isWifiEnabled(getContext()));

        // Registration is paired with unregistering in onDestroyView, so events reach mButton only
        // while the view exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus delivers to methods named onEvent by its naming convention. States other than
     * enabled or disabled, such as enabling, leave the button as it is.
     */
    public void onEvent(WifiStateChangedEvent event) {
        switch (event.wifiState) {
            case WifiManager.WIFI_STATE_ENABLED:
                mButton.setEnabled(true);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                mButton.setEnabled(false);
                break;
            default:
                break;
        }
    }
}
