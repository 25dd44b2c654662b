package app.auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.d_2;

final class ProxyClientFactory extends com.google.android.gms.common.api.a_2.a_3 {


	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, d_2 clientSettings, Object options, com.google.android.gms.common.api.f_2.a_2 connectedListener, com.google.android.gms.common.api.f_2.b_2 connectionFailedListener) {
		AuthProxyOptions proxyOptions = (AuthProxyOptions) options;
		return new d.c.a.a.f.b.b_2(context, looper, clientSettings, proxyOptions, connectedListener, connectionFailedListener);
	}
}
