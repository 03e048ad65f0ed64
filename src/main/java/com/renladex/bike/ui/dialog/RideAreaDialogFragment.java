/*
 * Shows a framed-less help dialog about the ride area, with a close icon and one confirm button.
 * Both close the dialog, but only the confirm button also calls the caller's listener passed to
 * showDialog. Callers may also receive global layout callbacks from the dialog's view and a
 * dismiss callback that is forwarded after the superclass handles the dismissal.
 */
package com.renladex.bike.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.VerticalTextView;

public class RideAreaDialogFragment extends OnDismissDialogFragment {

    private DialogInterface.OnDismissListener dismissListener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private View.OnClickListener onButtonClickListener;

    /**
     * Sets the button listener before show so it is in place when the view is created.
     */
    public static RideAreaDialogFragment showDialog(FragmentManager fm,View.OnClickListener onButtonClickListener){
        RideAreaDialogFragment rideAreaDialogFragment = new RideAreaDialogFragment();
        rideAreaDialogFragment.setOnButtonClickListener(onButtonClickListener);
        rideAreaDialogFragment.show(fm,null);
        return rideAreaDialogFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style must be set in onCreate, before the fragment builds its dialog, for the frameless
        // dimmed style to apply.
        setStyle(STYLE_NO_FRAME,R.style.DialogDim80Percent);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                                 @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ride_area_help, container, false);
        view.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        RideAreaDialogFragment.this.dismiss();
                    }
                }
        );
        // Fires on every layout pass of the view and forwards to the listener read at that moment,
        // so it may be set before or after the view exists.
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (onGlobalLayoutListener != null)
                onGlobalLayoutListener.onGlobalLayout();
        });
        TextView button = (TextView) view.findViewById(R.id.button);
        button.setText(getString(R.string.i_konw));
        button.setOnClickListener(clickListener);
        VerticalTextView topStep = (VerticalTextView) view.findViewById(R.id.topStep);
        topStep.setText(getString(R.string.P1_0_Add_W2));
        return view;
    }

    /**
     * Keeps the listener here instead of passing it to the superclass; it is called from
     * onDismiss.
     */
    @Override public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Superclass dismissal handling runs first, then the stored listener, if any.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    /**
     * Dismisses first, then calls the caller's listener only for the confirm button's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            dismiss();
            if(v.getId()==R.id.button&&onButtonClickListener!=null){
                onButtonClickListener.onClick(v);
            }
        }
    };

    public void setOnButtonClickListener(View.OnClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public void setOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        this.onGlobalLayoutListener = onGlobalLayoutListener;
    }
}
