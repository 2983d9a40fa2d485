package com.briroren.weimilaiboss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroren.weimilaiboss.stubs.ShopServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers shared by the tests and StartApp: the stand-in server, waiting for its answers, reading a screen. */
public final class Screens {

	/**
	 * Starts the stand-in shop server on a seed file, and sets Android's clock to the real time,
	 * as a device has it (Robolectric's starts in 1970).
	 */
	public static ShopServer serve(Path seed) throws IOException {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		return new ShopServer(seed.toString());
	}

	/** The same, on a seed made of these lines, for the app's store. */
	public static ShopServer serve(String... seedLines) throws IOException {
		Path seed = Files.createTempFile("seed", ".txt");
		// The file is removed when the JVM exits, not when the server stops.
		seed.toFile().deleteOnExit();
		List<String> lines = new ArrayList<>(Arrays.asList(seedLines));
		// Every seed built here gets this store line appended, so callers never include it.
		lines.add("store=11872");
		Files.write(seed, lines, StandardCharsets.UTF_8);
		return serve(seed);
	}

	/** Runs the main looper, its clock moving, until done holds; fails after 5 s. */
	public static void await(BooleanSupplier done) {
		// The deadline uses wall-clock time, because idleFor only moves the looper's clock.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Advances the paused main looper by 50 ms per turn, so delayed posts get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				// The real sleep gives background threads, such as network responses, time to post
				// to the main looper.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A finger put down on view at one point, moved to another in two steps and lifted. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		// All events share down time t. The coordinates are relative to view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// The first move covers half the distance, so a long enough drag passes the touch slop
		// before the last move.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	/** The texts of the visible TextViews under view, list rows included, in screen order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		// Invisible and gone subtrees are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty TextViews are left out, so the list holds only shown text.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
