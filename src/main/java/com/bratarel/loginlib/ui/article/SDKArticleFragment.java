/*
 * Shows an article such as terms or rules in a WebView inside a status layout that switches
 * between loading, content and error views. The content is not fetched here: requestArticle posts
 * an ArticleRequestEvent carrying the article code's name on SDKEventBus, and onEventMainThread
 * receives the matching ArticleResponseEvent and either loads its HTML or shows the error in the
 * layout. The fragment registers on the bus when its view is created and unregisters in onDestroy;
 * the refresh button sends the request again.
 */
package com.bratarel.loginlib.ui.article;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renladex.bike.R;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.code.StatusCode;
import com.bratarel.loginlib.event.ArticleRequestEvent;
import com.bratarel.loginlib.event.ArticleResponseEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.ui.BaseUiFragment;
import com.bratarel.loginlib.ui.widget.RequestStatusLayout;
import com.bratarel.loginlib.util.InputMethodUtil;

/**
 * 服务条款等文章界面Fragment
 */
public class SDKArticleFragment extends BaseUiFragment {

    public static final String TAG = "SDKArticleFragment";

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    protected static final String BUNDLE_KEY_TITLE = "title";
    protected static final String BUNDLE_KEY_TYPE = "type";
    protected static final String BUNDLE_KEY_APPLICATION = "application";

    private WebView webView;
    private RequestStatusLayout statusLayout;
    private String title;
    private ArticleCode type;
    private String application;

    private Handler mHandler = new Handler();

    public static SDKArticleFragment newInstance(String title, String application, ArticleCode type) {
        SDKArticleFragment fragment = new SDKArticleFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_TITLE, title);
        args.putString(BUNDLE_KEY_APPLICATION, application);
        args.putSerializable(BUNDLE_KEY_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, application and type stay null and no request is made when the view
        // is created.
        if (bundle != null) {
            title = bundle.getString(BUNDLE_KEY_TITLE);
            application = bundle.getString(BUNDLE_KEY_APPLICATION);
            type = (ArticleCode) bundle.getSerializable(BUNDLE_KEY_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The status layout wraps fragment_article, so the WebView is looked up through it.
        statusLayout = new RequestStatusLayout(getContext());
        statusLayout.setNormalLayoutRes(R.layout.fragment_article);
        statusLayout.setOnRefreshClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestArticle();
            }
        });
        containerView.addView(statusLayout);
        webView = (WebView) statusLayout.findViewById(R.id.webView);
        WebSettings setting = webView.getSettings();
        // Articles are not served from the WebView cache, so each load comes from the content
        // passed in.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links open inside the WebView; any other scheme is handed to the system as a
                // VIEW intent and always reported as handled, so the WebView never tries to load
                // it itself.
                if (url.startsWith("http:") || url.startsWith("https:"))
                    return false;
                Intent videoIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                try {
                    startActivity(videoIntent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles this scheme.
                }
                return true;
            }
        });
        getNavigationBar().setTitleText(title);
        // Registration comes before the first request so the response event can reach this
        // fragment.
        SDKEventBus.getDefault().register(this);
        // Both values are needed to request an article; otherwise the layout is left as it is.
        if (application != null && type != null)
            requestArticle();
        InputMethodUtil.hideSoftKeyboard(webView);
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        SDKEventBus.getDefault().unregister(this);
    }

    private void requestArticle() {
        statusLayout.setStateLoading(2);
        // The request identifies the article by its enum constant name, for example "UserGuide".
        SDKEventBus.getDefault().post(new ArticleRequestEvent(type.toString()));
    }

    public void onEventMainThread(ArticleResponseEvent event) {
        // A null event is ignored.
        if (event == null) return;
        if (event.statusCode == StatusCode.SUCCESS) {
            statusLayout.setStateNormal();
            // The content is passed as-is with UTF-8 given as the encoding, so it is read as
            // UTF-8.
            webView.loadDataWithBaseURL(null, event.content, "text/html", "UTF-8", null);
        } else {
            // Any non-success status is shown inside the status layout instead of as a toast,
            // keeping the refresh button available.
            ResponseErrorHandler.handleApiStatusError(
                    event.statusCode,
                    event.message,
                    ResponseErrorHandler.UX_MODE_LAYOUT,
                    statusLayout);
        }
    }

    /**
     * Article codes, sent as their constant names when requesting content.
     */
    public enum ArticleCode {
        UserAgreement,
        TermsAndConditions,
        DayRentRules,
        LiandouRecharge,
        UserGuide,
        DepositRecharge,
        CreditRules,
        RefundRules,
        CardRules,
        Terms,
    }
}
