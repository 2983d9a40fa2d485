/*
 * Shows one withdrawal record (bank, card holder, card number, amount, time and status), either
 * right after applying or when opened from the history list. The "type" extra picks the source:
 * NOWDETAIL reads every field from the Intent extras and marks the record pending, while any other
 * value fetches the record by its "id" extra through Volley. setViewCon copies the fields into the
 * views; onCreate calls it at once, and in history mode the response handler calls it again once
 * the data arrives. initView must run before either call because it binds the views they write to.
 */
package com.briroren.weimilaiboss.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.util.DateUtils;
import com.briroren.weimilaiboss.util.HttpAddress;
import com.briroren.weimilaiboss.view.SystemBarTintManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现详情页
 */
public class CashDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * Compared with the "type" extra; any value other than NOWDETAIL, including the 0 a missing
	 * extra gives, takes the history path.
	 */
	public static final int NOWDETAIL = 1; // 提现后跳转进来的详情页
	public static final int OLDDETAIL = 2; // 查看以往的详情（点击列表项，以往提现过的详情）
	/**
	 * 0 means the time is unknown, and setViewCon then shows the current date instead.
	 */
	private long cashTime = 0; // 提现时间
	private String id; // 提现记录ID
	private String bankName; // 银行
	private String name; // 持卡人
	private String bankCard; // 卡号
	private String cashMoneyNum; // 提款金额
	/**
	 * Only 1 counts as pending; any other value, for example 2, is rendered as withdrawn.
	 */
	private int cashStatus; // 提现状态：1：审核中 否则是已提现
	private LinearLayout goBackView;
	private Button finishView;
	private TextView bankNameView;
	private TextView nameView;
	private TextView bankCardView;
	private TextView cashMoneyNumView;
	private TextView cashTimeView;
	private TextView cashStatusContentView; // 进度提示内容
	private ImageView cashStatusIconView; // 进度状态的图标
	private RequestQueue mQueue;
	private String access_token = "";
	private int detailType; // 详情页的类型（值为上面的常量）

	/**
	 * Sets or clears only FLAG_TRANSLUCENT_STATUS and keeps the window's other flags; onCreate
	 * calls it only under its KITKAT version check.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_f7554a);// 通知栏所需颜色 
		}
		setContentView(R.layout.activity_cash_details);
		mQueue = Volley.newRequestQueue(this);
		// getExtras() must be non-null, so the starting Intent always needs at least one extra.
		detailType = getIntent().getExtras().getInt("type");
		initView();
		if (detailType == NOWDETAIL) { // 提现后跳转进来的详情页
			bankName = getIntent().getExtras().getString("bankName");
			name = getIntent().getExtras().getString("name");
			bankCard = getIntent().getExtras().getString("bankCard");
			cashMoneyNum = getIntent().getExtras().getString("cashMoneyNum");
			// A fresh application is always shown as pending and dated today, since the apply page
			// passes no status or time.
			cashStatus = 1;
			cashTime = 0; // 从申请页跳转进来没有时间
		} else { // 从提现历史记录跳转进来的详情页
			id = getIntent().getExtras().getString("id");
			getDetailInfo(); // 从服务器获取提现详情
		}
		setViewCon(); // 设置页面视图内容
	}

	private void initView() {
		goBackView = (LinearLayout) findViewById(R.id.cashDet_ll_goback);
		finishView = (Button) findViewById(R.id.cashDet_btn_finish);
		bankNameView = (TextView) findViewById(R.id.cashDet_tv_bankName);
		nameView = (TextView) findViewById(R.id.cashDet_tv_name);
		bankCardView = (TextView) findViewById(R.id.cashDet_tv_bankCard);
		cashMoneyNumView = (TextView) findViewById(R.id.cashDet_tv_money);
		cashTimeView = (TextView) findViewById(R.id.cashDet_tv_time);
		cashStatusIconView = (ImageView) findViewById(R.id.cashDet_iv_statusIcon);
		cashStatusContentView = (TextView) findViewById(R.id.cashDet_tv_statusContent);
		goBackView.setOnClickListener(this);
		finishView.setOnClickListener(this);
	}

	/**
	 * 获取提现详情的信息
	 */
	private void getDetailInfo() {
		JsonObjectRequest jObjectRequest = new JsonObjectRequest(
				HttpAddress.tiXianInfo + "?access_token=" + "&id=" + id, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							String mess = response.getString("mess");
							// When mess is not "ok", its text is shown as the toast and the page
							// keeps whatever it showed before.
							if ("ok".equals(mess)) {
								JSONObject object = response
										.getJSONObject("data");
								cashMoneyNum = object.getString("price");
								// Status comes as a string and is parsed to int; tixiantime is
								// read as a long and later formatted by DateUtils.getStrTime.
								cashStatus = Integer.parseInt(object
										.getString("status"));
								cashTime = object.getLong("tixiantime");
								bankCard = object.getString("kahao");
								bankName = object.getString("katype");
								name = object.getString("truename");
								setViewCon(); // 设置页面视图内容
							} else {
								Toast.makeText(CashDetailsActivity.this, mess,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// If a key is missing, fields assigned before it keep their new
							// values, but setViewCon is not reached, so the views are not
							// refreshed.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					// On a network error the page keeps the blank content from the first render, and
					// says so.
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(CashDetailsActivity.this, "网络异常，请稍后重试！",
								Toast.LENGTH_LONG).show();
					}
				});
		mQueue.add(jObjectRequest);
	}

	/**
	 * 动态设置页面的视图内容
	 */
	private void setViewCon() {
		bankNameView.setText(bankName);
		nameView.setText(name);
		bankCardView.setText(bankCard);
		// The amount is shown as received, with a yen sign in front: "100.00" becomes "￥100.00".
		cashMoneyNumView.setText("￥" + cashMoneyNum);
		if (cashStatus == 1) {
			cashStatusIconView.setImageResource(R.drawable.time_wait);
			cashStatusContentView.setText("提现申请已提交");
		} else {
			cashStatusIconView.setImageResource(R.drawable.time_finish);
			cashStatusContentView.setText("已提现");
		}
		// For example, a pending record opened right after applying has cashTime 0 and shows
		// today's date, while a fetched tixiantime goes through getStrTime.
		if (cashTime == 0) {
			cashTimeView.setText(DateUtils.getCurrentDate());
		} else {
			cashTimeView.setText(DateUtils.getStrTime(cashTime));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the dispatcher threads of the queue made in onCreate so they end with the page.
		mQueue.stop();
	}

	@Override
	public void onClick(View v) {
		// Both the back row and the finish button just close the page; no result is returned.
		switch (v.getId()) {
		case R.id.cashDet_ll_goback: // 返回
			finish();
			break;
		case R.id.cashDet_btn_finish: // 完成
			finish();
			break;
		default:
			break;
		}
	}
}
