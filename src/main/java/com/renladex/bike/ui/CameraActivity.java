/*
 * The static lunchActivity starts any intent for a result from the caller's activity, while an
 * instance of this activity copies whatever result it receives into its own result and finishes.
 */
package com.renladex.bike.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class CameraActivity extends FragmentActivity{

    private int requestCode;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.out.println("onCreate");
    }

    public static void lunchActivity(Activity activity, int requestCode, Intent intent){
        activity.startActivityForResult(intent,requestCode);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result code and data unchanged to whoever started this activity.
        setResult(resultCode,data);
        finish();
    }
}
