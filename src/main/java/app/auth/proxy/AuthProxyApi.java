/*
 * Defines the Auth proxy Api from a ProxyClientFactory builder and the AuthProxy.zza client key,
 * and exposes a zzbt instance as the ProxyApi entry point, all built once when the class loads.
 */
package app.auth.proxy;

import com.google.android.gms.auth.api.AuthProxy;
import com.google.android.gms.auth.api.proxy.ProxyApi;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.internal.auth.zzbe;
import com.google.android.gms.internal.auth.zzbt;

/** Holds the Auth proxy API together with its client key and client builder. */
public final class AuthProxyApi {

	// The key that the library's ProxyApi (zzbt) looks its client up under.
	@SuppressWarnings("unchecked")
	private static final Api.ClientKey<zzbe> clientKey = AuthProxy.zza;
	private static final Api.AbstractClientBuilder<zzbe, com.google.android.gms.auth.api.AuthProxyOptions> clientBuilder =
			new ProxyClientFactory();

	/**
	 * Options passed to this Api must be the library's AuthProxyOptions, not the same-named class
	 * in this package, because ProxyClientFactory casts to the library type.
	 */
	public static final Api<com.google.android.gms.auth.api.AuthProxyOptions> proxyApi =
			new Api<>("Auth.PROXY_API", clientBuilder, clientKey);

	public static final ProxyApi proxy = new zzbt();
}
