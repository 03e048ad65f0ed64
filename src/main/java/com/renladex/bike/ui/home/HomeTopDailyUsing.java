/*
 * Inflates the daily-rental "bike in use" panel as a vertical layout and, on each refresh(), sets
 * the finish button and the tip text from the current bike's kind and lock state. Every
 * constructor goes through initView(), so the bound views exist before refresh() can run. For kind
 * 1 the finish button stays hidden and the tip carries a link to a feedback form that depends on
 * whether the bike is locked. For kind 2 the button appears only while the bike is unlocked, and
 * the tip carries a link only while it is locked.
 */
package com.renladex.bike.ui.home;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.ui.FeedbackActivity;
import com.renladex.bike.ui.weight.HomeTopTimeView;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.view.RxView;

import rx.Observable;

public class HomeTopDailyUsing extends LinearLayout {
    private HomeTopPopWindow homeTopPopWindow;

    @BindView(R.id.timeview)
    HomeTopTimeView timeView;

    @BindView(R.id.btn_bike_finish)
    Button btnFinishBike;


    @BindView(R.id.tv_tip)
    TextView tvTip;

    public HomeTopDailyUsing(Context context) {
        super(context);
        initView();
    }

    public HomeTopDailyUsing(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeTopDailyUsing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public HomeTopDailyUsing(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_home_top_daily_using, this);
        // Binding has to come after inflation so that the @BindView fields are found among the
        // children just added; this view serves as both the target and the search root.
        ButterKnife.bind(this, this);

        // 不显示计时控件的描述文字
        timeView.setDesText(null);
        // GONE, rather than INVISIBLE, frees the space the description label would take inside the
        // timer view.
        timeView.getDesTextView().setVisibility(View.GONE);
    }

    public void refresh() {
        // Requires BikeManager to hold a current bike, since kind is read from it without a null
        // check. Kinds other than 1 and 2 leave the button and tip as they were.
        if (BikeManager.getInstance().getCurBike().kind == 1) {
            // INVISIBLE hides the button but keeps its layout space, so the tip below it does not
            // move.
            btnFinishBike.setVisibility(INVISIBLE);
            if (!BikeManager.getInstance().getCurBike().isLocked) {
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.packagetime_using_bike_cannotlock_tip));
                // addHrefClick attaches the span to the link in the HTML tip, coloured white. The
                // bike code is read when the user taps, not when refresh() runs, so the form gets
                // whichever bike is current at that moment.
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.text_white), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "CanNotLock");
                    }
                });
            } else {
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.packagetime_using_bike_cannotunlock_tip));
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.text_white), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "CanNotUnLock");
                    }
                });
            }
        } else if(BikeManager.getInstance().getCurBike().kind == 2){
            // 蓝牙锁 未锁车时显示结束骑行按钮，锁车时隐藏
            if(!BikeManager.getInstance().getCurBike().isLocked()){
                // For a kind-2 bike the finish button is shown only while the bike is unlocked.
                btnFinishBike.setVisibility(View.VISIBLE);
            }else {
                btnFinishBike.setVisibility(View.INVISIBLE);
            }
            // 蓝牙锁 结束骑行按钮提示
            if (BikeManager.getInstance().getCurBike().isLocked()) {
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.bluetoothlock_using_unlock_tip));
                SpanableUtil.addHrefClick(tvTip, getResources().getColor(R.color.text_white), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        FeedbackActivity.launchForm(getContext(), BikeManager.getInstance().getCurBike().code, "Failure", "CanNotUnLock");
                    }
                });
            } else {
                // setText replaces the whole text, so a link span added by an earlier locked-state
                // refresh does not carry over to this plain tip.
                tvTip.setText(GoBikeHtml.fromHtml(getContext(), R.string.packagetime_using_bike_bluetoothlock_cannotlock_tip));
            }
        }
    }

    @Deprecated
    public Observable<Void> getFinishClickObserver() {
        // Emits an item for each click on the finish button through RxView. getFinishBtn exposes
        // the same button directly.
        return RxView.clicks(btnFinishBike).doOnError(error -> RxView.clicks(btnFinishBike));
    }

    public Button getFinishBtn() {
        return btnFinishBike;
    }

    public void setHomeTopPopWindow(HomeTopPopWindow homeTopPopWindow) {
        this.homeTopPopWindow = homeTopPopWindow;
    }
}
