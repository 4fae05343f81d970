/*
 * Drives the account screens as a user would. Each test opens a screen, types into its fields and
 * clicks through app, the AppDriver. It then checks which activity is current, the toast shown and
 * the account record the test server holds in state. cloud.stop() is used to take that server
 * away.
 */
package com.zenletro.engineroom.heatmiserneoss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Accounts: sign-up, log-in, password reset. */
public class AccountTest extends CloudTest {

	/**
	 * Types all three fields and clicks once; click lets the app settle and follows any screen it
	 * opens.
	 */
	void signUp(String email, String password, String confirm) {
		open(HMSignup.class);
		type(R.id.editEmail, email);
		type(R.id.editPassword, password);
		type(R.id.editPasswordConfirm, confirm);
		app.click(R.id.btnSignup);
	}

	@Test
	public void signUpMakesTheAccountAndOpensTheLoginPrefilled() {
		signUp("new@example.com", "secret1", "secret1");
		// run(3000) lets three seconds of app time pass, so delayed posts run and the login screen
		// that opens is followed.
		assertEquals(HMLogin.class, app.run(3000).getClass());
		assertEquals("new@example.com", text(R.id.editUsername));
		assertEquals("secret1", state.account("new@example.com").password);
	}

	@Test
	public void signUpWithAnAddressInUseOffersThePasswordReset() {
		// USER already has an account, so sign-up is refused and the screen reveals the reset
		// button.
		signUp(USER, "secret1", "secret1");
		assertTrue(app.current().findViewById(R.id.passwordReset).isShown());
		assertEquals(HMPasswordReset.class, app.click(R.id.passwordReset).getClass());
	}

	@Test
	public void signUpWithPasswordsThatDifferSendsNothing() {
		signUp("new@example.com", "secret1", "secret2");
		assertEquals("Please ensure passwords match and are greater than 4 characters in length", toast());
		// The mismatch is caught on the device, so no account reaches the server.
		assertNull(state.account("new@example.com"));
	}

	@Test
	public void signUpWithTheServerDownSaysSoAndStays() {
		cloud.stop();
		signUp("new@example.com", "secret1", "secret1");
		assertEquals(HMSignup.class, app.current().getClass());
		assertEquals("Account creation failed please check your internet connection", toast());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletSignUpWithTheServerDownSaysSoAndStays() {
		cloud.stop();
		open(com.zenletro.engineroom.heatmiserneoss.tablets.HMSignup.class);
		type(R.id.editEmail, "new@example.com");
		type(R.id.editPassword, "secret1");
		assertEquals(com.zenletro.engineroom.heatmiserneoss.tablets.HMSignup.class, app.click(R.id.btnSignup).getClass());
		assertEquals("Account creation failed please check your internet connection", toast());
	}

	@Test
	public void logInShowsTheAccountsLocations() {
		Activity locations = logIn();
		assertEquals(HMLocations.class, locations.getClass());
		assertEquals("Home", ((Spinner) locations.findViewById(R.id.spinDropDown)).getSelectedItem());
	}

	@Test
	public void logInWithAWrongPasswordStaysOnTheLoginScreen() {
		open(HMLogin.class);
		type(R.id.editUsername, USER);
		type(R.id.editPassword, "wrong");
		// The screen stays because event returns before starting HMLocations when STATUS is not 1.
		assertEquals(HMLogin.class, app.click(R.id.btnLogin).getClass());
		assertEquals("Login failed please check your password and try again", toast());
	}

	@Test
	public void passwordResetWithTheCodeSetsTheNewPassword() {
		open(HMPasswordReset.class);
		type(R.id.editEmail, USER);
		app.click(R.id.btnReset);
		assertEquals("Reset email sent", toast());
		// The code is read straight from the server's account record.
		String code = state.account(USER).resetCode;
		assertNotNull(code);

		open(HMPasswordResetConfirm.class);
		type(R.id.editEmail, USER);
		// A wrong code comes first; the same screen is then retried with only the confirmation
		// changed.
		type(R.id.editConfirmation, "not" + code);
		type(R.id.editPassword, "newpass1");
		type(R.id.editPasswordConfirm, "newpass1");
		app.click(R.id.btnReset);
		assertEquals("Error please check username and confirmation code.", toast());

		type(R.id.editConfirmation, code);
		app.click(R.id.btnReset);
		assertEquals("Password reset confirmed", toast());

		open(HMLogin.class);
		type(R.id.editUsername, USER);
		type(R.id.editPassword, "newpass1");
		// Logging in with the new password shows that the reset was stored.
		assertEquals(HMLocations.class, app.click(R.id.btnLogin).getClass());
	}
}
