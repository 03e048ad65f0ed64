/*
 * Bottom-anchored dialog with a grid of account kinds, where the kind from the arguments is shown
 * as selected. onCreate reads the preselected kind. onStart pins the window to the bottom at full
 * width with a transparent background. initView builds a three-column grid whose items pass taps
 * to the SelectAccountType delegate. The kinds offered depend on the app's package name, and a tap
 * neither moves the highlight nor dismisses the dialog; that is left to the delegate.
 */
package com.renladex.bike.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.ui.user.wallet.AccountDetailsActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.bratarel.loginlib.util.ListUtil;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class BottomAccountTypeDialogFragment extends DialogFragment {
    private AccountTypeAdapter mAdapter;
    private ExpandableHeightGridView mGVAccountTypes;
    private AccountDetailsActivity.AccountKindGlobal selectedType;

    /**
     * Set this before the grid builds its items: getView adds a click listener only if a delegate
     * is present at that moment.
     */
    public void setDelegate(SelectAccountType delegate) {
        this.delegate = delegate;
    }

    private SelectAccountType delegate;

    /**
     * Argument key whose value is the name() of an AccountKindGlobal constant.
     */
    public static final String KEY_DEFAULT_TYPE = "default_type_key";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogShare);
        // With no arguments or no key, DEPOSITDEPOSIT is preselected; a string that names no
        // constant makes valueOf throw IllegalArgumentException.
        if (getArguments() == null) {
            selectedType = AccountDetailsActivity.AccountKindGlobal.DEPOSITDEPOSIT;
        } else {
            selectedType = AccountDetailsActivity.AccountKindGlobal.valueOf(getArguments()
                    .getString(KEY_DEFAULT_TYPE, AccountDetailsActivity.AccountKindGlobal.DEPOSITDEPOSIT.name()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog or no window there is nothing to lay out, so the defaults are kept.
        if (getDialog() == null) {
            return;
        }
        Window win = getDialog().getWindow();
        if (win == null) {
            return;
        }
        win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Get screen height and width
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(outMetrics);
        WindowManager.LayoutParams p = win.getAttributes();
        // Bottom gravity, full width and wrap-content height make the dialog sit along the bottom
        // edge of the screen; the transparent background lets the layout's own shape show.
        p.gravity = Gravity.BOTTOM;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(p);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_sheet_accounttype, container, false);
        ButterKnife.bind(this, view);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        // The close icon only dismisses; the delegate is not told of any choice.
        view.findViewById(R.id.ivClose).setOnClickListener((View v) -> {
                    dismiss();
                }
        );
        List<AccountDetailsActivity.AccountKindGlobal> list;
          // A build with this package name gets three kinds. Any other build gets five, with the
          // two FOREGIFT kinds first. Arrays.asList returns a fixed-size list.
          if(getContext().getPackageName().equals("com.renladex.bike.grc")){
              list = Arrays.asList(AccountDetailsActivity.AccountKindGlobal.DEPOSITDEPOSIT,
                      AccountDetailsActivity.AccountKindGlobal.RENTALBILL, AccountDetailsActivity.AccountKindGlobal.REFUNDDEPOSIT);
          }else{
              list =  Arrays.asList(AccountDetailsActivity.AccountKindGlobal.DEPOSITFOREGIFT,
                      AccountDetailsActivity.AccountKindGlobal.REFUNDFOREGIFT,
                      AccountDetailsActivity.AccountKindGlobal.DEPOSITDEPOSIT,
                      AccountDetailsActivity.AccountKindGlobal.RENTALBILL, AccountDetailsActivity.AccountKindGlobal.REFUNDDEPOSIT);
          }
        mAdapter = new AccountTypeAdapter(view.getContext(), list, selectedType);
        mGVAccountTypes = (ExpandableHeightGridView) view.findViewById(R.id.gvAccountTypes);
        mGVAccountTypes.setAdapter(mAdapter);
        // With five kinds in three columns the grid shows two rows, three items and then two.
        mGVAccountTypes.setNumColumns(3);
        mGVAccountTypes.setExpanded(true);
    }

    private class AccountTypeAdapter extends BaseAdapter {

        /**
         * Held weakly so the adapter does not keep the context alive; getView inflates with
         * context.get() and needs the context to still be reachable.
         */
        private WeakReference<Context> context;
        private List<AccountDetailsActivity.AccountKindGlobal> mAllTypes;
        /**
         * Set only in the constructor, so the highlight always marks the kind passed in, whatever
         * is tapped.
         */
        private AccountDetailsActivity.AccountKindGlobal selectedType;

        class ViewHolder {
            TextView tvAccountType;
            ImageView imSelectIcon;
        }

        public AccountTypeAdapter(Context context, List<AccountDetailsActivity.AccountKindGlobal> allTypes, AccountDetailsActivity.AccountKindGlobal selectedType) {
            mAllTypes = allTypes;
            this.selectedType = selectedType;
            this.context = new WeakReference<>(context);
        }

        @Override
        public int getCount() {
            return ListUtil.isEmpty(mAllTypes) ? 0 : mAllTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return ListUtil.isEmpty(mAllTypes) ? null : mAllTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new item view looks up its children once and stores them in the tag; a recycled
            // view gets them back from the tag without calling findViewById again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context.get()).inflate(R.layout.item_accounttype_choose_item, null);
                holder = new ViewHolder();
                holder.tvAccountType = (TextView) convertView.findViewById(R.id.tvAccountType);
                holder.imSelectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AccountDetailsActivity.AccountKindGlobal choiceType = (AccountDetailsActivity.AccountKindGlobal) getItem(position);
            holder.tvAccountType.setVisibility(View.VISIBLE);
            holder.tvAccountType.setText(choiceType.accountTypeDisplayText(context.get()));
            // Both branches set the bold text, the selected state and the icon, because a recycled
            // item view may still show the previous item's styling.
            if (choiceType == selectedType) {
                holder.tvAccountType.getPaint().setFakeBoldText(true);
                holder.tvAccountType.setSelected(true);
                holder.imSelectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tvAccountType.getPaint().setFakeBoldText(false);
                holder.tvAccountType.setSelected(false);
                holder.imSelectIcon.setVisibility(View.GONE);
            }
            if (delegate != null) {
                // The listener captures this position's kind and is replaced each time the view is
                // bound, so a recycled view reports its current kind.
                holder.tvAccountType.setOnClickListener(v -> delegate.select(choiceType));
            }
            return convertView;
        }
    }

    public interface SelectAccountType {
        void select(AccountDetailsActivity.AccountKindGlobal type);
    }

    public static final String TAG = "BottomAccountTypeDialogFragment";

}
