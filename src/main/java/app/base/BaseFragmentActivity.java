/*
 * Drives a single fragment container from intents. An intent carrying a fragment class name and a
 * params bundle becomes a new fragment instance swapped into the container, and flags in the
 * bundle decide how the back stack changes. These intents arrive at first creation, through
 * onNewIntent, or as local broadcasts received while the activity is started. The back stack size
 * controls the action bar's up button and the back key, and the subclass sees each back press
 * first. On every start the activity also tries to get a Google sign-in account and hands any
 * account to the subclass.
 */
package app.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talvenix.weightlost.helpers.Navigator;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public abstract class BaseFragmentActivity extends AppCompatActivity {
	private GoogleSignInClient signInClient;

	/**
	 * Keeps the up button in step with the back stack after every push or pop; it is added in
	 * onCreate and removed in onDestroy.
	 */
	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			updateHomeButton();
		}
	};

	/**
	 * Registered only between onStart and onStop. Any exception, such as an unknown class name, is
	 * printed and the broadcast is dropped.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ((intent == null) || (intent.getAction() == null))
					return;
				switch (intent.getAction()) {
					case "com.talvenix.sportsprofile.fragment":
						loadFragment(intent);
						break;
					case "com.talvenix.sportsprofile.settingsFragment":
						// The fragment extra must name a loadable class; Class.forName throws for
						// a null or unknown name, and the catch below absorbs it.
						Class<? extends PreferenceFragment> fragment = (Class<? extends PreferenceFragment>) Class.forName(intent.getStringExtra("fragment"));
						Navigator.openSettingsFragment(fragment);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(getContainerId());
		// The subclass decides first: returning true consumes the back press and leaves the back
		// stack untouched.
		if (!onFragmentBackPressed(fragment)) {
			if (fm.getBackStackEntryCount() > 0) {
				// Pops the most recent entry tagged SKIP_ON_BACK_PRESSED along with every entry
				// above it, then the next call pops one more entry; both pops run in order. When
				// no entry carries the tag, the first call does nothing and back removes only the
				// top entry.
				fm.popBackStack("SKIP_ON_BACK_PRESSED", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				fm.popBackStack();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onDestroy() {
		FragmentManager fm = getSupportFragmentManager();
		fm.removeOnBackStackChangedListener(backStackListener);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		fm.addOnBackStackChangedListener(backStackListener);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadFragment(intent);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (savedInstanceState == null) {
			// A String extra passes this check because String is Serializable. With no fragment
			// extra, the subclass default is shown with clear_stack set, so it becomes the root
			// and adds no back stack entry.
			if (getIntent().getSerializableExtra("fragment") != null) {
				loadFragment(getIntent());
			} else {
				Intent intent = new Intent();
				Bundle params = new Bundle();
				params.putBoolean("clear_stack", true);
				intent.putExtra("fragment", getDefaultFragmentName());
				intent.putExtra("params", params);
				loadFragment(intent);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		signIn();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.talvenix.sportsprofile.fragment");
		intentFilter.addAction("com.talvenix.sportsprofile.settingsFragment");
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case 5570:
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				GoogleSignInAccount account = task.getResult();
				if (account != null) {
					onSignedIn(account);
				}
				break;
		}
	}

	private void signIn() {
		try {
			// An account that is already signed in goes straight to the subclass. Otherwise the
			// sign-in screen opens only while signInClient is still null, so it is launched at
			// most once per activity instance, even though onStart calls this on every start.
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
			if (account != null) {
				onSignedIn(account);
			} else if (signInClient == null) {
				GoogleSignInOptions options = getSignInOptions();
				signInClient = GoogleSignIn.getClient(this, options);
				// The result of the sign-in Intent is handled in onActivityResult.
				Intent signInIntent = signInClient.getSignInIntent();
				startActivityForResult(signInIntent, 5570);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFragment(Intent intent) {
		try {
			String fragmentName = intent.getStringExtra("fragment");
			if (TextUtils.isEmpty(fragmentName)) {
				return;
			}

			// Both the class name and the params bundle are required; an intent missing either one
			// is ignored.
			Bundle args = intent.getBundleExtra("params");
			if (args == null) {
				return;
			}

			@SuppressWarnings("unchecked")
			Class<? extends Fragment> fragment = (Class<? extends Fragment>) Class.forName(fragmentName);
			showFragment(fragment, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showFragment(Class<? extends Fragment> fragment, Bundle args) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				System.gc();
			}

			FragmentManager fm = getSupportFragmentManager();
			// skip_stack tags the new entry so onBackPressed can jump past it. clear_stack empties
			// the stack first and adds no entry, which makes the new fragment the root.
			boolean skipStack = args != null && args.getBoolean("skip_stack", false);
			boolean clearStack = args != null && args.getBoolean("clear_stack", false);
			if (clearStack && (fm.getBackStackEntryCount() > 0)) {
				// A null name with POP_BACK_STACK_INCLUSIVE pops every entry.
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			Fragment f = fragment.newInstance();
			f.setArguments(args);
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(getContainerId(), f);
			if (!clearStack) {
				ft.addToBackStack(skipStack ? "SKIP_ON_BACK_PRESSED" : null);
			}

			ft.commit();
			// Runs the commit now rather than later, so the fragment is in the container before
			// this method returns.
			fm.executePendingTransactions();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateHomeButton() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null)
			return;

		// The up arrow shows only when there is an entry to pop; tapping it goes through
		// onOptionsItemSelected into onBackPressed.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		} else {
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setHomeButtonEnabled(false);
		}
	}

	protected abstract int getContainerId();

	protected abstract String getDefaultFragmentName();

	protected abstract GoogleSignInOptions getSignInOptions();

	protected abstract void onSignedIn(GoogleSignInAccount account);

	/**
	 * Return true to consume the back press; the argument is null when the container holds no
	 * fragment.
	 */
	protected abstract boolean onFragmentBackPressed(Fragment fragment);
}
