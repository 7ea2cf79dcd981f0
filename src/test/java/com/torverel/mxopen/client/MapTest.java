/*
 * Robolectric tests that drive the app's map screens: the card's location viewer, the
 * share-location picker, the place picker with its looked-up address, and the e-fence editor. They
 * use the AppDriver helpers and check the Baidu map's state (target, zoom, overlays, location
 * data) along with what each screen returns. The local helpers fake a touch on a view, feed a GPS
 * fix through the shadow LocationManager, and work out which place a tapped pixel should map to.
 * Each helper idles the main looper after its event, so the screen's callbacks have run before the
 * next assertion. Addresses come from the PhoneGeocoder shadow, and a test sets the answer with
 * PhoneGeocoder.answer before the screen asks for it.
 */
package com.torverel.mxopen.client;

import static com.torverel.mxopen.client.AppDriver.follow;
import static com.torverel.mxopen.client.AppDriver.logIn;
import static com.torverel.mxopen.client.AppDriver.newNumber;
import static com.torverel.mxopen.client.AppDriver.server;
import static com.torverel.mxopen.client.AppDriver.tap;
import static com.torverel.mxopen.client.AppDriver.waitForDialog;
import static com.torverel.mxopen.client.AppDriver.waitForToast;
import static com.torverel.mxopen.client.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.torverel.mxopen.client.ui.EFencesActivity;
import com.torverel.mxopen.client.ui.LemiApp;
import com.torverel.mxopen.client.ui.LocationShareActivity;
import com.torverel.mxopen.client.ui.LocationViewerActivity;
import com.torverel.mxopen.client.ui.SOSOLocationActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.android.controller.ActivityController;

