package com.renladex.bike;

import com.bratarel.loginlib.ui.BaseActivity;

/**
 * Base of the start-up screen: a plain screen without the navigation bar.
 */
public class AppBaseActivity extends BaseActivity {
}
