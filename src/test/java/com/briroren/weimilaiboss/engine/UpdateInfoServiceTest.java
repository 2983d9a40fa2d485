/*
 * Asks UpdateInfoService for the update at R.string.update_url, first while a seedless ShopServer
 * runs and then after it stops, when null is expected.
 */
package com.briroren.weimilaiboss.engine;

import static com.briroren.weimilaiboss.Screens.serve;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.briroren.weimilaiboss.R;
import com.briroren.weimilaiboss.bean.UpdateInfo;
import com.briroren.weimilaiboss.stubs.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateInfoServiceTest {

	@Test
	public void readsTheOfferedUpdateAndNullWithoutTheServer() throws Exception {
		UpdateInfoService service = new UpdateInfoService(RuntimeEnvironment.getApplication());
		ShopServer server = serve();
		UpdateInfo info;
		try {
			info = service.getUpdateInfo(R.string.update_url);
		} finally {
			// Stopping in finally clears the JVM's proxy settings even if the read throws. The
			// second read then has no server to reach.
			server.stop();
		}
		assertEquals("2.0", info.getVersion());
		assertEquals("新增提现记录详情", info.getDescription());
		assertEquals("https://shop-api.example/download/shop-2.0.apk", info.getApkurl());

		assertNull(service.getUpdateInfo(R.string.update_url));
	}
}
