/*
 * Checks the bound bank cards screen against a ShopServer seeded with three cards. The list shows
 * each card with its number masked, a leftward swipe on a row reveals its delete view, and
 * deleting removes the card on the server as well. Opening the screen a second time proves that
 * last point. open builds a new activity each time and waits for its list to fill from the server.
 */
package com.briroren.weimilaiboss.activity;

import static com.briroren.weimilaiboss.Screens.await;
import static com.briroren.weimilaiboss.Screens.drag;
import static com.briroren.weimilaiboss.Screens.serve;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.stubs.ShopServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashLinkManActivityTest {
	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = serve("card=1|6222021234567890123|中国工商银行|张三", "card=2|6228481234567890|中国农业银行|李四",
				"card=3|6217001234567890|中国建设银行|王五");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Waits until at least one row is laid out from the server's answer, so callers can read
	 * children directly.
	 */
	private static ListView open() {
		CashLinkManActivity activity = Robolectric.buildActivity(CashLinkManActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.man_lv_list);
		await(() -> list.getChildCount() > 0);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheBoundCardsMasked() {
		ListView list = open();
		assertEquals(3, list.getCount());
		View row = list.getChildAt(1);
		assertEquals("李四", text(row, R.id.man_tv_name));
		assertEquals("中国农业银行", text(row, R.id.man_tv_bankName));
		// The 16-digit number keeps its first six and last four digits, with five asterisks
		// between them.
		assertEquals("622848*****7890", text(row, R.id.man_tv_cardNum));
	}

	@Test
	public void aSwipeShowsDeleteWhichDeletesTheCard() {
		ListView list = open();
		View row = list.getChildAt(0);
		View delete = row.findViewById(R.id.holder);
		// A 100-pixel leftward drag within row 0's height must scroll the row by exactly the
		// delete view's width. The reverse drag must bring it back to 0.
		drag(list, 200, 30, 100, 30);
		assertEquals(delete.getLayoutParams().width, row.getScrollX());
		drag(list, 100, 30, 200, 30);
		assertEquals(0, row.getScrollX());

		drag(list, 200, 30, 100, 30);
		delete.performClick();
		await(() -> list.getCount() == 2);
		// Position 0 is read through the adapter, which gives its current data whether or not the
		// list has laid out new children.
		assertEquals("李四", text(list.getAdapter().getView(0, null, list), R.id.man_tv_name));
		// A new screen loads from the server again, so a count of 2 shows that the deletion
		// reached the server and not only the local list.
		assertEquals(2, open().getCount());
	}

	@Test
	public void twoDeletesBeforeTheFirstAnswerDeleteTheirOwnCards() {
		ListView list = open();
		// Both deletes are clicked without a swipe and before either answer arrives. Only the
		// third card may remain, so each request must name its own card even though the list
		// shifts after the first removal.
		list.getChildAt(0).findViewById(R.id.holder).performClick();
		list.getChildAt(1).findViewById(R.id.holder).performClick();
		await(() -> list.getCount() == 1);
		assertEquals("王五", text(list.getAdapter().getView(0, null, list), R.id.man_tv_name));
		assertEquals("王五", text(open().getChildAt(0), R.id.man_tv_name));
	}
}