/**
 * Lazy loading delays creating the application until a test first needs it. The PhoneGeocoder
 * shadow stands in whenever a screen looks up an address.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
@Config(shadows = PhoneGeocoder.class)
public class MapTest {

	/** An account with one card at the given place, logged in. */
	private void logInWithCardAt(String x, String y) throws Exception {
		// The position is reported before logIn so the home screen already has a place to show. x
		// is the longitude and y the latitude: "113.33", "23.13" later appears as longitude 113.33
		// and latitude 23.13.
		String number = newNumber();
		server().reportPosition(AppDriver.bindCard(number), x, y);
		logIn(number);
	}

	private static BaiduMap map(Activity a, int id) {
		// Throws ClassCastException if the id does not name a MapView.
		return ((MapView) a.findViewById(id)).getMap();
	}

	/** Taps a view of the screen (the map, a button) at a point of it. */
	private static void tapMap(Activity a, int id, float x, float y) {
		// Sends a down event and an up event 50 ms apart at the same point, which the view handles
		// as a tap.
		View view = a.findViewById(id);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling the main looper runs the click handling and any work it posts before the caller
		// checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The place the map shows at a point of the view, by its centre and zoom. */
	private static LatLng placeAt(MapView view, LatLng centre, float zoom, float x, float y) {
		// Degrees per pixel at this zoom: 360 / (256 * 2^zoom). At zoom 14 that is 360 / 4194304,
		// about 8.58e-5, so a point 10 px right of centre lands about 0.000858 degrees further
		// east. The same step is used for both axes, and y grows downward, so latitude falls below
		// the centre. The tests compare to 1e-9, so the map's own projection has to give exactly
		// this linear result.
		double d = 360.0 / (256 * Math.pow(2, zoom));
		return new LatLng(centre.latitude - (y - view.getHeight() / 2f) * d, centre.longitude + (x - view.getWidth() / 2f) * d);
	}

	private static Marker onlyMarker(BaiduMap map) {
		// Fails unless exactly one overlay is present, then casts that overlay to Marker.
		assertEquals(1, map.getOverlays().size());
		return (Marker) map.getOverlays().get(0);
	}

	@Test
	public void homeShowsWhereTheCardIs() throws Exception {
		logInWithCardAt("113.33", "23.13");
		// The home screen is looked up by name in LemiApp's history rather than kept from logIn.
		tap(LemiApp.getInstance().getHistory().get("MySchoolActivity"), R.id.btn_location);
		LocationViewerActivity viewer = follow(LocationViewerActivity.class);
		assertEquals("", ((TextView) viewer.findViewById(R.id.owner)).getText().toString());
		BaiduMap map = map(viewer, R.id.bmapsView);
		assertEquals(23.13, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(113.33, map.getMapStatus().target.longitude, 1e-9);
		// The viewer opens centred on the card at zoom 14, with the card's single marker at its
		// position.
		assertEquals(14.0f, map.getMapStatus().zoom, 0);
		assertEquals(113.33, onlyMarker(map).getPosition().longitude, 1e-9);
	}

	@Test
	public void sharePicksTheTappedPointAndCyclesTheModes() {
		AppDriver.startPhone();
		LocationShareActivity share = Robolectric.buildActivity(LocationShareActivity.class).setup().get();
		// Pressing OK before any point is picked only shows a toast asking for a tap on the map.
		tap(share, R.id.btn_ok);
		waitForToast(share.getString(R.string.please_click_map_to_share_location));

		MapView view = share.findViewById(R.id.bmapsView);
		BaiduMap map = view.getMap();
		// The expected place is computed from the centre and zoom in force before the tap, because
		// those are what the tap is measured against.
		LatLng expected = placeAt(view, map.getMapStatus().target, map.getMapStatus().zoom, 40, 60);
		tapMap(share, R.id.bmapsView, 40, 60);
		assertEquals(expected.latitude, onlyMarker(map).getPosition().latitude, 1e-9);
		// the phone's first fix, coming after the tap, leaves the tapped point
		fix(share, 23.50, 113.60);
		tap(share, R.id.btn_ok);
		// Result code 5 is what this screen sets when it returns the picked point.
		assertEquals(5, shadowOf(share).getResultCode());
		Intent data = shadowOf(share).getResultIntent();
		// The extras are the doubles turned to text, so String.valueOf on the expected values has
		// to match exactly.
		assertEquals(String.valueOf(expected.longitude), data.getStringExtra("long"));
		assertEquals(String.valueOf(expected.latitude), data.getStringExtra("lat"));

		// The mode button cycles general, follow, compass and back to general. The compass step is
		// checked through the map's location mode rather than the button text.
		Button mode = share.findViewById(R.id.button1);
		assertEquals(share.getString(R.string.general), mode.getText().toString());
		tap(share, R.id.button1);
		assertEquals(share.getString(R.string.follow), mode.getText().toString());
		assertEquals(MyLocationConfiguration.LocationMode.FOLLOWING, map.getLocationConfigeration().locationMode);
		tap(share, R.id.button1);
		assertEquals(MyLocationConfiguration.LocationMode.COMPASS, map.getLocationConfigeration().locationMode);
		tap(share, R.id.button1);
		assertEquals(share.getString(R.string.general), mode.getText().toString());
	}

	@Test
	public void placePickerReturnsThePointWithItsAddress() {
		AppDriver.startPhone();
		// The answer is set before the screen is built, so the lookup the screen starts on a tap
		// already has an address to return.
		PhoneGeocoder.answer("广州市天河区体育西路");
		// With locate set to 1, x is the longitude and y the latitude of the starting marker.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SOSOLocationActivity.class).putExtra("locate", "1")
				.putExtra("x", "113.32").putExtra("y", "23.14");
		SOSOLocationActivity soso = Robolectric.buildActivity(SOSOLocationActivity.class, intent).setup().get();
		BaiduMap map = map(soso, R.id.bmapsView);
		assertEquals(23.14, onlyMarker(map).getPosition().latitude, 1e-9);

		// The tap moves the only marker, and the picked point is read from it after the tap, not
		// computed.
		tapMap(soso, R.id.bmapsView, 100, 100);
		LatLng picked = onlyMarker(map).getPosition();
		TextView address = soso.findViewById(R.id.tv_address);
		// The address arrives asynchronously, so the test polls until it appears before pressing
		// OK.
		waitUntil("the address", () -> address.getText().toString().equals("广州市天河区体育西路"));
		tap(soso, R.id.btn_ok);
		assertEquals(Activity.RESULT_OK, shadowOf(soso).getResultCode());
		Intent data = shadowOf(soso).getResultIntent();
		assertEquals("广州市天河区体育西路", data.getStringExtra("location"));
		// The returned x and y are the marker's longitude and latitude as text.
		assertEquals(String.valueOf(picked.longitude), data.getStringExtra("x"));
		assertEquals(String.valueOf(picked.latitude), data.getStringExtra("y"));
	}

	private EFencesActivity openFence() {
		// Gives the phone a fix at 23.12, 113.30 right after setup, so the screen has its own
		// location from the start.
		EFencesActivity fence = Robolectric.buildActivity(EFencesActivity.class).setup().get();
		fix(fence, 23.12, 113.30);
		return fence;
	}

	/** The phone finds itself at a place. */
	private static void fix(Activity a, double latitude, double longitude) {
		// Builds a GPS fix with the current wall time and elapsed time and a 30 m accuracy. It
		// enables the GPS provider, delivers the fix to the screen's registered listeners, and
		// idles the looper so they have run before returning.
		LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		here.setAccuracy(30);
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void eFenceIsDrawnMovedResizedAndSaved() throws Exception {
		logInWithCardAt("113.33", "23.13");
		PhoneGeocoder.answer("广州市天河区天河路");
		EFencesActivity fence = openFence();
		BaiduMap map = map(fence, R.id.mv_mapview);
		// Waits until the map's location layer shows the fix from openFence.
		waitUntil("my location", () -> map.getLocationData() != null && map.getLocationData().latitude == 23.12);

		MapView view = fence.findViewById(R.id.mv_mapview);
		LatLng expected = placeAt(view, map.getMapStatus().target, map.getMapStatus().zoom, 50, 80);
		tapMap(fence, R.id.mv_mapview, 50, 80);
		// A tap on this map moves the location data, which the screen uses as the fence centre, to
		// the tapped place.
		assertEquals(expected.latitude, map.getLocationData().latitude, 1e-9);
		waitUntil("the address", () -> text(fence, R.id.fence_address).equals("广州市天河区天河路"));

		// the phone moves on, found at the next fix: the fence stays where it was tapped
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		fix(fence, 23.50, 113.60);
		// The later fix recentres the map, while the checks below show the fence centre has not
		// moved.
		assertEquals(23.50, map.getMapStatus().target.latitude, 1e-9);
		tap(fence, R.id.tv_fence_add);
		// Radius is 200 plus the seek bar's progress, and each add or sub changes it by 10 m.
		// Starting from 200, one add gives 210, and the same value is drawn as the location
		// accuracy. Progress 800 is 1000 m, so sub gives 990.
		assertEquals("210米", text(fence, R.id.fence_text));
		assertEquals(210f, map.getLocationData().accuracy, 0);
		assertEquals(expected.latitude, map.getLocationData().latitude, 1e-9);
		assertEquals(expected.longitude, map.getLocationData().longitude, 1e-9);
		SeekBar seek = fence.findViewById(R.id.fence_seekBar);
		seek.setProgress(800);
		tap(fence, R.id.tv_fence_sub);
		assertEquals("990米", text(fence, R.id.fence_text));

		tap(fence, R.id.tv_save);
		waitForDialog(fence.getString(R.string.save_successfully));
		// The server stores the fence with y as the latitude.
		assertEquals(expected.latitude, savedFence().getDouble("y"), 1e-9);

		// opened again, the saved fence is shown, and saving changes it
		EFencesActivity again = openFence();
		waitUntil("the saved fence", () -> text(again, R.id.fence_text).equals("990米"));
		waitUntil("its address", () -> text(again, R.id.fence_address).equals("广州市天河区天河路"));
		tap(again, R.id.tv_fence_add);
		tap(again, R.id.tv_save);
		// LemiApp's instance is checked first because savedFence reads the current child and
		// account through it. One add from 990 gives the saved radius 1000.
		waitUntil("the change", () -> LemiApp.getInstance() != null && "1000".equals(savedFence().optString("r")));
		assertEquals(expected.longitude, savedFence().getDouble("x"), 1e-4);
	}

	/**
	 * Asks the server for the current child's fences and returns the first entry of the body. Any
	 * failure, including an empty body, is rethrown unchecked so callers such as the waitUntil
	 * condition need no throws clause.
	 */
	private static JSONObject savedFence() {
		try {
			JSONObject answer = AppDriver.send(new JSONObject().put("cmd", "73").put("action", "1")
					.put("tid", LemiApp.getInstance().getCurChild().getTid()).put("cid", LemiApp.getInstance().getCid()));
			return answer.getJSONArray("body").getJSONObject(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void fenceRadiusStaysBetween200And20000() throws Exception {
		logInWithCardAt("113.33", "23.13");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Listeners are counted before the screen exists, so the checks below measure only what
		// this screen adds.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		// before the phone has found itself
		ActivityController<EFencesActivity> screen = Robolectric.buildActivity(EFencesActivity.class).setup();
		EFencesActivity fence = screen.get();
		SeekBar seek = fence.findViewById(R.id.fence_seekBar);
		// Radius range is 200 to 20000 m. Progress 5 (205 m) minus 10 is clamped to 200. Progress
		// 19795 (19995 m) plus 10 is clamped to 20000 and leaves progress at its maximum of 19800.
		assertEquals(19800, seek.getMax());
		seek.setProgress(5);
		tap(fence, R.id.tv_fence_sub);
		assertEquals("200米", text(fence, R.id.fence_text));
		seek.setProgress(19795);
		tap(fence, R.id.tv_fence_add);
		assertEquals("20000米", text(fence, R.id.fence_text));
		assertTrue(seek.getProgress() == 19800);

		// leaving the screen ends its use of the phone's location
		assertEquals(listening + 1, shadowOf(lm).getLocationUpdateListeners().size());
		// Pausing, stopping and destroying the screen has to remove exactly the one listener it
		// registered.
		screen.pause().stop().destroy();
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void zoomButtonsStopAtTheMapsLimits() throws Exception {
		logInWithCardAt("113.33", "23.13");
		EFencesActivity fence = openFence();
		BaiduMap map = map(fence, R.id.mv_mapview);
		Button larger = fence.findViewById(R.id.zoom_out);
		Button smaller = fence.findViewById(R.id.zoom_in);
		// Stops as soon as the button disables, and the cap of 10 taps keeps a button that never
		// disables from looping forever.
		for (int i = 0; i < 10 && larger.isEnabled(); i++) {
			tapMap(fence, R.id.zoom_out, 5, 5);
		}
		// Tapping zoom_out raises the zoom until it reaches the map's maximum exactly. One tap on
		// zoom_in then lowers it by exactly 1 and enables zoom_out again.
		assertEquals(map.getMaxZoomLevel(), map.getMapStatus().zoom, 0);
		assertFalse(larger.isEnabled());
		assertTrue(smaller.isEnabled());
		tapMap(fence, R.id.zoom_in, 5, 5);
		assertEquals(map.getMaxZoomLevel() - 1, map.getMapStatus().zoom, 0);
		assertTrue(larger.isEnabled());
	}
}
