package com.android.abr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bratebex.listen.AccountSetupActivity;
import com.bratebex.listen.AccountSetupTermsActivity;
import com.bratebex.listen.AgeGateActivity;
import com.bratebex.listen.LoginPasswordActivity;
import com.bratebex.listen.MainActivity;
import com.bratebex.listen.R;
import com.bratebex.listen.SuccessActivity;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * Declining the permission request lets the intro move on. The screen it starts next is the
     * login screen for a listener with no userId, or the age gate when ageGate has saved an
     * adults-only autoplay station.
     */
    private Activity startAtSignIn() throws Exception {
        Activity intro = host.launch(IntroActivity.class, new Intent(Intent.ACTION_MAIN));
        host.answerPermissionRequest(intro, false);
        return host.launchNext();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private String text(String key) {
        return host.app.getLanguageString(key);
    }

    @Test
    public void theEmailStepSendsKnownAddressesToThePasswordAndOthersToRegistration() throws Exception {
        Activity login = startAtSignIn();
        host.tap(login, R.id.btnNext);
        // An empty field and an address that fails validation each keep the user on the login
        // screen, each with its own warning.
        assertEquals(text("login_enter_email_empty_warning"), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edtEmail, "not an address");
        host.tap(login, R.id.btnNext);
        assertEquals(text("login_enter_email_valid_warning"), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edtEmail, "someone.new@example.com");
        host.tap(login, R.id.btnNext);
        // An unknown address goes to registration with the typed email as an extra.
        Intent next = host.nextStartedActivity();
        assertEquals(AccountSetupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("someone.new@example.com", next.getStringExtra("email"));

        type(login, R.id.edtEmail, "listener@example.com");
        host.tap(login, R.id.btnNext);
        assertEquals(LoginPasswordActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
    }

    private Activity passwordStep(String email) throws Exception {
        Activity login = startAtSignIn();
        type(login, R.id.edtEmail, email);
        host.tap(login, R.id.btnNext);
        return host.launchNext();
    }

    @Test
    public void theRightPasswordSignsInAndAWrongOneShowsTheBackendsMessage() throws Exception {
        Activity password = passwordStep("listener@example.com");
        // The show-password box is stored in settings and switches the field to a visible-password
        // input type.
        host.tap(password, R.id.btnCheck);
        assertTrue(host.app.settings.getBoolean("showPassword"));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) password.findViewById(R.id.edtPassword)).getInputType());

        type(password, R.id.edtPassword, "wrong");
        host.tap(password, R.id.btnNext);
        TextView info = password.findViewById(R.id.txtLoginPasswordInfo);
        // The answer to a failed sign-in arrives without blocking, and its message is shown as the
        // backend returned it, so the test waits for the exact text.
        assertTrue(host.waitFor(() -> info.getText().toString().equals("That email address and password do not match.")));

        type(password, R.id.edtPassword, "Secret123!");
        host.tap(password, R.id.btnNext);
        // A successful sign-in opens the main screen and stores the listener id in both settings
        // and initFeed. The stream URL then ends with the listener id and platform parameters.
        assertTrue(host.launchNext() instanceof MainActivity);
        assertEquals(StartUpTest.LISTENER_ID, host.app.settings.getInt("userId"));
        assertEquals(StartUpTest.LISTENER_ID, host.app.initFeed.userId);
        assertTrue(host.waitFor(() -> String.valueOf(host.streamUrl).endsWith("?listenerid=" + StartUpTest.LISTENER_ID + "&platform=android")));
    }

    @Test
    public void aPasswordResetGoesToTheAddressTypedAndEndsOnTheSuccessScreen() throws Exception {
        Activity password = passwordStep("forgetful@example.com");
        type(password, R.id.edtPassword, "wrong");
        host.tap(password, R.id.btnNext);
        // Waiting for initFeed.error makes sure the failed attempt has finished before the reset
        // screen is opened from the same screen.
        assertTrue(host.waitFor(() -> host.app.initFeed.error));
        host.tap(password, R.id.btnForgotPassword);
        Activity reset = host.launchNext();
        // The reset screen is prefilled with the address from the password step.
        assertEquals("forgetful@example.com", ((EditText) reset.findViewById(R.id.edtEmail)).getText().toString());

        type(reset, R.id.edtEmail, "nobody@example.com");
        host.tap(reset, R.id.btnResetPassword);
        // For an address with no account, the backend's message is shown as a toast.
        assertTrue(host.waitFor(() -> "There is no account for that email address.".equals(ShadowToast.getTextOfLatestToast())));

        type(reset, R.id.edtEmail, "forgetful@example.com");
        host.tap(reset, R.id.btnResetPassword);
        Intent success = host.nextStartedActivity();
        assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(text("success_reset_password_info"), success.getStringExtra("successInfo"));
        Activity done = host.launch(SuccessActivity.class, success);
        host.tap(done, R.id.btnStartListening);
        assertEquals(MainActivity.class.getName(), host.nextStartedActivity().getComponent().getClassName());
        // Start listening opens the main screen and also finishes the success screen.
        assertTrue(done.isFinishing());
    }

    /**
     * Taps next and expects the given warning; resetting the toasts keeps an earlier toast from
     * passing the next check.
     */
    private void expectRefused(Activity screen, String key) {
        host.tap(screen, R.id.btnNext);
        assertEquals(text(key), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
    }

    @Test
    public void registrationStepsThroughNamePasswordGenderAgeAndTermsToANewAccount() throws Exception {
        Activity login = startAtSignIn();
        type(login, R.id.edtEmail, "pat.new@example.com");
        host.tap(login, R.id.btnNext);
        Activity setup = host.launchNext();

        expectRefused(setup, "account_setup_name_warning");
        type(setup, R.id.edtName, "Pat New");
        // All the registration steps run on this one activity; each next moves on to the following
        // field once the current one is accepted.
        host.tap(setup, R.id.btnNext);

        // A 3-character password fails the minimum-length check, 6 lower-case letters fail the
        // other check, and Abcdef12 passes.
        type(setup, R.id.edtPassword, "abc");
        expectRefused(setup, "account_setup_create_password_minimum");
        type(setup, R.id.edtPassword, "abcdef");
        expectRefused(setup, "account_setup_create_password_warning");
        type(setup, R.id.edtPassword, "Abcdef12");
        host.tap(setup, R.id.btnNext);

        expectRefused(setup, "account_setup_gender_warning");
        host.tap(setup, R.id.radFemale);
        host.tap(setup, R.id.btnNext);

        // A value that is not a number, 15 (too young) and 121 (too old) each give their own
        // warning, and 30 is accepted.
        type(setup, R.id.edtAge, "old");
        expectRefused(setup, "account_setup_age_warning1");
        type(setup, R.id.edtAge, "15");
        expectRefused(setup, "account_setup_age_warning2");
        type(setup, R.id.edtAge, "121");
        expectRefused(setup, "account_setup_age_warning3");
        type(setup, R.id.edtAge, "30");
        host.tap(setup, R.id.btnNext);

        Intent termsIntent = host.nextStartedActivity();
        assertEquals("Pat New", termsIntent.getStringExtra("name"));
        // The female radio button is passed on as the single letter f, and the age as the typed
        // text.
        assertEquals("f", termsIntent.getStringExtra("gender"));
        assertEquals("30", termsIntent.getStringExtra("age"));
        Activity terms = host.launch(AccountSetupTermsActivity.class, termsIntent);
        host.tap(terms, R.id.btnCreateAccount);
        // Creating the account without ticking the agreement box is refused.
        assertEquals(text("account_setup_terms_warning"), ShadowToast.getTextOfLatestToast());
        host.tap(terms, R.id.chkAgree);
        host.tap(terms, R.id.btnCreateAccount);

        Intent success = host.nextStartedActivity();
        assertEquals(text("success_account_created_info"), success.getStringExtra("successInfo"));
        // The new account's id must not be -1 and must equal initFeed's userId, so both places
        // were updated.
        assertNotEquals(-1, host.app.settings.getInt("userId"));
        assertEquals(host.app.initFeed.userId, host.app.settings.getInt("userId"));
        host.tap(host.launch(SuccessActivity.class, success), R.id.btnStartListening);
        assertTrue(host.launchNext() instanceof MainActivity);
        // The expected URL ending is built from whatever id the backend assigned.
        String listener = "?listenerid=" + host.app.settings.getInt("userId") + "&platform=android";
        assertTrue(host.waitFor(() -> String.valueOf(host.streamUrl).endsWith(listener)));
    }

    private AgeGateActivity ageGate() throws Exception {
        // An autoplay favourite of abrlate makes the intro open the age gate instead of sign-in,
        // which the cast in the return relies on.
        host.app.settings.set("autoplay", 1);
        host.app.settings.set("favouriteStationId", "abrlate");
        host.app.settings.save();
        return (AgeGateActivity) startAtSignIn();
    }

    /**
     * Only the year picker is set, to this year minus the given number of years.
     */
    private static void bornYearsAgo(Activity gate, int years) {
        ((NumberPicker) gate.findViewById(R.id.numAgeYear)).setValue(Calendar.getInstance().get(Calendar.YEAR) - years);
    }

    @Test
    public void theAgeGateLetsAdultsThroughAndKeepsIt() throws Exception {
        AgeGateActivity gate = ageGate();
        bornYearsAgo(gate, 30);
        host.tap(gate, R.id.btnEnter);
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
        // An accepted age returns RESULT_OK with the id of the station that needed it, and
        // AgeOver18 is stored in settings.
        assertEquals("abrlate", shadowOf(gate).getResultIntent().getStringExtra("stationId"));
        assertTrue(host.app.settings.getBoolean("AgeOver18"));
    }

    @Test
    public void theAgeGateRefusesAMinorAndBackCancels() throws Exception {
        AgeGateActivity gate = ageGate();
        bornYearsAgo(gate, 17);
        host.tap(gate, R.id.btnEnter);
        // A minor sees the under-18 layout in place of the form and no AgeOver18 entry is written;
        // back then finishes the gate with RESULT_CANCELED.
        assertEquals(View.GONE, gate.findViewById(R.id.lytAgeGate).getVisibility());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.lytAgeGateUnder18).getVisibility());
        assertTrue(!host.app.settings.contains("AgeOver18"));
        gate.onBackPressed();
        host.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
    }
}
