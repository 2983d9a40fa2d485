package com.briroren.weimilaiboss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.briroren.weimilaiboss.stubs.ShopServer;

import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: the stand-in shop server on stubs/shop-seed.txt (or the file given as -Dseed=...),
 * then the manifest's launcher activity under Robolectric, and prints what its screen shows.
 * Not a test: run it with mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		// A relative seed path resolves from the test run's working directory.
		ShopServer server = Screens.serve(Paths.get(System.getProperty("seed", "stubs/shop-seed.txt")));
		try {
			Context context = RuntimeEnvironment.getApplication();
			// This is null if the manifest declares no launcher activity, and the next line would
			// then throw.
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
			// Class.forName throws if the launcher class is not on the test classpath.
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			// setup runs create, start, postCreate, resume and visible, so the screen is fully
			// shown.
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
			// let the screen's requests come back and the list lay out its rows
			long end = System.currentTimeMillis() + 1500;
			// Any screen may be the launcher, so this waits a fixed time rather than for a
			// condition.
			Screens.await(() -> System.currentTimeMillis() > end);
			List<String> texts = Screens.texts(activity.getWindow().getDecorView());
			System.out.println("== " + launcher.getSimpleName());
			for (String text : texts) {
				System.out.println(text);
			}
		} finally {
			// Stopped even when startup throws, so a later run can start its own server.
			server.stop();
		}
	}
}
