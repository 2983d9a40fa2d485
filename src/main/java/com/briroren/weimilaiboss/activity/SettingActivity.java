package com.briroren.weimilaiboss.activity;

import android.app.Activity;

/**
 * 提现设置
 */
public class SettingActivity extends Activity {
}
