/*
 * Shows a battery level as a percentage with a level icon, above a status line, both coloured by
 * level. Every change goes through makeBatteryDrawable, which maps the current level to an icon, a
 * colour and one of four status strings, then rewrites both text views. setBatteryQuantity updates
 * the level and, optionally, the three range texts.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renladex.bike.R;
import com.bratarel.loginlib.util.DimenUtil;

public class BatteryView extends LinearLayout {

  private TextView batteryView;
  private TextView bottomView;
  /**
   * Starting level, so a fresh view first renders in the 1-30 range.
   */
  private int batteryQuantity = 2;
  /**
   * Status texts indexed low, mid, full, then the empty-battery text at index 3.
   */
  private String bottomStrs[];

  public BatteryView(Context context) {
    super(context);
    init();
  }

  public BatteryView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  public BatteryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    init();
  }

  private void init() {
    setOrientation(LinearLayout.VERTICAL);
    batteryView = new TextView(getContext());
    batteryView.setCompoundDrawablePadding(DimenUtil.dpToPx(getContext(), 4));
    bottomView = new TextView(getContext());
    bottomView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    batteryView.setGravity(Gravity.CENTER);
    addView(batteryView);
    addView(bottomView);
    // The dimension resources are read as pixel sizes, hence COMPLEX_UNIT_PX.
    batteryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_em));
    bottomView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_assist_1));
    bottomView.setPadding(0, DimenUtil.dpToPx(getContext(), 7), 0, 0);
    // Always null here, since init runs only from the constructors; indices 0-2 share one default
    // string and index 3 gets another.
    if (bottomStrs == null) {
      bottomStrs = new String[] {
          getResources().getString(R.string.P1_0_3_W14), getResources().getString(R.string.P1_0_3_W14),
          getResources().getString(R.string.P1_0_3_W14), getContext().getString(R.string.P1_0_3_W8)
      };
    }
    makeBatteryDrawable();
  }

  private void makeBatteryDrawable() {
    Drawable bat;
    int color;
    // Zero uses the text at index 3; 1-30 the low text; 31-99 the mid text across three icons;
    // anything else, including 100 and negative values, the battery_5 icon and full text. Example:
    // 45 gives battery_2, colour yellow_2, bottomStrs[1] and "45%".
    if (batteryQuantity == 0) {
      bat = ContextCompat.getDrawable(getContext(), R.drawable.battery_6);
      color = getResources().getColor(R.color.text_gray);
      bottomView.setText(bottomStrs[3]);
    } else if (batteryQuantity > 0 && batteryQuantity <= 30) {
      bat = ContextCompat.getDrawable(getContext(), R.drawable.battery_1);
      color = Color.parseColor("#f01437");
      bottomView.setText(bottomStrs[0]);
    } else if (30 < batteryQuantity && batteryQuantity <= 50) {
      bat = ContextCompat.getDrawable(getContext(), R.drawable.battery_2);
      color = getResources().getColor(R.color.yellow_2);
      bottomView.setText(bottomStrs[1]);
    } else if (50 < batteryQuantity && batteryQuantity <= 80) {
      bat = ContextCompat.getDrawable(getContext(), R.drawable.battery_3);
      color = getResources().getColor(R.color.yellow_2);
      bottomView.setText(bottomStrs[1]);
    } else if (80 < batteryQuantity && batteryQuantity <= 99) {
      bat = ContextCompat.getDrawable(getContext(), R.drawable.battery_4);
      color = getResources().getColor(R.color.yellow_2);
      bottomView.setText(bottomStrs[1]);
    } else {
      bat = ContextCompat.getDrawable(getContext(), R.drawable.battery_5);
      color = Color.parseColor("#54b690");
      bottomView.setText(bottomStrs[2]);
    }
    batteryView.setTextColor(color);
    bottomView.setTextColor(color);
    batteryView.setText(batteryQuantity + "%");
    // The icon is only replaced when the drawable resolved to a non-null value.
    if (bat != null) {
      batteryView.setCompoundDrawablesWithIntrinsicBounds(bat, null, null, null);
    }
  }

  /**
   * The three texts are replaced only when all are non-null; otherwise the previous ones stay and
   * only the level changes.
   */
  public void setBatteryQuantity(int batteryQuantity, String low, String mid, String full) {
    this.batteryQuantity = batteryQuantity;
    if (low !=null  &&  mid != null && full != null) {
      // Keep the empty-battery text at index 3
      this.bottomStrs = new String[]{low, mid, full, bottomStrs[3]} ;
    }
    makeBatteryDrawable();
  }

  enum LEVEL{
    LOW,
    MID,
    FULL
  }

}
