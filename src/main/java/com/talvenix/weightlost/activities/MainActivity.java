/*
 * Hosts the app's fragments, with MainFragment as the default, and sets up billing, alarms, speech
 * and Google sign-in. A BillingHelper is created in onCreate and queries purchases again on every
 * onResume. When the helper reports activation, the activity sends a local app.activated
 * broadcast; price and error callbacks are ignored. After Google sign-in, the account is logged in
 * to Parse, and statistics are synced when that login succeeds.
 */
package com.talvenix.weightlost.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.SkuDetails;
import com.talvenix.sportsprofile.utils.SpeechHelper;
import com.talvenix.weightlost.Alarm;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.billing.BillingHelper;
import com.talvenix.weightlost.fragments.BaseFragment;
import com.talvenix.weightlost.fragments.MainFragment;
import com.talvenix.weightlost.helpers.StatisticsSync;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.parse.ParseUser;

import app.sports.core.RandomHelper;
import app.base.BaseFragmentActivity;
import app.sports.model.ParseAccountManager;
import bolts.Continuation;
import bolts.Task;

public class MainActivity extends BaseFragmentActivity implements BillingHelper.BillingListener {

	private BillingHelper billingHelper;

	@Override
	protected int getContainerId() {
		return R.id.fragment_container;
	}

	@Override
	protected String getDefaultFragmentName() {
		return MainFragment.class.getName();
	}

	@Override
	protected GoogleSignInOptions getSignInOptions() {
		GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder();
		builder.requestEmail();
		// The ID token, requested for the web client id, is what onSignedIn passes on to log the
		// account in to Parse.
		builder.requestIdToken(getString(R.string.default_web_client_id));
		return builder.build();
	}

	@Override
	public void onSkuDetails(SkuDetails skuDetails) {
	}

	@Override
	public void onBillingError(String message) {
	}

	@Override
	public void onActivated() {
		if (BillingHelper.isActivated(Program.getContext())) {
			Program.sendLocalBroadcast(new Intent("app.activated"));
		}
	}

	@Override
	protected boolean onFragmentBackPressed(Fragment fragment) {
		if (!(fragment instanceof BaseFragment))
			return false;
		return ((BaseFragment) fragment).canGoBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The billing helper must exist before onResume runs, because onResume queries purchases
		// through it.
		billingHelper = new BillingHelper(this, this);
		Alarm.scheduleAll();
		// Window features must be requested before any content view is set, so this comes before
		// super.onCreate and setContentView.
		supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
		// While this activity is shown, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		SpeechHelper.init(this, Program.getLang());
		RandomHelper.initialize();
	}

	@Override
	protected void onDestroy() {
		// Releases the speech engine that onCreate started.
		SpeechHelper.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Purchases are queried again on every resume, not only once at creation, so activation
		// state stays current.
		billingHelper.queryAllPurchases();
	}

	@Override
	protected void onSignedIn(GoogleSignInAccount account) {
		// Statistics are synced only when the Parse login task succeeds; a failed login is ignored
		// here.
		ParseAccountManager.logInWithGoogle(account).onSuccess(new Continuation<ParseUser, Void>() {
			@Override
			public Void then(Task<ParseUser> task) {
				StatisticsSync.sync();
				return null;
			}
		});
	}
}
