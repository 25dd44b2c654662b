package app.auth.proxy;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.i;
import com.google.android.gms.common.internal.d_2;

final class SignInClientFactory extends com.google.android.gms.common.api.a_2.a_3 {

	@Override
	public final com.google.android.gms.common.api.a_2.f_2 a(Context context, Looper looper, d_2 clientSettings, Object options, com.google.android.gms.common.api.f_2.a_2 connectedListener, com.google.android.gms.common.api.f_2.b_2 connectionFailedListener) {
		GoogleSignInOptions signInOptions = (GoogleSignInOptions) options;
		return new i(context, looper, clientSettings, signInOptions, connectedListener, connectionFailedListener);
	}
}
