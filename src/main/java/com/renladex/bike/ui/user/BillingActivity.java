package com.renladex.bike.ui.user;

import com.renladex.bike.BaseUiActivity;

/**
 * 账单
 */
public class BillingActivity extends BaseUiActivity{
}
