/*
 * Lets a rider report bike faults by scanning a bike code, picking fault categories, adding photos
 * and a short description, then posting the report. onCreate binds views, restores saved state and
 * starts two independent requests: fault categories from the app settings, and an optional tip
 * message from an ad group. initFailureType lays the first 16 categories into a 3-column grid
 * padded with placeholder cells and turns any further categories into tags. Scan and camera
 * results return through onActivityResult. A photo is compressed and uploaded, and its URL is
 * recorded in imageUrl and urlPathMap. The bottom button reads the selection flags kept in
 * FailureType objects to build and send a FeedbackRequest.
 */
package com.renladex.bike.ui.report;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.UploadImageRequest;
import com.renladex.bike.api.volleyresponse.AdGroupsResponse;
import com.renladex.bike.api.volleyresponse.UploadFileResponse;
import com.renladex.bike.bundle.MapBundler;
import com.renladex.bike.bundle.StringArrayBundler;
import com.renladex.bike.globalization.RestringResources;
import com.renladex.bike.html.GoBikeHtml;
import com.renladex.bike.map.LocationInfo;
import com.renladex.bike.model.request.AdGroup;
import com.renladex.bike.model.request.FeedbackRequest;
import com.renladex.bike.model.response.Ads;
import com.renladex.bike.model.response.AppSettings;
import com.renladex.bike.model.response.FeedbackCategorie;
import com.renladex.bike.rx.ErrorCodeAction;
import com.renladex.bike.ui.unlock.GetBikeCodeActivity;
import com.renladex.bike.ui.weight.ExpandableHeightGridView;
import com.renladex.bike.ui.weight.PickPictureLayout;
import com.renladex.bike.util.BitmapUtil;
import com.renladex.bike.util.GlobalStuff;
import com.renladex.bike.util.SpanableUtil;
import com.renladex.bike.util.Util;
import com.jakewharton.rxbinding.widget.RxTextView;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * "反馈故障" 页面
 */
public class ReportFailureActivity extends BaseUiActivity {

    /**
     * onActivityResult compares requestCode with these two values to tell a camera result from a
     * scan result.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = GlobalStuff.getFreshInt();
    private static final int REQUEST_CODE_SCAN = GlobalStuff.getFreshInt();

    //响应.显示出广告语
    @BindView(R.id.tv_extra_info)
    TextView tvExtraInfo;
    @BindView(R.id.viewswitcher)
    ViewSwitcher scanViewSwitcher;
    @BindView(R.id.btn_bottom)
    TextView btnBottom;

    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.tv_scan)
    TextView tvScan;
    @BindView(R.id.tv_re_scancode)
    TextView tvRescan;
    @BindView(R.id.tv_codeTag)
    TextView tvCodeLabel;

    @BindView(R.id.tvTakePhotoTitle)
    TextView tvTakePhotoTitle;
    @BindView(R.id.tvCameraTip)
    TextView tvCameraTip;
    @BindView(R.id.tvSelectFailureType)
    TextView mTVSelectFailureType;
    @BindView(R.id.tv_icon_add_lable)
    TextView mTVAddLabel;
    @BindView(R.id.ivBike)
    ImageView mIVBike;
    @BindView(R.id.tclTags)
    TagContainerLayout mTCLTags;
    @BindView(R.id.gvFailure)
    ExpandableHeightGridView mGVFailure;
    @BindView(R.id.customer_service)
    TextView tvCustomerService;
    @BindView(R.id.tv_character)
    TextView tvCharacter;
    @BindView(R.id.et_label)
    EditText etLabel;
    @BindView(R.id.scroll_content)
    RelativeLayout scrollContent;

    @BindColor(R.color.yellow_1)
    int spanColor;
    @BindDimen(R.dimen.report_bike_failure_span_text_size)
    int spanSize;

    /**
     * Applied both as the LengthFilter on the description field and as the total in the
     * remaining-characters counter.
     */
    private static final int MAX_INPUT_LENGTH = 140;
    private static final int GRID_NUM_COLUMNS = 3;
    /**
     * Id given to the filler categories that initFailureType inserts so the real categories land
     * in chosen grid cells.
     */
    private static final String OCCUPY_ID = "occupy_id";
    /**
     * Number of categories placed in the grid; categories at this index and beyond become tags,
     * and a tag position plus this value gives the key in mMapOtherFailureTypes.
     */
    private static final int BIKE_GROUP_COUNT = 16;

