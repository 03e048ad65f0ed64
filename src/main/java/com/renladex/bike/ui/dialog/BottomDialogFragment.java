/*
 * Shows a full-width bottom panel with help shortcuts and a ride guide. onCreateView binds the
 * layout's views through ButterKnife, then initView sets every label, wires the close areas, the
 * scroll tracking and the bike-type switch, and starts the animated guide images. The
 * clickToScroll flag is shared by the scroll listener and the guide-title tap, so a tap jumps the
 * panel down only while it sits at the top. Each service row opens its own screen, a web page or a
 * call prompt.
 */
package com.renladex.bike.ui.dialog;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.renum.OrderStatus;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.settings.AppSettings;
import com.renladex.bike.ui.FAQActivity;
import com.renladex.bike.ui.home.BikeManager;
import com.renladex.bike.ui.report.ReportFailureActivity;
import com.renladex.bike.ui.user.settings.SettingsFeedbackActivity;
import com.renladex.bike.ui.weight.PartScrollView;
import com.renladex.bike.util.Util;
import com.renladex.bike.webplugin.WebViewActivity;
import com.renladex.bike.webplugin.WebViewIntentExtras;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;

public class BottomDialogFragment extends DialogFragment {
  private static final String TAG = BottomDialogFragment.class.getSimpleName();

  @BindView(R.id.tvReportFault) TextView tvReportFault;
  @BindView(R.id.tvFeedback) TextView tvFeedback;
  @BindView(R.id.tvCommonQuestion) TextView tvCommonQuestion;
  @BindView(R.id.tvCallService) TextView tvCallService;
  @BindView(R.id.tvHowToPark) TextView tvHowToPark;
  @BindView(R.id.vsGuide) ViewSwitcher mVSGuide;
  @BindView(R.id.sdvBTBikeImage1) SimpleDraweeView mSDVBTBikeImage1;
  @BindView(R.id.sdvBTBikeImage2) SimpleDraweeView mSDVBTBikeImage2;
  @BindView(R.id.sdvBTBikeImage3) SimpleDraweeView mSDVBTBikeImage3;
  @BindView(R.id.tvPAD1) TextView tvPAD1;
  @BindView(R.id.tvPAD2) TextView tvPAD2;
  @BindView(R.id.tvPAD3) TextView tvPAD3;
  @BindView(R.id.rgBikeType) RadioGroup mRGBikeType;
  @BindView(R.id.sdvQRBikeImage1) SimpleDraweeView mSDVQRBikeImage1;

  @BindView(R.id.svRoot) PartScrollView mScrollView;

  /**
   * Guards setBtBikePictures so the three image controllers are built only once per fragment
   * instance, even if initView runs again when the view is recreated.
   */
  private boolean hasSetBtBikePictures = false;
  /**
   * Starts true and is true again only when the scroll view reports reaching the top. The
   * guide-title tap reads it and clears it after jumping, so a second tap does nothing until the
   * user scrolls back to the top.
   */
  private boolean clickToScroll = true;

  public static BottomDialogFragment instance() {
    BottomDialogFragment fragment = new BottomDialogFragment();

    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme must be set here, before the dialog is built, because setStyle has no effect on a
    // dialog that already exists.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.LLLoginSDK_dialog);
  }

  @Override public void onStart() {
    super.onStart();
    // Both the dialog and its window can be null, so each is checked before the window is resized
    // instead of throwing.
    if (getDialog() == null) {
      return;
    }
    Window window=getDialog().getWindow();
    if(window==null) {
        return;
    }
    // Colour 0 is fully transparent, so the window draws no background of its own behind the
    // layout.
    window.setBackgroundDrawable(new ColorDrawable(0));
    DisplayMetrics dm = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
    WindowManager.LayoutParams params = window.getAttributes();
    // Width fills the screen and height wraps the content, so the panel is only as tall as its
    // layout needs.
    params.width = WindowManager.LayoutParams.MATCH_PARENT;
    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    window.setAttributes(params);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_bottom_sheet, container, false);
    // Binding must happen before initView, which uses the bound fields; it also attaches the
    // @OnClick handlers declared below.
    ButterKnife.bind(this, view);

