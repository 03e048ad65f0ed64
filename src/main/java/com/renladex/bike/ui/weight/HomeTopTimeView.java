/*
 * Compound view showing an hours, minutes and seconds readout with two separator labels and a
 * description label below. Every constructor goes through init, which inflates the layout into
 * this view and binds the fields; setColor, setTime and setDesText all depend on that binding
 * having run.
 */
package com.renladex.bike.ui.weight;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;

public class HomeTopTimeView extends LinearLayout {

    @BindView(R.id.tv_time_hour)
    TextView tvHour;
    @BindView(R.id.tv_time_min)
    TextView tvMin;
    @BindView(R.id.tv_time_sec)
    TextView tvSec;
    @BindView(R.id.tv_time_1)
    TextView time1;
    @BindView(R.id.tv_time_2)
    TextView time2;

    @BindView(R.id.tv_des)
    TextView tvDes;


    /**
     * Fifteen minutes in seconds: 15 * 60 = 900, which also seeds sec.
     */
    private final static int SEC = 15 * 60;
    private int sec = SEC;

    public HomeTopTimeView(Context context) {
        super(context);
        init();
    }

    public HomeTopTimeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public HomeTopTimeView(Context context, AttributeSet attributeSet, int def) {
        super(context, attributeSet, def);
        init();
    }

    @RequiresApi(api = 21)
    public HomeTopTimeView(Context context, AttributeSet attributeSet, int def, int res) {
        super(context, attributeSet, def, res);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // Inflating with this as the root attaches the layout's views as children, so the bind
        // call on the next line can find them inside this view.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_topview_time, this);
        ButterKnife.bind(this, this);

    }

    /**
     * The hour, minute and second labels also get a 1-pixel stroke in textColor on their
     * backgrounds. The casts require those backgrounds to be GradientDrawable shapes and throw
     * ClassCastException otherwise.
     */
    public void setColor(int textColor, int bgColor) {

        tvHour.setTextColor(textColor);
        tvMin.setTextColor(textColor);
        tvSec.setTextColor(textColor);
        time1.setTextColor(textColor);
        time2.setTextColor(textColor);
        GradientDrawable df1 = (GradientDrawable) tvHour.getBackground();
        df1.setStroke(1, textColor);
        GradientDrawable df2 = (GradientDrawable) tvMin.getBackground();
        df2.setStroke(1, textColor);
        GradientDrawable df3 = (GradientDrawable) tvSec.getBackground();
        df3.setStroke(1, textColor);
    }

    public TextView getDesTextView() {
        return tvDes;
    }

    public void setDesText(String state) {
        tvDes.setText(state);
    }

    /**
     * Each string is shown exactly as given, so any zero-padding such as "05" must be done before
     * the call.
     */
    public void setTime(String h, String m, String s) {
        tvHour.setText(h);
        tvMin.setText(m);
        tvSec.setText(s);

    }

}
