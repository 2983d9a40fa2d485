/*
 * Drives CashActivity under Robolectric against a seeded shop server that each test starts and the
 * @After method stops. SEED supplies the balance, the withdrawable amount, a withdrawal password,
 * one bound card and two withdrawal records. Each test opens the screen, waits for its data, acts
 * through clicks, typed digits and drags, then checks texts, dialogs, toasts and started
 * activities. Server answers arrive asynchronously, so every check that depends on one follows an
 * await.
 */
package com.briroren.weimilaiboss.activity;

import static com.briroren.weimilaiboss.Screens.await;
import static com.briroren.weimilaiboss.Screens.drag;
import static com.briroren.weimilaiboss.Screens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.stubs.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {
	/**
	 * Each tixian line carries an id, an amount, a status, a time in seconds and a card. Status 1
	 * is pending, as in CashInfo, and record id 2 is listed first.
	 */
	private static final String[] SEED = { "allPay=500.00", "tixianPay=300.00", "password=123456",
			"card=1|6228481234567890|中国农业银行|李四",
			"tixian=1|200.00|2|1700000000|6222021234567890123|中国工商银行|张三",
			"tixian=2|100.00|1|1700100000|6228481234567890|中国农业银行|李四" };
	private ShopServer server;
	private ActivityController<CashActivity> controller;
	private CashActivity activity;

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * serve adds the store line to these seed lines before the screen opens.
	 */
	private void open(String... seed) throws Exception {
		server = serve(seed);
		show();
	}

	/** Opens the screen on the running server and waits for its form. */
	private void show() {
		// setup takes the activity through create, start, postCreate, resume and visible.
		controller = Robolectric.buildActivity(CashActivity.class).setup();
		activity = controller.get();
		// Waits until the balance view exists, since every check below reads the form.
		await(() -> activity.findViewById(R.id.cash_tv_allMoney) != null);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private EditText field(int id) {
		return (EditText) activity.findViewById(id);
	}

	/**
	 * Appends one character at a time so each digit fires its own text change, as real typing
	 * would; a single setText fires only one.
	 */
	private static void type(EditText field, String digits) {
		for (char c : digits.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}

	private static String started(Activity from) {
		// getNextStartedActivity consumes the recorded intent, so a second call returns the next
		// one.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Fills in a valid form, submits it and waits for the password dialog. */
	private Dialog submit() {
		// Only name and card are filled; the amount keeps its prefilled withdrawable value.
		field(R.id.cash_et_txName).setText("李四");
		type(field(R.id.cash_bet_cardNum), "6228481234567890");
		activity.findViewById(R.id.cash_btn_cash).performClick();
		// The latest dialog stays recorded until ShadowDialog.reset, which is why a later test
		// resets it before submitting again.
		await(() -> ShadowDialog.getLatestDialog() != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheBalanceAndTheRecords() throws Exception {
		open(SEED);
		assertEquals("￥500.00", text(R.id.cash_tv_allMoney));
		// The amount starts at the withdrawable sum and has no key listener, so it can't be typed
		// into.
		assertEquals("300.00", text(R.id.cash_et_cashMoney));
		assertNull(field(R.id.cash_et_cashMoney).getKeyListener());

		ListView list = (ListView) activity.findViewById(R.id.cash_lv_list);
		// Adapter position 0 is the list header and 1 the form row, so records start at 2.
		View newest = list.getAdapter().getView(2, null, list);
		// The record amount is printed straight from the float, so it has one decimal place,
		// unlike the padded balance.
		assertEquals("￥100.0", ((TextView) newest.findViewById(R.id.cash_tv_jvMoney)).getText().toString());
		assertEquals("待处理中", ((TextView) newest.findViewById(R.id.cash_tv_jvStatus)).getText().toString());
		assertEquals("2023-11-16", ((TextView) newest.findViewById(R.id.cash_tv_jvDate)).getText().toString());
		assertEquals("提现成功", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.cash_tv_jvStatus)).getText().toString());
	}

	@Test
	public void theTypedCardNumberNamesItsBank() throws Exception {
		open(SEED);
		EditText cardNum = field(R.id.cash_bet_cardNum);
		// Five digits name no bank. The sixth completes the leading six digits the lookup matches.
		type(cardNum, "62284");
		assertEquals("", text(R.id.cash_tv_bankType));
		type(cardNum, "8");
		assertEquals("中国农业银行", text(R.id.cash_tv_bankType));
		// cut back to three digits, another bank is looked up
		cardNum.setText("622");
		// Appending three digits forms a different leading six, so the label switches.
		type(cardNum, "202");
		assertEquals("中国工商银行", text(R.id.cash_tv_bankType));
	}

	@Test
	public void aCardChosenFromTheBoundCardsFillsTheForm() throws Exception {
		open(SEED);
		// The choose row starts the card list; building that screen from the same intent gives it
		// the same extras.
		activity.findViewById(R.id.cash_ll_chooseMan).performClick();
		Intent choose = shadowOf(activity).getNextStartedActivity();
		CashLinkManActivity cards = Robolectric.buildActivity(CashLinkManActivity.class, choose).setup().get();
		ListView list = (ListView) cards.findViewById(R.id.man_lv_list);
		// Rows exist only after the card list's request has answered.
		await(() -> list.getChildCount() > 0);
		// A drag with no movement is a tap; y 30 falls in the first row.
		drag(list, 100, 30, 100, 30); // a tap
		await(cards::isFinishing);

		// Brings the cash screen back to the front as it would be after the card screen closes. It
		// reloads its records on return.
		controller.pause().stop().restart().resume();
		ListView records = (ListView) activity.findViewById(R.id.cash_lv_list);
		await(() -> records.getCount() == 2 + 3); // the reload's answer: none left in flight
		assertEquals("李四", text(R.id.cash_et_txName));
		assertEquals("6228481234567890", text(R.id.cash_bet_cardNum));
		assertEquals("中国农业银行", text(R.id.cash_tv_bankType));
	}

	@Test
	public void anIncompleteFormIsMarked() throws Exception {
		open(SEED);
		View cash = activity.findViewById(R.id.cash_btn_cash);
		// Each click stops at the first invalid field and sets an error on it, checking name,
		// card, then amount.
		cash.performClick();
		assertEquals("请输入姓名！", field(R.id.cash_et_txName).getError().toString());
		field(R.id.cash_et_txName).setText("李四");
		cash.performClick();
		assertEquals("请输入提现银行！", field(R.id.cash_bet_cardNum).getError().toString());
		field(R.id.cash_bet_cardNum).setText("6228481234567890");
		// One cent over the 500.00 balance is rejected.
		field(R.id.cash_et_cashMoney).setText("500.01");
		cash.performClick();
		assertEquals("提现金额不能大于总金额且大于1元！", field(R.id.cash_et_cashMoney).getError().toString());
		// No dialog appeared, so no password check was attempted.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aWrongPasswordOffersRetryAndForgot() throws Exception {
		open(SEED);
		Dialog dialog = submit();
		// With a password seeded, the dialog opens on the entry pane.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.cash_ll_inpwd).getVisibility());
		EditText pad = (EditText) dialog.findViewById(R.id.cash_edt_pwd);
		// Six wrong digits complete the pad and start the check. The error pane shows once the
		// server answers.
		type(pad, "654321");
		await(() -> dialog.findViewById(R.id.cash_ll_pwderr).getVisibility() == View.VISIBLE);

		// Retry clears the pad and swaps the error pane back for the entry pane.
		dialog.findViewById(R.id.cash_btn_try).performClick();
		assertEquals("", pad.getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.cash_ll_inpwd).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.cash_ll_pwderr).getVisibility());

		dialog.findViewById(R.id.cash_btn_forget).performClick();
		assertEquals(ForgetCashPwdActivity.class.getName(), started(activity));
	}

	@Test
	public void theRightPasswordMakesTheWithdrawal() throws Exception {
		open(SEED);
		// The seeded password passes the check and the withdrawal runs. The screen then finishes
		// and starts the details screen.
		type((EditText) submit().findViewById(R.id.cash_edt_pwd), "123456");
		await(activity::isFinishing);

		Intent details = shadowOf(activity).getNextStartedActivity();
		// Built from the started intent, so it shows what the cash screen passed along.
		CashDetailsActivity shown = Robolectric.buildActivity(CashDetailsActivity.class, details).setup().get();
		assertEquals("中国农业银行", ((TextView) shown.findViewById(R.id.cashDet_tv_bankName)).getText().toString());
		assertEquals("李四", ((TextView) shown.findViewById(R.id.cashDet_tv_name)).getText().toString());
		assertEquals("6228481234567890", ((TextView) shown.findViewById(R.id.cashDet_tv_bankCard)).getText().toString());
		// The full 300.00 was requested because the prefilled amount was left as is.
		assertEquals("￥300.00", ((TextView) shown.findViewById(R.id.cashDet_tv_money)).getText().toString());
		assertEquals("提现申请已提交", ((TextView) shown.findViewById(R.id.cashDet_tv_statusContent)).getText().toString());

		// Reopening against the same server shows its new state: 500.00 minus 300.00 leaves 200.00
		// and nothing left to withdraw.
		show();
		assertEquals("￥200.00", text(R.id.cash_tv_allMoney));
		assertEquals("0.00", text(R.id.cash_et_cashMoney));
	}

	@Test
	public void aFailedCheckOrWithdrawalClosesThePadAndSaysSo() throws Exception {
		open(SEED);
		// Makes the password-check endpoint fail until it is switched back.
		server.fail("Tixian/checkpassword", true);
		Dialog check = submit();
		type((EditText) check.findViewById(R.id.cash_edt_pwd), "123456");
		// The failed check closes the dialog and shows the custom toast through MyToast's layout.
		await(() -> !check.isShowing());
		assertTrue(ShadowToast.showedCustomToast("网络异常，请稍后重试！", R.id.toast_tv_text));

		server.fail("Tixian/checkpassword", false);
		server.fail("Tixian/actionTixian", true);
		// Cleared so the next lookup returns the new dialog, not the closed one.
		ShadowDialog.reset();
		Dialog withdraw = submit();
		type((EditText) withdraw.findViewById(R.id.cash_edt_pwd), "123456");
		await(() -> !withdraw.isShowing());
		// A failed withdrawal shows a different toast and, unlike a success, leaves the screen
		// open.
		assertTrue(ShadowToast.showedCustomToast("提现结果未知，请刷新提现记录查看！", R.id.toast_tv_text));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aRefreshKeepsTheTypedFormAndListsEachRecordOnce() throws Exception {
		open(SEED);
		field(R.id.cash_et_txName).setText("王五");
		type(field(R.id.cash_bet_cardNum), "6228481234");
		ListView list = (ListView) activity.findViewById(R.id.cash_lv_list);
		// A 400 px downward drag from the list's top is a pull to refresh.
		drag(list, 10, 0, 10, 400);
		drag(list, 10, 0, 10, 400); // again, before the first reload answers
		// Waits a fixed 1.5 s because both reloads must answer and no single view change marks
		// that.
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end);

		assertEquals(2 + 3, list.getCount()); // the records, the form row, the list's header and footer
		// The typed name and partial card survive the reloads, and the bank label still matches
		// the card's leading digits.
		assertEquals("王五", text(R.id.cash_et_txName));
		assertEquals("6228481234", text(R.id.cash_bet_cardNum));
		assertEquals("中国农业银行", text(R.id.cash_tv_bankType));
	}

	@Test
	public void withoutAPasswordTheDialogSendsToSetOne() throws Exception {
		// Seeding only the two amounts leaves no password, no card and no records.
		open(SEED[0], SEED[1]);
		Dialog dialog = submit();
		// Without a password, the set-password pane replaces the entry pane.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.cash_ll_needset).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.cash_ll_inpwd).getVisibility());
		dialog.findViewById(R.id.cash_btn_needset).performClick();
		assertEquals(ResetCashPwdStepTwoActivity.class.getName(), started(activity));
	}

	@Test
	public void aRecordOpensItsDetailsAndTheSettingsButtonTheSettings() throws Exception {
		open(SEED);
		ListView list = (ListView) activity.findViewById(R.id.cash_lv_list);
		// Position 2 is the first record row; its intent carries that record's id and the
		// old-record type.
		list.performItemClick(null, 2, 0);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(CashDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra("id"));
		assertEquals(CashDetailsActivity.OLDDETAIL, details.getIntExtra("type", 0));

		// The settings row opens SettingActivity.
		activity.findViewById(R.id.cash_ll_set).performClick();
		assertEquals(SettingActivity.class.getName(), started(activity));
	}
}
