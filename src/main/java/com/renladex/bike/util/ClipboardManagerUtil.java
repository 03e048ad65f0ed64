/*
 * Copies text to the system clipboard through the application context, picking the clipboard API
 * by platform version.
 */
package com.renladex.bike.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.renladex.bike.MainApplication;

/**
 * ClipboardManagerUtil
 */
public class ClipboardManagerUtil {
    public static void saveTextToClipboard( CharSequence text ) {
        // API 11 and later use ClipData with no label; older versions fall back to the deprecated
        // text-only android.text.ClipboardManager.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            ClipboardManager clipboard = ( ClipboardManager ) MainApplication.getApplication().getSystemService( Context.CLIPBOARD_SERVICE );
            ClipData clip = ClipData.newPlainText( null, text );
            clipboard.setPrimaryClip( clip );
        } else {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = ( android.text.ClipboardManager ) MainApplication.getApplication().getSystemService( Context.CLIPBOARD_SERVICE );
            clipboard.setText( text );
        }
    }
}
