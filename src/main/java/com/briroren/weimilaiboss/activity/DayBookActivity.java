/*
 * Shows a store's orders with the day's income, loaded page by page as JSON over HTTP through
 * Volley, with XListView pull-to-refresh and load-more, filtered by start and end dates picked in
 * a dialog. onCreate fires the first request through initOrderData, whose response fills the
 * shared orderList and either posts INITDATA to build the adapter or redraws the existing one.
 * Refresh and load-more gestures go through mHandler, which adjusts pageNow and calls
 * initOrderData again. Confirming a date rewrites startTimeParse or endTimeParse, drops the
 * adapter and reloads from page 1.
 */
package com.briroren.weimilaiboss.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.bean.OrderList;
import com.briroren.weimilaiboss.util.DateUtils;
import com.briroren.weimilaiboss.util.HttpAddress;
import com.briroren.weimilaiboss.view.MyDialog;
import com.briroren.weimilaiboss.view.MyToast;
import com.briroren.weimilaiboss.view.PickerView;
import com.briroren.weimilaiboss.view.SystemBarTintManager;
import com.briroren.weimilaiboss.xlistview.XListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayBookActivity extends Activity implements View.OnClickListener,XListView.IXListViewListener{
	
	/**
	 * INITDATA, REFRESHDATA and LOADMORE are mHandler message codes; STARTTIME and ENDTIME are the
	 * flag passed through showDatePicker and the select methods to say which date field is being
	 * edited.
	 */
	private final int INITDATA = 0x01,REFRESHDATA = 0x02,LOADMORE = 0x03,STARTTIME = 0x04,ENDTIME = 0x05;
	
	private TextView cashView,todayHaveView,startDateView,endDateView;
	private Button dialogBtnSure;
	private RequestQueue mQueue;
	private XListView mListView;
	private PickerView yearPickerView,monthPickerView,dayPickerView;
	private String access_token = "";
	/**
	 * storeId and access_token go into every order-list URL; startTime and endTime keep the date
	 * strings last confirmed in the picker.
	 */
	private String storeId = "11872",startTime = "",endTime = "";
	/**
	 * Picker texts for the current dialog, reset to "0" on every open and read back with
	 * Integer.parseInt by the select methods.
	 */
	String yearSel,monthSel,daySel;
	private OrderAdapter oAdapter;
	private List<OrderList> orderList;
	/**
	 * Page number sent to the server: raised by LOADMORE, reset to 1 by REFRESHDATA and by a
	 * confirmed date, lowered again when a later-page request fails.
	 */
	private int pageNow = 1;
	List<String> yearList,monthList,dayList;
	/**
	 * startTimeParse and endTimeParse start at 0 and are sent as they are until a date is
	 * confirmed; exitTime holds the time of the last back press.
	 */
	private long startTimeParse,endTimeParse,exitTime = 0;
	private MyToast toastCommon;

	/**
	 * 列表初始化、刷新与加载更多
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// INITDATA is sent only from a successful response while oAdapter is null, so the
			// adapter and the pull listener are attached once data exists; until then the gestures
			// have no listener.
			case INITDATA:
				//订单列表适配器
				oAdapter = new OrderAdapter();
				mListView.setAdapter(oAdapter);
				mListView.setXListViewListener(DayBookActivity.this);
				break;
			case REFRESHDATA://刷新数据
				// The list is emptied before the request; the request is asynchronous, so its rows
				// appear when onResponse calls notifyDataSetChanged, not at setAdapter below.
				pageNow = 1;
				if (orderList != null) {
					orderList.clear();
				}
				initOrderData();
				mListView.setAdapter(oAdapter);
				onLoad();
				break;
			case LOADMORE:
				// Because pageNow is now above 1, onResponse appends the new page instead of
				// replacing the list.
				pageNow += 1;
				initOrderData();
				oAdapter.notifyDataSetChanged();
				onLoad();
				break;
			}
		}
	};


	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the window attributes; onCreate calls it only from
	 * KitKat up, where that flag exists.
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
		// 沉浸状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.color_f7554a);
		}
		setContentView(R.layout.activity_day_book);
		mQueue = Volley.newRequestQueue(this);
		toastCommon = MyToast.createToastConfig();
		
		orderList = new ArrayList<OrderList>();
		
		cashView = (TextView) findViewById(R.id.day_tv_cash);
		todayHaveView = (TextView) findViewById(R.id.day_tv_today);
		startDateView = (TextView) findViewById(R.id.day_tv_startDate);
		endDateView = (TextView) findViewById(R.id.day_tv_endDate);
		
		mListView = (XListView) findViewById(R.id.day_lv_list);
		mListView.setPullLoadEnable(true);
		
		cashView.setOnClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		
		// Today's date in the GMT+8 zone; Time.month is 0-based, so March is read as 2 and stored
		// as 3.
		Time time = new Time("GMT+8");
		time.setToNow();
		yearNow = time.year;
		monthNow = time.month + 1;
		dayNow = time.monthDay;
		
		//获取订单列表
		initOrderData();
		
	}

	/**
	 * 获取订单列表数据
	 */
	private void initOrderData() {
		// Query built by string concatenation; with no date confirmed and page 2 it ends in
		// "&page=2&starttime=0&endtime=0".
		String getOrderListUrl = HttpAddress.orderList+"?access_token="+access_token+
				"&storeid="+storeId+"&page="+pageNow+"&starttime="+startTimeParse+"&endtime="+endTimeParse;
		// A null body makes this a GET; Volley delivers both callbacks on the main thread, so they
		// touch views and orderList directly.
		JsonObjectRequest request = new JsonObjectRequest(getOrderListUrl,null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				JSONObject dataObject;
				try {
					dataObject = response.getJSONObject("data");
					String mess = response.getString("mess");
					// Any other mess value is shown as a toast and the list is left as it was.
					if("ok".equals(mess)){
						// A page-1 answer replaces the list, so two reloads in flight at once don't
						// list their orders twice.
						if(pageNow == 1){
							orderList.clear();
						}
						// sumprice is written on every successful page, not only on page 1.
						todayHaveView.setText("今日收益："+dataObject.get("sumprice")+"元");
						
						
						JSONArray listArray = dataObject.getJSONArray("orderlist");
						// Each order is appended to the shared orderList, cleared above for page 1.
						for(int i = 0; i < listArray.length(); i++){
							JSONObject jsonObject = listArray.getJSONObject(i);
							OrderList order = new OrderList();
							order.setOrderId(jsonObject.getString("orderid"));
							order.setPayStatus(jsonObject.getString("paystatus"));
							order.setPayTime(jsonObject.getString("paytime"));
							order.setPayType(jsonObject.getString("paytype"));
							// Price is read as a double and narrowed to float for OrderList.
							order.setPrice((float)jsonObject.getDouble("price"));
							orderList.add(order);
						}
						
						//是否到底
						if(listArray.length() < 20){
							mListView.setPullLoadEnable(false);
							if(oAdapter != null && pageNow > 1){
								toastCommon.ToastShow(DayBookActivity.this, (ViewGroup)findViewById(R.id.toast_layout_root), "已经到底儿啦！");
							}
							
							if(orderList.size() <= 0){
								toastCommon.ToastShow(DayBookActivity.this, (ViewGroup)findViewById(R.id.toast_layout_root), "没有检索到数据！");
							}
						}else{
							mListView.setPullLoadEnable(true);
						}
						//init
						if(oAdapter == null){
							mHandler.sendEmptyMessage(INITDATA);
						}else{
							oAdapter.notifyDataSetChanged();
						}
						
					}else{
						//mess不为"ok"时，提示错误信息
						Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					// A malformed response is only logged; orderList and pageNow keep their
					// values.
					e.printStackTrace();
				}
			}
			
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The page that failed is asked for again by the next load-more.
				if(pageNow > 1){
					pageNow -= 1;
				}
				toastCommon.ToastShow(DayBookActivity.this, (ViewGroup)findViewById(R.id.toast_layout_root), "网络异常，请稍后重试！");
			}
		});
		mQueue.add(request);
	
	}
	
	@Override
	public void onClick(View v) {
		// Only the cash total and the two date fields are registered with this listener in
		// onCreate.
		switch (v.getId()) {
		case R.id.day_tv_cash://提现总金额

			Intent intent = new Intent(this,CashActivity.class);
			startActivity(intent);
			break;
		case R.id.day_tv_startDate://开始日期选择
			//选择日期弹框
			showDatePicker(STARTTIME);
			break;
		case R.id.day_tv_endDate://结束日期选择
			//选择日期弹框
			showDatePicker(ENDTIME);
			break;
		}
	}
	/**
	 * Today's date is set once in onCreate; yearNow is the last year offered.
	 */
	int yearNow,monthNow,dayNow;
	/**
	 * 时间选择器
	 */
	private void showDatePicker(final int whatTime) {
		// The dialog and its pickers are rebuilt on every open, so the picker fields always point
		// at the latest dialog.
		View view = getLayoutInflater().inflate(R.layout.dialog_datepicker, null);
        final MyDialog builder = new MyDialog(this,0,0,view,R.style.dialog);
        yearPickerView = (PickerView) view.findViewById(R.id.day_pv_year);
        monthPickerView = (PickerView) view.findViewById(R.id.day_pv_month);
        dayPickerView = (PickerView) view.findViewById(R.id.day_pv_day);
        dialogBtnSure = (Button) view.findViewById(R.id.day_btn_sure);
        //日期初始化
        // "0" means not picked yet; the text then takes the middle entry that the picker shows.
        yearSel = "0";
        monthSel = "0";
        daySel = "0";
        
        //生成时间范围
        yearList = new ArrayList<String>();
        monthList = new ArrayList<String>();
        dayList = new ArrayList<String>();
        // Years run from 2014 up to yearNow; with four years listed, the middle index 4/2 = 2
        // picks the third year.
        for(int year = 2014; year <= yearNow; year++){
        	yearList.add(year+"");
        }
        for(int month = 1; month < 13; month++){
        	monthList.add(month < 10 ? "0" + month : month + "");
        }
        // The first day list follows the middle year and month; the month middle is index 12/2 =
        // 6, "07", so the list has 31 days and its middle index 15 is "16".
        for(int day = 1; day <= getDaysByYearMonth(Integer.parseInt(yearList.get(yearList.size() / 2)), Integer.parseInt(monthList.get(monthList.size() / 2))); day++){
        	dayList.add(day < 10 ? "0" + day : day + "");
        }
        
        String date = yearList.get(yearList.size() / 2)+"年"+monthList.get(monthList.size() / 2)+"月"+dayList.get(dayList.size() / 2)+"日";
        
        // Opening the dialog already writes the middle date into the chosen field, before anything
        // is confirmed.
        if(whatTime == STARTTIME){
        	startDateView.setText(date);
        }else{
        	endDateView.setText(date);
        }
        
        yearPickerView.setData(yearList);
        yearPickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectYear(text,whatTime);
			}
		});
        monthPickerView.setData(monthList);
        monthPickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectMonth(text,whatTime);
			}
		});
        dayPickerView.setData(dayList);
        dayPickerView.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				selectDay(text,whatTime);
			}
		});
        
        //确认按钮
        dialogBtnSure.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Start gets 00:00:00 and end gets 23:59:59, so the range covers whole days; the
				// parsed time replaces the value sent as starttime or endtime.
				if(whatTime == STARTTIME){
					startTime = startDateView.getText().toString().trim()+" 00:00:00";
					startTimeParse = DateUtils.getStringToDate(startTime);
				}else{
					endTime = endDateView.getText().toString().trim()+" 23:59:59";
					endTimeParse = DateUtils.getStringToDate(endTime);
				}
				// An endTimeParse of 0 means no end date is confirmed yet, so a start date alone
				// never fails this check. When it fails, nothing reloads but the dialog still
				// closes and the field keeps the new text.
				if(startTimeParse > endTimeParse && endTimeParse != 0){
					toastCommon.ToastShow(DayBookActivity.this, (ViewGroup)findViewById(R.id.toast_layout_root), "开始时间大于结束时间！");
				}else{
					// With oAdapter null, the next successful response takes the INITDATA path;
					// pageNow 1 also makes that response replace the rows.
					orderList.clear();
					oAdapter = null;
					pageNow = 1;
					//刷新列表信息
					initOrderData();
				}
				
				builder.dismiss();
			}
		});
        
        builder.setContentView(view);
        builder.setCancelable(true);
        builder.show();
	}
	
	/**
	 * 选择年份
	 * 
	 * @param text
	 */
	public void selectYear(String text,int wTime) {
		yearSel = text;
		
		//生成时间范围
	    dayList.clear();
        // monthSel and daySel are "0" or two-digit picker text, so parseInt gives 0 for nothing
        // picked and, for example, 2 for "02".
        int mSel = Integer.parseInt(monthSel);
        int dSel = Integer.parseInt(daySel);
        // If no month has been picked yet, the middle month shown on the dialog is used.
        for(int day = 1; day <= getDaysByYearMonth(Integer.parseInt(text), mSel != 0 ? mSel : Integer.parseInt(monthList.get(monthList.size() / 2))); day++){
        	dayList.add(day < 10 ? "0" + day : day + "");
        }
        dayPickerView.setData(dayList);
        
        // Unpicked month or day fields fall back to the middle entries of the lists, so the text
        // matches what the pickers first displayed. Numbers below 10 are padded to two digits.
        String yDate = text+"年"+(mSel != 0 ? (mSel < 10 ? "0" + mSel : mSel + "") : monthList.get(monthList.size() / 2))+"月"+(dSel != 0 ? (dSel < 10 ? "0" + dSel : dSel + "") : dayList.get(dayList.size() / 2))+"日";
        if(wTime == STARTTIME){
        	startDateView.setText(yDate);
        }else{
        	endDateView.setText(yDate);
        }
	}

	/**
	 * 选择月份
	 * 
	 * @param text
	 */
	public void selectMonth(String text,int wTime) {
		monthSel = text;
		//生成时间范围
	    dayList.clear();
        // yearSel holds four-digit picker text or "0", so ySel is 0 until a year has been picked.
        int ySel = Integer.parseInt(yearSel);
        int dSel = Integer.parseInt(daySel);
        // Day list rebuilt for the new month; for "04" it holds "01" to "30".
        for(int day = 1; day <= getDaysByYearMonth(ySel != 0 ? ySel : Integer.parseInt(yearList.get(yearList.size() / 2)), Integer.parseInt(text)); day++){
        	dayList.add(day < 10 ? "0" + day : day + "");
        }
        dayPickerView.setData(dayList);
        
        // The year falls back to the middle entry unless a year was picked, which matches how
        // selectYear builds its text.
        String mDate = (ySel != 0 ? ySel : yearList.get(yearList.size() / 2))+"年"+text+"月"+(dSel != 0 ? (dSel < 10 ? "0" + dSel : dSel + "") : dayList.get(dayList.size() / 2))+"日";
        if(wTime == STARTTIME){
        	startDateView.setText(mDate);
        }else{
        	endDateView.setText(mDate);
        }
	}

	/**
	 * 选择日
	 * 
	 * @param text
	 */
	public void selectDay(String text,int wTime) {
		daySel = text;
		// Only the text changes here; the day list depends on year and month, not on the picked
		// day.
		int ySel = Integer.parseInt(yearSel);
        int mSel = Integer.parseInt(monthSel);
        
        // Unpicked year and month fall back to the middle list entries, matching the text built by
        // selectYear and selectMonth.
        String dDate = (ySel != 0 ? ySel : yearList.get(yearList.size() / 2))+"年"+(mSel != 0 ? (mSel < 10 ? "0" + mSel : mSel + "") : monthList.get(monthList.size() / 2))+"月"+text+"日";
        if(wTime == STARTTIME){
        	startDateView.setText(dDate);
        }else{
        	endDateView.setText(dDate);
        }
	}
	
	/**
	 * Reads the activity's orderList directly, so changes to that list show after
	 * notifyDataSetChanged or setAdapter.
	 */
	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while orderList is null, so the list view draws no rows.
			return orderList == null ? 0 : orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return orderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated only when the list view has no recycled view; recycled rows reuse
			// the ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(DayBookActivity.this).inflate(R.layout.item_day_book, null);
				viewHolder = new ViewHolder();
				viewHolder.moneyView = (TextView) convertView.findViewById(R.id.day_tv_money);
				viewHolder.userNameView = (TextView) convertView.findViewById(R.id.day_tv_userName);
				viewHolder.payTimeView = (TextView) convertView.findViewById(R.id.day_tv_payTime);
				viewHolder.payIconView = (ImageView) convertView.findViewById(R.id.day_iv_icon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			//计算金额价格
			viewHolder.moneyView.setText("￥"+orderList.get(position).getPrice());
			//订单号
			viewHolder.userNameView.setText(orderList.get(position).getOrderId());
			//支付时间
			viewHolder.payTimeView.setText(DateUtils.getStrTime(Long.parseLong(orderList.get(position).getPayTime())));
			String payType = orderList.get(position).getPayType();
			// A payType of "1" gets one icon; every other value, null included, gets the other.
			if("1".equals(payType)){
				viewHolder.payIconView.setImageResource(R.drawable.icon_alipay);
			}else{
				viewHolder.payIconView.setImageResource(R.drawable.icon_wxpay);
			}
			
			return convertView;
		}


		class ViewHolder {
			private TextView moneyView;// 金额
			private TextView userNameView;// 订单号
			private TextView payTimeView;// 支付时间
			private ImageView payIconView;//支付宝，微信图标
		}
	}

	/**
	 * 停止刷新和加载
	 * 
	 */
	private void onLoad() {
		// Both indicators are stopped whichever gesture started the load.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// A refresh waits one second before posting REFRESHDATA; load-more posts at once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(REFRESHDATA);
			}
		}, 1000);
	}
	
	@Override
	public void onLoadMore() {
		mHandler.sendEmptyMessage(LOADMORE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatcher threads when the activity is destroyed.
		mQueue.stop();
	}
	
	/**
	 * 根据年, 月, 获取天数
	 * @param year
	 * @param month
	 * @return
	 */
	public static int getDaysByYearMonth(int year,int month) {
        // Finds the last day of a month: set day 1 of the 0-based month, then roll DATE back by
        // one, which wraps inside the month without changing it. Month 2 in a leap year gives 29,
        // month 4 gives 30.
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month-1);
        calendar.set(Calendar.DATE, 1);
        calendar.roll(Calendar.DATE,-1);
        return calendar.get(Calendar.DATE);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within 2000 ms to exit: the first press shows a toast and
		// stores the time, and a second in time finishes and calls System.exit(0). Since exitTime
		// starts at 0, the first press always shows the toast.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		// Keys other than a back press go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
