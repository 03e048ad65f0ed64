/*
 * Holds a file-chooser callback interface for WebChromeClient implementations and a helper that
 * applies one fixed configuration to a WebSettings. The helper disables the cache, enables
 * JavaScript plus DOM and database storage, and turns off saved passwords and form data.
 */
package com.renladex.bike.webplugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

public class WebViewUtils {

  /**
   * File chooser callbacks of a WebChromeClient.
   */
  public interface WebChromeClientFileChooserHack {
    void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    void openFileChooser(ValueCallback uploadMsg, String acceptType);

    void openFileChooser(ValueCallback<Uri> uploadMsg);
  }

  @SuppressLint("SetJavaScriptEnabled")
  public static void setDefaultWebSettings(Context context, WebSettings settings) {
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setJavaScriptEnabled(true);
    // to open new window from JS
    settings.setJavaScriptCanOpenWindowsAutomatically(true);
    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

    settings.setSavePassword(false);
    settings.setSaveFormData(false);

    settings.setDatabaseEnabled(true);
    settings.setDomStorageEnabled(true);
    // Lollipop and later get the mixed-content compatibility mode. KitKat itself takes neither
    // branch, and only versions below KitKat get an explicit private database directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
      String databasePath = context.getDir("database", Context.MODE_PRIVATE).getPath() ; // 设置数据库缓存路径
      settings.setDatabasePath(databasePath);
    }
  }
}
