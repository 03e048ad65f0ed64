/*
 * Bridges an SDK event bus and the app's API client: once init registers the single instance,
 * article and agent-binding request events trigger network calls, and each outcome is posted back
 * on the same bus as a response event. destroy unregisters the instance, so init and destroy
 * should be paired. Failures are reported as response events instead of being thrown.
 */
package com.renladex.bike.util;

import com.renladex.bike.api.ApiClient;
import com.renladex.bike.api.volleyrequest.ArticleRequest;
import com.renladex.bike.api.volleyresponse.ArticleResponse;
import com.renladex.bike.model.request.BindingAgentRequest;
import com.renladex.bike.settings.AppSettings;
import com.bratarel.loginlib.api.callback.base.ApiCallback;
import com.bratarel.loginlib.event.ArticleRequestEvent;
import com.bratarel.loginlib.event.ArticleResponseEvent;
import com.bratarel.loginlib.event.BindRequestEvent;
import com.bratarel.loginlib.event.BindResponseEvent;
import com.bratarel.loginlib.event.SDKEventBus;
import com.bratarel.loginlib.model.response.ResponseModel;

import java.util.Map;

import rx.functions.Action1;

/**
 * 接收SDK事件发起接口请求并将结果通知出去
 */
public class ApiBridge {

    private ApiBridge() { }

    /**
     * The holder class is loaded on the first getInstance call, which by JVM class-initialization
     * rules gives lazy, thread-safe creation of the single instance.
     */
    private static class SingletonHelper {
        private static final ApiBridge INSTANCE = new ApiBridge();
    }

    public static ApiBridge getInstance() {
        return SingletonHelper.INSTANCE;
    }

    public void init() {
        SDKEventBus.getDefault().register(this);
    }

    public void destroy() {
        SDKEventBus.getDefault().unregister(this);
    }

    private void getArticle(String code) {
        final ArticleRequest apiRequest = new ArticleRequest(
                new Object(), new ApiCallback<ArticleResponse>() {
            @Override
            public void onFailure(
                    int statusCode, Map<String, String> headers, Throwable throwable, String responseString) {
                // Transport failures and non-success API status codes both post the status and raw
                // response text with null content; success instead carries response.message and
                // the article content.
                SDKEventBus.getDefault().post(
                        new ArticleResponseEvent(statusCode, responseString, null));
            }

            @Override
            public void onApiStatusCode(int statusCode, Map<String, String> headers, String responseString) {
                SDKEventBus.getDefault().post(
                        new ArticleResponseEvent(statusCode, responseString, null));
            }

            @Override
            public void onSuccess(Map<String, String> headers, ArticleResponse response) {
                // A missing data object is reported as empty content, not null.
                final String content = response.data == null ? "" : response.data.content;
                SDKEventBus.getDefault().post(
                        new ArticleResponseEvent(response.statusCode, response.message, content));
            }
        }, code);
        ApiClient.requestArticle(apiRequest);
    }

    private void bindAgent() {
        // Binds the agent stored in AppSettings.gAgent; listeners learn only true for a delivered
        // response and false for an error, never the response body.
        ApiClient.requestBindingAgent(new BindingAgentRequest(AppSettings.gAgent))
                .subscribe(new Action1<ResponseModel>() {
                    @Override
                    public void call(ResponseModel responseModel) {
                        SDKEventBus.getDefault().post(new BindResponseEvent(true));
                    }
                }, throwable -> SDKEventBus.getDefault().post(new BindResponseEvent(false)));
    }

    public void onEvent(ArticleRequestEvent e) {
        getArticle(e.getCode());
    }

    public void onEvent(BindRequestEvent e) {
        bindAgent();
    }
}
