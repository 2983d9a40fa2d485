/*
 * Shows a withdrawal screen: a pull-to-refresh list whose first row is a form holding the balance,
 * name, card number, bank and amount, and whose other rows are past withdrawal records loaded from
 * the server. Submitting the form validates it, then asks the server whether a withdrawal password
 * exists. It then shows a dialog to enter that password or to set one. A correct password triggers
 * the withdrawal POST, and on success the details screen opens. The form's views are activity
 * fields bound by the adapter's getView, so they stay null until the header row is first built
 * after a successful load. The public static cLinkMan and isRefresh are read in onRestart and
 * getView to refill the form with a chosen contact.
 */
package com.briroren.weimilaiboss.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.briroren.weimilaiboss.bean.BankInfo;
import com.briroren.weimilaiboss.bean.CashInfo;
import com.briroren.weimilaiboss.bean.CashLinkMan;
import com.briroren.weimilaiboss.engine.PostRequest;
import com.briroren.weimilaiboss.util.DateUtils;
import com.briroren.weimilaiboss.util.HttpAddress;
import com.briroren.weimilaiboss.view.MyDialog;
import com.briroren.weimilaiboss.view.MyToast;
import com.briroren.weimilaiboss.view.SecurityPasswordEditText;
import com.briroren.weimilaiboss.view.SystemBarTintManager;
import com.briroren.weimilaiboss.xlistview.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the back, settings, contact and submit views all come to onClick. The list's refresh
 * callbacks are registered only once the first successful load has built the adapter.
 */
