/*
 * Exposes JavaScript-callable methods to a WebView page under the name proxyBridge and forwards
 * each call to registered function handlers on the main thread. Every callable method looks up its
 * own name from the stack trace and turns its arguments into a String-to-Object map: it parses a
 * JSON string, builds the map from typed arguments, or uses a shared empty map. The dispatch is
 * then posted to a main-looper Handler. There, each registered handler whose function name equals
 * the method name receives the map. A handler is found only if addJsHandler registered it before
 * the posted dispatch runs.
 */
package com.bratarel.lib.hybrid.jsinterface;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bratarel.lib.hybrid.jsinterface.handler.LLYJsFunctionHandler;
import com.bratarel.lib.hybrid.util.JSONUtils;
import com.bratarel.lib.hybrid.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 可以通过js调用的函数上方都要加上@JavascriptInterface注解.
 * 所以，如果将来添加了js可调用的函数，不要忘记加此注解.
 */
public class LLYJavascriptInterface {

  /**
   * Global name page scripts use after addToWebView, so a call looks like
   * proxyBridge.pay(jsonString).
   */
  public static final String JS_OBJECT_NAME = "proxyBridge";
  /**
   * The same instance goes to every call without parameters and to every call whose JSON failed to
   * parse, so handlers should only read it.
   */
  private static final Map<String, Object> EMPTY_FUNCTION_PARAM_MAP = new HashMap<>();

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final WebView mWebView;
  /**
   * Created lazily by the first addJsHandler; while null, remove, clear and dispatch return early.
   * It may hold null entries, which dispatch skips.
   */
  private ArrayList<LLYJsFunctionHandler> mJsHandlers;

  /**
   * 辅助js调用的日志级别开关，开启后输出更多日志信息
   */
  public static void setLoggingEnabled(boolean isDebug) {
    Logger.setDebuggable(isDebug);
  }

  public LLYJavascriptInterface(@NonNull WebView webView) {
    mWebView = webView;
  }

  @JavascriptInterface
  public void back() {
    // Depth 1 is the frame of this method, so the dispatch key is the literal method name "back".
    handleJsFunctionOnMainThread(getCallingMethodName(1));
  }

