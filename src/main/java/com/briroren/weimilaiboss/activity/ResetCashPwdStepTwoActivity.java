package com.briroren.weimilaiboss.activity;

import android.app.Activity;

/**
 * 设置提现密码
 */
public class ResetCashPwdStepTwoActivity extends Activity {
}