public class CashActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Sent with storeId as query parameters on GET requests and as form fields on POST requests.
     */
    private String access_token = "";
    private String storeId = "11872";
    private RequestQueue mQueue;
    private XListView mListView;
    /**
     * Set from a chosen contact or looked up from the card prefix, and sent as the katype field.
     */
    private String bankName = "";
    /**
     * name, cardNum and money are captured when the submit button passes validation, then reused
     * by actionCashData and passed to the details screen.
     */
    private String name = "";
    private String cardNum = "";
    private String money = "";
    /**
     * onRefresh runs on restart only when this flag is true and a contact is waiting; onRestart
     * clears the flag before refreshing.
     */
    public static boolean isRefresh = false;
    private List<CashInfo> cashList;
    private CashAdapter cAdapter;
    /**
     * Text of the server's allPay value, shown in the header and used as the upper bound for the
     * amount check in onClick.
     */
    private String allMoney;
    private MyToast mToast;
    private SecurityPasswordEditText cashPwdView;
    private LinearLayout cashLoadView;
    private LinearLayout inPwdView;
    /**
     * The dialog currently shown; each showPwdDialog call replaces it with a new one.
     */
    private MyDialog builder;
    private LinearLayout needSetPwdView;
    private LinearLayout errPwdView;
    private Button setPwdView;
    private Button tryAgainView;
    private Button forgetPwdView;
    private AnimationDrawable animationDrawable;
    private int animaTimes = 0;
    /**
     * Text of the server's tixianPay value, put into the header's amount field.
     */
    private String cashMoney;
    private LinearLayout goBackView;
    private LinearLayout setView;
    /**
     * Static, so it outlives this activity; a non-null value is applied to the form once and then
     * cleared.
     */
    public static CashLinkMan cLinkMan;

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
        // The window takes the changed flags only when the params are passed back here.
        win.setAttributes(winParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On KitKat and later the status bar is made translucent and a color resource is painted
        // behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.color_f7554a);
        }
        setContentView(R.layout.activity_cash);
        mQueue = Volley.newRequestQueue(this);
        mToast = MyToast.createToastConfig();
        // Resets the static contact so one chosen for an earlier instance of this screen is not
        // applied here.
        cLinkMan = null;
        setView = (LinearLayout) findViewById(R.id.cash_ll_set);
        goBackView = (LinearLayout) findViewById(R.id.cash_ll_goback);
        mListView = (XListView) findViewById(R.id.cash_lv_list);
        // All records come in one response, so load-more stays off; onLoadMore is empty.
        mListView.setPullLoadEnable(false);
        setView.setOnClickListener(this);
        goBackView.setOnClickListener(this);
        cashList = new ArrayList<>();
        // Returns before the data arrives. The adapter, and with it the form header, exists only
        // after the first "ok" response.
        initCashData();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent oldIntent = new Intent(CashActivity.this, CashDetailsActivity.class);
                // OLDDETAIL with a record id opens an existing record, whereas actionCashData uses
                // NOWDETAIL with the submitted values.
                oldIntent.putExtra("type", CashDetailsActivity.OLDDETAIL);
                // Skip the list's refresh header and the form header row
                oldIntent.putExtra("id", cashList.get(position - 2).getId());
                startActivity(oldIntent);
            }
        });
    }

    /**
     * Each answer holds all the records and replaces cashList, so two reloads in flight at once
     * don't list them twice. The response arrives later, after this method has already returned.
     */
    private void initCashData() {

        JsonObjectRequest request = new JsonObjectRequest(
                HttpAddress.tiXianMess + "?access_token=" + access_token + "&storeid=" + storeId,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // data is read before mess. A response without a data object therefore goes to
                    // the catch, and no message is shown.
                    JSONObject dataObject = response.getJSONObject("data");
                    String mess = response.getString("mess");
                    if ("ok".equals(mess)) {
                        allMoney = dataObject.get("allPay") + "";
                        cashMoney = dataObject.getString("tixianPay");
                        cashList.clear();
                        JSONArray listArray = dataObject.getJSONArray("txlist");
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject jsonObject = listArray.getJSONObject(i);
                            CashInfo cashInfo = new CashInfo();
                            cashInfo.setDate(jsonObject.getString("tixiantime"));
                            cashInfo.setId(jsonObject.getString("id"));
                            // Price and status arrive as strings and are parsed, e.g. "12.50"
                            // becomes 12.5f and "1" becomes 1.
                            cashInfo.setPrice(Float.parseFloat(jsonObject.getString("price")));
                            cashInfo.setStatus(Integer.parseInt(jsonObject.getString("status")));
                            cashInfo.setStoreId(jsonObject.getString("storeid"));
                            cashList.add(cashInfo);
                        }
                        // The first "ok" response binds the adapter and registers the refresh
                        // listener. Later responses only redraw with the replaced list.
                        if (cAdapter == null) {
                            cAdapter = new CashAdapter();
                            mListView.setAdapter(cAdapter);
                            mListView.setXListViewListener(CashActivity.this);
                        } else {
                            cAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any mess other than "ok" is shown to the user as the server sent it.
                        Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same network-error toast, in the custom toast layout, is used by every
                // request in this screen.
                mToast.ToastShow(CashActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root), "网络异常，请稍后重试！");
            }
        });
        mQueue.add(request);
    }

    @Override
    public void onClick(View v) {
        // The chooseMan and submit ids belong to views in the list header, which get this listener
        // in getView.
        switch (v.getId()) {
            case R.id.cash_ll_goback:
                finish();
                break;
            case R.id.cash_ll_set:
                Intent intent = new Intent(this, SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.cash_ll_chooseMan:
                Intent intentMan = new Intent(this, CashLinkManActivity.class);
                startActivity(intentMan);
                break;
            case R.id.cash_btn_cash:
                name = txNameView.getText().toString().trim();
                cardNum = cardNumView.getText().toString();
                money = cashMoneyView.getText().toString().trim();
                // The checks run in order, and only the first failing field gets an error. The
                // amount is checked last, once the name and card are present.
                if (name.length() <= 0) {
                    txNameView.setError("请输入姓名！");
                    txNameView.setFocusable(true);
                } else if (cardNum.length() <= 0) {
                    cardNumView.setError("请输入提现银行！");
                    cardNumView.setFocusable(true);
                } else if (money.length() <= 0) {
                    cashMoneyView.setError("请输入提现金额！");
                    cashMoneyView.setFocusable(true);
                } else if (Float.parseFloat(money) > Float.parseFloat(allMoney)
                        || Float.parseFloat(money) < 1) {
                    cashMoneyView.setError("提现金额不能大于总金额且大于1元！");
                    cashMoneyView.setFocusable(true);
                } else {
                    // Asks the server whether a withdrawal password is set. "ok" opens the entry
                    // panel and any other mess opens the set-password panel; a JSON error only
                    // prints a trace.
                    JsonObjectRequest request = new JsonObjectRequest(
                            HttpAddress.checkTiXianPwd + "?access_token=" + access_token + "&storeid=" + storeId,
                            null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String mess = response.getString("mess");
                                if ("ok".equals(mess)) {
                                    showPwdDialog(true);
                                } else {
                                    showPwdDialog(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mToast.ToastShow(CashActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root), "网络异常，请稍后重试！");
                        }
                    });
                    mQueue.add(request);
                }
                break;
        }
    }

    /**
     * Builds a new dialog on each call with four panels: entry, loading, need-set and
     * wrong-password. Every branch below shows exactly one of them and hides the other three.
     */
    private void showPwdDialog(boolean havePwd) {

        View view = getLayoutInflater().inflate(R.layout.dialog_cash_inpwd, null);
        builder = new MyDialog(this, 0, 0, view, R.style.dialog);
        cashPwdView = (SecurityPasswordEditText) view.findViewById(R.id.cash_edt_pwd);
        cashLoadView = (LinearLayout) view.findViewById(R.id.cash_ll_load);
        inPwdView = (LinearLayout) view.findViewById(R.id.cash_ll_inpwd);
        needSetPwdView = (LinearLayout) view.findViewById(R.id.cash_ll_needset);
        errPwdView = (LinearLayout) view.findViewById(R.id.cash_ll_pwderr);
        setPwdView = (Button) view.findViewById(R.id.cash_btn_needset);
        tryAgainView = (Button) view.findViewById(R.id.cash_btn_try);
        forgetPwdView = (Button) view.findViewById(R.id.cash_btn_forget);

        // havePwd comes from the server check in onClick.
        if (havePwd) {
            inPwdView.setVisibility(View.VISIBLE);
            cashLoadView.setVisibility(View.GONE);
            needSetPwdView.setVisibility(View.GONE);
            errPwdView.setVisibility(View.GONE);
        } else {
            inPwdView.setVisibility(View.GONE);
            cashLoadView.setVisibility(View.GONE);
            needSetPwdView.setVisibility(View.VISIBLE);
            errPwdView.setVisibility(View.GONE);
        }
        // Both the set-password and forgot-password buttons open another screen and close this
        // dialog.
        setPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent setPwdIntent = new Intent(CashActivity.this, ResetCashPwdStepTwoActivity.class);
                startActivity(setPwdIntent);
                builder.dismiss();
            }
        });
        // Clears the typed digits and returns from the wrong-password panel to the entry panel
        // without closing the dialog.
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cashPwdView.clearSecurityEdit();
                inPwdView.setVisibility(View.VISIBLE);
                cashLoadView.setVisibility(View.GONE);
                needSetPwdView.setVisibility(View.GONE);
                errPwdView.setVisibility(View.GONE);
            }
        });
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent forgetIntent = new Intent(CashActivity.this, ForgetCashPwdActivity.class);
                startActivity(forgetIntent);
                builder.dismiss();
            }
        });
        // The callback fires once the whole password has been typed. Intermediate input is
        // ignored.
        cashPwdView.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            @Override
            public void unCompleted(String num) {
            }

            @Override
            public void onNumCompleted(String num) {
                // The loading panel stays up while the password is checked. If the check passes,
                // it also stays up through the withdrawal request that follows.
                inPwdView.setVisibility(View.GONE);
                cashLoadView.setVisibility(View.VISIBLE);
                needSetPwdView.setVisibility(View.GONE);
                errPwdView.setVisibility(View.GONE);
                Map<String, String> map = new HashMap<>();
                map.put("access_token", access_token);
                map.put("storeid", storeId);
                map.put("password", num);
                PostRequest objectRequest = new PostRequest(HttpAddress.checkPassWord,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    String mess = response.getString("mess");
                                    // On a correct password the dialog stays open until
                                    // actionCashData's response closes it. A wrong one shows the
                                    // error panel, from which the user can try again.
                                    if ("ok".equals(mess)) {
                                        actionCashData();
                                    } else {
                                        inPwdView.setVisibility(View.GONE);
                                        cashLoadView.setVisibility(View.GONE);
                                        needSetPwdView.setVisibility(View.GONE);
                                        errPwdView.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mToast.ToastShow(CashActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root), "网络异常，请稍后重试！");
                        // A network failure here closes the dialog, so the user must submit the
                        // form again to retry.
                        builder.dismiss();
                    }
                }, map);
                mQueue.add(objectRequest);
            }
        });
        builder.setContentView(view);
        builder.setCancelable(true);
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Forces the soft keyboard up as the dialog appears so the digits can be typed at
                // once.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(cashPwdView, InputMethodManager.SHOW_FORCED);
            }
        });
        builder.show();
    }

    private void actionCashData() {
        // Sends the name, card and amount captured at the last submit, together with bankName as
        // it is now.
        Map<String, String> map = new HashMap<>();
        map.put("access_token", access_token);
        map.put("storeid", storeId);
        map.put("kahao", cardNum);
        map.put("truename", name);
        map.put("katype", bankName);
        map.put("price", money);
        PostRequest pRequest = new PostRequest(HttpAddress.actionTixian, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String mess = response.getString("mess");
                    // On success, the details screen gets the submitted values, the dialog is closed
                    // and this screen finishes. On failure, the server message is shown and the
                    // dialog is closed.
                    if ("ok".equals(mess)) {
                        Intent intent = new Intent(CashActivity.this, CashDetailsActivity.class);
                        intent.putExtra("type", CashDetailsActivity.NOWDETAIL);
                        intent.putExtra("bankName", bankName);
                        intent.putExtra("name", name);
                        intent.putExtra("bankCard", cardNum);
                        intent.putExtra("cashMoneyNum", money);
                        startActivity(intent);
                        builder.dismiss();
                        finish();
                    } else {
                        mToast.ToastShow(CashActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root), mess);
                        if (builder != null) {
                            builder.dismiss();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No answer came, so the withdrawal may or may not have been made.
                mToast.ToastShow(CashActivity.this, (ViewGroup) findViewById(R.id.toast_layout_root), "提现结果未知，请刷新提现记录查看！");
                builder.dismiss();
            }
        }, map);
        mQueue.add(pRequest);
    }

    private class CashAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the number of records plus one header. For 3 records it is 4, and
            // for a null list it is the header alone.
            return cashList == null ? 1 : cashList.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return cashList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id.
            return position;
        }

        /**
         * No views are recycled: every call inflates a new row. Position 0 rebinds the form
         * fields, so they always point at the most recently built header, and carries what was
         * typed into the one it replaces; the record fields point at the most recent record row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            View recordView = null;
            if (position == 0) {
                // The typed name and card are read from the header being replaced before the
                // fields are rebound. On the first build the fields are null, and "" is used.
                String typedName = txNameView == null ? "" : txNameView.getText().toString();
                String typedCard = cardNumView == null ? "" : cardNumView.getText().toString();
                view = LayoutInflater.from(CashActivity.this).inflate(R.layout.activity_cash_header, null);
                cashView = (Button) view.findViewById(R.id.cash_btn_cash);
                chooseManView = (LinearLayout) view.findViewById(R.id.cash_ll_chooseMan);
                allMoneyView = (TextView) view.findViewById(R.id.cash_tv_allMoney);
                txNameView = (EditText) view.findViewById(R.id.cash_et_txName);
                bankTypeView = (TextView) view.findViewById(R.id.cash_tv_bankType);
                cardNumView = (EditText) view.findViewById(R.id.cash_bet_cardNum);
                cashMoneyView = (EditText) view.findViewById(R.id.cash_et_cashMoney);
                allMoneyBgView = (ImageView) view.findViewById(R.id.cash_ll_allBg);
                txNameView.setText(typedName);
                cardNumView.setText(typedCard);
                // Shows the current bankName, which may come from a contact or from a card-prefix
                // lookup.
                bankTypeView.setText(bankName);
            } else {
                recordView = LayoutInflater.from(CashActivity.this).inflate(R.layout.item_cash_record, null);
                jvMoneyView = (TextView) recordView.findViewById(R.id.cash_tv_jvMoney);
                jvStatusView = (TextView) recordView.findViewById(R.id.cash_tv_jvStatus);
                jvDateView = (TextView) recordView.findViewById(R.id.cash_tv_jvDate);
            }
            if (position == 0) {
                cashView.setOnClickListener(CashActivity.this);
                chooseManView.setOnClickListener(CashActivity.this);
                // Header rows get their click wiring and balance text on every rebuild, since each
                // rebuild inflates a fresh layout.
                allMoneyView.setText("￥" + allMoney);
                // A contact chosen on the contact screen fills in the name, card and bank once, the
                // next time the header is built; this overwrites any text typed into those fields.
                if (cLinkMan != null) {
                    // Contact values overwrite both the typed name and card and any bank name
                    // found from the card prefix.
                    bankName = cLinkMan.getCardType();
                    txNameView.setText(cLinkMan.getTrueName());
                    cardNumView.setText(cLinkMan.getCardNum());
                    bankTypeView.setText(bankName);
                    cLinkMan = null;
                }
                // The amount field is filled with the server's tixianPay and loses its key
                // listener, so the keyboard cannot change it.
                cashMoneyView.setText(cashMoney);
                cashMoneyView.setKeyListener(null);
                // Each header build attaches its own watcher to its own card field.
                cardNumView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The bank is looked up only while bankName is empty. Spaces are stripped
                        // first, and only 3 to 10 digits are passed to BankInfo.
                        if ("".equals(bankName)) {
                            String num = s.toString().replace(" ", "");
                            if (num.length() >= 3 && num.length() <= 10) {
                                bankName = BankInfo.getNameOfBank(num.toCharArray(), 0, num.length());
                                bankTypeView.setText(bankName);
                            }
                        }
                        // This length counts inner spaces, unlike the lookup above. Typing "123"
                        // looks the bank up and then clears bankName here, because the length is
                        // 3. At "1234" it looks up again and keeps the result, and later digits do
                        // not change it. Deleting back to 3 characters makes the next edit look it
                        // up afresh.
                        if (cardNumView.getText().toString().trim().length() <= 3) {
                            bankName = "";
                        }
                    }
                });
            } else {
                // Record rows are offset by one for the header, so position 1 shows
                // cashList.get(0).
                jvMoneyView.setText("￥" + cashList.get(position - 1).getPrice());
                String date = cashList.get(position - 1).getDate();
                // A non-empty date is parsed as a long, formatted by DateUtils and cut to its
                // first ten characters. An empty date leaves the date view blank.
                if (!"".equals(date)) {
                    jvDateView.setText(DateUtils.getStrTime(Long.parseLong(date)).substring(0, 10));
                }
                // Status 1 shows the pending text, and any other value shows the success text.
                if (1 == cashList.get(position - 1).getStatus()) {
                    jvStatusView.setText("待处理中");
                } else {
                    jvStatusView.setText("提现成功");
                }
            }
            return position == 0 ? view : recordView;
        }

    }

    /**
     * Header views rebound by each getView call for position 0. They stay null until the first
     * header is built, and onClick's submit branch reads them.
     */
    private TextView allMoneyView;
    private EditText cardNumView;
    private EditText cashMoneyView;
    private EditText txNameView;
    private Button cashView;
    private TextView bankTypeView;
    /**
     * The jv fields point at whichever record row getView built most recently.
     */
    private TextView jvDateView;
    private TextView jvMoneyView;
    private TextView jvStatusView;
    private LinearLayout chooseManView;
    private ImageView allMoneyBgView;

    /**
     * Ends both list animations and sets the refresh-time label.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Empties the list at once so the rows redraw as the header alone until the new response
        // refills cashList.
        if (cashList != null) {
            cashList.clear();
        }
        initCashData();
        // Setting the adapter again rebuilds the header through getView, which is what applies a
        // waiting contact.
        mListView.setAdapter(cAdapter);
        // Stops the refresh indicator straight away, although the reload it started is still in
        // flight.
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the dispatchers of the queue created in onCreate.
        mQueue.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes only when a contact is waiting and isRefresh is set, so the rebuilt header
        // picks up the contact's name, card and bank.
        if (cLinkMan != null && isRefresh) {
            isRefresh = false;
            onRefresh();
        }
    }
}