  @JavascriptInterface
  public void openPage(String jsonString) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void showNativePage(String jsonString) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void pay(String jsonString) {

    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void userLogin(String jsonString) {

    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void getUserToken(String jsonString) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void addToClipBoard(String jsonString) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void getCoords(String jsonString) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void doShare(String jsonString) {

    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void configure(String jsonString) {

    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void setShareOptions(String jsonString) {

    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void setRefreshDelegate(String jsonString) {
    // Logs the raw argument as a warning but still dispatches it like any other call.
    Logger.w("[Deprecated] " + jsonString);
    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void endRefreshing(String jsonString) {
    Logger.w("[Deprecated] " + jsonString);
    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void downapp(String fromUrl, String appId, String iconUrl) {
    // Takes positional strings instead of JSON, so the map is built here and fromUrl is renamed to
    // the key "downloadUrl".
    String methodName = getCallingMethodName(1);
    Map<String, Object> map = new HashMap<>();
    map.put("downloadUrl", fromUrl);
    map.put("appId", appId);
    map.put("iconUrl", iconUrl);
    handleJsFunctionOnMainThread(methodName, map);
  }

  @JavascriptInterface
  public void openAppDetail(String jsonString) {

    handleJsFunctionOnMainThread(getCallingMethodName(1), jsonString);
  }

  @JavascriptInterface
  public void showWifiPassword() {
    handleJsFunctionOnMainThread(getCallingMethodName(1));
  }

  @JavascriptInterface
  public void startApp(String params) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), params);
  }

  @JavascriptInterface
  public void getScannedWifiList() {
    handleJsFunctionOnMainThread(getCallingMethodName(1));
  }

  @JavascriptInterface
  public void connectWifi(int wifiId, String ssid, String password, String mac, int type) {
    String methodName = getCallingMethodName(1);
    Map<String, Object> map = new HashMap<>();
    map.put("wifiId", wifiId);
    map.put("ssid", ssid);
    map.put("password", password);
    map.put("mac", mac);
    // The type argument is stored under "hotspotResource", not under "type".
    map.put("hotspotResource", type);
    handleJsFunctionOnMainThread(methodName, map);
  }

  @JavascriptInterface
  public void switchWifi(int onOrOff) {
    String methodName = getCallingMethodName(1);
    Map<String, Object> map = new HashMap<>();
    // The int is autoboxed to Integer, so handlers read this value as an Integer, not a String.
    map.put("switchStatus", onOrOff);
    handleJsFunctionOnMainThread(methodName, map);
  }

  @JavascriptInterface
  public void beginGet(int param) {
    String methodName = getCallingMethodName(1);
    Map<String, Object> map = new HashMap<>();
    map.put("wifiId", param);
    handleJsFunctionOnMainThread(methodName, map);
  }

  @JavascriptInterface
  public void wifiStatus() {
    handleJsFunctionOnMainThread(getCallingMethodName(1));
  }

  @JavascriptInterface
  public void exitDrawLots() {
    handleJsFunctionOnMainThread(getCallingMethodName(1));
  }

  @JavascriptInterface
  public void groupChat() {
    handleJsFunctionOnMainThread(getCallingMethodName(1));
  }

  @JavascriptInterface
  public void viewAd(int type, String content) {
    String methodName = getCallingMethodName(1);
    Map<String, Object> map = new HashMap<>();
    map.put("type", type);
    // content is stored under the key "target".
    map.put("target", content);
    handleJsFunctionOnMainThread(methodName, map);
  }

  @JavascriptInterface
  public void sendTrackInfo(String content) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), content);
  }

  @JavascriptInterface
  public void getWifis(String content) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), content);
  }

  @JavascriptInterface
  public void checkWifi(String content) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), content);
  }

  @JavascriptInterface
  public void openWebView(String content) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), content);
  }

  @JavascriptInterface
  public void openView(String content) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), content);
  }

  @JavascriptInterface
  public void openHomePage(String content) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), content);
  }

  @JavascriptInterface
  public void loadFromCacheOrDownload(String content) {
    handleJsFunctionOnMainThread(getCallingMethodName(1), content);
  }

  @SuppressLint("AddJavascriptInterface")
  public void addToWebView() {
    // Exposes every @JavascriptInterface method of this object; per WebView behaviour, pages see
    // the object only after the next page load.
    mWebView.addJavascriptInterface(this, JS_OBJECT_NAME);
  }

  protected WebView getWebView() {
    return mWebView;
  }

  /**
   * Frame 0 of a fresh Throwable's stack is this method and frame 1 its caller; for example, pay
   * calling with deep 1 yields "pay". deep is clamped to the last index when the stack is shorter.
   */
  private String getCallingMethodName(int deep) {
    int element = deep;
    StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
    if (deep >= stackTraceElements.length) {
      element = stackTraceElements.length - 1;
    }

    // A second Throwable is created in the same method, so its frame indices match the array that
    // was measured.
    return new Throwable().getStackTrace()[element].getMethodName();
  }

  /**
   * 添加JsHandler.
   */
  public void addJsHandler(LLYJsFunctionHandler handler) {
    if (mJsHandlers == null) {
      mJsHandlers = new ArrayList<>();
    }
    if (handler != null) {
      // The handler receives this interface's WebView before being stored; a null handler is still
      // added and later skipped.
      handler.setWebView(mWebView);
    }
    mJsHandlers.add(handler);
  }

  /**
   * 移除JsHandler.
   */
  public void removeJsHandler(LLYJsFunctionHandler handler) {
    if (mJsHandlers == null) {
      return;
    }
    // ArrayList.remove(Object) removes only the first entry equal to the argument.
    mJsHandlers.remove(handler);
  }

  /**
   * 清空所有的JsHandler.
   */
  public void clearJsHandlers() {
    if (mJsHandlers == null) {
      return;
    }
    mJsHandlers.clear();
  }

  /**
   * 在主线程处理js调用.
   */
  private void handleJsFunctionOnMainThread(final String functionName) {
    handleJsFunctionOnMainThread(functionName, EMPTY_FUNCTION_PARAM_MAP);
  }

  /**
   * 在主线程处理js调用，参数类型为JSONObject字符串.
   */
  private void handleJsFunctionOnMainThread(final String functionName,
                                            final String functionParamString) {
    Logger.d("ProxyBridge js function called: " + functionName + "("
        + functionParamString + ").");

    Map<String, Object> map;
    try {
      // A null string gives the empty map. Input that is not a JSON object, such as "[1]" or
      // malformed text, throws; the stack trace is logged, and the call is still dispatched with
      // the empty map.
      map = functionParamString != null ? JSONUtils.jsonToMap(new JSONObject(functionParamString))
          : EMPTY_FUNCTION_PARAM_MAP;
    } catch (Throwable throwable) {
      map = EMPTY_FUNCTION_PARAM_MAP;
      Logger.w(Log.getStackTraceString(throwable));
    }

    handleJsFunctionOnMainThread(functionName, map);
  }

  /**
   * 在主线程处理js调用，参数类型为Map.
   */
  private void handleJsFunctionOnMainThread(final String functionName,
                                            @NonNull final Map<String, Object> functionParamMap) {
    // Posting makes the call asynchronous, so the JavaScript side returns before any handler runs
    // and gets no result from these methods.
    handler.post(new Runnable() {
      @Override
      public void run() {
        handleJsFunction(functionName, functionParamMap);
      }
    });
  }

  /**
   * 调用js对应的函数.
   */
  private void handleJsFunction(String functionName,
                                @NonNull Map<String, Object> functionParamMap) {
    // The list is read when the posted task runs, so a handler added after the JavaScript call but
    // before the task runs still receives it.
    if (mJsHandlers == null) {
      return;
    }

    boolean called = false;
    // Every matching handler is invoked, not just the first. A handler must not add or remove
    // handlers during this loop, because changing the list while iterating it throws
    // ConcurrentModificationException.
    for (LLYJsFunctionHandler jsFunctionHandler : mJsHandlers) {
      if (jsFunctionHandler != null
          && jsFunctionHandler.getFunctionName().equals(functionName)) {

        called = true;
        try {
          jsFunctionHandler.handleJsFunction(functionParamMap);
        } catch (Throwable t) {
          // A failure in one handler goes to that handler's handleError and does not stop later
          // handlers from running.
          jsFunctionHandler.handleError(functionName, functionParamMap, t);
        }
      }
    }

    // Reached when no non-null handler matched, including when all registered names differ only in
    // case.
    if (!called) {
      Logger.w("JsHandler with function name: " + functionName
          + " has not be set.");
    }
  }
}
