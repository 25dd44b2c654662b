/*
 * Builds the sign-in client, a zbe, from GoogleSignInOptions, passing the context, looper,
 * settings and both connection listeners straight through.
 */
package app.auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbe;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class SignInClientFactory extends Api.AbstractClientBuilder {

	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectedListener, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		// Options must be a GoogleSignInOptions; a different type throws ClassCastException before
		// the zbe is created.
		GoogleSignInOptions signInOptions = (GoogleSignInOptions) options;
		return new zbe(context, looper, clientSettings, signInOptions, connectedListener, connectionFailedListener);
	}
}
