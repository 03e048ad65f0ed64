package com.renladex.bike.ui.temp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.renladex.bike.R;

/**
 * Test screen that shows sample text in the app's fonts and sizes.
 */
public class TempFontActivity extends AppCompatActivity {

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_temp_font);
  }
}
