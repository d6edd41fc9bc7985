/*
 * Runs the first sign-up screen, which collects a company name, first and last name, email,
 * password with confirmation, and a security question with its answer. When a network is available
 * at creation, initViews wires up the views, registers a receiver that closes the screen, and at
 * once asks the server for the security questions that fill the spinner. When the company or email
 * field loses focus, its value is checked with the server. Next, or Done on the answer field, runs
 * local checks and then sends a JoinNow request. Every reply goes to onSuccess, which branches on
 * the module name; a JoinNow "Ok" opens SignUpStepTwo with the collected values.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.mivenex.countryfare.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.ApiResponse;
import unnamed.CheckoutUtils;
import unnamed.DialogListener;
import unnamed.FontManager;
import unnamed.InfoDialog;
import unnamed.LoadingDialog;
import unnamed.QuestionAdapter;
import unnamed.RequestMessages;

public class SignUpStepOne extends Activity implements ApiCallback, OnEditorActionListener, DialogListener, OnFocusChangeListener{

	/**
	 * Set to this activity in initViews. It is the context for the loading dialog, every
	 * ApiRequest, InfoDialog and the SignUpStepTwo intent, so it must be set before any of them is
	 * built.
	 */
	public static Context activeContext;
	public LoadingDialog loadingDialog;
	public SwiftCloudApplication app;
	
	public RelativeLayout backButtonLayout, headerLayout;
	
	public EditText companyInput, firstNameInput, lastNameInput, emailInput, passwordInput, confirmPasswordInput,
	answerInput;
	
	public TextView stepOneLabel, securityQuestionLabel, termsLink, privacyLink;
	public Button nextButton;
	public Spinner questionSpinner;
	
	/**
	 * submitSignUp fills these from the inputs and keeps them as fields. That way onSuccess can
	 * still forward them to step two once the JoinNow reply arrives.
	 */
	public String companyName, firstName, lastName, email, password, confirmPassword, answer, securityQuestion;
	/**
	 * Length of the trimmed password. For example, "  Ab1cd " trims to "Ab1cd", which has length 5
	 * and fails the minimum of 6 in submitSignUp.
	 */
	public int passwordLength;
	
	public ImageButton companyClearButton, firstNameClearButton,lastNameClearButton, emailClearButton,
	passwordClearButton, confirmPasswordClearButton, answerClearButton;

	/**
	 * Parallel to clearButtons: the field at index i owns the clear button at index i. Both arrays
	 * stay full of nulls until initViews fills them.
	 */
	public EditText []editTexts = new EditText[7];
	public ImageButton []clearButtons = new ImageButton[7];
	
	/**
	 * finishReceiver is registered for this action in initViews, so a broadcast with this action
	 * closes the screen.
	 */
	public IntentFilter receiverFilter = new IntentFilter("com.swiftcloiud.signup");
	
	/**
	 * One watcher is shared by all seven inputs, so it has to work out which field fired from the
	 * CharSequence it is given.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Find the field whose text changed: s is that field's own text object
			for(int i = 0 ; i < editTexts.length ; i++){
				// editTexts and clearButtons are matched by index, so the field found here is the
				// one whose clear button gets updated.
				if(s == 
					editTexts[i].getText()){
					updateFieldState(editTexts[i], clearButtons[i], s);
					return;
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {				
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	// Closes this screen when the sign-up broadcast is received
	public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.signup_step_one);
		
		// Views, listeners and the finish receiver are set up only when a network is available.
		// Otherwise the layout is shown with nothing wired to it.
		if(CheckoutUtils.isNetworkAvailable(this)){
			initViews();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the reverse of the right_in/left_out pair used when this screen opens the next
		// ones.
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// initViews registers the receiver and sets app; an offline start skips both.
		if(app != null){
			unregisterReceiver(finishReceiver);
		}
	}
	
	public final void initViews(){
		// Set first because the LoadingDialog below and every later request and dialog use this
		// context.
		activeContext = this;
		registerReceiver(finishReceiver, receiverFilter);
		// Must be set before the theme colour and header button size are read from it, and
		// onDestroy relies on it being non-null to know the receiver was registered.
		app = (SwiftCloudApplication) getApplication();
		loadingDialog = new LoadingDialog(activeContext);
		
		companyInput = (EditText)findViewById(R.id.edtCompanyName);
		firstNameInput = (EditText)findViewById(R.id.edtFirstnName);
		lastNameInput = (EditText)findViewById(R.id.edtSecondName);		
		emailInput = (EditText)findViewById(R.id.edtEmail);		
		passwordInput = (EditText)findViewById(R.id.edtPassword);		
		confirmPasswordInput = (EditText)findViewById(R.id.edtConfirmPassword);
		answerInput = (EditText)findViewById(R.id.edtAnswer);
		questionSpinner = (Spinner)findViewById(R.id.spnQuestions);
		stepOneLabel = (TextView)findViewById(R.id.txtStepOne);
		securityQuestionLabel = (TextView)findViewById(R.id.txtSecurityQuestion);
		termsLink = (TextView)findViewById(R.id.txtTermsConditions);
		privacyLink = (TextView)findViewById(R.id.txtPrivacyPolicy);
		nextButton = (Button)findViewById(R.id.btnNext);
		
		firstNameClearButton = (ImageButton)findViewById(R.id.ibtnFirstName);
		lastNameClearButton = (ImageButton)findViewById(R.id.ibtnSecondName);
		emailClearButton = (ImageButton)findViewById(R.id.ibtnEmail);
		passwordClearButton = (ImageButton)findViewById(R.id.ibtnPassword);
		confirmPasswordClearButton = (ImageButton)findViewById(R.id.ibtnConfirmPassword);
		answerClearButton = (ImageButton)findViewById(R.id.ibtnAnswer);
		companyClearButton = (ImageButton)findViewById(R.id.ibtnCompanyName);
		
		backButtonLayout = (RelativeLayout)findViewById(R.id.relBackButton);
		headerLayout = (RelativeLayout)findViewById(R.id.relHeader);
		
		companyInput.setTypeface(FontManager.getInstance().getTypeface());
		firstNameInput.setTypeface(FontManager.getInstance().getTypeface());
		lastNameInput.setTypeface(FontManager.getInstance().getTypeface());
		emailInput.setTypeface(FontManager.getInstance().getTypeface());
		passwordInput.setTypeface(FontManager.getInstance().getTypeface());
		confirmPasswordInput.setTypeface(FontManager.getInstance().getTypeface());
		answerInput.setTypeface(FontManager.getInstance().getTypeface());
		stepOneLabel.setTypeface(FontManager.getInstance().getTypeface());
		securityQuestionLabel.setTypeface(FontManager.getInstance().getTypeface());
		nextButton.setTypeface(FontManager.getInstance().getTypeface());
		termsLink.setTypeface(FontManager.getInstance().getTypeface());
		privacyLink.setTypeface(FontManager.getInstance().getTypeface());

		// Color.parseColor throws IllegalArgumentException if themeColor is not a colour string it
		// can parse.
		headerLayout.setBackgroundColor(Color.parseColor(app.themeColor));
		
		setSquareLayout(backButtonLayout);
		
		answerInput.setOnEditorActionListener(this);
		// Only the company and email fields get focus callbacks; onFocusChange starts their server
		// checks when they lose focus.
		companyInput.setOnFocusChangeListener(this);
		emailInput.setOnFocusChangeListener(this);
		
		// This order must match clearButtons below, index for index, or the wrong clear button
		// would toggle.
		editTexts[0] = firstNameInput;
		editTexts[1] = lastNameInput; 
		editTexts[2] = emailInput; 
		editTexts[3] = passwordInput; 
		editTexts[4] = confirmPasswordInput; 
		editTexts[5] = answerInput;
		editTexts[6] = companyInput;

		clearButtons[0] = firstNameClearButton; 
		clearButtons[1] = lastNameClearButton; 
		clearButtons[2] = emailClearButton; 
		clearButtons[3] = passwordClearButton; 
		clearButtons[4] = confirmPasswordClearButton; 
		clearButtons[5] = answerClearButton;
		clearButtons[6] = companyClearButton;
		
		// The watcher is attached only after both arrays are filled, so its lookup never meets a
		// null slot.
		companyInput.addTextChangedListener(textWatcher);
		firstNameInput.addTextChangedListener(textWatcher);
		lastNameInput.addTextChangedListener(textWatcher);
		emailInput.addTextChangedListener(textWatcher);
		passwordInput.addTextChangedListener(textWatcher);
		confirmPasswordInput.addTextChangedListener(textWatcher);
		answerInput.addTextChangedListener(textWatcher);

		// Requests the security question list right away. The spinner stays empty until the
		// PasswordReminder reply is handled in onSuccess.
		sendPasswordReminder();
	}
	
	/**
	 * Shows the clear button while the field has text and hides it with GONE, which frees its
	 * layout space, when the field is empty. It also clears any error set by submitSignUp, so the
	 * error goes away on the first edit. text must not be null.
	 */
	public final void updateFieldState(EditText editText,
			ImageButton button, CharSequence text) {
		if(editText != null && button != null){
			if(text.length() > 0){
				button.setVisibility(View.VISIBLE);
			} else {
				button.setVisibility(View.GONE);
			}
			editText.setError(null);
		}
	}
	
	public final void sendPasswordReminder() {
		// The dialog is dismissed in onSuccess when the reply arrives.
		loadingDialog.show();

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "PasswordReminder"));
		parameters.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getUserId()));
		parameters.add(new BasicNameValuePair("p_msg", RequestMessages.passwordReminderMessage()));
		// The third argument is the module name that onSuccess compares against to route the
		// reply.
		ApiRequest apiRequest = new ApiRequest(activeContext, parameters, "PasswordReminder");
		apiRequest.execute();
	}

	/**
	 * Dispatches on the id of the tapped view; ids not listed are ignored.
	 */
	public void click(View view) {
		switch (view.getId()) {
		case R.id.relBackButton:
			onBackPressed();
			break;
		case R.id.ibtnFirstName:
			// Setting empty text fires the shared watcher, which then hides this field's clear
			// button.
			firstNameInput.setText("");
			break;
		case R.id.ibtnSecondName:
			lastNameInput.setText("");
			break;
		case R.id.ibtnEmail:
			emailInput.setText("");
			break;
		case R.id.ibtnPassword:
			passwordInput.setText("");
			break;
		case R.id.ibtnConfirmPassword:
			confirmPasswordInput.setText("");
			break;
		case R.id.ibtnAnswer:
			answerInput.setText("");
			break;
		case R.id.ibtnCompanyName:
			companyInput.setText("");
			break;
		case R.id.btnNext:
			submitSignUp();
			break;
		case R.id.txtTermsConditions:{
			app.setNavigationFlag(false);
			Intent intent = new Intent(this, TermsAndConditions.class);
			// Both the terms and the privacy screens receive "from" = "signup".
			startActivity(intent.putExtra("from", "signup"));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		break;
		case R.id.txtPrivacyPolicy:{
			app.setNavigationFlag(false);
			Intent intent = new Intent(this, PrivacyPolicy.class);
			startActivity(intent.putExtra("from", "signup"));
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
		}
		break;
		case R.id.relDropdown:{
			try {
				// Opens the spinner's dropdown from the surrounding row; any exception thrown here
				// is caught and dropped.
				questionSpinner.performClick();
			} catch (Exception e) {
				e.toString();
			}
		}
		break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Submits on a hardware Enter key, where event is non-null, or on the keyboard's Done
		// action, where event may be null.
		if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || 
				actionId == EditorInfo.IME_ACTION_DONE){
			submitSignUp();
		}
		// Returning false leaves the action unconsumed, so the default editor handling still runs.
		return false;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, which gets the error text and the
	 * focus. JoinNow is sent only when every check passes and a security question is chosen.
	 */
	public final void submitSignUp(){
		EditText invalidField = null;
		
		// Every value is trimmed, so a field holding only spaces counts as empty in the checks
		// below.
		companyName = companyInput.getText().toString().trim();
		firstName = firstNameInput.getText().toString().trim();
		lastName = lastNameInput.getText().toString().trim();
		email = emailInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		confirmPassword = confirmPasswordInput.getText().toString().trim();
		answer = answerInput.getText().toString().trim();
		// With an empty spinner, securityQuestion keeps whatever it held before, which is null
		// until a question has been read; then the questions are asked for again below.
		if(questionSpinner.getCount() > 0){
			securityQuestion = questionSpinner.getSelectedItem().toString();
		}
		
		if(password != null){
			passwordLength = password.length();
		} 
		
		if(companyName.equalsIgnoreCase("")){
			invalidField = companyInput;
			invalidField.setError(getResources().getString(R.string.please_enter_name_of_your_business));
		} else if (firstName.equalsIgnoreCase("")){
			invalidField = firstNameInput;
			invalidField.setError(getResources().getString(R.string.enter_first_name));
		} else if (lastName.equalsIgnoreCase("")){
			invalidField = lastNameInput;
			invalidField.setError(getResources().getString(R.string.enter_last_name));
		} else if (email.equalsIgnoreCase("")){
			invalidField = emailInput;
			invalidField.setError(getResources().getString(R.string.enter_email));
		} else if(!CheckoutUtils.isValidEmail(email)){
			invalidField = emailInput;
			invalidField.setError(getResources().getString(R.string.invalid_email));
		} else if (password.equalsIgnoreCase("")){
			invalidField = passwordInput;
			invalidField.setError(getResources().getString(R.string.enter_password));
		} else if (passwordLength < 6){
			invalidField = passwordInput;
			invalidField.setError(getResources().getString(R.string.invalid_password_length));
		} else if (!CheckoutUtils.containsLowercase(password)){
			invalidField = passwordInput;
			invalidField.setError(getResources().getString(R.string.password_contain_lower));
		} else if (!CheckoutUtils.containsUppercase(password)){
			invalidField = passwordInput;
			invalidField.setError(getResources().getString(R.string.password_contain_upper));
		} else if (!CheckoutUtils.containsDigit(password)){
			invalidField = passwordInput;
			invalidField.setError(getResources().getString(R.string.password_contain_number));
		} else if (confirmPassword.equalsIgnoreCase("")){
			invalidField = confirmPasswordInput;
			invalidField.setError(getResources().getString(R.string.enter_confirm_password));
		} else if (!confirmPassword.equals(password)){
			invalidField = confirmPasswordInput;
			invalidField.setError(getResources().getString(R.string.enter_same_password));
		} else if (answer.equalsIgnoreCase("")){
			invalidField = answerInput;
			invalidField.setError(getResources().getString(R.string.enter_answer));
		} else if (securityQuestion == null){
			sendPasswordReminder();
		} else {
			loadingDialog.show();
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("p_module", "JoinNow"));
			// Only the company, names and email go to the server here. The password, question and
			// answer go to step two in onSuccess.
			parameters.add(new BasicNameValuePair("p_msg", RequestMessages.joinNowMessage(companyName, firstName, lastName, email)));
			ApiRequest apiRequest = new ApiRequest(activeContext, parameters, "JoinNow");
			apiRequest.execute();
		}
		
		// Focus moves only when a check failed. A request that was sent leaves focus where it is.
		if(invalidField != null){
			invalidField.requestFocus();
		}
	}
	
	public final void validateCompanyName(){
		// An empty or blank company name sends nothing and shows no loading dialog.
		if(companyInput.getText().toString().trim().equalsIgnoreCase("")){
			return;
		}
		
		loadingDialog.show();

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "ValidateCompanyName"));
		parameters.add(new BasicNameValuePair("p_msg", RequestMessages.validateCompanyNameMessage(companyInput.getText().toString().trim())));
		ApiRequest apiRequest = new ApiRequest(activeContext, parameters, "ValidateCompanyName");
		apiRequest.execute();
	}
	
	public final void validateEmail(){
		// An empty or blank email sends nothing and shows no loading dialog.
		if(emailInput.getText().toString().trim().equalsIgnoreCase("")){
			return;
		}
		
		loadingDialog.show();

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "ValidateEmailReg"));
		parameters.add(new BasicNameValuePair("p_msg", RequestMessages.validateEmailMessage(emailInput.getText().toString().trim())));
		ApiRequest apiRequest = new ApiRequest(activeContext, parameters, "ValidateEmailReg");
		apiRequest.execute();
	}
	
	@Override
	public void onSuccess(String module, Object apiResponse, ArrayList<?> responseSet) {
		// Dismissed for every module before the reply is routed, which pairs with the show() call
		// made before each request.
		loadingDialog.dismiss();
		if(module.equalsIgnoreCase("PasswordReminder") && 
				responseSet != null){
			// The raw cast hands the untyped response list straight to QuestionAdapter. A null
			// list leaves the spinner as it was.
			QuestionAdapter adapter =
					new QuestionAdapter(activeContext, R.layout.custom_row_spinner,
							(ArrayList)responseSet);
			questionSpinner.setAdapter(adapter);
		} else if(module.equalsIgnoreCase("JoinNow") &&
				apiResponse != null){
			ApiResponse response = (ApiResponse)apiResponse;
			// Status is compared ignoring case. A JoinNow status other than "Ok" or "Fail", or a
			// null status, does nothing.
			if(response.getStatus() != null && response.getStatus().equalsIgnoreCase("Ok")){
				Intent intent = new Intent(activeContext, SignUpStepTwo.class);
				intent.putExtra("cn", companyName);
				intent.putExtra("fn", firstName);
				intent.putExtra("ln", lastName);
				intent.putExtra("e", email);
				// The password is passed through CheckoutUtils.encodePassword before it goes into
				// the intent. The other values go in as entered and trimmed.
				intent.putExtra("pd", CheckoutUtils.encodePassword(password));
				intent.putExtra("q", securityQuestion);
				intent.putExtra("a",answer);
				startActivity(intent);
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else if (response.getStatus() != null && response.getStatus().equalsIgnoreCase("Fail")){
				// The module is passed to the dialog so onPositiveClick and onNegativeClick can
				// tell which request the button press belongs to.
				new InfoDialog(activeContext, response.getTitle(), response.getMessage(), response.getPositiveButtonText(), response.getNegativeButtonText(), module);
			}
		} else if(module.equalsIgnoreCase("ValidateCompanyName") &&
				apiResponse != null){
			ApiResponse response = (ApiResponse)apiResponse;
			if(response.getStatus() != null && response.getStatus().equalsIgnoreCase("Ok")){
				// A company check that returns "Ok" opens a dialog only when the action is
				// "CheckWithUser"; any other action is ignored.
				if(response.getAction() != null){
					if(response.getAction().equalsIgnoreCase("CheckWithUser")){
						new InfoDialog(activeContext, response.getTitle(), response.getMessage(), response.getPositiveButtonText(), response.getNegativeButtonText(), module);
					}
				}
			}
		} else if(module.equalsIgnoreCase("ValidateEmailReg") &&
				apiResponse != null){
			ApiResponse response = (ApiResponse)apiResponse;
			if(response.getStatus() != null && response.getStatus().equalsIgnoreCase("Fail")){
				// Focus goes back to the email field before the server's message is shown, so the
				// user lands on that field after the dialog.
				emailInput.requestFocus();
				new InfoDialog(activeContext, response.getTitle(), response.getMessage(), response.getPositiveButtonText(), response.getNegativeButtonText(), module);
			}
		}
	}

	@Override
	public void onError(String reason, Exception e) {
		
	}
	
	/**
	 * Sets width and height to the same header button size, making the view square. The cast
	 * requires the view's parent to be a RelativeLayout; any other parent type causes a
	 * ClassCastException.
	 */
	public final void setSquareLayout(RelativeLayout layout){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
		layoutParams.height = app.getHeaderButtonSize();
		layoutParams.width = app.getHeaderButtonSize();
		layout.setLayoutParams(layoutParams);
	}

	@Override
	public void onPositiveClick(String module, String text) {
		// For the company-name dialog, the positive button returns focus to the company field so
		// it can be changed. Other modules are ignored.
		if(module.equalsIgnoreCase("ValidateCompanyName")){
			companyInput.requestFocus();
		}
	}

	@Override
	public void onNegativeClick(String module, String text) {
		// The negative button moves on to the first name field, leaving the company name as it is.
		if(module.equalsIgnoreCase("ValidateCompanyName")){
			firstNameInput.requestFocus();
		}
	}

	@Override
	public void onFocusChange(View view, boolean isFocused) {
		// Checks run only when a field loses focus. Moving from the company field to any other
		// view starts its server check.
		if(!isFocused){
			switch (view.getId()) {
			case R.id.edtCompanyName:
				validateCompanyName();
				break;
			case R.id.edtEmail:
				validateEmail();
				break;
			default:
				break;
			}
		}
	}
}
