/*
 * Screen that sends a tip-off report about a bike: the user takes photos, scans the bike code,
 * picks one category and may add up to 140 characters of text. Categories are shown first from a
 * local cache and then from the server. bindData turns them into rows of checkboxes; only one row
 * stays checked, and its first item's id is stored as the radio group's tag, which submit reads.
 * Each photo is compressed and uploaded when the camera returns, and its URL is kept in imageUrl
 * and urlPathMap so that removing the photo can undo it. Icepick saves these fields across
 * recreation, and onCreate restores them before any view setup reads them.
 */
package com.renladex.bike.ui.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.FeedbackCategorieResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.SerializableListBundler;
import com.renladex.bike.bundle.StringArrayBundler;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.model.enums.FeedbackCategoryKind;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.FeedbackCategory;
import com.renladex.bike.model.request.FeedbackRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.model.response.FeedbackCategorie.FeedbackCategoryClass;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.CharacterEditext;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.SnappyDBUtil;
import com.renladex.bike.util.SpanableUtil;
import com.jakewharton.rxbinding.widget.RxCompoundButton;
import com.bratarel.loginlib.model.response.ResponseModel;
import com.bratarel.loginlib.util.DebugLog;
import com.bratarel.loginlib.util.DialogUtil;
import com.bratarel.loginlib.util.DimenUtil;
import com.bratarel.loginlib.util.ListUtil;
import com.bratarel.loginlib.util.ToastUtil;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TipOffActivity extends BaseUiActivity {
    @BindView(R.id.character_editext)
    CharacterEditext characterEditext;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_character)
    TextView tvCharacter;
    @BindView(R.id.tv_scan)
    TextView tvScan;
    @BindView(R.id.tv_re_scancode)
    TextView tvRescan;
    @BindView(R.id.tv_codeTag)
    TextView tvCodeLabel;
    /**
     * These fields have no binding annotation; onCreate assigns them with getEditext and
     * findViewById after ButterKnife.bind.
     */
    EditText etlable;
    RadioGroup radioGroup;
    @BindView(R.id.viewswitcher)
    ViewSwitcher scanViewSwitcher;
    PickPictureLayout pickPictureLayout;
    /**
     * onActivityResult uses these request codes to tell the camera result from the scanner result.
     */
    private final int REQUESTCODE_TAKEPHOTO = 3;
    private final int REQUESTCODE_SANCODE = 4;
    /**
     * The file the camera writes to. After compression it is replaced by the compressed file,
     * whose path becomes the key in urlPathMap.
     */
    @State
    File imagePath;
    /**
     * Holds uploaded photo URLs in the order their uploads succeeded. It is sent as photoUrls, and
     * submit refuses to send while it is empty.
     */
    @State(StringArrayBundler.class)
    List<String> imageUrl = new ArrayList<>();
    //单车编号
    @State
    String bikeCode;
    //图片上传成功后返回的图片路径与本地路径映射
    @State(MapBundler.class)
    Map<String, String> urlPathMap = new HashMap<>();
    /**
     * Row of the previously chosen category, found in bindData so its checkbox can be checked
     * again after the list is rebuilt.
     */
    private View selectedView;
    //保存返回的反馈分类
    @State(SerializableListBundler.class)
    List<FeedbackCategoryClass> clazzs;
    //保存用户之前选择的分类，可为null.用于刷新界面后，处于选择状态
    @State
    String selectedClazzId;
    @BindView(R.id.tv_service_tel)
    TextView tvServiceTel;
    @BindView(R.id.tv_tipoff_tip)
    TextView tvTipOffTip;
    @BindView(R.id.tv_report_explain)
    TextView tvTipoffExplain;

    /**
     * Takes no extras; everything the report needs is gathered on this screen.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, TipOffActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipoff);
        // Restores the saved fields before clazzs and bikeCode are read below. A recreated screen
        // therefore skips the category fetch and shows its scanned code again.
        Icepick.restoreInstanceState(this, savedInstanceState);
        navigationBar.setTitleText(R.string.P1_9_S1_1);
        ButterKnife.bind(this, this);

        tvScan.setText(R.string.P1_5_W2);
        tvCodeLabel.setText(R.string.P1_5_W31);
        tvRescan.setText(R.string.P1_5_W32);
        tvTipoffExplain.setText("");

        // Submit stays disabled until a category checkbox is checked in bindData.
        findViewById(R.id.btn_report).setEnabled(false);

        tvServiceTel.setText(Html.fromHtml(getResources().getString(R.string.P2_2_3_S1_1)));
        SpanableUtil.addHrefClickCustomTel(this, tvServiceTel, getResources().getColor(R.color.purple_4));


        etlable = characterEditext.getEditext();
        characterEditext.setMax(140);
        etlable.setHint(R.string.P1_4_1_S1_3);
        radioGroup = (RadioGroup) findViewById(R.id.rg_tipoff);
        pickPictureLayout = (PickPictureLayout) findViewById(R.id.layout_pick_pic);
        SpanableUtil.makeTextSizeSpanable(this, 20,
                SpanableUtil.makeTextSizeSpanable(
                        this, 20, Html.fromHtml(getResources().getString(R.string.P1_9_S1_2)),
                        9, 11), 16, 18);

        tvTipOffTip.setText(GoBikeHtml.fromHtml(this, R.string.P1_9_S1_2));

        // Fetches only when no categories survived from saved state. A cached copy, if present, is
        // bound at once; the server result then replaces it and binds again.
        if (clazzs == null || clazzs.size() == 0) {
            FeedbackCategoryClass[] objectArray = SnappyDBUtil.getObjectArray("tip_off", FeedbackCategoryClass
                    .class, "Api_Cache");
            if (objectArray != null) {
                clazzs = Arrays.asList(objectArray);
                bindData();
            }
            ApiClient.getFeedbackCategories(this.toString(), FeedbackCategory.newInstance(FeedbackCategoryKind.TipOff))
                    .flatMap(new Func1<FeedbackCategorieResponse, Observable<List<FeedbackCategoryClass>>>() {
                        @Override
                        public Observable<List<FeedbackCategoryClass>> call(FeedbackCategorieResponse
                                                                                    feedbackCategorieResponse) {
                            // The items are written under the same cache key that was read above,
                            // so the next launch can show them before the request returns.
                            SnappyDBUtil.saveObjectArray("tip_off", feedbackCategorieResponse.data.items.toArray(),
                                    "Api_Cache");
                            return Observable.just(feedbackCategorieResponse.data.items);
                        }
                    })
                    .subscribe(new Action1<List<FeedbackCategoryClass>>() {
                        @Override
                        public void call(List<FeedbackCategoryClass> feedbackCategoryClasses) {
                            clazzs = feedbackCategoryClasses;
                            bindData();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure only a toast is shown; any cached categories already
                            // bound stay on screen.
                            ToastUtil.showToast(throwable.getMessage());
                        }
                    });
        } else {
            bindData();
        }
        // takePhoto returns the file the camera will write to. It is kept in imagePath so that
        // onActivityResult can compress it.
        pickPictureLayout.setAddclickListsner(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //照相片
                imagePath = takePhoto(REQUESTCODE_TAKEPHOTO);
            }
        });
        pickPictureLayout.setRemoveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag is the local path key. Its URL is looked up before the map entry
                // is removed; in the other order the lookup would return null and the URL would
                // stay in imageUrl.
                imageUrl.remove(urlPathMap.get(v.getTag()));
                urlPathMap.remove(v.getTag());
            }
        });

        findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order photo, bike code, category, and the first one that fails
                // stops the submit.
                if (imageUrl.size() <= 0) {
                    DialogUtil.showDialogOk(getContext(), getString(R.string.P1_9_D1_1),
                            getString(R.string.P1_0_3_W36), true, null);
                    return;
                }
                if (TextUtils.isEmpty(bikeCode)) {
                    DialogUtil.showDialogOk(getContext(), getString(R.string.P1_5_W33),
                            getString(R.string.P1_0_3_W36), false, null);
                    return;
                }
                // The tag holds the first item id of the checked category, or null once that row
                // is unchecked.
                if (TextUtils.isEmpty(((String) radioGroup.getTag()))) {
                    ToastUtil.showToast(R.string.please_choose_tipoff_class);
                    return;
                }
                FeedbackRequest feedbackRequest = new FeedbackRequest();
                // Only that single id is sent as faultIds.
                feedbackRequest.faultIds = ((String) radioGroup.getTag());
                feedbackRequest.description = etlable.getText().toString();
                feedbackRequest.photoUrls = imageUrl;
                feedbackRequest.bikeCode = bikeCode;
                showLoadingDialog(getContext());
                ApiClient.feedback(this, feedbackRequest)
                        .subscribe(new Action1<ResponseModel>() {
                            @Override
                            public void call(ResponseModel responseModel) {

                                if (responseModel == null)
                                    return;

                                dismisLoading();
                                ToastUtil.showToast(responseModel.message);
                                // The finish override below also dismisses the loading dialog.
                                finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                dismisLoading();
                                ToastUtil.showToast(throwable.getMessage());
                            }
                        });
            }
        });

        if (!TextUtils.isEmpty(bikeCode)) {
            showReScanView(bikeCode);
        }

        /*消息模块*/
        requestMessageInTipOff();
    }

    /**
     * Asks for the CouponRelatedMessageGroup ad groups and shows the title of the first ad in the
     * group positioned as MessageInTipOff. Request errors become an empty stream, so nothing is
     * shown and the explain text stays empty.
     */
    private void requestMessageInTipOff() {
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("CouponRelatedMessageGroup"))
                //忽略一切错误
                .onErrorResumeNext(throwable -> Observable.<AdGroupsResponse>empty())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse adGroupsResponses) {
                        AdGroupsResponse.Data data = adGroupsResponses.data;
                        if (data == null || data.items == null) {
                            return;
                        }
                        for (AdGroupsResponse.Data.AdGroup adGroup : data.items) {
                            // Stops at the first group with the matching position; later matches
                            // are ignored.
                            if ("MessageInTipOff".equals(adGroup.adPosition)) {
                                processMessageInTipOff(adGroup);
                                break;
                            }
                        }
                    }
                });
    }

    /**
     * 获取需要显示的提示消息
     */
    private void processMessageInTipOff(AdGroupsResponse.Data.AdGroup ratingScore) {
        DebugLog.i("processMessageInTipOff");
        ArrayList<Ads> ads1 = ratingScore.ads;
        if (ListUtil.isEmpty(ads1)) {
            DebugLog.i("ads list is empty");
            return;
        }
        // Only the first ad of the group is used, and only its title.
        Ads ad = ListUtil.getFirst(ads1);
        if (ad == null) {
            DebugLog.i("ads is null");
            return;
        }
        String title = ad.data.title;
        // Fills the explain text that onCreate set to empty.
        runOnUiThread(() -> tvTipoffExplain.setText(title));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * 构造RadioGroup
     */
    private void bindData() {
        // Clears the old rows so that binding the cached list and then the server list does not
        // show the categories twice.
        radioGroup.removeAllViews();
        // Each category becomes one row: a checkbox labelled with the category name, and a text
        // line joining its item names with a full-width semicolon. For example, items A, B and C
        // show as A；B；C.
        for (FeedbackCategoryClass clazz : clazzs) {
            final View baseView = LayoutInflater.from(getContext()).inflate(R.layout.item_tipoff, radioGroup,
                    false);
            radioGroup.addView(baseView);
            TextView itemsView = (TextView) baseView.findViewById(R.id.tv);
            final CheckBox box = (CheckBox) baseView.findViewById(R.id.rb);
            box.setText(clazz.name);
            for (int i = 0; i < clazz.items.size(); i++) {
                FeedbackCategorie.Item item = clazz.items.get(i);
                if (i != 0) {
                    itemsView.append("；");
                }
                itemsView.append(item.name);
            }

            RxCompoundButton.checkedChanges(box)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // Checking a row stores its first item's id as both selectedClazzId
                            // and the group tag, unchecks every other row and enables submit.
                            if (aBoolean) {
                                selectedClazzId = clazz.items.get(0).id;
                                radioGroup.setTag(selectedClazzId);
                                setOtherViewUnChecked(baseView);
                                findViewById(R.id.btn_report).setEnabled(true);
                                return;
                            }
                            // Unchecking clears the tag only if this row owns it. When another
                            // row's check unchecks this one, the tag already holds the new id and
                            // must be kept.
                            if (clazz.items.get(0).id.equals(radioGroup.getTag())) {
                                radioGroup.setTag(null);
                            }
                        }
                    });
            // Matches the saved id so the chosen row can be checked again after recreation or a
            // rebind.
            if (clazz.items.get(0).id.equals(selectedClazzId)) {
                selectedView = baseView;
            }
        }
        if (selectedView != null) {
            // The check is posted to run on a later main-thread pass. Checking the box fires the
            // listener above, which restores the tag and enables submit.
            selectedView.post(new Runnable() {
                @Override
                public void run() {
                    CheckBox box = (CheckBox) selectedView.findViewById(R.id.rb);
                    box.setChecked(true);
                }
            });
        }
    }

    /**
     * 扫描车辆编号
     */
    @OnClick({R.id.tv_scan, R.id.tv_re_scancode})
    public void onClickScan() {
        // The scanner gets purpose 0 and returns the code as the bike_code extra, which
        // onActivityResult reads.
        Intent intent = new Intent(this, GetBikeCodeActivity.class);
        intent.putExtra("bike_code_purpose", 0);
        startActivityForResult(intent, REQUESTCODE_SANCODE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after super so that the Icepick fields are added to the same outState.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Compression runs on an io thread. The flatMap step runs on the main thread: it swaps
        // imagePath to the compressed file, adds that file to the picker, shows the loading dialog
        // and starts the upload.
        if (requestCode == REQUESTCODE_TAKEPHOTO && resultCode == Activity.RESULT_OK) {
            //提交服务器
            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                        @Override
                        public Observable<UploadFileResponse> call(String compressImagePath) {
                            DebugLog.v("压缩后的照片路径: "+compressImagePath);
                            imagePath = new File(compressImagePath);
                            pickPictureLayout.addFile(compressImagePath);
                            UploadImageRequest uploadImageRequest = new UploadImageRequest();
                            List<File> fil = new ArrayList<File>();
                            fil.add(imagePath);
                            showLoadingDialog(getContext());
                            return ApiClient.requestUploadImage(uploadImageRequest, fil);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UploadFileResponse>() {
                        @Override
                        public void call(UploadFileResponse uploadFileResponse) {
                            // The URL is appended and mapped from the compressed path, the path
                            // given to addFile. The remove listener looks up this key from the
                            // view's tag.
                            imageUrl.add(uploadFileResponse.data.url);
                            urlPathMap.put(imagePath.getPath(), uploadFileResponse.data.url);
                            dismisLoading();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure, the preview added in flatMap is removed by the same
                            // path, so the picker matches imageUrl again.
                            pickPictureLayout.removeUrl(imagePath.getPath());
                            ToastUtil.showToast(throwable.getMessage());
                            dismisLoading();
                        }
                    });
        } else if (requestCode == REQUESTCODE_SANCODE && resultCode == Activity.RESULT_OK) {
            // The scanned code is kept in bikeCode and sent with the report.
            bikeCode = data.getStringExtra("bike_code");
            showReScanView(bikeCode);
        }
    }

    public void showReScanView(String bike) {
        // Switches to the rescan view and grows the switcher to 140 dp only while the scan prompt
        // is showing. Later scans just update the code text.
        if (scanViewSwitcher.getCurrentView() == tvScan) {
            scanViewSwitcher.showNext();
            ViewGroup.LayoutParams layoutParams = scanViewSwitcher.getLayoutParams();
            layoutParams.height = DimenUtil.dpToPx(getContext(), 140.0F);
            scanViewSwitcher.setLayoutParams(layoutParams);
        }
        tvCode.setText(bike);
    }

    /**
     * 保证只有一个CheckBox选中
     **/
    public void setOtherViewUnChecked(View selectedView) {
        // Walks every row in the group and unchecks each one except the given row, so only one
        // category stays checked.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View view = radioGroup.getChildAt(i);
            if (view != selectedView) {
                CheckBox box = (CheckBox) view.findViewById(R.id.rb);
                box.setChecked(false);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Dismisses the loading dialog as the screen closes, including after a successful submit.
        dismisLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also dismisses the dialog when the activity is destroyed without finish being called
        // here.
        dismisLoading();
    }
}
