/*
 * Builds a client for the credentials API by handing every argument, unchanged, to the builder
 * that Auth.CREDENTIALS_API returns from zaa(), so this factory only adapts the untyped options.
 */
package app.auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class ProxyAuthFactory extends Api.AbstractClientBuilder {

	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectedListener, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		// The options must be an Auth.AuthCredentialsOptions; any other type throws
		// ClassCastException here, before a client is built or any listener registered.
		Auth.AuthCredentialsOptions proxyOptions = (Auth.AuthCredentialsOptions) options;
		// The library's credentials client lives in a package whose name Java cannot spell
		// (internal.auth-api), so its own builder makes it.
		return Auth.CREDENTIALS_API.zaa().buildClient(context, looper, clientSettings, proxyOptions, connectedListener, connectionFailedListener);
	}
}
