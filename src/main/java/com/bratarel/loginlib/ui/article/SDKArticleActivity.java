/*
 * Hosts SDKArticleFragment full screen, passing it the title, application and article code it
 * receives as intent extras.
 */
package com.bratarel.loginlib.ui.article;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bratarel.loginlib.LoginLibrary;
import com.bratarel.loginlib.ui.BaseActivity;

/**
 * 服务条款等文章界面Activity
 */
public class SDKArticleActivity extends BaseActivity {

    /**
     * Uses the library-wide application value when the caller does not supply one.
     */
    public static void launchFrom(Context context, String title, SDKArticleFragment.ArticleCode type) {
        launchFrom(context, title, LoginLibrary.getInstance().sApplication, type);
    }

    public static void launchFrom(Context context, String title, String application, SDKArticleFragment.ArticleCode type) {
        // The extra keys must match those onCreate reads back.
        Intent intent = new Intent(context, SDKArticleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("application", application);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String application = getIntent().getStringExtra("application");
        // The article code comes back as the enum instance that launchFrom put in the intent.
        SDKArticleFragment.ArticleCode code = (SDKArticleFragment.ArticleCode) getIntent().getSerializableExtra("type");
        SDKArticleFragment fragment = SDKArticleFragment.newInstance(title, application, code);
        showFullscreenFragment(fragment, SDKArticleFragment.TAG);
    }
}
