/*
 * Shows a list of frequently asked questions whose answers open in place, with a footer link to
 * the full user guide. onCreate binds the views, sets up the list and footer, then fetches the
 * article categories. Every outcome of that request ends in processResult, which picks between the
 * list and the second switcher child. Tapping a row either toggles an answer the adapter already
 * holds, or first fetches the article body and then toggles it. Tapping the error tip repeats the
 * category request.
 */
package com.renladex.bike.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.ArticleRequest;
import com.renladex.bike.api.volleyresponse.ArticleResponse;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.renladex.bike.ui.faq.UserGuideActivity;
import com.renladex.bike.ui.faq.UserGuideDetailsAdapter;
import com.renladex.bike.util.StringUtil;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.ListUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FAQActivity extends BaseUiActivity implements AdapterView.OnItemClickListener {

  private static final String REQUEST_FAQ_CODE = "FrequentlyAskedQuestions";

  @BindView(R.id.lvContent) ListView mLVContent;
  @BindView(R.id.vsContent) ViewSwitcher mVSContent;
  @BindView(R.id.tvErrorTip) TextView mTVErrorTip;

  private View mFooterView;

  /**
   * Holds the articles of the first returned category. A failed request leaves it as it was, so
   * processResult then shows whatever was loaded before.
   */
  private List<ArticlesCategoryResponse.ArticleInfo> articles;

  private UserGuideDetailsAdapter mAdapter;

  public static void launchFrom(Context context) {
    context.startActivity(new Intent(context, FAQActivity.class));
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_faq);
    ButterKnife.bind(this);
    initView();
    requestFAQ();
  }

  private void initView() {
    navigationBar.setTitleText(R.string.P1_18_W1);
    mTVErrorTip.setText(R.string.P2_3_W2);
    mAdapter = new UserGuideDetailsAdapter(this);
    mLVContent.setAdapter(mAdapter);
    mLVContent.setOnItemClickListener(this);
    // The footer is added hidden, and only processResult shows it once articles exist, so an empty
    // or failed load never offers the guide link.
    mFooterView = LayoutInflater.from(this).inflate(R.layout.btn_check_more, null);
    TextView text = (TextView) mFooterView.findViewById(R.id.tvMore);
    text.setText(R.string.P1_18_W2);
    text.setOnClickListener(v -> {
      UserGuideActivity.launchFrom(getContext());
    });
    mLVContent.addFooterView(mFooterView);
    mFooterView.setVisibility(View.GONE);
    // Child 0 shows the list; processResult switches to child 1 when no articles are held.
    mVSContent.setDisplayedChild(0);
    mTVErrorTip.setOnClickListener(v -> requestFAQ());
  }

  private void processResult() {
    // A null or empty article list selects the second child, for example when the very first
    // request fails. Otherwise the list comes back and the footer becomes visible.
    if (ListUtil.isEmpty(articles)) {
      mVSContent.setDisplayedChild(1);
    } else {
      mVSContent.setDisplayedChild(0);
      mFooterView.setVisibility(View.VISIBLE);
      mAdapter.notifyDataSetChanged();
    }
  }

  private void requestFAQ() {
    showLoadingDialog(this);
    ApiClient.requestGetArticlesCategories(this.toString(), new ApiCallback<ArticlesCategoryResponse>() {
      @Override public void onSuccess(Map<String, String> headers, ArticlesCategoryResponse articlesCategoryResponse) {
        dismisLoading();
        // A null response or an empty category list leaves articles untouched and only refreshes
        // the shown child.
        if (articlesCategoryResponse == null || ListUtil.isEmpty(articlesCategoryResponse.data)) {
          processResult();
          return;
        }
        // Only the first category's articles are kept; any further categories in the response are
        // ignored.
        articles = articlesCategoryResponse.data.get(0).articles;
        mAdapter.setArticle(articles);
        mAdapter.notifyDataSetChanged();
        processResult();
      }

      @Override public void onFailure(int i, Map<String, String> headers, Throwable throwable, String response) {
        dismisLoading();
        processResult();
      }

      @Override public void onApiStatusCode(int apicode, Map<String, String> headers, String responseString) {
        dismisLoading();
        processResult();
      }
    }, "FAQ");
  }

  private String getParams_2() {
    Map<String, Object> params = new HashMap<>();
    params.put("CategoryCode", REQUEST_FAQ_CODE);
    params.put("application", "GlobalBike");
    params.put("Include", "Body");

    return StringUtil.mapToString(params);
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row id, narrowed to an int, picks the adapter item; a null item ends the click with no
    // effect.
    final ArticlesCategoryResponse.ArticleInfo info = (ArticlesCategoryResponse.ArticleInfo) mAdapter.getItem(Long.valueOf(id).intValue());
    if (info == null) {
      return;
    }
    // Answer bodies are fetched per article id on first tap. Once the adapter holds content for an
    // id, later taps only open or close that row without another request.
    if (mAdapter.existContent(info.id)) {
      mAdapter.openOrCloseItem(id);
    } else {
      showLoadingDialog(this);
      ApiClient.requestArticle(new ArticleRequest(this, new ApiCallback<ArticleResponse>() {
        // Failures and API status codes only close the loading dialog. The row stays closed, and
        // the next tap requests the article again.
        @Override public void onFailure(int i, Map<String, String> headers, Throwable throwable, String response) {
          dismisLoading();
        }

        @Override public void onApiStatusCode(int apicode, Map<String, String> headers, String responseString) {
          dismisLoading();
        }

        @Override public void onSuccess(Map<String, String> headers, ArticleResponse response) {
          dismisLoading();
          if (response == null || response.data == null) {
            return;
          }
          // The body is stored before the toggle, so the row opens with its content already in the
          // adapter.
          mAdapter.setContent(info.id, response.data.content);
          mAdapter.openOrCloseItem(id);
        }
      }, info.id));
    }
  }
}
