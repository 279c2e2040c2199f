package com.prisavan.loginandregister;

import com.prisavan.activities.BaseActivity;

/**
 * 目标页面（空）
 */
public class ChooseLoginModeActivity extends BaseActivity {
}
