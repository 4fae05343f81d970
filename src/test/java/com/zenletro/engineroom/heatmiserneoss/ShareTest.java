/*
 * Exercises sharing a location end to end. Tests put accounts and shares straight into the shared
 * State and drive the share list and share editor from the owner's menu. They then log in as the
 * friend with a fresh AppDriver to see what the share grants. share() registers the friend's
 * account and adds a share owned by USER on HUB with the given type and expiry. friendsLocations()
 * reports the first location in the friend's spinner with its type, or an empty string. The tests
 * cover role names, expiry, guest menus, edits, removal, a removal with the server stopped, and
 * rejected input.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenletro.engineroom.heatmiserneoss.tools.HMStatics;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.State;

/** Sharing a location: the list, adding, editing and removing a share, and who then sees it. */
public class ShareTest extends CloudTest {
	static final String FRIEND = "friend@example.com";

	void friend() {
		State.Account friend = new State.Account();
		friend.username = FRIEND;
		friend.password = "friend1";
		state.accounts.put(FRIEND, friend);
	}

	/**
	 * Type 3 lists as Guest and 2 as Admin; expiry is in seconds since the epoch, with 0 used
	 * where the share should stay visible.
	 */
	State.Share share(String name, int type, long expiry) {
		friend();
		State.Share share = new State.Share();
		share.owner = USER;
		share.deviceid = HUB;
		share.username = FRIEND;
		share.share_name = name;
		share.type = type;
		share.expiry = expiry;
		state.shares.add(share);
		return share;
	}

	Activity shareList() {
		logIn();
		app.click(R.id.btnExit);
		app.click(R.id.btnMenu);
		return app.click(R.id.tblRowShare);
	}

	ListView list() {
		return (ListView) app.current().findViewById(R.id.listAddress);
	}

	/** The friend logs in: the location list opens. */
	Activity friendLogsIn() {
		// A new AppDriver starts the friend's session apart from the owner's screens.
		app = new AppDriver();
		open(HMLogin.class);
		type(R.id.editUsername, FRIEND);
		type(R.id.editPassword, "friend1");
		return app.click(R.id.btnLogin);
	}

	/** What the friend sees after logging in: the location's name and type. */
	String friendsLocations() {
		Spinner spinner = (Spinner) friendLogsIn().findViewById(R.id.spinDropDown);
		// An empty spinner means nothing is shared, which gives the empty string.
		return spinner.getCount() == 0 ? "" : spinner.getItemAtPosition(0) + " " + HMStatics.locationsList.devices[0].type;
	}

	@Test
	public void theListShowsTheLocationsSharesWithTheirRoles() {
		share("Friend", 3, 0);
		shareList();
		assertEquals(HMShareList.class, app.current().getClass());
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Friend", "Guest")));
	}

	@Test
	public void addingAShareWithAnExpiryLetsTheRecipientSeeTheLocationUntilThen() {
		friend();
		shareList();
		app.click(R.id.btnAddShare);
		type(R.id.editUsername, FRIEND);
		type(R.id.editUserName, "Friend");
		app.click(R.id.tblRowUserType);
		((CheckBox) app.current().findViewById(R.id.chkGuest)).setChecked(true);
		app.click(R.id.tblRowDate);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picked date yields an expiry between 1894000000 and 1895000000 seconds, a window
		// that allows for the time of day.
		picker.updateDate(2030, 0, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.back();
		assertEquals("Guest", text(R.id.txtUserMode));
		assertEquals(HMShareList.class, app.click(R.id.btnAddUser).getClass());
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Friend", "Guest")));
		State.Share made = state.shares.get(0);
		assertEquals(3, made.type);
		assertTrue(made.expiry > 1894000000L && made.expiry < 1895000000L);

		// "Home 3" is the location's name followed by the share type 3; moving expiry a minute
		// into the past hides the location.
		assertEquals("Home 3", friendsLocations());
		made.expiry = System.currentTimeMillis() / 1000 - 60;
		assertEquals("", friendsLocations());
	}

	@Test
	public void aGuestDoesNotGetTheOwnersRows() {
		share("Friend", 3, 0);
		friendLogsIn();
		Activity grid = app.click(R.id.btnExit);
		// A guest's menu keeps log out but loses the share and settings rows.
		assertEquals(View.VISIBLE, grid.findViewById(R.id.tblRowLogout).getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.tblRowShare).getVisibility());
		assertEquals(View.GONE, grid.findViewById(R.id.tblRowSettings).getVisibility());
	}

	@Test
	public void editingAShareChangesNameAndRoleAndKeepsItsExpiry() {
		State.Share share = share("Friend", 3, 1900000000L);
		shareList();
		app.tap(R.id.listAddress, 0);
		assertEquals(HMShareUser.class, app.current().getClass());
		type(R.id.editUserName, "Neighbour");
		app.click(R.id.tblRowUserType);
		((CheckBox) app.current().findViewById(R.id.chkAdmin)).setChecked(true);
		app.back();
		app.click(R.id.btnAddUser);
		// Name and role change, with Admin stored as type 2, while the expiry of 1900000000 is
		// kept.
		assertEquals("Neighbour", share.share_name);
		assertEquals(2, share.type);
		assertEquals(1900000000L, share.expiry);
		assertTrue(app.visibleTexts().containsAll(Arrays.asList("Neighbour", "Admin")));
	}

	@Test
	public void removingAShareTakesItFromTheListAndFromTheRecipient() {
		share("Friend", 3, 0);
		shareList();
		app.tap(R.id.listAddress, 0);
		assertEquals(HMShareList.class, app.click(R.id.btnRemove).getClass());
		assertEquals(0, list().getAdapter().getCount());
		assertTrue(state.shares.isEmpty());
		assertEquals("", friendsLocations());
	}

	@Test
	public void aRemovalWithTheServerDownReturnsToTheListAsItWas() {
		share("Friend", 3, 0);
		shareList();
		app.tap(R.id.listAddress, 0);
		// With the server stopped, the removal fails and the list still holds its one share.
		cloud.stop();
		assertEquals(HMShareList.class, app.click(R.id.btnRemove).getClass());
		assertEquals(1, list().getAdapter().getCount());
	}

	@Test
	public void anInvalidAddressOrAnEmptyNameSendsNothing() {
		shareList();
		app.click(R.id.btnAddShare);
		type(R.id.editUsername, "not an address");
		type(R.id.editUserName, "Friend");
		// An address that isn't an email keeps the editor open, and so does an empty name; focus
		// ends on the username field, and no share is stored.
		assertEquals(HMShareUser.class, app.click(R.id.btnAddUser).getClass());
		type(R.id.editUsername, FRIEND);
		type(R.id.editUserName, "");
		assertEquals(HMShareUser.class, app.click(R.id.btnAddUser).getClass());
		assertTrue(app.current().findViewById(R.id.editUsername).isFocused());
		assertTrue(state.shares.isEmpty());
	}

	@Test
	public void theShareListOpensAfterSwitchingLocation() {
		share("Friend", 3, 0);
		logIn();
		app.click(R.id.btnExit);
		app.click(R.id.btnMenu);
		// Switching location first must still let the share list load its shares.
		assertEquals(HMLocations.class, app.click(R.id.tblRowSwitchLocations).getClass());
		app.click(R.id.btnExit);
		app.click(R.id.btnMenu);
		assertEquals(HMShareList.class, app.click(R.id.tblRowShare).getClass());
		assertNotEquals(0, list().getAdapter().getCount());
	}
}
