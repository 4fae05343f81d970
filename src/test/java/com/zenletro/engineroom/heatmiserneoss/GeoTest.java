/*
 * Tests the Geo feature against the seeded cloud: the setup screen's radii, temperatures, zones,
 * home point and Auto/Manual choice, and what the hub is told when saving. Each test builds on
 * openGeo and setUpGeo, which drive the screens through AppDriver. The later tests store a fence
 * with fence(), then fire the registered ":out" and ":in" fences through GeofencingApi. They check
 * the zone temperatures, the user's geo flags in the cloud State, the notifications, and retries
 * driven by the app's clock. Shared State is read and changed under its own lock, and failures are
 * forced by putting entries in state.replies.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.maps.MapFragment;
import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;
import com.zenletro.engineroom.heatmiserneoss.tools.HMUtils;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofence;
import com.zenletro.engineroom.heatmiserneoss.tools.SimpleGeofenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import standin.State;

/** Geo: the home point, its radii and temperatures, and the heating set as people leave and arrive. */
public class GeoTest extends CloudTest {
	/**
	 * Ids of the seed's first two zones, which setUpGeo picks at grid positions 0 and 1.
	 */
	static final String LIVING = "0B0000000001", BEDROOM = "0B0000000002";
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test: grants both location permissions, puts the phone at the latitude a
	 * fence is expected to store, and clears the fence registry so each test starts with none
	 * registered.
	 */
	@Before
	public void phoneKnowsWhereItIs() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		phoneAt(51.5);
		GeofencingApi.clearRegisteredGeofences();
	}

	/**
	 * Only the latitude varies between calls; longitude and accuracy stay fixed, so moving the
	 * phone north is the only way a test leaves or enters a radius.
	 */
	void phoneAt(double latitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(-0.12);
		here.setAccuracy(20);
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Logs in, enters the seed's location and opens Geo from the grid's menu. */
	Activity openGeo() {
		// logIn leaves the location list open, and btnExit enters the location selected there.
		logIn();
		app.click(R.id.btnExit);
		app.click(R.id.btnMenu);
		return app.click(R.id.tblRowGeo);
	}

	/** Sets the first number picker of the open picker dialog and presses OK. */
	void pick(int value) {
		// Takes the newest alert dialog, so each call acts on the picker the previous click or
		// pick just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		NumberPicker picker = (NumberPicker) first(dialog.getWindow().getDecorView(), NumberPicker.class);
		picker.setValue(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the app handle the OK before the next dialog is looked up.
		app.run(0);
	}

	/**
	 * Depth-first, children in index order, and the view itself is tested first; returns null when
	 * nothing matches, because a plain View never enters the loop.
	 */
	static View first(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Switches Geo on and sets both radii, both temperatures and two zones. */
	void setUpGeo() {
		((CheckBox) app.current().findViewById(R.id.tglGeoOn)).setChecked(true);
		// The radius row opens two pickers in turn, outer then inner: 2 and 3 are stored as
		// radiusOut 2 * 1690 and radiusIn 3 * 1690.
		app.click(R.id.tbLRowRadius);
		pick(2);
		pick(3);
		// Likewise the temperature row: 15 becomes the out command "15.0" and 22 the in command
		// "22.0".
		app.click(R.id.tblRowInboundTemp);
		pick(15);
		pick(22);
		// The zones row opens the zone grid as a picker; tiles 0 and 1 are then picked, and back
		// returns the choice to Geo.
		app.click(R.id.tblRowGeo);
		assertEquals(HeatMiserActivity.class, app.current().getClass());
		app.tap(R.id.gridTemps, 0, 1);
		app.back();
	}

	/**
	 * Checking tglConfirm chooses Manual, and back returns to the Geo screen.
	 */
	void chooseManual() {
		app.click(R.id.tblRowSetTemp);
		((CompoundButton) app.current().findViewById(R.id.tglConfirm)).setChecked(true);
		app.back();
	}

	/**
	 * The store is keyed by hub id and gives null when no fence is stored.
	 */
	SimpleGeofence storedFence() {
		return new SimpleGeofenceStore(context).getGeofence(HUB);
	}

	@Test
	public void savingGeoStoresTheFenceRegistersItAndTellsTheHub() {
		openGeo();
		setUpGeo();
		// Back from the Geo screen is what saves.
		app.back();
		SimpleGeofence fence = storedFence();
		assertEquals(51.5, fence.getLatitude(), 0.001);
		assertEquals(2 * 1690, fence.getRadiusOut());
		assertEquals(3 * 1690, fence.getRadiusIn());
		assertEquals("15.0", fence.getOutCommand());
		assertEquals("22.0", fence.getinCommand());
		// Devices are stored comma-joined in no fixed order, so the list is sorted before
		// comparing.
		assertEquals(Arrays.asList(LIVING, BEDROOM), Arrays.asList(fence.getDevices().split(",")).stream().sorted().toList());
		assertEquals(Arrays.asList(HUB + ":out", HUB + ":in"),
				GeofencingApi.getRegisteredGeofences().stream().map(Geofence::getRequestId).toList());
		assertTrue(state.location(HUB).geo.get(USER).enabled);

		app.click(R.id.btnMenu);
		app.click(R.id.tblRowGeo);
		assertTrue(((CheckBox) app.current().findViewById(R.id.tglGeoOn)).isChecked());
		assertEquals("2 Zones", text(R.id.txtZoneCount));
		assertEquals("15.0 / 22.0 \u00B0C", text(R.id.txtInboundTemp));
	}

	@Test
	public void savingTellsTheHubWhetherThePhoneIsWithinTheOuterRadius() {
		openGeo();
		setUpGeo();
		// Both radii become 1 * 1690, so 51.505 lies inside the outer radius and 51.527 outside
		// it.
		app.click(R.id.tbLRowRadius);
		pick(1);
		pick(1);
		// The phone is moved before the back that saves, because the hub is told whether the
		// phone's position at save time is within the outer radius.
		phoneAt(51.505);
		app.back();
		assertTrue(state.location(HUB).geo.get(USER).home);
		app.click(R.id.btnMenu);
		app.click(R.id.tblRowGeo);
		CheckBox geo = (CheckBox) app.current().findViewById(R.id.tglGeoOn);
		geo.setChecked(false);
		geo.setChecked(true);
		phoneAt(51.527);
		app.back();
		assertFalse(state.location(HUB).geo.get(USER).home);
	}

	@Test
	public void savingWithASettingMissingKeepsTheScreenAndSavesNothing() {
		openGeo();
		((CheckBox) app.current().findViewById(R.id.tglGeoOn)).setChecked(true);
		// Back with only Geo switched on stays on the setup screen, and nothing is stored or
		// registered.
		assertEquals(HMGeoSetup.class, app.back().getClass());
		assertEquals("Please ensure all settings have been set or switch off Geo and setup at a later date", toast());
		assertNull(storedFence());
		assertTrue(GeofencingApi.getRegisteredGeofences().isEmpty());
	}

	@Test
	public void switchingGeoOffClearsTheFenceAndTellsTheHub() {
		openGeo();
		setUpGeo();
		app.back();
		app.click(R.id.btnMenu);
		app.click(R.id.tblRowGeo);
		((CheckBox) app.current().findViewById(R.id.tglGeoOn)).setChecked(false);
		// Unchecking alone, with no back, removes the stored fence and sends the disabled flag.
		app.run(0);
		assertNull(storedFence());
		assertFalse(state.location(HUB).geo.get(USER).enabled);
	}

	@Test
	public void theHomePointCanBeChosenByAddress() {
		Address address = new Address(Locale.UK);
		address.setAddressLine(0, "1 High Street");
		address.setLocality("Oxford");
		address.setLatitude(51.75);
		address.setLongitude(-1.26);
		openGeo();
		app.click(R.id.tblRowLocation);
		// The screen's own geocoder is given the answer, so the search returns this one address.
		shadowOf(((HMGeoAddressLookup) app.current()).geocoder).setFromLocation(Arrays.asList(address));
		type(R.id.editAddress, "1 High Street, Oxford");
		app.click(R.id.btnSearch);
		assertTrue(app.visibleTexts().contains("1 High Street, Oxford"));
		app.tap(R.id.listAddress, 0);
		Activity geo = app.current();
		assertEquals(HMGeoSetup.class, geo.getClass());
		assertEquals("Manually set", text(R.id.txtLocation));
		MapFragment map = (MapFragment) geo.getFragmentManager().findFragmentById(R.id.map);
		assertEquals(51.75, map.getMap().getMarkers().get(0).getPosition().latitude, 0.001);
		// The chosen point is already in the stored fence before any save.
		assertEquals(-1.26, storedFence().getLongitude(), 0.001);

		// Saved while the phone knows no position: the chosen point is kept and the hub told "home".
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
		// With no known position, the save keeps the chosen point, and the hub still hears "home".
		setUpGeo();
		app.back();
		assertEquals(51.75, storedFence().getLatitude(), 0.001);
		assertTrue(state.location(HUB).geo.get(USER).home);
	}

	@Test
	public void manualIsChosenShownAndSavedWithTheFence() {
		openGeo();
		chooseManual();
		assertEquals("Manual", text(R.id.txtSetType));
		setUpGeo();
		app.back();
		assertEquals("Manual", storedFence().getType());
	}

	@Test
	public void backOnTheAutoManualScreenKeepsAuto() {
		openGeo();
		app.click(R.id.tblRowSetTemp);
		app.back();
		assertEquals("Auto", text(R.id.txtSetType));
		setUpGeo();
		app.back();
		assertEquals("Auto", storedFence().getType());
	}

	@Test
	public void geoAdminListsTheHubsUsersAndSetsTheirFlag() {
		// Seeds the user as home but not enabled, so the checkbox alone must switch enabled on.
		synchronized (state) {
			State.GeoUser user = new State.GeoUser();
			user.home = true;
			state.location(HUB).geo.put(USER, user);
		}
		openGeo();
		app.click(R.id.btnFunctions);
		assertEquals(HMGeoAdmin.class, app.current().getClass());
		assertTrue(app.visibleTexts().containsAll(Arrays.asList(USER, "Home")));
		ListView users = (ListView) app.current().findViewById(R.id.listUsers);
		// Measure and layout make the ListView create its rows; without them getChildAt(0) is
		// null.
		users.measure(0, 0);
		users.layout(0, 0, 480, 800);
		((CheckBox) users.getChildAt(0).findViewById(R.id.txtUserMode)).setChecked(true);
		app.run(0);
		assertTrue(state.location(HUB).geo.get(USER).enabled);
	}

	/** Stores and registers a fence over the two thermostats, as saving does, then leaves the app. */
	void fence(String type) {
		openGeo();
		if (type.equals("Manual")) {
			chooseManual();
		}
		setUpGeo();
		app.back();
		// Clears the session token, so the fence events that follow cannot lean on the screens'
		// login.
		HMStatics.token = "";
	}

	double setTemp(String zone) {
		synchronized (state) {
			return state.zone(zone).setTemp;
		}
	}

	@Test
	public void leavingAndArrivingInAutoSetTheChosenZones() throws Exception {
		fence("Auto");
		// An exit on the outer fence sets every fenced zone to the out temperature and marks the
		// user away.
		GeofencingApi.fireTransition(HUB + ":out", Geofence.GEOFENCE_TRANSITION_EXIT);
		app.run(0);
		assertEquals(15, setTemp(LIVING), 0.01);
		assertEquals(15, setTemp(BEDROOM), 0.01);
		assertFalse(state.location(HUB).geo.get(USER).home);

		// A dwell on the inner fence sets the in temperature and marks the user home.
		GeofencingApi.fireTransition(HUB + ":in", Geofence.GEOFENCE_TRANSITION_DWELL);
		app.run(0);
		assertEquals(22, setTemp(LIVING), 0.01);
		assertTrue(state.location(HUB).geo.get(USER).home);
	}

	@Test
	public void leavingWhileSomeoneElseIsHomeChangesNothing() throws Exception {
		fence("Auto");
		synchronized (state) {
			State.GeoUser other = new State.GeoUser();
			other.enabled = other.home = true;
			state.location(HUB).geo.put("other@example.com", other);
		}
		GeofencingApi.fireTransition(HUB + ":out", Geofence.GEOFENCE_TRANSITION_EXIT);
		app.run(0);
		// 21 is the seed's set temperature, so another enabled user being home blocks the change.
		assertEquals(21, setTemp(LIVING), 0.01);
	}

	/** Leaves in Manual: nothing is set, then the notification's action of this title (if any) is tapped. */
	void leaveInManual(String tap) throws Exception {
		GeofencingApi.fireTransition(HUB + ":out", Geofence.GEOFENCE_TRANSITION_EXIT);
		app.run(0);
		assertEquals(21, setTemp(LIVING), 0.01);
		for (Notification.Action action : notifications().get(0).actions) {
			if (action.title.equals(tap)) {
				action.actionIntent.send();
			}
		}
		app.run(0);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void inManualANotificationsSetTempActionSetsTheZones() throws Exception {
		fence("Manual");
		leaveInManual("Set Temp");
		assertEquals(15, setTemp(LIVING), 0.01);
		for (Notification shown : notifications()) {
			assertEquals("Leaving Home", shown.extras.getString(Notification.EXTRA_TITLE));
		}
	}

	@Test
	public void inManualSetTempSendsTheLatestEventsTemperatureOnly() throws Exception {
		fence("Manual");
		// Leaves once with no action, then changes the out temperature to 14. The next Set Temp
		// must send 14, not the 15 of the first event.
		leaveInManual(null);
		app.click(R.id.btnMenu);
		app.click(R.id.tblRowGeo);
		app.click(R.id.tblRowInboundTemp);
		pick(14);
		pick(22);
		app.back();
		leaveInManual("Set Temp");
		assertEquals(14, setTemp(LIVING), 0.01);
	}

	@Test
	public void inManualANotificationsCancelActionSendsNothingAndClosesIt() throws Exception {
		fence("Manual");
		leaveInManual("Cancel");
		assertEquals(21, setTemp(LIVING), 0.01);
		// Cancel sends nothing and removes the notification.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void afterARebootTheStoredFencesAreRegisteredAgain() {
		fence("Auto");
		// Empties the registry, so only the boot receiver can register the fences again, in the
		// same out-then-in order.
		GeofencingApi.clearRegisteredGeofences();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
		app.run(0);
		assertEquals(Arrays.asList(HUB + ":out", HUB + ":in"),
				GeofencingApi.getRegisteredGeofences().stream().map(Geofence::getRequestId).toList());
	}

	@Test
	public void geoAdminShowsAFailedSaveAndKeepsTheUsersFlag() {
		openGeo();
		app.click(R.id.btnFunctions);
		synchronized (state) {
			// A null reply makes hm_set_geo fail, so the checkbox should fall back to unchecked
			// after the rows are laid out again.
			state.replies.put("hm_set_geo", null);
		}
		ListView users = (ListView) app.current().findViewById(R.id.listUsers);
		users.measure(0, 0);
		users.layout(0, 0, 480, 800);
		((CheckBox) users.getChildAt(0).findViewById(R.id.txtUserMode)).setChecked(true);
		app.run(0);
		assertEquals("Error saving please try again", toast());
		users.measure(0, 0);
		users.layout(0, 0, 480, 800);
		assertFalse(((CheckBox) users.getChildAt(0).findViewById(R.id.txtUserMode)).isChecked());
	}

	@Test
	public void anEmptyReplyToTheGeoTriggerEndsItsTries() throws Exception {
		fence("Auto");
		synchronized (state) {
			// An empty trigger reply must end the retries. After the looper and background work
			// settle, AppDriver.pending reaching 0 shows nothing is left scheduled.
			state.replies.put("hm_trigger_geo", "");
		}
		GeofencingApi.fireTransition(HUB + ":out", Geofence.GEOFENCE_TRANSITION_EXIT);
		shadowOf(Looper.getMainLooper()).idle();
		AppDriver.waitBackground();
		assertEquals(0, AppDriver.pending.get());
	}

	@Test
	public void aSetTempTheServerFailsIsSentAgainToTheZonesAMinuteLater() throws Exception {
		fence("Auto");
		// The Geo screen over the grid: no screen logs in meanwhile, as in a process a fence event started.
		app.click(R.id.btnMenu);
		app.click(R.id.tblRowGeo);
		// With the session list gone and the multicommand failing, the exit leaves LIVING at 21.
		// Once the replies are cleared, a minute of app time brings the retry, which sets both
		// zones to 15.
		HMStatics.locationsList = null;
		synchronized (state) {
			state.replies.put("hm_ss_multicommand", null);
		}
		GeofencingApi.fireTransition(HUB + ":out", Geofence.GEOFENCE_TRANSITION_EXIT);
		app.run(0);
		assertEquals(21, setTemp(LIVING), 0.01);
		synchronized (state) {
			state.replies.clear();
		}
		app.run(60000);
		assertEquals(15, setTemp(LIVING), 0.01);
		assertEquals(15, setTemp(BEDROOM), 0.01);
	}
}
