/*
 * A dialog that shows a title and a vertical list of text options and reports the index of the
 * tapped option. Callers build a Params with Params.Builder and attach it through newInstance or
 * show. onCreate creates one row per item from those params. Tapping a row calls the listener with
 * its index, if a listener is set, and then dismisses the dialog.
 */
package com.renladex.bike.ui.weight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class SelectDialog extends Dialog {

    private TextView mTVTitle;
    private LinearLayout mLLRoot;
    private Params mParams;

    public static SelectDialog newInstance(Context context, Params params){
        SelectDialog selectDialog = new SelectDialog(context);
        selectDialog.setParams(params);
        return selectDialog;
    }

    /**
     * Convenience wrapper: builds the dialog with the given params, shows it right away and
     * returns it so the caller can dismiss it later.
     */
    public static SelectDialog show(Context context, Params params){
        SelectDialog selectDialog = SelectDialog.newInstance(context, params);
        selectDialog.show();
        return selectDialog;
    }

    public static Params.Builder paramsBuilder(Context context) {
        return new Params.Builder(context);
    }

    public SelectDialog(Context context) {
        // The one-argument constructor applies the LLLoginSDK_dialog theme.
        this(context, R.style.LLLoginSDK_dialog);
    }

    public SelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        mTVTitle = (TextView) findViewById(R.id.tvTitle);
        mLLRoot = (LinearLayout) findViewById(R.id.llRoot);
        // onCreate reads the params only once, so they must be set before the dialog is first
        // shown. Without params, only the empty layout appears.
        if (mParams != null) {
            mTVTitle.setText(mParams.title);
            if (mParams.items != null) {
                for (int i = 0; i < mParams.items.length; i++) {
                    String item = mParams.items[i];
                    // The index is copied into a final local so that each click lambda keeps its
                    // own row number. For example, with items {"A","B","C"}, tapping "C" reports
                    // 2.
                    final int index = i;
                    TextView textView = new TextView(mLLRoot.getContext());
                    LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Each row gets a 20 dp top margin, converted to pixels for the current screen
                    // density.
                    linearLayout.setMargins(0, DimenUtil.dpToPx(getContext(), 20), 0, 0);
                    textView.setLayoutParams(linearLayout);
                    textView.setBackground(getContext().getResources().getDrawable(R.drawable.selector_bg_list_item));
                    textView.setTextColor(getContext().getResources().getColor(R.color.text_black));
                    textView.setTextSize(16f);
                    textView.setText(item);
                    mLLRoot.addView(textView);
                    // The listener runs before dismiss, so the dialog is still showing while the
                    // callback executes.
                    textView.setOnClickListener(v -> {
                        if (mParams.mSelectItemListener != null) {
                            mParams.mSelectItemListener.onSelect(index);
                        }
                        dismiss();
                    });
                }
            }
        }
    }

    /**
     * Calling this after onCreate has run does not rebuild the rows that are already shown.
     */
    public void setParams(Params params) {
        this.mParams = params;
    }

    public interface OnSelectItem {
        void onSelect(int select);
    }

    public static class Params{
        private String title;
        private String[] items;
        private OnSelectItem mSelectItemListener;

        public static class Builder{
            private Context mContext;
            private Params mParams;
            public Builder(Context context) {
                mContext = context;
                mParams = new Params();
            }

            public Builder setTitle(String title){
                mParams.title = title;
                return this;
            }
            public Builder setItems(String[] items){
                mParams.items = items;
                return this;
            }
            public Builder setOnSelectItemListener(OnSelectItem listener){
                mParams.mSelectItemListener = listener;
                return this;
            }
            /**
             * build returns the builder's own Params object, so later setter calls on the same
             * builder still change a Params that was already handed out.
             */
            public Params build(){
                return mParams;
            }
        }
    }
}
