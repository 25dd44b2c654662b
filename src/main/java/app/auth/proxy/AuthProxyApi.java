package app.auth.proxy;

/** Holds the Auth proxy API together with its client key and client builder. */
public final class AuthProxyApi {

	private static final com.google.android.gms.common.api.a_2.g<d.c.a.a.f.b.b_2> clientKey =
			new com.google.android.gms.common.api.a_2.g<>();
	private static final com.google.android.gms.common.api.a_2.a_3<d.c.a.a.f.b.b_2, AuthProxyOptions> clientBuilder =
			new ProxyClientFactory();

	public static final com.google.android.gms.common.api.a_2<AuthProxyOptions> proxyApi =
			new com.google.android.gms.common.api.a_2<>("Auth.PROXY_API", clientBuilder, clientKey);

	public static final d.c.a.a.a.a.d.a_2 proxy = new d.c.a.a.f.b.e_2();
}
