/*
 * Shows a static page with a title and two tip texts taken from string resources.
 */
package com.renladex.bike.ui;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;

public class BatteryChargingForMobileActivity extends BaseUiActivity {
  @BindView(R.id.tv_tip4)
  TextView tvTip4;
  @BindView(R.id.tv_tip5)
  TextView tvTip5;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_batterychargingformobile);
    // Binding must follow setContentView, since the views are looked up in the inflated content.
    ButterKnife.bind(this, this);
    navigationBar.setTitleText(R.string.P1_13_W1);
    tvTip4.setText(getString(R.string.battercharging_for_mobile_tip4));
    tvTip5.setText(getString(R.string.battercharging_for_mobile_tip5));
  }
}
