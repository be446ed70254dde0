/*
 * Checks the launcher screen Start, opened through Launch.open, which waits up to ten seconds for
 * the promo button to become visible. One pair of tests covers the default promo when the promo
 * server can't be reached and the two main buttons. The others start a local HttpServer that
 * answers start.txt with a given line and serves other paths from stubs/promo. For the length of
 * the launch, the promo.url system property points at that server and is then restored.
 */
package com.miratix.speakportuguesefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * This path is relative to the working directory; every request other than start.txt is read
	 * from under it.
	 */
	private static final Path PROMO = Paths.get("stubs/promo");

	private Start launch() {
		Context app = RuntimeEnvironment.getApplication();
		// The intent comes from the manifest's launcher filter, and the cast fails if that
		// activity is not Start.
		return (Start) Launch.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	private static Intent tap(Start start, int id) {
		start.findViewById(id).performClick();
		// Returns the intent the click started, or null if none.
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void opensWithTheDefaultPromoWhenTheServerCannotBeReached() {
		// the build points promo.url at a loopback port where nothing listens
		Start start = launch();
		assertTrue(start.findViewById(R.id.getFull).isShown());
		assertTrue(start.findViewById(R.id.tryFree).isShown());
		Button promo = start.findViewById(R.id.promo);
		assertTrue(promo.isShown());
		// The default promo is R.string.promo rendered as HTML, with no icon above it, and it
		// opens headerUri.
		assertEquals(Html.fromHtml(start.getString(R.string.promo)).toString(), promo.getText().toString());
		assertNull(promo.getCompoundDrawables()[1]);
		assertEquals(start.getString(R.string.headerUri), tap(start, R.id.promo).getDataString());
	}

	@Test
	public void getFullViewsTheFullVersionAndTryFreeOpensThePhraseScreen() {
		Start start = launch();
		Intent full = tap(start, R.id.getFull);
		assertEquals(Intent.ACTION_VIEW, full.getAction());
		assertEquals(start.getString(R.string.fullVersionUri), full.getDataString());
		assertEquals(SpeakPortugueseFree.class.getName(), tap(start, R.id.tryFree).getComponent().getClassName());
	}

	/** Launches Start against a promo server whose start.txt holds the given line. */
	private Start launchWithPromo(String line) throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The leading slash is dropped, so /in-app-promo/x.png is served from
			// stubs/promo/in-app-promo/x.png.
			String path = exchange.getRequestURI().getPath().substring(1);
			byte[] body = path.endsWith("start.txt") ? line.getBytes("UTF-8") : Files.readAllBytes(PROMO.resolve(path));
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The build's value is kept so that later tests launch against the unreachable url again.
		String unreachable = System.getProperty("promo.url");
		System.setProperty("promo.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/in-app-promo/");
		try {
			// Launch.open waits for the promo to show, so the fetch finishes before finally stops
			// the server.
			return launch();
		} finally {
			System.setProperty("promo.url", unreachable);
			server.stop(0);
		}
	}

	@Test
	public void promoTextIconAndUriComeFromTheServer() throws Exception {
		String line = Files.readAllLines(PROMO.resolve("in-app-promo/start.txt")).get(0);
		// The line is text|uri, and the pipe is escaped because split takes a regex.
		String[] textAndUri = line.split("\\|");
		Start start = launchWithPromo(line);
		Button promo = start.findViewById(R.id.promo);
		assertEquals(Html.fromHtml(textAndUri[0]).toString(), promo.getText().toString());
		// The icon fetched from the server shows above the text.
		assertNotNull(promo.getCompoundDrawables()[1]);
		assertEquals(textAndUri[1], tap(start, R.id.promo).getDataString());
	}

	@Test
	public void aPromoLineWithoutAUriKeepsTheDefaultPromo() throws Exception {
		// A line with no pipe carries no uri, so the default text and headerUri stay.
		Start start = launchWithPromo("<b>Learn Spanish</b> too");
		Button promo = start.findViewById(R.id.promo);
		assertTrue(promo.isShown());
		assertEquals(Html.fromHtml(start.getString(R.string.promo)).toString(), promo.getText().toString());
		assertEquals(start.getString(R.string.headerUri), tap(start, R.id.promo).getDataString());
	}
}
