package app.auth.proxy;

/** Options for the Auth proxy API. */
public final class AuthProxyOptions implements com.google.android.gms.common.api.Api.ApiOptions {}