    initView(view);

    return view;
  }

  private void initView(View view) {
    tvReportFault.setText(R.string.P1_0_W12);
    tvCallService.setText(R.string.P1_0_W13);
    tvCommonQuestion.setText(R.string.P1_0_W14);
    tvFeedback.setText(R.string.P1_0_W15);
    tvHowToPark.setText(R.string.P1_0_W16);
    ((TextView) view.findViewById(R.id.ivGuideTitle)).setText(R.string.P1_0_W17);
    ((TextView) view.findViewById(R.id.ivBTBikeTitle1)).setText(R.string.P1_0_W21);
    ((TextView) view.findViewById(R.id.ivBTBikeTitle2)).setText(R.string.P1_0_W23);
    ((TextView) view.findViewById(R.id.ivBTBikeTitle3)).setText(R.string.P1_0_W25);
    tvPAD1.setText(R.string.P1_0_W22);
    tvPAD2.setText(R.string.P1_0_W24);
    tvPAD3.setText(R.string.P1_0_W26);

    // Three separate views close the panel, so tapping around the content as well as on the close
    // icon dismisses it.
    view.findViewById(R.id.topSpace).setOnClickListener(v -> dismiss());
    view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
    view.findViewById(R.id.rlBottomEmpty).setOnClickListener(v -> dismiss());

    // Any position away from the top, whether the middle or the bottom, clears clickToScroll; only
    // reaching the top sets it again.
    mScrollView.setOnScrollWhereListener(new PartScrollView.IScrollToTopBottomListener() {
      @Override public void onScrollToTop() {
        clickToScroll = true;
        DebugLog.i("onScrollToTop");
      }

      @Override public void onScrollToBottom() {
        clickToScroll = false;
        DebugLog.i("onScrollToBottom");
      }

      @Override public void onScrollToCenter() {
        clickToScroll = false;
        DebugLog.i("onScrollToCenter");
      }
    });

    // Maps the checked button to a switcher page: rbBTBike shows page 0 and rbQRBike shows page 1.
    // Any other id leaves the page unchanged.
    mRGBikeType.setOnCheckedChangeListener((radioGroup, i) -> {
      switch (i) {
        case R.id.rbBTBike:
          mVSGuide.setDisplayedChild(0);
          break;
        case R.id.rbQRBike:
          mVSGuide.setDisplayedChild(1);
          break;
      }
    });
    // Page 0 is shown on open whichever radio button the layout starts with checked.
    mVSGuide.setDisplayedChild(0);

    setBtBikePictures();
  }

  /**
   * Loads three GIFs from the app's assets into the guide images with auto-play on, so each
   * animation starts as soon as it is decoded without a manual start call.
   */
  private void setBtBikePictures() {
    if (hasSetBtBikePictures) {
      return;
    }

    hasSetBtBikePictures = true;

    Uri uri1 = Uri.parse("asset:///home_bottom_bt_bike_guide1.gif");
    AbstractDraweeController controller1 = Fresco.newDraweeControllerBuilder()
        .setUri(uri1)
        .setAutoPlayAnimations(true)
        .build();
    mSDVBTBikeImage1.setController(controller1);

    Uri uri2 = Uri.parse("asset:///home_bottom_bt_bike_guide2.gif");
    AbstractDraweeController controller2 = Fresco.newDraweeControllerBuilder()
        .setUri(uri2)
        .setAutoPlayAnimations(true)
        .build();
    mSDVBTBikeImage2.setController(controller2);

    Uri uri3 = Uri.parse("asset:///home_bottom_bt_bike_guide3.gif");
    AbstractDraweeController controller3 = Fresco.newDraweeControllerBuilder()
        .setUri(uri3)
        .setAutoPlayAnimations(true)
        .build();
    mSDVBTBikeImage3.setController(controller3);
  }

  /**
   * Signed-out users are sent to sign-in and the report screen does not open. For signed-in users,
   * the current bike code and show_can_billing=true are passed only when the current order is
   * Confirmed. With any other status or no order, the extras are null and false.
   */
  @OnClick(R.id.tvReportFault) void onClickReportFault() {
    if (!LoginLibrary.getInstance().isUserSignedIn()) {
      LoginLibrary.getInstance().goSignIn();
      return;
    }

    String bikeCode = null;
    boolean showCanBilling = false;
    if (BikeManager.getInstance().getCurOrder() != null && OrderStatus.Confirmed.equals(BikeManager.getInstance().getCurOrder().status)) {
      bikeCode = BikeManager.getInstance().getCurBike().code;
      showCanBilling = true;
    }
    Intent intent = new Intent(getContext(), ReportFailureActivity.class);
    intent.putExtra("bike_code", bikeCode);
    intent.putExtra("show_can_billing", showCanBilling);
    startActivity(intent);
  }

  @OnClick(R.id.tvCallService) void onClickCallService() {
    String phoneNumber = "";
    // Falls back to an empty number when settings are not loaded or have no tel, so the
    // placeholder is simply removed from the message.
    if (AppSettings.getInstance().getAppSettings() != null && !TextUtils.isEmpty(AppSettings.getInstance().getAppSettings().tel)) {
      phoneNumber = AppSettings.getInstance().getAppSettings().tel;
    }
    // The {0} placeholder is replaced by the number and the result is parsed as HTML into styled
    // text. For example, the template "Call {0}" with tel 12345 becomes "Call 12345".
    Spanned message = GoBikeHtml.fromHtml(getContext(), getContext().getString(R.string.P1_0_W18).replace("{0}", phoneNumber));
    // The listener calls Util.callServiceTel with only the context, so the number read above is
    // used here only for the message text.
    DialogUtil.showDialogOkCancel(
        getContext(),
        message,
        getString(R.string.P1_0_W19),
        getString(R.string.P1_0_W20),
        v -> Util.callServiceTel(getContext()));
  }

  @OnClick(R.id.tvCommonQuestion) void onClickCommonQuestion() {
    FAQActivity.launchFrom(getContext());
  }

  @OnClick(R.id.tvFeedback) void onClickFeedback() {
    SettingsFeedbackActivity.launchFrom(getContext());
  }

  /**
   * Each web-view row opens a fixed ApiClient URL with a localized page title, and all three rows
   * pass the same two flags.
   */
  @OnClick(R.id.tvHowToPark) void onClickHowToPark() {
    String url = ApiClient.HOW_TO_PARK_URL;
    WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.P1_15_3_W1)));
  }

  /**
   * This row and the next are bound only for clicks and have no field in this class.
   */
  @OnClick(R.id.tvRideAreaDescription) void onClickRideAreaDescription() {
    String url = ApiClient.RIDE_AREA_DESCRIPTION_URL;
    WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.home_bottom_service_ride_area_description)));
  }

  @OnClick(R.id.tvAboutPortage) void onClickAboutPortage() {
    String url = ApiClient.ABOUT_PORTAGE_URL;
    WebViewActivity.launchFrom(getContext(), WebViewIntentExtras.newInstance(url, true, false, getString(R.string.home_bottom_service_about_portage)));
  }

  @OnClick(R.id.ivGuideTitle) void onClickGuideTitle() {
    scrollToSpecialPosition();
  }

  private void scrollToSpecialPosition() {
    if (!clickToScroll) {
      return;
    }

    // The target offset is 505 dp converted to pixels for this device, so the jump lands at the
    // same layout position on any screen density. scrollTo is absolute, so repeating it would not
    // move any further.
    int scrollY = DimenUtil.dpToPx(getContext(), 505f);
    mScrollView.scrollTo(0, scrollY);
    // Cleared here as well as by the scroll listener, so a second tap is ignored even if no scroll
    // callback fires before it.
    clickToScroll = false;
  }
}