    public static final String INTENT_KEY_SHOW_CAN_BILLING = "show_can_billing";
    public static final String INTENT_KEY_DISABLE_LOCK_ERRORS = "disable_lock_errors";

    private boolean mShowCanBilling;

    private CustomLinearLayout mContentView;

    @State
    int expandedPosition = -1;

    private String mTip;
    /**
     * Set first from the intent extra "bike_code", then possibly replaced by restored state or a
     * scan result; submitting is refused while it is empty.
     */
    @State
    String mBikeCode;

    /**
     * Every category received from the server, in server order; initFailureType reads fixed
     * indexes from it.
     */
    private List<FeedbackCategorie.FeedbackCategoryClass> mAllFailureList;
    /**
     * Grid entries in display order, placeholders included.
     */
    private List<FeedbackCategorie.FeedbackCategoryClass> mBikeFailureList;
    /**
     * One FailureType per grid entry; the adapter shares this same list, so clicks in the grid set
     * the flags that onClickBtnBottom reads.
     */
    private List<FailureType> mBikeFailureTypes;
    /**
     * Tag-backed categories keyed by their index in mAllFailureList (16 and up), not by tag
     * position.
     */
    private SparseArray<FailureType> mMapOtherFailureTypes;
    private FailureTypeAdapter mFailureAdapter;
    private String mTakePhotoPath;
    /**
     * File the camera writes to; after compression it is repointed at the compressed file, whose
     * path becomes the key in urlPathMap.
     */
    @State
    File imagePath;

    PickPictureLayout pickPictureLayout;

