/*
 * Row for one payment method. It inflates item_pay with a text label, a check box and an image
 * view, and tapping the row flips the check box. The two setIconAndText overloads fill it in
 * different ways. The Drawable one puts the image left of the label and writes the id string into
 * the check box text. The String one loads into the separate icon view, using a built-in drawable
 * when the string is empty.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.renladex.bike.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

public class PayItem extends FrameLayout {

  private TextView tvMethod;
  /**
   * Public so callers can read the checked state or attach listeners to the box directly.
   */
  public CheckBox cbMethod;
  private SimpleDraweeView icon;

  public PayItem(Context context) {
    super(context);
    initView();
  }

  public PayItem(Context context, AttributeSet attributeset) {
    super(context, attributeset);
    initView();
  }

  public PayItem(Context context, AttributeSet attributeset, int i) {
    super(context, attributeset, i);
    initView();
  }

  public PayItem(Context context, AttributeSet attributeset, int i, int j) {
    super(context, attributeset, i, j);
    initView();
  }


  private void initView() {

    LayoutInflater.from(getContext()).inflate(R.layout.item_pay, this);
    tvMethod = (TextView) findViewById(R.id.tv_method);
    cbMethod = (CheckBox) findViewById(R.id.cb_method);
    icon = (SimpleDraweeView) findViewById(R.id.icon);

    // A tap elsewhere on the row toggles the box. A tap on the box itself is handled by the check
    // box's own click handling.
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        cbMethod.setChecked(!cbMethod.isChecked());
      }
    });
  }

  public void setchecked(boolean checke) {
    cbMethod.setChecked(checke);
  }

  public void setIconAndText(Drawable drawable, String method, String payclient_id) {
    tvMethod.setText(method);
    tvMethod.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    // The id becomes the check box's text, so it is visible as its label and can be read back with
    // getText.
    cbMethod.setText(payclient_id);
  }

  public void setIconAndText(String res, String method, String paymentDetail) {
    // With an empty image string, the icon_paypal drawable is shown; the method text is set either
    // way.
    tvMethod.setText(method);
    if (TextUtils.isEmpty(res)) {
      icon.setImageResource(R.drawable.icon_paypal);
    } else {
      ImageLoader.displayImage(icon, res);
    }
  }
}
