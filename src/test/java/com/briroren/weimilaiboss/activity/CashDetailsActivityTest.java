/*
 * Opens the withdrawal details screen for a past withdrawal (OLDDETAIL type with an id extra)
 * against a ShopServer seeded with one withdrawal. It checks the fields the screen shows, the
 * toast for an id the server lacks, and that both close buttons finish the screen. startServer
 * gives each test a fresh server and stopServer ends it, so tests share no server state.
 */
package com.briroren.weimilaiboss.activity;

import static com.briroren.weimilaiboss.Screens.await;
import static com.briroren.weimilaiboss.Screens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CashDetailsActivityTest {
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		// Seed fields in ShopServer's withdrawal order: id 1, price, status 2, time in epoch
		// seconds, card number, bank and holder name.
		server = serve("tixian=1|200.00|2|1700000000|6222021234567890123|中国工商银行|张三");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static CashDetailsActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashDetailsActivity.class);
		intent.putExtra("type", CashDetailsActivity.OLDDETAIL);
		intent.putExtra("id", id);
		// setup() drives the activity through create, start and resume; callers then await the
		// server's answer before reading anything.
		return Robolectric.buildActivity(CashDetailsActivity.class, intent).setup().get();
	}

	private static String text(CashDetailsActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aPastWithdrawalShowsAsTheServerHasIt() {
		CashDetailsActivity activity = open("1");
		// The details arrive asynchronously, so the test waits on the name; the other fields come
		// from the same answer and are checked directly afterwards.
		await(() -> "张三".equals(text(activity, R.id.cashDet_tv_name)));
		assertEquals("中国工商银行", text(activity, R.id.cashDet_tv_bankName));
		assertEquals("6222021234567890123", text(activity, R.id.cashDet_tv_bankCard));
		// The seeded price 200.00 appears unchanged behind the yuan sign.
		assertEquals("￥200.00", text(activity, R.id.cashDet_tv_money));
		assertEquals("2023-11-15 06:13:20", text(activity, R.id.cashDet_tv_time));
		// Seeded status 2 must map to this status text and to the time_finish icon.
		assertEquals("已提现", text(activity, R.id.cashDet_tv_statusContent));
		ImageView icon = (ImageView) activity.findViewById(R.id.cashDet_iv_statusIcon);
		assertEquals(R.drawable.time_finish, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void anUnknownWithdrawalIsTold() {
		// Id 9 is not seeded, so Tixian/tixianinfo answers its not-found message, which the screen
		// shows as a toast.
		open("9");
		await(() -> "提现记录不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backAndFinishCloseTheScreen() {
		// Each button gets a fresh activity, because the first click finishes the one before.
		for (int button : new int[] { R.id.cashDet_ll_goback, R.id.cashDet_btn_finish }) {
			CashDetailsActivity activity = open("1");
			await(() -> "张三".equals(text(activity, R.id.cashDet_tv_name))); // none left in flight
			activity.findViewById(button).performClick();
			assertTrue(activity.isFinishing());
		}
	}
}
