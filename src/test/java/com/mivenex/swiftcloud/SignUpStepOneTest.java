/*
 * Robolectric tests drive the SignUpStepOne screen against the in-JVM stub server as a user with
 * no user id. open() starts or resets the server, builds the activity and waits for the question
 * list to load. The helpers type, leaveTo and press act as a user: focusing a field, leaving it
 * (which may send a request) and pressing dialog buttons. The tests then check the screen's field
 * rules, the dialogs raised by the server's replies, the extras passed to step two, and how the
 * screen closes.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mivenex.countryfare.R;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.TestServer;
import unnamed.ApiRequest;
import unnamed.QuestionAdapter;
import unnamed.RequestMessages;

/** Sign up, step one, against the stub server, by a new user (no user id held). */
@RunWith(RobolectricTestRunner.class)
public class SignUpStepOneTest {

	/**
	 * Built anew by open() for each test; the tests read its fields and views directly.
	 */
	private SignUpStepOne screen;

	@Before
	public void open() {
		// An empty user id makes the app act as a new user, and start also resets the stub to its
		// seed data, so a sign-up done by one test is not seen by the next.
		TestServer.start("");
		screen = Robolectric.buildActivity(SignUpStepOne.class).setup().get();
		// Tests start only once the questions have arrived and the loading dialog is gone, so no
		// request is still pending.
		TestServer.waitFor(() -> screen.questionSpinner.getCount() > 0 && !screen.loadingDialog.isShowing());
	}

	/** Focuses the field and types the text, as a user does. */
	private static void type(EditText field, String text) {
		// Focusing first means that moving the focus away later is a real focus change, which is
		// what leaveTo relies on.
		assertTrue(field.requestFocus());
		field.setText(text);
	}

