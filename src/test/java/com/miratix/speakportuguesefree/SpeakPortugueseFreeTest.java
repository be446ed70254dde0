/*
 * Checks the phrase screen in Robolectric. Each test builds a fresh activity with screen(), taps
 * buttons found by their label, and then reads the button rows, the shadow state of the shared
 * MediaPlayer, the started intents, the "Ads" log tag and the shadow LocationManager. The @Before
 * step runs before every test, so any media source can be prepared without a decoder. Location
 * state has to be set before screen() so that the activity sees it while it is being created.
 */
package com.miratix.speakportuguesefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeakPortugueseFreeTest {
	/**
	 * The controller is kept so a test can drive the lifecycle further, as the destroy test does;
	 * screen is the activity it built.
	 */
	private ActivityController<SpeakPortugueseFree> controller;
	private SpeakPortugueseFree screen;

	@Before
	public void giveMediaInfo() {
		// MediaInfo(1000, 0) gives every source a duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private void screen() {
		// setup() takes the activity through create, start and resume, so its views and listeners
		// exist before any test taps.
		controller = Robolectric.buildActivity(SpeakPortugueseFree.class).setup();
		screen = controller.get();
	}

	private Button button(String label) {
		// Launch.find only looks at shown views, so a hidden button yields null rather than a
		// match.
		return Launch.find(screen.getWindow().getDecorView(), label);
	}

	/** The labels of each row of buttons in a view group. */
	private List<List<String>> rows(int id) {
		// Each direct child of the group counts as one row, and each of its children must be a
		// Button or the cast throws; four greetings give [[Goodbye, Hello, Please], [Thank you]].
		List<List<String>> rows = new ArrayList<>();
		ViewGroup group = screen.findViewById(id);
		for (int i = 0; i < group.getChildCount(); i++) {
			List<String> row = new ArrayList<>();
			for (int j = 0; j < ((ViewGroup) group.getChildAt(i)).getChildCount(); j++)
				row.add(((Button) ((ViewGroup) group.getChildAt(i)).getChildAt(j)).getText().toString());
			rows.add(row);
		}
		return rows;
	}

	private LocationManager locationManager() {
		// The shadow of this system service is where tests toggle providers and feed fixes.
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	@Test
	public void showsTheFirstCategorySortedThreeARow() {
		screen();
		// Phrases come in alphabetical order, three to a row, and Info sits in the category row
		// after the categories.
		assertEquals(List.of(List.of("Goodbye", "Hello", "Please"), List.of("Thank you")), rows(R.id.phrasesViewGroup));
		assertEquals(List.of(List.of("Greetings", "Numbers", "Info")), rows(R.id.categoriesViewGroup));
		// The active category's button is disabled and the others stay enabled.
		assertFalse(button("Greetings").isEnabled());
		assertTrue(button("Numbers").isEnabled());
		assertTrue(screen.findViewById(R.id.fullVersionLink).isShown());
	}

	@Test
	public void aPhraseButtonPlaysOnTheSharedPlayerAndShowsTheForeignPhrase() {
		screen();
		button("Goodbye").performClick();
		// The second tap must reuse the one player from getMediaPlayer and leave it STARTED,
		// showing the last phrase.
		button("Hello").performClick();
		assertEquals("Olá", screen.getForeignPhraseTextView().getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(screen.getMediaPlayer()).getState());
	}

	@Test
	public void aCategoryButtonSwitchesToItsPhrasesSortedNumerically() {
		screen();
		button("Numbers").performClick();
		assertEquals("Category: Numbers", screen.getForeignPhraseTextView().getText().toString());
		// The sort is numeric: "10" comes after "9", where a string sort would place it after "1".
		assertEquals(List.of(List.of("1", "2", "3"), List.of("4", "5", "6"), List.of("7", "8", "9"), List.of("10")),
				rows(R.id.phrasesViewGroup));
		assertFalse(button("Numbers").isEnabled());
		assertTrue(button("Greetings").isEnabled());
		button("1").performClick();
		assertEquals("um", screen.getForeignPhraseTextView().getText().toString());
	}

	@Test
	public void theInfoButtonOpensTheInfoScreen() {
		screen();
		button("Info").performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Info.class.getName(), intent.getComponent().getClassName());
		// The Info screen is built from the captured intent, so it checks the target class as well
		// as the shown text.
		Info info = Robolectric.buildActivity(Info.class, intent).setup().get();
		assertTrue(Launch.shown(info.getWindow().getDecorView()).stream().anyMatch(v -> v instanceof TextView
				&& ((TextView) v).getText().toString().equals(info.getString(R.string.infoText))));
	}

	@Test
	public void theFullVersionLinkViewsTheFullVersion() {
		screen();
		screen.findViewById(R.id.fullVersionLink).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(screen.getString(R.string.fullVersionUri), intent.getDataString());
	}

	@Test
	public void theAdLoadsAtOnceWhenNoLocationProviderIsEnabled() {
		// This has to precede screen() so that creation finds no enabled provider.
		shadowOf(locationManager()).setLocationEnabled(false);
		screen();
		ViewGroup ads = screen.findViewById(R.id.adContainer);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		// The stub AdView logs under "Ads" with the ad unit id, so the first entry proves a load
		// happened at creation.
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains(screen.getString(R.string.admobID)));
	}

	@Test
	public void theAdLoadsOnTheFirstLocationFixAndAFailedLoadShowsTheFullVersionLink() {
		screen();
		// With providers enabled, no request is made until a fix arrives.
		assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
		View fullVersion = screen.findViewById(R.id.fullVersionViewGroup);
		// Hiding the group first makes the later VISIBLE check prove that the stub's
		// onFailedToReceiveAd path showed it again.
		fullVersion.setVisibility(View.GONE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.7);
		fix.setLongitude(-9.1);
		shadowOf(locationManager()).simulateLocation(fix);
		// Idling runs the main-looper work that the simulated fix posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The stub logs request.location, so the fix's toString in the log shows the location was
		// set on the request.
		assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.contains(fix.toString()));
		assertEquals(View.VISIBLE, fullVersion.getVisibility());
		shadowOf(locationManager()).simulateLocation(new Location(fix));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A second fix must not reload, so the log stays at one entry.
		assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
	}

	@Test
	public void leavingThePhraseScreenReleasesThePlayerAndTheLocationListener() {
		screen();
		// destroy() runs onDestroy; END means the player was released, and an empty listener list
		// means the updates were removed.
		controller.destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.getMediaPlayer()).getState());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}
}
