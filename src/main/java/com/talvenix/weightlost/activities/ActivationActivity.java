/*
 * Shows a purchase screen with three price options and starts an in-app purchase through
 * BillingHelper. The helper is created in onCreate and reports back through the listener methods.
 * onSkuDetails fills in each option's price and stores its SkuDetails by product id. onActivated
 * closes the screen with RESULT_OK once activation is recorded, and onBillingError shows a dialog.
 * The activate button looks up the checked option's SkuDetails in that map, the restore button
 * asks the helper to query purchases again, and onDestroy disconnects the helper.
 */
package com.talvenix.weightlost.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.SkuDetails;
import com.talvenix.sportsprofile.utils.DrawableCache;
import com.talvenix.sportsprofile.utils.ThemeColors;
import com.talvenix.weightlost.Program;
import com.talvenix.weightlost.R;
import com.talvenix.weightlost.billing.BillingHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivationActivity extends AppCompatActivity implements View.OnClickListener, BillingHelper.BillingListener {

	private RadioGroup pricesGroup;
	private RadioButton price1Button;
	private RadioButton price2Button;
	private RadioButton price5Button;
	private TextView activateButton;
	private TextView restoreButton;

	private BillingHelper billingHelper;
	/**
	 * Filled by onSkuDetails and read by onClick. A product whose details have not arrived yet has
	 * no entry, so get returns null for it.
	 */
	private Map<String, SkuDetails> skuDetailsById = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_activate);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		pricesGroup = findViewById(R.id.prices);
		price1Button = findViewById(R.id.price1);
		price2Button = findViewById(R.id.price2);
		price5Button = findViewById(R.id.price5);
		activateButton = findViewById(R.id.activate);
		restoreButton = findViewById(R.id.restore);

		// The middle price option starts out selected.
		pricesGroup.check(R.id.price2);

		activateButton.setBackground(DrawableCache.getTintedDrawable(R.drawable.badge_fill, ThemeColors.getAccentColor()));
		restoreButton.setBackground(DrawableCache.getTintedDrawable(R.drawable.badge_fill, ThemeColors.getCachedColor(R.attr.theme_color_300)));
		activateButton.setTextColor(Color.BLACK);

		activateButton.setOnClickListener(this);
		restoreButton.setOnClickListener(this);

		billingHelper = new BillingHelper(this, this);
	}

	@Override
	protected void onDestroy() {
		if (billingHelper != null)
			billingHelper.disconnect();
		billingHelper = null;
		super.onDestroy();
	}

	@Override
	public void onSkuDetails(SkuDetails skuDetails) {
		switch (skuDetails.getSku()) {
		case "com.talvenix.weightlost.activation.1":
			price1Button.setText(formatPrice(skuDetails));
			break;
		case "com.talvenix.weightlost.activation.2":
			price2Button.setText(formatPrice(skuDetails));
			break;
		case "com.talvenix.weightlost.activation.5":
			price5Button.setText(formatPrice(skuDetails));
			break;
		}
		skuDetailsById.put(skuDetails.getSku(), skuDetails);
		// Both buttons are enabled as soon as details arrive for any one product.
		activateButton.setEnabled(true);
		restoreButton.setEnabled(true);
	}

	@Override
	public void onBillingError(String message) {
		showMessage(message);
	}

	@Override
	public void onActivated() {
		// Checks the stored activation state before finishing, rather than relying on the callback
		// alone.
		if (BillingHelper.isActivated(this)) {
			finishWithSuccess();
		}
	}

	// Ruble prices are shown without the fractional part.
	private String formatPrice(SkuDetails skuDetails) {
		String price = skuDetails.getPrice();
		if (!price.contains("₽"))
			return price;
		// Keeps everything before the first comma and then puts the sign back. For example, "1
		// 290,00 ₽" becomes "1 290 ₽". A price without ₽, or without a comma, is returned
		// unchanged.
		int pos = price.indexOf(",");
		if (pos == -1)
			return price;
		String fixed = price.substring(0, pos);
		fixed = fixed + " ₽";
		return fixed;
	}

	@Override
	public void onClick(View v) {
		if (v.equals(activateButton)) {
			// Maps the checked radio button to its product id. If no button is checked, no case
			// matches and nothing is launched.
			switch (pricesGroup.getCheckedRadioButtonId()) {
			case R.id.price1:
				billingHelper.launchPurchaseFlow(this, skuDetailsById.get("com.talvenix.weightlost.activation.1"));
				break;
			case R.id.price2:
				billingHelper.launchPurchaseFlow(this, skuDetailsById.get("com.talvenix.weightlost.activation.2"));
				break;
			case R.id.price5:
				billingHelper.launchPurchaseFlow(this, skuDetailsById.get("com.talvenix.weightlost.activation.5"));
				break;
			}
		} else if (v.equals(restoreButton)) {
			billingHelper.queryAllPurchases();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void finishWithSuccess() {
		// RESULT_OK tells the calling screen that activation succeeded.
		setResult(RESULT_OK);
		// The toast uses the application context, so it is not tied to this activity, which
		// finishes on the next line.
		Toast.makeText(Program.getContext(), R.string.activated, Toast.LENGTH_LONG).show();
		finish();
	}

	private void showMessage(String text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(text);
		// The button only closes the dialog.
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		builder.show();
	}
}
