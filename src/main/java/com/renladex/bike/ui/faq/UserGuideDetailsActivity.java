/*
 * Shows the articles of one user-guide category, received as a JSON extra, in a list whose rows
 * expand to show article content. The list is parsed once in onCreate with Gson and handed to the
 * adapter, and pulling to refresh is turned off. Tapping a row toggles it when its content is
 * already stored in the adapter. Otherwise the tap fetches the article, stores its content and
 * then opens the row.
 */
package com.renladex.bike.ui.faq;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renladex.bike.BaseUiActivity;
import com.renladex.bike.R;
import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.ArticleRequest;
import com.renladex.bike.api.volleyresponse.ArticleResponse;
import com.renladex.bike.api.volleyresponse.ArticlesCategoryResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratarel.loginlib.api.callback.base.ApiCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserGuideDetailsActivity extends BaseUiActivity implements AdapterView.OnItemClickListener{
    public static final String EXTRA_KEY_ARTICLE_INFO_LIST = "article_info_list";
    public static final String EXTRA_KEY_ARTICLE_INFO_LIST_TITLE = "article_info_list_title";

    private PullToRefreshListView refreshListView;
    private UserGuideDetailsAdapter adapter;

    private long categoryId;
    private final int DEFAULT_PAGE_COUNT = 20;

    /**
     * Parsed from the extra in onCreate; the adapter receives this same list.
     */
    private List<ArticlesCategoryResponse.ArticleInfo> articleInfoList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getLongExtra(UserGuideActivity.INTENT_KEY_CATEGORYID, 0);
        getNavigationBar().setTitleText(getIntent().getStringExtra(EXTRA_KEY_ARTICLE_INFO_LIST_TITLE));
        setContentView(R.layout.activity_pull_to_refresh_list_view);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // The list is fixed for the screen's lifetime, so pull gestures are turned off.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);

        ListView listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        adapter = new UserGuideDetailsAdapter(this);
        listView.setAdapter(adapter);
        String objStr = getIntent().getStringExtra(EXTRA_KEY_ARTICLE_INFO_LIST);
        // The anonymous TypeToken keeps the ArrayList<ArticleInfo> element type at runtime, so
        // Gson builds ArticleInfo objects for each entry.
        Type type = new TypeToken<ArrayList<ArticlesCategoryResponse.ArticleInfo>>() {
        }.getType();
        articleInfoList = new Gson().fromJson(objStr, type);
        adapter.setArticle(articleInfoList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // id is the adapter's getItemId value, which is used both to look up the item and to
        // toggle the row.
        final ArticlesCategoryResponse.ArticleInfo item = (ArticlesCategoryResponse.ArticleInfo) adapter.getItem((int) id);
        if (item == null) {
            return;
        }
        // Content already stored for this article skips the network and just toggles the row.
        if (adapter.existContent(item.id)) {
            adapter.openOrCloseItem(id);
            return;
        }
        showLoadingDialog(this);
        ApiClient.requestArticle(new ArticleRequest(this, new ApiCallback<ArticleResponse>() {
            @Override
            public void onFailure(int statusCode, Map<String, String> responseHeaders, Throwable responseBody, String gsonErrorMessage) {
                // Failures only close the loading dialog, so the row stays closed and a later tap
                // sends the request again.
                UserGuideDetailsActivity.this.dismisLoading();
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> responseHeaders, String gsonErrorMessage) {
                UserGuideDetailsActivity.this.dismisLoading();
            }

            @Override
            public void onSuccess(Map<String, String> responseHeaders, ArticleResponse response) {
                UserGuideDetailsActivity.this.dismisLoading();
                // A response without data is dropped the same way, with nothing stored for the
                // article.
                if (response == null || response.data == null) {
                    return;
                }
                // Storing the content before toggling lets the next tap on this row take the
                // stored-content path.
                adapter.setContent(item.id, response.data.content);
                adapter.openOrCloseItem(id);
            }
        }, item.id));
    }
}
