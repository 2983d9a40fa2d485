/*
 * Drives the day book screen against one or more ShopServer instances. It covers the order list,
 * today's income, pull-to-refresh, paging through the footer (including a failed page), the
 * empty-shop toast, the start and end date pickers, the cash total link and the back key. Each
 * open adds a server to servers and waits for the first list answer, and stopServers stops every
 * server after the test. Rows are counted and built through the adapter, one position past the
 * header.
 */
package com.briroren.weimilaiboss.activity;

import static com.briroren.weimilaiboss.Screens.await;
import static com.briroren.weimilaiboss.Screens.drag;
import static com.briroren.weimilaiboss.Screens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.stubs.ShopServer;
import com.briroren.weimilaiboss.xlistview.XListView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DayBookActivityTest {
	/**
	 * This is a list because a test may start a second server midway. ShopServer sets the JVM's
	 * HTTPS proxy port when it starts, so the newest server receives the app's later requests.
	 */
	private final List<ShopServer> servers = new ArrayList<>();
	private DayBookActivity activity;
	private XListView list;

	@After
	public void stopServers() {
		for (ShopServer server : servers) {
			server.stop();
		}
	}

	private void open(String... seed) throws Exception {
		servers.add(serve(seed));
		activity = Robolectric.buildActivity(DayBookActivity.class).setup().get();
		list = (XListView) activity.findViewById(R.id.day_lv_list);
		await(() -> list.getAdapter() != null); // the first answer: none left in flight when the server stops
	}

	/** Order rows that the list knows of (its header and footer left out). */
	private int rows() {
		// A null adapter means no answer has arrived yet, which counts as zero rows. Otherwise the
		// header and footer are subtracted, so 3 orders give a count of 5 and rows() gives 3.
		return list.getAdapter() == null ? 0 : list.getCount() - 2;
	}

	private View row(int index) {
		// Adapter position 0 is the header, so order index 0 sits at position 1.
		return list.getAdapter().getView(index + 1, null, list);
	}

	private static String order(String id, long time, String payType, String price) {
		// Seed fields in ShopServer's order: id, pay status fixed at 1, pay time in epoch seconds,
		// pay type, price.
		return "order=" + id + "|1|" + time + "|" + payType + "|" + price;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheOrdersAndTodaysIncome() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		// A1 is three days old, so today's income sums only A2 and A3: 12.50 + 7.25 = 19.75.
		open(order("A1", now - 3 * 86400, "2", "20.00"), order("A2", now, "1", "12.50"), order("A3", now, "2", "7.25"));
		await(() -> rows() == 3);

		assertEquals("今日收益：19.75元", ((TextView) activity.findViewById(R.id.day_tv_today)).getText().toString());
		// A2 and A3 share one time. The server sorts by time descending with a stable stream sort,
		// so A2, seeded first, stays ahead of A3.
		View newest = row(0);
		// The price 12.50 shows as 12.5, with the trailing zero dropped.
		assertEquals("￥12.5", text(newest, R.id.day_tv_money));
		assertEquals("A2", text(newest, R.id.day_tv_userName));
		assertEquals(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault()).format(Instant.ofEpochSecond(now)),
				text(newest, R.id.day_tv_payTime));
		// Pay type 1 maps to icon_alipay, and pay type 2 (order A1) maps to icon_wxpay.
		assertEquals(R.drawable.icon_alipay, shadowOf(((ImageView) newest.findViewById(R.id.day_iv_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon_wxpay, shadowOf(((ImageView) row(2).findViewById(R.id.day_iv_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("A1", text(row(2), R.id.day_tv_userName));
	}

	@Test
	public void pullingDownFarEnoughReloads() throws Exception {
		open(order("B1", 1700000000, "1", "5.00"));
		await(() -> rows() == 1);
		// the shop's state changes on the server
		servers.add(serve(order("B1", 1700000000, "1", "5.00"), order("B2", 1700000100, "1", "6.00")));

		drag(list, 10, 0, 10, 40); // less than the header's height: no reload
		// A fixed 1.5-second wait gives any reload started by the short drag time to show before
		// the count is checked.
		long end = System.currentTimeMillis() + 1500;
		await(() -> System.currentTimeMillis() > end);
		assertEquals(1, rows());

		// A 400-pixel pull passes the header's height and reloads from the second server, whose
		// newer B2 comes first.
		drag(list, 10, 0, 10, 400);
		await(() -> rows() == 2);
		assertEquals("B2", text(row(0), R.id.day_tv_userName));
		assertEquals("B1", text(row(1), R.id.day_tv_userName));
	}

	@Test
	public void theFooterLoadsTheNextPageUntilTheEnd() throws Exception {
		// The 25 orders are one second apart, so C24 is newest. The server pages by 20: page one
		// holds C24 down to C5, and page two holds C4 to C0.
		String[] seed = new String[25];
		for (int i = 0; i < seed.length; i++) {
			seed[i] = order("C" + i, 1700000000 + i, "1", "1.00");
		}
		open(seed);
		await(() -> rows() == 20);
		assertEquals("C24", text(row(0), R.id.day_tv_userName));

		// Position 21 is the footer, after the header at 0 and the 20 rows at 1 to 20. Its first
		// child is the load-more text.
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(21, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The next page request now fails with HTTP 500, which the screen reports as a network
		// error toast.
		servers.get(0).fail("Order/orderlist", true);
		more.performClick();
		await(() -> ShadowToast.showedCustomToast("网络异常，请稍后重试！", R.id.toast_tv_text));
		servers.get(0).fail("Order/orderlist", false);
		more.performClick(); // the failed page again
		// The retry brings the last 5 orders. After it, the end-of-list toast shows and the footer
		// text is gone.
		await(() -> rows() == 25);
		assertEquals("C0", text(row(24), R.id.day_tv_userName));
		assertTrue(ShadowToast.showedCustomToast("已经到底儿啦！", R.id.toast_tv_text));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void aShopWithoutOrdersIsTold() throws Exception {
		// This seed line adds no orders, so the list answer is empty.
		open("allPay=0");
		await(() -> ShadowToast.showedCustomToast("没有检索到数据！", R.id.toast_tv_text));
		assertEquals(0, rows());
	}

	/** Confirms the date dialog of the given date view, after dragging its day picker by days rows. */
	private void pickDate(int dateView, int days) {
		activity.findViewById(dateView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Picker rows are 40 dp tall, converted to pixels by the screen density.
		float rowHeight = 40 * activity.getResources().getDisplayMetrics().density;
		// Dragging upward by days rows moves the picker that many days later. With density 1 and
		// days 2, the drag runs from y 180 to 100.
		drag(dialog.findViewById(R.id.day_pv_day), 10, 100 + days * rowHeight, 10, 100);
		dialog.findViewById(R.id.day_btn_sure).performClick();
		assertTrue(!dialog.isShowing());
	}

	/** The date that the pickers show first: the middle of 2014 to this year, July, the 16th. */
	private static long middleDate(int day, int hour) {
		// Halving the count of years from 2014 to this year inclusive gives the middle year's
		// offset; for example, a count of 11 gives offset 5. This year is taken in GMT+8, and the
		// pickers must start on the same year for the seeded dates to fall in range.
		int year = 2014 + (LocalDate.now(ZoneId.of("GMT+8")).getYear() - 2014 + 1) / 2;
		// The date is converted to epoch seconds in the system zone, the same way the order seed
		// times are given.
		return LocalDateTime.of(year, 7, day, hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	@Test
	public void aDateRangeListsOnlyItsOrders() throws Exception {
		// D1 and D2 sit either side of the midnight that starts the 16th, and D3 and D4 either
		// side of the midnight that ends the 18th.
		open(order("D1", middleDate(15, 23), "1", "1.00"), order("D2", middleDate(16, 0), "1", "2.00"),
				order("D3", middleDate(18, 23), "1", "3.00"), order("D4", middleDate(19, 0), "1", "4.00"));
		await(() -> rows() == 4);

		// Leaving the start on the 16th drops only D1, so a start date counts from 00:00 of that
		// day.
		pickDate(R.id.day_tv_startDate, 0);
		await(() -> rows() == 3);
		// Moving the end two days on, to the 18th, keeps D3 at 23:00 and drops D4 at 00:00 of the
		// 19th, so the end date covers its whole day.
		pickDate(R.id.day_tv_endDate, 2);
		assertTrue(((TextView) activity.findViewById(R.id.day_tv_endDate)).getText().toString().endsWith("年07月18日"));
		await(() -> rows() == 2);
		assertEquals("D3", text(row(0), R.id.day_tv_userName));
		assertEquals("D2", text(row(1), R.id.day_tv_userName));
	}

	@Test
	public void aPickedMonthStaysWhenTheYearIsPickedAfterIt() throws Exception {
		open();
		activity.findViewById(R.id.day_tv_startDate).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		float rowHeight = 40 * activity.getResources().getDisplayMetrics().density;
		int month = LocalDate.now(ZoneId.of("GMT+8")).getMonthValue(); // this month: the one picked
		// The month picker starts on July, so month minus 7 rows reaches this month. For earlier
		// months the offset is negative and the drag runs downward: with month 3 and density 1 it
		// goes from y 140 to 300.
		drag(dialog.findViewById(R.id.day_pv_month), 10, 300 + (month - 7) * rowHeight, 10, 300);
		// Moving one year row afterwards must leave the picked month in the start date text,
		// written in two digits such as 03.
		drag(dialog.findViewById(R.id.day_pv_year), 10, 300 + rowHeight, 10, 300);
		assertTrue(((TextView) activity.findViewById(R.id.day_tv_startDate)).getText().toString()
				.contains(String.format("年%02d月", month)));
	}

	@Test
	public void aStartAfterTheEndIsRefused() throws Exception {
		// E1 at noon on the 16th lies inside the default range and inside an end date of the 16th.
		open(order("E1", middleDate(16, 12), "1", "1.00"));
		await(() -> rows() == 1);

		pickDate(R.id.day_tv_endDate, 0);
		await(() -> rows() == 1);
		// A start of the 18th falls after the end of the 16th, so it must be refused with a toast.
		pickDate(R.id.day_tv_startDate, 2);
		assertTrue(ShadowToast.showedCustomToast("开始时间大于结束时间！", R.id.toast_tv_text));
	}

	@Test
	public void theCashTotalOpensTheWithdrawalScreen() throws Exception {
		open();
		activity.findViewById(R.id.day_tv_cash).performClick();
		// Only the recorded intent is checked; Robolectric records it rather than running
		// CashActivity.
		assertEquals(CashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theFirstBackKeyOnlyWarns() throws Exception {
		open();
		// Calling onKeyDown once must show the exit warning toast and leave the activity running.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}
}
