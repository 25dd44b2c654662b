/*
 * Supplies AuthProxyApi with its client builder, turning the options and connection callbacks into
 * a zzbe client bound to the given looper.
 */
package app.auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.internal.auth.zzbe;

final class ProxyClientFactory extends Api.AbstractClientBuilder {


	@Override
	public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options, GoogleApiClient.ConnectionCallbacks connectedListener, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
		// The cast expects the library's AuthProxyOptions; any other type, including this
		// package's AuthProxyOptions, throws ClassCastException.
		com.google.android.gms.auth.api.AuthProxyOptions proxyOptions = (com.google.android.gms.auth.api.AuthProxyOptions) options;
		return new zzbe(context, looper, clientSettings, proxyOptions, connectedListener, connectionFailedListener);
	}
}
