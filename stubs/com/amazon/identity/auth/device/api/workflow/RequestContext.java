/*
 * Stand-in for Login with Amazon (not served): ties a sign-in to an activity and holds the listener
 * that gets its outcome.
 */
package com.amazon.identity.auth.device.api.workflow;

import android.app.Activity;

import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;

public class RequestContext {
    private AuthorizeListener m_listener;

    /** The stand-in shows no sign-in screen, so it needs nothing of the activity. */
    public static RequestContext create(Activity _activity) {
        return new RequestContext();
    }

    public void registerListener(AuthorizeListener _listener) {
        m_listener = _listener;
    }

    /** The listener of an interactive sign-in, null if none was registered. */
    public AuthorizeListener getListener() {
        return m_listener;
    }
}
