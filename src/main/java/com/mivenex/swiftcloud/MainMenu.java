/*
 * Starts one of four screens, depending on which button id reaches click(View), and slides the new
 * screen in.
 */
package com.mivenex.swiftcloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.mivenex.countryfare.R;

/** The launcher: one button for each screen that starts without extras. */
public class MainMenu extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_menu);
	}

	public void click(View v) {
		switch (v.getId()) {
		case R.id.btnMessages:
			// Only the messages screen gets an extra, fromMainMenu set to true.
			startActivity(new Intent(this, MessagesActivity.class).putExtra("fromMainMenu", true));
			break;
		case R.id.btnSearchOffers:
			startActivity(new Intent(this, SearchAndOffer.class));
			break;
		case R.id.btnCheckout:
			startActivity(new Intent(this, Checkout.class));
			break;
		case R.id.btnSignUp:
			startActivity(new Intent(this, SignUpStepOne.class));
			break;
		default:
			// Unknown ids return before the transition, so no animation is set when no screen is
			// started.
			return;
		}
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
}
