/*
 * Plays the host application's part for the tests and the example: a Robolectric game activity
 * whose content is one banner FrameLayout, adapters built by reflection with this object as their
 * configuration, a local AdsApiServer, direct access to each adapter's SQLite cache, and helpers
 * that run the main looper and find, tap and print views. Construction resets static state:
 * DBTRequestUtil.APIURL points at the new server and NativeAD.ADS is emptied.
 */
package com.weltaria;

import static org.robolectric.Shadows.shadowOf;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUCustomAdapter;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.taobao.newxp.network.SDKEntity;
import com.weltaria.adsapi.db.DBManageUtils;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.server.AdsApiServer;
import com.weltaria.adsapi.util.DBTRequestUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;

/**
 * Does the host's part for the example and the tests: the game activity with its banner slot, the
 * mediation SDK creating adapters by class name, and the API server stand-in the request code is
 * pointed at.
 */
public class AdHost implements MMUConfigInterface {

	public static class GameActivity extends Cocos2dxActivity {
		/**
		 * Set as the whole content, so it is child 0 of android.R.id.content and anything added
		 * later counts as an overlay.
		 */
		FrameLayout bannerSlot;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			bannerSlot = new FrameLayout(this);
			setContentView(bannerSlot);
		}
	}

	/**
	 * setup runs the activity through create, start and resume, so onCreate has already built
	 * bannerSlot when this field is ready.
	 */
	public final GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
	public final AdsApiServer server;

	public AdHost() throws Exception {
		server = new AdsApiServer();
		// Every request built through DBTRequestUtil after this goes to the local server; tests
		// that swap APIURL put it back themselves.
		DBTRequestUtil.APIURL = server.getApiUrl();
		// The list is static, so native ads queued by an earlier host are dropped here.
		NativeAD.ADS.clear();
	}

	@Override
	public GameActivity getActivity() {
		return activity;
	}

	@Override
	public ViewGroup getBannerSlot() {
		return activity.bannerSlot;
	}

	public static String key(String appId, String placementId) {
		// For example key("a", "p") gives {"APPID":"a","PLACEMENTID":"p"}.
		return "{\"APPID\":\"" + appId + "\",\"PLACEMENTID\":\"" + placementId + "\"}";
	}

	/** Creates an adapter of com.weltaria.ads.afp.custom by class name, as the mediation SDK does. */
	public MMUCustomAdapter adapter(String simpleName, String key) throws Exception {
		// Needs a public constructor taking MMUConfigInterface and SDKEntity.Ration; a wrong name
		// fails with ClassNotFoundException, and anything the constructor throws arrives wrapped
		// in InvocationTargetException.
		return (MMUCustomAdapter) Class.forName("com.weltaria.ads.afp.custom." + simpleName)
				.getConstructor(MMUConfigInterface.class, SDKEntity.Ration.class)
				.newInstance(this, new SDKEntity.Ration(key));
	}

	/** Hands the GDT stand-in one native ad whose pictures the API server stand-in serves. */
	public NativeADDataRef nativeAd(boolean withPicture) {
		// With withPicture false the picture URL is empty while the icon is still served.
		NativeADDataRef ad = new NativeADDataRef("Native title", "Native text",
				withPicture ? server.getBase() + "/img/600x300/native.png" : "", server.getBase() + "/img/80x80/icon.png");
		// Queued in the static list NativeAD reads from; the ad is returned so callers can read
		// its exposure and click counts afterwards.
		NativeAD.ADS.add(ad);
		return ad;
	}

	/** Another server on 127.0.0.1 that answers every request with this body; gives its address. */
	public static String fixedReply(String body) throws java.io.IOException {
		// Bound to loopback on port 0, so the system picks a free port for each call.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer
				.create(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		// The context is /, so every path gets the same body, including the /api.do in the
		// returned URL.
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes(java.nio.charset.StandardCharsets.UTF_8);
			// The length is the byte count of the UTF-8 body, not its character count, so
			// non-ASCII text is sent whole.
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/api.do";
	}

	/** Puts one ad into the local cache of that adapter id and position, released at that time. */
	public void cacheAd(int adapterId, String table, String adJson, long releaseTime) {
		DBManageUtils db = DBManageUtils.getInstance();
		// Opened with the same arguments as in cachedAds, so rows put here are the ones counted
		// there.
		SQLiteDatabase wdb = db.newDB(activity, adapterId, 1);
		// The row carries the release time, AdsApiServer.TIME_RANGE and status success;
		// AdCacheTest backdates releaseTime by twice TIME_RANGE to make a row stale.
		wdb.insert(table, "", db.setVsaveData(activity, releaseTime, AdsApiServer.TIME_RANGE, 0, "success", "", table, adJson));
		wdb.close();
	}

	/** The rows of that adapter id's cache table. */
	public int cachedAds(int adapterId, String table) {
		SQLiteDatabase wdb = DBManageUtils.getInstance().newDB(activity, adapterId, 1);
		// Counts every row in the table, whatever its age.
		int n = (int) DatabaseUtils.queryNumEntries(wdb, table);
		wdb.close();
		return n;
	}

	/** A private field of the code under test, for what the host cannot see. */
	public static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a parent
		// class throws NoSuchFieldException.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** A listener for an API view that writes down what the view tells it. */
	public static DBTListener recorder(final List<String> events) {
		// Each callback appends one fixed word, so tests compare whole lists such as [received,
		// displayed]; onSpreadPrepareClosed records nothing.
		return new DBTListener() {
			public void onClicked(View v) { events.add("clicked"); }
			public void onDisplayed(View v) { events.add("displayed"); }
			public void onRecievedSuccess(View v) { events.add("received"); }
			public void onRecieveFailed(View v, String error) { events.add("failed"); }
			public void onClosedAd(View v) { events.add("closed"); }
			public void onSpreadPrepareClosed() { }
		};
	}

	/** Runs the main looper until done or timeout ms have passed. */
	public static boolean waitFor(BooleanSupplier done, long timeout) throws InterruptedException {
		// Polls against a deadline: each pass runs the tasks queued on the main looper, then
		// sleeps 20 ms so background threads such as network replies can post more. waitFor(() ->
		// false, 300) serves as a plain 300 ms run of the looper.
		long end = System.currentTimeMillis() + timeout;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last run after the loop so work posted during the final sleep is done before the
		// result is read; a timeout returns false, never throws.
		shadowOf(Looper.getMainLooper()).idle();
		return done.getAsBoolean();
	}

	/** What the activity shows: its content's children, the banner slot first. */
	public ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	/** The top view over the activity's content (an interstitial or splash), or null. */
	public View overlay() {
		ViewGroup content = content();
		// With children [bannerSlot, splash] this gives the splash; with only the slot it gives
		// null.
		return content.getChildCount() > 1 ? content.getChildAt(content.getChildCount() - 1) : null;
	}

	/** The view under root showing this text or description, or null. */
	public static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Matches text or content description by case-insensitive substring, so 跳过 also finds a
		// label reading 跳过 5.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Taps the ad's picture (id 1), or the nearest view above it that takes taps. */
	public static boolean tapAd(View root) {
		View view = root.findViewById(1);
		// Walks up the parents until one has a click listener, stopping at root; if nothing has id
		// 1, nothing is tapped and false comes back.
		while (view != null && !view.hasOnClickListeners() && view != root) {
			view = (View) view.getParent();
		}
		// performClick returns false when the reached view has no listener, as root may.
		return view != null && view.performClick();
	}

	/** Taps the skip or close control: labelled 跳过 or close, else id 2 as the GDT adapters give it. */
	public static boolean tapClose(View root) {
		// A 跳过 label is tried before close, and id 2 only when neither label is found.
		View view = withText(root, "跳过");
		view = view != null ? view : withText(root, "close");
		view = view != null ? view : root.findViewById(2);
		return view != null && view.performClick();
	}

	/** The views the activity holds, one line each, indented by depth. */
	public static String describe(View view, String indent) {
		// Two spaces more per level; a FrameLayout holding a TextView reading x prints
		// FrameLayout, then on the next line two spaces, TextView and "x".
		StringBuilder out = new StringBuilder(indent + view.getClass().getSimpleName());
		if (view instanceof android.widget.TextView) {
			out.append(" \"").append(((android.widget.TextView) view).getText()).append('"');
		}
		out.append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
			}
		}
		return out.toString();
	}
}