	/** Moves the focus to next and waits until a request sent on leaving the field is answered. */
	private void leaveTo(View next) {
		assertTrue(next.requestFocus());
		// If leaving the field sent no request, the loading dialog is already hidden and this
		// returns after the first idle.
		TestServer.waitFor(() -> !screen.loadingDialog.isShowing());
	}

	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs the work the click posted, such as the dismiss and the focus
		// change, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return screen.getString(id);
	}

	@Test
	public void questionsLoadIntoSpinner() {
		assertTrue(screen.questionSpinner.getAdapter() instanceof QuestionAdapter);
		// The stub answers with three questions; position 1 holds the second one, and rendering
		// row 0 through text1 shows that the adapter displays the item's text.
		assertEquals(3, screen.questionSpinner.getCount());
		assertEquals("In which town were you born?", screen.questionSpinner.getItemAtPosition(1));
		View row = screen.questionSpinner.getAdapter().getView(0, null, screen.questionSpinner);
		assertEquals("What was the name of your first pet?",
				((TextView) row.findViewById(android.R.id.text1)).getText().toString());
	}

	@Test
	public void existingCompanyNameAsksTheUser() {
		type(screen.companyInput, "Hillside Builders");
		leaveTo(screen.firstNameInput);
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		// The positive button, labelled "Change name", sends the focus back to the company field
		// so the user can edit the name.
		assertEquals("Change name", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.companyInput.hasFocus());

		type(screen.companyInput, "oakfield roofing");
		leaveTo(screen.lastNameInput);
		AlertDialog second = latestDialog();
		// A second known name must raise a new dialog; the negative button keeps the name and
		// moves on to the first name field.
		assertTrue(second != dialog && second.isShowing());
		press(second, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(screen.firstNameInput.hasFocus());
	}

	@Test
	public void registeredEmailIsRefused() {
		type(screen.emailInput, "sam.carter@hillsidebuilders.co.uk");
		leaveTo(screen.passwordInput);
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		// The refusal names the email, and the focus stays on the email field.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("sam.carter@hillsidebuilders.co.uk"));
		assertTrue(screen.emailInput.hasFocus());
	}

	@Test
	public void nextJoinsAndOpensStepTwo() throws Exception {
		type(screen.companyInput, "Riverside Plumbing");
		leaveTo(screen.firstNameInput);
		type(screen.firstNameInput, "Ana");
		type(screen.lastNameInput, "Lopez");
		type(screen.emailInput, "ana@riverside.co.uk");
		leaveTo(screen.passwordInput);
		type(screen.passwordInput, "Secret9");
		type(screen.confirmPasswordInput, "Secret9");
		screen.questionSpinner.setSelection(2);
		type(screen.answerInput, "Ford");
		// The latest dialog is still the loading dialog, which shows that none of the leave-field
		// checks raised a question dialog.
		assertEquals(screen.loadingDialog, ShadowAlertDialog.getLatestAlertDialog());
		screen.nextButton.performClick();
		TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(SignUpStepTwo.class.getName(), next.getComponent().getClassName());
		assertEquals("Riverside Plumbing", next.getStringExtra("cn"));
		assertEquals("Ana", next.getStringExtra("fn"));
		assertEquals("Lopez", next.getStringExtra("ln"));
		assertEquals("ana@riverside.co.uk", next.getStringExtra("e"));
		// Step two receives the password as Base64 of its UTF-8 bytes, so "Secret9" arrives as
		// "U2VjcmV0OQ==".
		assertEquals(Base64.getEncoder().encodeToString("Secret9".getBytes(StandardCharsets.UTF_8)), next.getStringExtra("pd"));
		// Selection 2 is the third question, and its text is passed rather than its position.
		assertEquals("What was the make of your first car?", next.getStringExtra("q"));
		assertEquals("Ford", next.getStringExtra("a"));
		// The server now knows the email.
		String reply = ApiRequest.post(Arrays.asList(new BasicNameValuePair("p_module", "ValidateEmailReg"),
				new BasicNameValuePair("p_msg", RequestMessages.validateEmailMessage("ana@riverside.co.uk"))));
		// The reply is used as the assertion message; "Fail" here means JoinNow registered the
		// email.
		assertTrue(reply, reply.contains("\"Fail\""));
	}

	@Test
	public void clearButtonsEmptyTheirFields() {
		EditText[] fields = {screen.companyInput, screen.firstNameInput, screen.lastNameInput, screen.emailInput,
				screen.passwordInput, screen.confirmPasswordInput, screen.answerInput};
		View[] buttons = {screen.companyClearButton, screen.firstNameClearButton, screen.lastNameClearButton,
				screen.emailClearButton, screen.passwordClearButton, screen.confirmPasswordClearButton, screen.answerClearButton};
		for (int i = 0; i < fields.length; i++) {
			// Each field in turn gets text, which shows its clear button. Any later edit, here the
			// appended "b", removes an error set on the field. The click empties the field and
			// hides the button again.
			fields[i].setText("a" + i);
			assertEquals(View.VISIBLE, buttons[i].getVisibility());
			fields[i].setError("wrong");
			fields[i].append("b");
			assertNull(fields[i].getError());
			buttons[i].performClick();
			assertEquals("", fields[i].getText().toString());
			assertEquals(View.GONE, buttons[i].getVisibility());
		}
	}

	@Test
	public void linksOpenTermsAndPrivacy() {
		screen.termsLink.performClick();
		Intent terms = shadowOf(screen).getNextStartedActivity();
		assertEquals(TermsAndConditions.class.getName(), terms.getComponent().getClassName());
		// Both links pass from=signup to the screen they open.
		assertEquals("signup", terms.getStringExtra("from"));
		screen.privacyLink.performClick();
		Intent privacy = shadowOf(screen).getNextStartedActivity();
		assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
		assertEquals("signup", privacy.getStringExtra("from"));
	}

	@Test
	public void offlineStartOpensAndCloses() {
		shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With no active network, a second instance is built and destroyed; the test passes only
		// if neither step throws.
		Robolectric.buildActivity(SignUpStepOne.class).setup().destroy();
	}

	@Test
	public void backClosesTheScreen() {
		screen.backButtonLayout.performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void signupBroadcastClosesTheScreen() {
		screen.sendBroadcast(new Intent("com.swiftcloiud.signup"));
		// Idling delivers the broadcast, which must finish the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	/** Next checks the rules in the code's order: the first failing one puts its error on its field, with the focus. */
	@Test
	public void nextStopsAtTheFirstFailingRule() {
		// Each row holds the field, the text set before pressing Next (null keeps the previous
		// row's fix), the expected error string id and the text that fixes the field. For example,
		// "Sec9" is too short, "SECRET9" lacks a lower-case letter, "secret9" lacks an upper-case
		// one, "Secrets" lacks a digit, and "Secret9" passes. Both "Secret8" and "secret9" then
		// fail to match it as the confirmation.
		Object[][] steps = {
				{screen.companyInput, " ", R.string.please_enter_name_of_your_business, "Riverside Plumbing"},
				{screen.firstNameInput, "", R.string.enter_first_name, "Ana"},
				{screen.lastNameInput, "", R.string.enter_last_name, "Lopez"},
				{screen.emailInput, "", R.string.enter_email, "ana@riverside"},
				{screen.emailInput, null, R.string.invalid_email, "ana@riverside.co.uk"},
				{screen.passwordInput, "", R.string.enter_password, "Sec9"},
				{screen.passwordInput, null, R.string.invalid_password_length, "SECRET9"},
				{screen.passwordInput, null, R.string.password_contain_lower, "secret9"},
				{screen.passwordInput, null, R.string.password_contain_upper, "Secrets"},
				{screen.passwordInput, null, R.string.password_contain_number, "Secret9"},
				{screen.confirmPasswordInput, "", R.string.enter_confirm_password, "Secret8"},
				{screen.confirmPasswordInput, null, R.string.enter_same_password, "secret9"},
				{screen.confirmPasswordInput, null, R.string.enter_same_password, "Secret9"},
				{screen.answerInput, "", R.string.enter_answer, "Ford"}};
		for (Object[] step : steps) {
			EditText field = (EditText) step[0];
			if (step[1] != null) {
				field.setText((String) step[1]);
			}
			// Leaving the field first lets any leave request finish before Next runs; the answer
			// field leaves to the first name field because it cannot leave to itself.
			leaveTo(field == screen.answerInput ? screen.firstNameInput : screen.answerInput);
			screen.nextButton.performClick();
			// String.valueOf turns a missing error into "null", so the assertion fails instead of
			// throwing.
			assertEquals(text((Integer) step[2]), String.valueOf(field.getError()));
			assertTrue(field.hasFocus());
			// While any rule fails, nothing is sent.
			assertFalse(screen.loadingDialog.isShowing());
			field.setText((String) step[3]);
		}
		// Done on the answer field sends JoinNow once every rule passes.
		screen.answerInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// The loading dialog shows as soon as JoinNow is sent, before the reply arrives.
		assertTrue(screen.loadingDialog.isShowing());
		TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
	}

	/** JoinNow refused by the server: its InfoDialog shows and step two does not open. */
	@Test
	public void refusedJoinShowsTheServersDialog() {
		screen.companyInput.setText("Riverside Plumbing");
		screen.firstNameInput.setText("Ana");
		screen.lastNameInput.setText("Lopez");
		// The test expects the stub to refuse this email at JoinNow. The fields are set without
		// focus, so only Next's checks run.
		screen.emailInput.setText("jo.patel@oakfieldroofing.co.uk");
		screen.passwordInput.setText("Secret9");
		screen.confirmPasswordInput.setText("Secret9");
		screen.answerInput.setText("Ford");
		screen.nextButton.performClick();
		TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Email already registered", shadowOf(latestDialog()).getTitle().toString());
		// Null means step two was never started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** Leaving a blank company name or email sends nothing; a free company name is accepted silently. */
	@Test
	public void leavingFieldsSendsOnlyWhatIsNeeded() {
		type(screen.companyInput, "  ");
		assertTrue(screen.emailInput.requestFocus());
		// A company name of only spaces sends nothing when the field is left, so the dialog is
		// hidden at once, with no wait.
		assertFalse(screen.loadingDialog.isShowing());
		assertTrue(screen.companyInput.requestFocus());
		assertFalse(screen.loadingDialog.isShowing());
		type(screen.companyInput, "Riverside Plumbing");
		leaveTo(screen.firstNameInput);
		// The loading dialog is still the latest dialog, so the free name raised no question.
		assertEquals(screen.loadingDialog, ShadowAlertDialog.getLatestAlertDialog());
	}
}
