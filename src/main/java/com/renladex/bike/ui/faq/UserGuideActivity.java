/*
 * Lists user-guide categories fetched from the API in a pull-to-refresh list and opens a details
 * screen for the tapped category. Loading starts in onCreate and again on each pull-down, which
 * first empties the adapter so the fresh result replaces the old rows instead of appending to
 * them. Every response path ends the refresh animation and the loading dialog, and the error paths
 * also show a toast. A tapped category's articles are passed to UserGuideDetailsActivity as a JSON
 * string together with the category title.
 */
package com.renladex.bike.ui.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.MainApplication;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.renladex.bike.util.StringUtil;
import com.android.volley.NoConnectionError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.api.ResponseErrorHandler;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.util.JSONParser;
import com.bratarel.loginlib.util.ToastUtil;

import java.util.List;
import java.util.Map;

public class UserGuideActivity extends BaseUiActivity implements AdapterView.OnItemClickListener {
    private PullToRefreshListView refreshListView;
    private UserGuideAdapter adapter;

    public static final String INTENT_KEY_CATEGORYID = "category_id";
    public static final String INTENT_KEY_CATEGORY_NAME = "category_name";
    /**
     * Starts the screen with no extras, because the category list comes entirely from the network.
     */
    public static void launchFrom(Context context) {
        Intent intent = new Intent(context, UserGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getNavigationBar().setTitleText(R.string.P2_5_W1);
        setContentView(R.layout.activity_pull_to_refresh_list_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // Only pull-down from the top is enabled, so onPullUpToRefresh below is never triggered.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Clearing before the request makes addCategory append to an empty list, so the
                // result replaces the old rows rather than duplicating them.
                adapter.clean();
                adapter.notifyDataSetChanged();
                requestFaq();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        ListView listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        adapter = new UserGuideAdapter(this);
        listView.setAdapter(adapter);
        requestFaq();
    }

    private void requestFaq(){
        showLoadingDialog(getContext());
        ApiClient.requestGetArticlesCategories(this.toString(), new ApiCallback<ArticlesCategoryResponse>() {
            @Override
            public void onSuccess(Map<String, String> responseHeaders, ArticlesCategoryResponse response) {
                // Only the first element's catalogs become rows, because the adapter ignores the
                // rest of this list.
                List<ArticlesCategoryResponse.CategoryInfo> faqList = response.data;
                adapter.addCategory(faqList);;
                adapter.notifyDataSetChanged();
                // Refresh and loading are ended on every outcome, so neither the pull indicator
                // nor the dialog stays on screen.
                setRefreshFinished();
                dismisLoading();
            }

            @Override
            public void onFailure(int statusCode, Map<String, String> responseHeaders, Throwable responseBody, String gsonErrorMessage) {
                setRefreshFinished();
                dismisLoading();
                // A missing connection gets a generic network message; any other failure is
                // reported from its status code and error message.
                if (responseBody instanceof NoConnectionError) {
                    ToastUtil.showToast(getContext().getString(R.string.All_W31));
                } else {
                    ResponseErrorHandler.showApiStatusToast(statusCode, gsonErrorMessage);
                }
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> responseHeaders, String gsonErrorMessage) {
                setRefreshFinished();
                dismisLoading();
                ResponseErrorHandler.showApiStatusToast(statusCode, gsonErrorMessage);
            }
        }, "UserGuide");
    }

    private void setRefreshFinished(){
        refreshListView.onRefreshComplete();
    }

    private String getRequestParams() {
        Map<String, Object> params = MainApplication.getApplication().getAdsParamsMap();
        params.put("skip", getCategoryListSize());
        params.put("take", "20");
        params.put("ParentCode","UserGuide");
        return StringUtil.mapToString(params);
    }

    private int getCategoryListSize(){
        return adapter.getCount();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id comes from the adapter's getItemId, which returns the row's index in the category
        // list; the item is null only when the adapter has no list yet.
        ArticlesCategoryResponse.CategoryInfo item = (ArticlesCategoryResponse.CategoryInfo) adapter.getItem((int)id);
        if(item!=null){
            Intent intent = new Intent(this, UserGuideDetailsActivity.class);
            // The articles travel as a JSON string, which UserGuideDetailsActivity parses back
            // with Gson into a list of ArticleInfo.
            intent.putExtra(UserGuideDetailsActivity.EXTRA_KEY_ARTICLE_INFO_LIST, JSONParser.toJson(item.articles));
            intent.putExtra(UserGuideDetailsActivity.EXTRA_KEY_ARTICLE_INFO_LIST_TITLE,item.title);
            startActivity(intent);
        }
    }
}
