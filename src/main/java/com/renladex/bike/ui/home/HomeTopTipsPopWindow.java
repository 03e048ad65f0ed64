/*
 * Popup that shows an address string in a 206 dp wide window whose height fits its content.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class HomeTopTipsPopWindow extends PopupWindow {

    @BindView(R.id.tv_address)
    TextView tvAddress;

    public HomeTopTipsPopWindow(Context context) {
        super(context);
        setContentView(LayoutInflater.from(context).inflate(R.layout.layout_home_address_tips, null));
        ButterKnife.bind(this, getContentView());
        setWidth(DimenUtil.dpToPx(context, 206));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background together with outside-touchable lets a tap outside the popup dismiss
        // it, and focusable lets it receive key input such as Back.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setAddress(String tips) {
        tvAddress.setText(tips);
    }

}
