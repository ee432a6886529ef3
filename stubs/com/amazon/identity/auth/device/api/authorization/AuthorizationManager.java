/*
 * Stand-in for Login with Amazon (not served): no sign-in service is rebuilt. No one is signed in,
 * getToken gives no token, an interactive sign-in ends cancelled, sign-out succeeds; answers come on
 * the main thread.
 */
package com.amazon.identity.auth.device.api.authorization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;

public final class AuthorizationManager {

    public static void getToken(Context _context, Scope[] _scopes, final Listener<AuthorizeResult, AuthError> _listener) {
        post(() -> _listener.onSuccess(new AuthorizeResult(null, null)));
    }

    public static void authorize(AuthorizeRequest _request) {
        final AuthorizeListener listener = _request.m_requestContext.getListener();
        if (listener != null) {
            post(() -> listener.onCancel(new AuthCancellation("Login with Amazon is not available")));
        }
    }

    public static void signOut(Context _context, final Listener<Void, AuthError> _listener) {
        post(() -> _listener.onSuccess(null));
    }

    private static void post(Runnable _runnable) {
        new Handler(Looper.getMainLooper()).post(_runnable);
    }

    private AuthorizationManager() {
    }
}
