/*
 * Lists the bank cards bound to a store, lets the user pick one for the withdrawal page, and
 * deletes a card from a swipe-revealed area of its row. onCreate sends one list request, and its
 * response fills manList, the list the adapter, the row click and the delete callbacks all share.
 * Picking a row writes the card into CashActivity's static fields and closes the page. A delete
 * sends its own request and drops the card from manList only when the server answers "ok".
 */
package com.briroren.weimilaiboss.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.bean.CashLinkMan;
import com.briroren.weimilaiboss.util.HttpAddress;
import com.briroren.weimilaiboss.view.MyToast;
import com.briroren.weimilaiboss.view.SilderListView;
import com.briroren.weimilaiboss.view.SliderView;
import com.briroren.weimilaiboss.view.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡与持卡人管理
 */
public class CashLinkManActivity extends Activity implements AdapterView.OnItemClickListener {

	private LinearLayout goBackView;
	private SilderListView mListView;
	private ManAdapter mAdapter;
	/**
	 * Owned by the activity and read directly by the adapter, so every change must be followed by
	 * notifyDataSetChanged to keep rows and count in step.
	 */
	private List<CashLinkMan> manList;
	private RequestQueue mQueue;
	private MyToast mToast;
	private String access_token = "";
	/**
	 * Sent as the storeid parameter of the list request.
	 */
	private String storeId = "11872";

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
		setContentView(R.layout.activity_link_man);
		mQueue = Volley.newRequestQueue(this);
		mToast = MyToast.createToastConfig();
		goBackView = (LinearLayout) findViewById(R.id.man_ll_goback);
		mListView = (SilderListView) findViewById(R.id.man_lv_list);
		goBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created before the request goes out so the response can append to it.
		manList = new ArrayList<CashLinkMan>();
		initManData(); // 初始化银行数据
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 初始化银行数据
	 */
	private void initManData() {
		// The request runs once from onCreate. access_token is still empty here because nothing in
		// this class assigns it.
		JsonObjectRequest request = new JsonObjectRequest(HttpAddress.bangDingMess + "?access_token=" + access_token + "&storeid=" + storeId, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					String mess = response.getString("mess");
					if ("ok".equals(mess)) {
						JSONArray listArray = response.getJSONArray("data");
						// Each array element becomes one CashLinkMan appended in server order; an
						// empty array leaves the list empty but still installs the adapter.
						for (int i = 0; i < listArray.length(); i++) {
							JSONObject jsonObject = listArray.getJSONObject(i);
							CashLinkMan man = new CashLinkMan();
							man.setId(jsonObject.getString("id"));
							man.setCardNum(jsonObject.getString("kahao"));
							man.setCardType(jsonObject.getString("katype"));
							man.setTrueName(jsonObject.getString("truename"));
							manList.add(man);
						}
						// The adapter is created and attached on the first successful load only; a
						// later load would just notify it.
						if (mAdapter == null) {
							mAdapter = new ManAdapter();
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// On a non-"ok" mess the server text is shown and the list stays as it
						// was.
						Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		});
		mQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes manList directly, and the chosen card goes back through CashActivity's
		// static fields rather than an Intent result.
		CashActivity.cLinkMan = manList.get(position); // 从新赋值
		CashActivity.isRefresh = true;
		finish();
	}

	private class ManAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		ManAdapter() {
			mInflater = LayoutInflater.from(CashLinkManActivity.this);
		}

		@Override
		public int getCount() {
			// Tracks manList, so a removed card disappears once notifyDataSetChanged runs.
			return manList.size();
		}

		@Override
		public Object getItem(int position) {
			return manList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are list positions, not the server's card ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Recycled rows are always SliderViews made below, so the cast holds; each new one
			// gets its holder stored in the tag for later rebinds.
			SliderView slideView = (SliderView) convertView;

			if (slideView == null) {
				View itemView = mInflater.inflate(R.layout.item_cash_linkman, null);
				slideView = new SliderView(CashLinkManActivity.this);
				slideView.setContentView(itemView);
				manViewHolder holder = new manViewHolder(slideView);
				slideView.setTag(holder);
			}
			manViewHolder holder = (manViewHolder) slideView.getTag();
			/*** 先隐藏侧滑栏 */
			slideView.shrink();
			holder.trueNameView.setText(manList.get(position).getTrueName());
			holder.bankNameView.setText(manList.get(position).getCardType());
			String cardNum = manList.get(position).getCardNum();
			// Keeps the first six and last four characters: "1234567890123456" becomes
			// "123456*****3456"; the card number must be at least six characters long.
			cardNum = cardNum.substring(0, 6) + "*****" + cardNum.substring(cardNum.length() - 4, cardNum.length());
			holder.cardNumView.setText(cardNum);

			// A new listener is set on every bind, so the delete area acts on the card now shown
			// in this row.
			holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The card is read when the click happens, using the position captured at bind
					// time.
					final CashLinkMan man = manList.get(position);
					String id = man.getId();
					JsonObjectRequest request = new JsonObjectRequest(HttpAddress.bangDingDelete + "?access_token=" + access_token + "&id=" + id, null, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							try {
								String mess = response.getString("mess");
								if ("ok".equals(mess)) {
									// The card itself is removed, wherever it sits now that other
									// deletes may have answered first.
									manList.remove(man);
									// Notifying right after removal keeps getCount and the drawn
									// rows in agreement.
									mAdapter.notifyDataSetChanged();
								} else {
									Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						// A failed delete is told, and the row stays in the list.
						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(getApplicationContext(), "网络异常，请稍后重试！", Toast.LENGTH_SHORT).show();
						}
					});
					mQueue.add(request);
				}
			});
			return slideView;
		}

		/**
		 * Looks up the name, bank and card views and the delete area once per new row; rebinds
		 * reuse them through the tag.
		 */
		class manViewHolder {
			public TextView trueNameView, bankNameView, cardNumView;
			public ViewGroup deleteHolder;

			manViewHolder(View view) {
				trueNameView = (TextView) view.findViewById(R.id.man_tv_name);
				bankNameView = (TextView) view.findViewById(R.id.man_tv_bankName);
				cardNumView = (TextView) view.findViewById(R.id.man_tv_cardNum);
				deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			}
		}
	}
}
