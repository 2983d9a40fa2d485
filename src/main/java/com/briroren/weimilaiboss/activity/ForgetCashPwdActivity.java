package com.briroren.weimilaiboss.activity;

import android.app.Activity;

/**
 * 忘记提现密码
 */
public class ForgetCashPwdActivity extends Activity {
}
