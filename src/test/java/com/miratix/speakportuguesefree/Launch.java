package com.miratix.speakportuguesefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * The start: launches the activity that the manifest's launcher filter names, in Robolectric (the
 * app's host here), and prints each screen. -Dtaps="label,label" taps those buttons in order.
 * Surefire's default pattern leaves it out of the tests; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		// The host's part: Robolectric's MediaPlayer has no decoder, so every source gets media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context app = RuntimeEnvironment.getApplication();
		Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		print(screen);
		// An unset property gives one blank label, which is skipped; labels are trimmed, so "a, b"
		// also works.
		for (String label : System.getProperty("taps", "").split(",")) {
			if (label.isBlank())
				continue;
			Button button = find(screen.getWindow().getDecorView(), label.trim());
			System.out.println("\n> tap \"" + label.trim() + "\"" + (button == null ? ": no such button" : ""));
			if (button == null)
				continue;
			button.performClick();
			// Runs the work the click posted to the main looper before checking for a started
			// activity.
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// An intent with a component is one of the app's activities and replaces the screen;
			// one without, such as a uri to view, would leave the app, so it is only printed.
			if (started != null && started.getComponent() != null)
				screen = open(started);
			else if (started != null)
				System.out.println("intent leaving the app: " + started.getAction() + " " + started.getData());
			print(screen);
		}
	}

	/** Opens an activity of the app as Android would, and waits for the promo fetch to end. */
	static Activity open(Intent intent) {
		Activity activity;
		try {
			// setup() runs create, start, resume and makes the window visible, so isShown() is
			// true for laid-out views.
			activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		waitForPromo(activity);
		return activity;
	}

	/**
	 * Polls every 20 ms for up to 10 s. A screen without a promo view returns at once, and a promo
	 * that never shows ends the wait without failing.
	 */
	static void waitForPromo(Activity activity) {
		View promo = activity.findViewById(R.id.promo);
		long end = System.currentTimeMillis() + 10000;
		while (promo != null && promo.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
			// Sleeps 20 ms of wall time, then runs what was posted to the main looper meanwhile.
			LockSupport.parkNanos(20_000_000);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * The first shown button, in layout order, whose text equals label exactly; null if none.
	 */
	static Button find(View view, String label) {
		for (View v : shown(view))
			if (v instanceof Button && ((Button) v).getText().toString().equals(label))
				return (Button) v;
		return null;
	}

	/** The views that show on the screen, in layout order. */
	static List<View> shown(View view) {
		List<View> views = new ArrayList<>();
		// A hidden view hides its whole subtree, so its children are not visited.
		if (!view.isShown())
			return views;
		views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				views.addAll(shown(((ViewGroup) view).getChildAt(i)));
		return views;
	}

	/**
	 * Each non-empty text goes on its own line, except buttons sharing one horizontal
	 * LinearLayout, which print bracketed on a single line.
	 */
	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName() + " ==");
		StringBuilder line = new StringBuilder();
		ViewGroup row = null;
		for (View v : shown(screen.findViewById(android.R.id.content))) {
			if (!(v instanceof TextView) || ((TextView) v).getText().length() == 0)
				continue;
			// A line ends before any text that is not a button in the row just printed.
			if (line.length() > 0 && (!(v instanceof Button) || v.getParent() != row)) {
				System.out.println(line);
				line.setLength(0);
			}
			TextView text = (TextView) v;
			if (v instanceof Button) {
				line.append(line.length() > 0 ? " " : "").append("[").append(text.getText()).append("]");
				if (!v.isEnabled())
					line.append("(disabled)");
				// Index 1 of getCompoundDrawables is the drawable above the text.
				if (text.getCompoundDrawables()[1] != null)
					line.append("(icon above)");
				// buttons side by side in a row print on one line
				boolean inRow = v.getParent() instanceof LinearLayout
						&& ((LinearLayout) v.getParent()).getOrientation() == LinearLayout.HORIZONTAL;
				row = inRow ? (ViewGroup) v.getParent() : null;
			} else
				line.append(text.getText());
		}
		System.out.println(line);
	}
}
