package app.auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.d_2;

final class ProxyAuthFactory extends com.google.android.gms.common.api.a_2.a_3 {

	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, d_2 clientSettings, Object options, com.google.android.gms.common.api.f_2.a_2 connectedListener, com.google.android.gms.common.api.f_2.b_2 connectionFailedListener) {
		d.c.a.a.a.a.a_2.a_3 proxyOptions = (d.c.a.a.a.a.a_2.a_3) options;
		return new d.c.a.a.f.a.f_2(context, looper, clientSettings, proxyOptions, connectedListener, connectionFailedListener);
	}
}