    //图片list列表
    @State(MapBundler.class)
    Map<String, String> urlPathMap = new HashMap<>();
    /**
     * Uploaded photo URLs in upload order, sent as photoUrls.
     */
    @State(StringArrayBundler.class)
    List<String> imageUrl = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P1_5_W1);

        // The layout is inflated against containerView without attaching, then set as content;
        // ButterKnife.bind must come after setContentView or the bound views would not be found.
        mContentView = (CustomLinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.activity_report_failure, containerView, false);
        setContentView(mContentView);

        ButterKnife.bind(this);

        tvScan.setText(R.string.P1_5_W2);
        tvCodeLabel.setText(R.string.P1_5_W31);
        tvRescan.setText(R.string.P1_5_W32);
        mTVSelectFailureType.setText(R.string.P1_5_W3);
        mTVAddLabel.setText(R.string.P1_5_W26);
        tvTakePhotoTitle.setText(R.string.P1_5_W28);
        tvCameraTip.setText(R.string.P1_5_W29);
        etLabel.setHint(R.string.P1_5_W27);

        mShowCanBilling = getIntent().getBooleanExtra(INTENT_KEY_SHOW_CAN_BILLING, false);
        // Read before Icepick restores state, so a saved code from before recreation overrides the
        // intent value.
        mBikeCode = getIntent().getStringExtra("bike_code");
        // Makes the re-scan link visible when onResume shows the scanned-code view.
        canShowReScan = true;

        btnBottom.setText(GoBikeHtml.fromHtml(this, R.string.P1_5_W30));

        etLabel.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_INPUT_LENGTH)});
        // The counter shows characters left, e.g. 25 typed characters give 140 - 25 = "115/140";
        // the initial emission shows "140/140" for an empty field.
        RxTextView.textChanges(etLabel)
                .map(charSequence -> MAX_INPUT_LENGTH - etLabel.getText().length())
                .subscribe(remaining -> {
                    tvCharacter.setText(remaining + "/" + MAX_INPUT_LENGTH);
                });

        // 和客服
        tvCustomerService.setText(Html.fromHtml(getResources().getString(R.string.P1_5_S1_14)));
        // Turns the telephone link in the customer-service text into a clickable span in the given
        // color.
        SpanableUtil.addHrefClickCustomTel(
                this,
                tvCustomerService,
                getResources().getColor(R.color.purple_4));

        // 添加相片
        pickPictureLayout = (PickPictureLayout) this.findViewById(R.id.layout_pick_pic);

        // takePhoto is given the photo request code; the File it returns is kept so
        // onActivityResult knows which file to compress.
        pickPictureLayout.setAddclickListsner(v -> imagePath = takePhoto(REQUEST_CODE_TAKE_PHOTO));

        //移除图片,同时移除list容器内的数据
        pickPictureLayout.setRemoveClickListener(v -> {
            // The URL is looked up through the map before the map entry is removed; swapping these
            // two lines would leave the URL in imageUrl. The view tag holds the local path.
            imageUrl.remove(urlPathMap.get(v.getTag()));
            urlPathMap.remove(v.getTag());
        });


        // Runs after the views are bound and the intent is read, so restored fields override the
        // defaults and the intent value; a null bundle changes nothing.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Both requests run concurrently; only the category request affects the grid and the
        // submit button.
        requestGetFeedbackCategories();
        requestMessageInFaultReport();
    }


    /**
     * Appends the converted categories to mAllFailureList, creating it on first use; a null or
     * empty response leaves the list as it was, so initFailureType then hides the fault section.
     */
    private void processResponse(List<FeedbackCategorie.FeedbackCategoryClass> response) {
        if (ListUtil.isEmpty(response)) {
            return;
        }

        if (mAllFailureList == null) {
            mAllFailureList = new ArrayList<>();
        }

        mAllFailureList.addAll(response);

    }

    /**
     * Builds the grid list from mAllFailureList, then the tag list from whatever lies past index
     * 15. With no categories it disables submitting and hides the bike image, grid and tags.
     */
    private void initFailureType() {
        if (ListUtil.isEmpty(mAllFailureList)) {
            enableCommitButton(false);
            //当没有故障类型时，车辆图片，gridview和 tag内容均不显示
            mIVBike.setVisibility(View.GONE);
            mTCLTags.setVisibility(View.GONE);
            mGVFailure.setVisibility(View.GONE);
            return;
        }

        if (mBikeFailureList == null) {
            mBikeFailureList = new ArrayList<>();
        }

        // With 16 or more categories the first 16 are placed clockwise around a middle column of
        // placeholders: rows [0,1,2], [15,P,3], [14,P,4], [13,P,5], [12,P,6], [11,P,7], [10,9,8].
        // That gives 21 cells in 7 rows of 3.
        if (mAllFailureList.size() >= BIKE_GROUP_COUNT) {
            //取前3个故障类型
            mBikeFailureList.add(mAllFailureList.get(0));
            mBikeFailureList.add(mAllFailureList.get(1));
            mBikeFailureList.add(mAllFailureList.get(2));

            //取最后1个故障类型
            mBikeFailureList.add(mAllFailureList.get(15));

            //标记为占用位，不做显示
            mBikeFailureList.add(new FeedbackCategorie.FeedbackCategoryClass(OCCUPY_ID));

            //之后每行从前后各取一个故障类型
            mBikeFailureList.add(mAllFailureList.get(3));
            mBikeFailureList.add(mAllFailureList.get(14));

            //标记为占用位，不做显示
            mBikeFailureList.add(new FeedbackCategorie.FeedbackCategoryClass(OCCUPY_ID));

            mBikeFailureList.add(mAllFailureList.get(4));
            mBikeFailureList.add(mAllFailureList.get(13));

            //标记为占用位，不做显示
            mBikeFailureList.add(new FeedbackCategorie.FeedbackCategoryClass(OCCUPY_ID));

            mBikeFailureList.add(mAllFailureList.get(5));
            mBikeFailureList.add(mAllFailureList.get(12));

            //标记为占用位，不做显示
            mBikeFailureList.add(new FeedbackCategorie.FeedbackCategoryClass(OCCUPY_ID));

            mBikeFailureList.add(mAllFailureList.get(6));
            mBikeFailureList.add(mAllFailureList.get(11));

            //标记为占用位，不做显示
            mBikeFailureList.add(new FeedbackCategorie.FeedbackCategoryClass(OCCUPY_ID));

            //取中间4个故障类型
            mBikeFailureList.add(mAllFailureList.get(7));
            mBikeFailureList.add(mAllFailureList.get(10));
            mBikeFailureList.add(mAllFailureList.get(9));
            mBikeFailureList.add(mAllFailureList.get(8));

        } else {
            // With fewer than 16, categories go in order and a placeholder is added whenever the
            // cell count reaches 4, 7, 10, 13 or 16, filling the middle column from the second row
            // on. For 6 categories this gives [0,1,2], [3,P,4], [5].
            int listCount = 0;
            for (int i = 0; i < BIKE_GROUP_COUNT && i < mAllFailureList.size(); i++) {

                if (listCount == 4 || listCount == 7 || listCount == 10 ||
                        listCount == 13 || listCount == 16) {
                    mBikeFailureList.add(new FeedbackCategorie.FeedbackCategoryClass(OCCUPY_ID));
                    listCount++;
                }

                mBikeFailureList.add(mAllFailureList.get(i));
                listCount++;

            }
        }

        if (mBikeFailureTypes == null) {
            mBikeFailureTypes = new ArrayList<>();
        }
        // Placeholders are wrapped too, so mBikeFailureTypes lines up one-to-one with the grid
        // cells; every entry starts unselected.
        for (FeedbackCategorie.FeedbackCategoryClass fcc : mBikeFailureList) {
            mBikeFailureTypes.add(new FailureType(fcc, false));
        }

        mFailureAdapter = new FailureTypeAdapter(mBikeFailureTypes);
        // Three columns match the layout built above; any other count would move the placeholders
        // out of the middle column.
        mGVFailure.setNumColumns(GRID_NUM_COLUMNS);
        mGVFailure.setExpanded(true);
        mGVFailure.setAdapter(mFailureAdapter);

        //显示故障类型界面部分
        mIVBike.setVisibility(View.VISIBLE);
        mGVFailure.setVisibility(View.VISIBLE);

        int allFailureSize = mAllFailureList.size();
        // Exactly 16 categories still fit the grid, so the tags stay hidden.
        if (allFailureSize <= BIKE_GROUP_COUNT) {
            //故障类型数量不超过GridView的数量时，只需显示本故障类型界面，无需显示tags
            return;
        } else {
            //超过GridView时，显示tags
            mTCLTags.setVisibility(View.VISIBLE);
        }


        if (mMapOtherFailureTypes == null) {
            mMapOtherFailureTypes = new SparseArray<>();
        }

        List<String> tags = new ArrayList<>();
        // Each tag label is the category name after six leading spaces. For example, index 17 in
        // mAllFailureList becomes tag position 1 and is stored under key 17.
        for (int i = BIKE_GROUP_COUNT; i < allFailureSize; i++) {
            FeedbackCategorie.FeedbackCategoryClass fcc = mAllFailureList.get(i);
            if (fcc != null) {
                tags.add("      " + fcc.name);
                mMapOtherFailureTypes.put(i, new FailureType(fcc, false));
            }
        }

        mTCLTags.setTags(tags);

        mTCLTags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // A negative position or a missing tag view ignores the click.
                if (position < 0) {
                    return;
                }
                TagView tagView = mTCLTags.getTagView(position);
                if (tagView == null) {
                    return;
                }

                // The old state is read first, so the view's selection, its text color (white when
                // selected, black otherwise) and the model flag all flip from the same value.
                boolean preSelected = tagView.isSelected();
                mTCLTags.getTagView(position).setSelected(!preSelected);
                tagView.setTagTextColor(tagView.isSelected() ? Color.WHITE : Color.BLACK);

                // Maps the tag position back to its category index by adding BIKE_GROUP_COUNT.
                FailureType ft = mMapOtherFailureTypes.get(position + BIKE_GROUP_COUNT);
                if (ft == null) {
                    return;
                }
                ft.selected = !preSelected;
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();

        // A code from the intent, from restored state or from a scan switches the scan area to the
        // code view each time the screen resumes.
        if (!TextUtils.isEmpty(mBikeCode)) {
            showReScanView();
            tvRescan.setVisibility(canShowReScan ? View.VISIBLE : View.INVISIBLE);
            tvCode.setText(mBikeCode);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * Shows a loading dialog and loads the app settings, turning each bike fault into a category
     * with a string id. Any null response, missing data, empty fault list or error disables the
     * submit button. On success the result is passed through processResponse and then
     * initFailureType, in that order.
     */
    private void requestGetFeedbackCategories() {
        showLoadingDialog(this);

        com.renladex.bike.settings.AppSettings.getInstance().requetAppSettings(false)
                .subscribe(response -> {
                    dismisLoading();
                    if (response == null) {
                        enableCommitButton(false);
                        return;
                    }

                    if (response.data == null || ListUtil.isEmpty(response.data.bikeFaults)) {
                        enableCommitButton(false);
                        return;
                    }

                    List<FeedbackCategorie.FeedbackCategoryClass> feedbackCategoryClassList = new ArrayList<>();

                    RestringResources res = new RestringResources(getResources());

                    for (AppSettings.BikeFault fault : response.data.bikeFaults) {
                        FeedbackCategorie.FeedbackCategoryClass fbc = new FeedbackCategorie.FeedbackCategoryClass();
                        fbc.id = String.valueOf(fault.id);
                        // The display name is the localized string for uiCode when uiCode is
                        // non-empty and resolves to a non-empty string; otherwise it is the
                        // server-supplied name.
                        if (fault.uiCode == null || "".equals(fault.uiCode)) {
                            fbc.name = fault.name;
                        } else {
                            fbc.name = res.getString(fault.uiCode).equals("") ? fault.name : res.getString(fault.uiCode);
                        }

                        feedbackCategoryClassList.add(fbc);
                    }

                    processResponse(feedbackCategoryClassList);
                    initFailureType();
                }, throwable -> {
                    dismisLoading();

                    String message = throwable.getMessage();
                    ToastUtil.showToast(message);

                    enableCommitButton(false);
                });

    }


    private void enableCommitButton(boolean enable) {
        btnBottom.setEnabled(enable);
    }


    /**
     * Asks for the "CouponRelatedMessageGroup" ad group on a new thread and handles results on the
     * main thread. Errors are turned into an empty stream, so the request ends through
     * onCompleted, which hides the tip view unless a tip was found.
     */
    private void requestMessageInFaultReport() {
        ApiClient.requestGetAdGroupsObservable(AdGroup.newInstance("CouponRelatedMessageGroup"))
                .onErrorResumeNext(throwable -> Observable.empty())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AdGroupsResponse>() {
                    @Override
                    public void onCompleted() {
                        if (TextUtils.isEmpty(mTip)) {
                            tvExtraInfo.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (TextUtils.isEmpty(mTip)) {
                            tvExtraInfo.setVisibility(View.GONE);
                        }

                        DebugLog.w(e.getMessage());
                    }

                    @Override
                    public void onNext(AdGroupsResponse response) {
                        if (response.data != null && response.data.items != null) {
                            for (AdGroupsResponse.Data.AdGroup item : response.data.items) {
                                // Only the first item whose adPosition is "MessgeInFaultReport" is
                                // used; later items are ignored.
                                if ("MessgeInFaultReport".equals(item.adPosition)) {
                                    processMessageInFaultReport(item);
                                    return;
                                }
                            }
                        }
                    }
                });

    }


    /**
     * Takes the title of the first ad as the tip. Storing it in mTip keeps the tip view visible
     * when the request completes; an empty ad list or a null first ad leaves mTip unset, so the
     * view is hidden.
     */
    private void processMessageInFaultReport(AdGroupsResponse.Data.AdGroup item) {
        DebugLog.i("processMessageInFaultReport");
        ArrayList<Ads> ads = item.ads;

        if (ListUtil.isEmpty(ads)) {
            DebugLog.i("ads list is empty");
            return;
        }

        Ads data = ListUtil.getFirst(ads);
        if (data == null) {
            DebugLog.i("ads is null");
            return;
        }

        String tip = mTip = data.data.title;
        runOnUiThread(() -> tvExtraInfo.setText(tip));
    }

    /**
     * Both the scan area and the scan text open the code scanner with purpose 0; the code comes
     * back under REQUEST_CODE_SCAN.
     */
    @OnClick({R.id.viewswitcher, R.id.tv_scan})
    public void onClickScan() {
        Intent intent = new Intent(this, GetBikeCodeActivity.class);
        intent.putExtra("bike_code_purpose", 0);
        startActivityForResult(intent, REQUEST_CODE_SCAN);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo result is compressed on the io scheduler, then shown as a thumbnail. It is
        // uploaded with the loading dialog on screen. On success the URL is stored under the
        // compressed path; on failure the thumbnail with that path is removed and the error
        // message is shown.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == RESULT_OK) {

            BitmapUtil.compressBitmapObservable(getContext(), imagePath.getPath())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(new Func1<String, Observable<UploadFileResponse>>() {
                        @Override
                        public Observable<UploadFileResponse> call(String bitmapPath) {

                            // Repoints imagePath at the compressed file so the success and error
                            // handlers below use the same path the thumbnail was added with.
                            imagePath = new File(bitmapPath);
                            pickPictureLayout.addFile(bitmapPath);

                            DebugLog.v("压缩后的照片路径: " + bitmapPath);
                            UploadImageRequest uploadImageRequest = new UploadImageRequest();
                            List<File> files = new ArrayList<>();
                            files.add(imagePath);
                            showLoadingDialog(getContext());
                            return ApiClient.requestUploadImage(uploadImageRequest, files);
                        }
                    })
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UploadFileResponse>() {
                        @Override
                        public void call(UploadFileResponse uploadFileResponse) {
                            imageUrl.add(uploadFileResponse.data.url);
                            urlPathMap.put(imagePath.getPath(), uploadFileResponse.data.url);

                            dismisLoading();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            pickPictureLayout.removeUrl(imagePath.getPath());
                            ToastUtil.showToast(throwable.getMessage());
                            dismisLoading();
                        }
                    });
        } else if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
            // A scan result replaces any earlier code and switches to the code view at once,
            // without waiting for onResume.
            mBikeCode = data.getStringExtra("bike_code");
            tvCode.setText(mBikeCode);
            showReScanView();
        }
    }


    /**
     * Switches only while the scan prompt is the current view, so calls from both onResume and a
     * scan result never flip back to the prompt. The switcher is then resized to 140dp.
     */
    private void showReScanView() {
        if (scanViewSwitcher.getCurrentView() == tvScan) {
            scanViewSwitcher.showNext();
            ViewGroup.LayoutParams layoutParams = scanViewSwitcher.getLayoutParams();
            layoutParams.height = DimenUtil.dpToPx(getContext(), 140);
            scanViewSwitcher.setLayoutParams(layoutParams);
        }
    }

    private boolean canShowReScan;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Checks run in order: a bike code must exist, then at least one fault must be selected. Ids
     * are joined with commas, grid entries in grid order first, then tag entries in ascending
     * index order. A placeholder counts only if its cell was clicked.
     */
    @OnClick(R.id.btn_bottom)
    public void onClickBtnBottom(View v) {
        String description = "";
        if (etLabel.getText() != null) {
            description = etLabel.getText().toString();
        }

        if (TextUtils.isEmpty(mBikeCode)) {
            DialogUtil.showDialogOk(
                    getContext(),
                    getString(R.string.P1_5_W33),
                    getString(R.string.P1_5_W34), false, null);
            return;
        }

        StringBuilder faultIds = new StringBuilder();
        if (!ListUtil.isEmpty(mBikeFailureTypes)) {
            for (FailureType ft : mBikeFailureTypes) {
                if (ft == null || ft.fcc == null || !ft.selected) {
                    continue;
                }

                faultIds.append(ft.fcc.id);
                faultIds.append(",");
            }
        }

        if (mMapOtherFailureTypes != null) {
            for (int j = 0; j < mMapOtherFailureTypes.size(); j++) {
                FailureType ft = mMapOtherFailureTypes.valueAt(j);
                if (ft == null || ft.fcc == null || !ft.selected) {
                    continue;
                }

                faultIds.append(ft.fcc.id);
                faultIds.append(",");
            }
        }

        if (TextUtils.isEmpty(faultIds.toString())) {
            DialogUtil.showDialogOk(
                    getContext(),
                    getString(R.string.P1_5_W3),
                    getString(R.string.P1_0_3_W36), false, null);
            return;
        }

        // 去掉末尾多余的逗号
        faultIds.replace(faultIds.lastIndexOf(","), faultIds.length(), "");

        FeedbackRequest feedbackRequest = new FeedbackRequest();
        feedbackRequest.faultIds = faultIds.toString();
        feedbackRequest.bikeCode = mBikeCode;
        feedbackRequest.description = description;
        feedbackRequest.photoUrls = imageUrl;

        // Without a last known city location, the report is sent with longitude and latitude 0.
        LocationInfo lastCityInfo = MainApplication.getApplication().getLastCityInfo();
        if (lastCityInfo != null) {
            feedbackRequest.longitude = lastCityInfo.getLongitude();
            feedbackRequest.latitude = lastCityInfo.getLatitude();
        } else {
            feedbackRequest.longitude = 0;
            feedbackRequest.latitude = 0;
        }

        requestPostFeedback(feedbackRequest);
    }

    /**
     * The tel from app settings replaces "{0}" in the confirmation message, or an empty string if
     * settings or tel are missing. Confirming calls Util.callServiceTel, which does not use the
     * phone value built here.
     */
    @OnClick(R.id.customer_service)
    public void onClickPhone() {
        String phone = "";
        if (com.renladex.bike.settings.AppSettings.getInstance().getAppSettings() == null
                || TextUtils.isEmpty(com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().tel)) {
        } else {
            phone = com.renladex.bike.settings.AppSettings.getInstance().getAppSettings().tel;
        }

        String message = getContext().getString(R.string.P1_0_W18).replace("{0}", phone);
        DialogUtil.showDialogOkCancel(
                getContext(),
                message,
                getString(R.string.P1_0_W19),
                getString(R.string.P1_0_W20),
                view -> Util.callServiceTel(getContext()));
    }

    /**
     * On success the loading dialog is dismissed, the screen is closed and a confirmation toast is
     * shown. On failure the dialog is dismissed before ErrorCodeAction handles the error.
     */
    private void requestPostFeedback(FeedbackRequest feedbackRequest) {
        showLoadingDialog(getContext());
        ApiClient.feedback(getContext().toString(), feedbackRequest)
                .subscribe(new Action1<ResponseModel>() {
                               @Override
                               public void call(ResponseModel responseModel) {
                                   dismisLoading();
                                   finish();
                                   ToastUtil.showToast(getString(R.string.P1_5_W40));
                               }
                           }, new ErrorCodeAction(getContext()) {
                               @Override
                               public void call(Throwable throwable) {
                                   dismisLoading();
                                   super.call(throwable);
                               }
                           }
                );
    }

    /**
     * Pairs a category with a mutable selection flag; the grid or tag click handler sets the flag
     * and onClickBtnBottom reads it.
     */
    private class FailureType {
        public FailureType(FeedbackCategorie.FeedbackCategoryClass fcc, boolean selected) {
            this.fcc = fcc;
            this.selected = selected;
        }

        public FeedbackCategorie.FeedbackCategoryClass fcc;
        public boolean selected;
    }

    /**
     * Shows mBikeFailureTypes in the grid; because it holds the same list instance, a click here
     * changes the flags that are submitted later.
     */
    private class FailureTypeAdapter extends BaseAdapter {
        private List<FailureType> mFailureTypes;

        public FailureTypeAdapter(List<FailureType> failureTypes) {
            mFailureTypes = failureTypes;
        }

        @Override
        public int getCount() {
            // A null or empty list yields zero cells, and getItem then returns null.
            if (ListUtil.isEmpty(mFailureTypes)) {
                return 0;
            }
            return mFailureTypes.size();
        }

        @Override
        public Object getItem(int i) {
            if (ListUtil.isEmpty(mFailureTypes)) {
                return null;
            }

            return mFailureTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            ViewHolder holder;

            // Recycled cells reuse their ViewHolder from the view tag, so the text view lookup
            // happens only once per inflated cell.
            if (convertView == null) {
                convertView = LayoutInflater.from(ReportFailureActivity.this).inflate(R.layout.item_failure_type, null);

                holder = new ViewHolder();
                holder.tvType = (TextView) convertView.findViewById(R.id.tvFailureType);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FailureType ft = (FailureType) getItem(i);
            if (ft == null || ft.fcc == null) {
                return convertView;
            }

            // An entry with an empty name is drawn as a blank cell that keeps its grid slot.
            if (TextUtils.isEmpty(ft.fcc.name)) {
                holder.tvType.setVisibility(View.INVISIBLE);
            } else {
                holder.tvType.setVisibility(View.VISIBLE);
                holder.tvType.setText(ft.fcc.name);
                holder.tvType.setSelected(ft.selected);
                // Toggles the cell's selected state and the model flag together so that what is
                // shown matches what is submitted.
                holder.tvType.setOnClickListener(v -> {
                    holder.tvType.setSelected(!holder.tvType.isSelected());
                    ft.selected = !ft.selected;
                });
            }

            return convertView;
        }

        class ViewHolder {
            TextView tvType;
        }
    }
}
