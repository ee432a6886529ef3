package com.Renrivo.android.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;

import com.Renrivo.android.sdk.login.events.OnLoginDoneEvent;
import com.Renrivo.android.sdk.login.events.OnLogoutDoneEvent;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's Facebook login on the Facebook SDK: its access token and user, the login and permission
 * requests (Facebook's own screen, answered through the activity's CallbackManager), friends and
 * check-in through the Graph API. Until initAccessToken has set up the SDK there is no Facebook login.
 */
public class NewFacebookManager {

    private static NewFacebookManager INSTANCE;

    private AccessTokenTracker m_tracker;

    public static NewFacebookManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new NewFacebookManager();
        }
        return INSTANCE;
    }

    /**
     * Sets up the SDK with the app id in _appIdRes, which loads the stored access token; a stored
     * token is refreshed and OnLoginDoneEvent tells whether that worked.
     */
    public void initAccessToken(Context _context, int _appIdRes) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(_context.getString(_appIdRes));
            FacebookSdk.sdkInitialize(_context.getApplicationContext());
        }
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                @Override
                public void OnTokenRefreshed(AccessToken _token) {
                    EventBus.getInstance().post(new OnLoginDoneEvent(true));
                }

                @Override
                public void OnTokenRefreshFailed(FacebookException _ex) {
                    EventBus.getInstance().post(new OnLoginDoneEvent(false));
                }
            });
        }
    }

    private AccessToken getCurrentToken() {
        if (!FacebookSdk.isInitialized()) {
            return null;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired() ? token : null;
    }

    public String getAccessToken() {
        AccessToken token = getCurrentToken();
        return token != null ? token.getToken() : null;
    }

    public String getID() {
        AccessToken token = getCurrentToken();
        return token != null ? token.getUserId() : null;
    }

    public String getProfilePicture() {
        String id = getID();
        return id != null ? "https://graph.facebook.com/" + id + "/picture?type=large" : null;
    }

    /**
     * Answers true at once when logged in to Facebook, else after Facebook's login screen.
     */
    public void login(Activity _activity, CallbackManager _callbackManager, IValueCallback<Boolean> _callback) {
        requestPermissions(_activity, _callbackManager, Collections.singletonList("public_profile"), _callback);
    }

    /**
     * Asks Facebook for the permissions the access token lacks (its publish permissions first, as
     * Facebook takes read and publish permissions in separate requests); true when it has them.
     */
    public void requestPermissions(Activity _activity, CallbackManager _callbackManager, Collection<String> _permissions, final IValueCallback<Boolean> _callback) {
        AccessToken token = getCurrentToken();
        ArrayList<String> read = new ArrayList<>();
        ArrayList<String> publish = new ArrayList<>();
        for (String permission : _permissions) {
            if (token == null || !token.getPermissions().contains(permission)) {
                (permission.startsWith("publish") || permission.startsWith("manage") ? publish : read).add(permission);
            }
        }
        if (token != null && read.isEmpty() && publish.isEmpty()) {
            _callback.callback(true);
            return;
        }
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(_callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult _result) {
                _callback.callback(true);
            }

            @Override
            public void onCancel() {
                _callback.callback(false);
            }

            @Override
            public void onError(FacebookException _ex) {
                _callback.callback(false);
            }
        });
        if (publish.isEmpty()) {
            loginManager.logInWithReadPermissions(_activity, read.isEmpty() ? Collections.singletonList("public_profile") : read);
        } else {
            loginManager.logInWithPublishPermissions(_activity, publish);
        }
    }

    /**
     * Checks the user in at the Facebook page or place _facebookID by a post on the user's feed.
     */
    public void checkIn(Activity _activity, CallbackManager _callbackManager, final String _facebookID, final ICallback _callback) {
        requestPermissions(_activity, _callbackManager, Collections.singletonList("publish_actions"), new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean _granted) {
                if (!_granted) {
                    return;
                }
                JSONObject post = new JSONObject();
                try {
                    post.put("place", _facebookID);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GraphRequest.newPostRequest(getCurrentToken(), "me/feed", post, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse _response) {
                        if (_response.getError() == null) {
                            _callback.callback();
                        }
                    }
                }).executeAsync();
            }
        });
    }

    /**
     * The user's friends as {id, name} objects, with the user first when _withMe; null when Facebook
     * gave no permission.
     */
    public void requestFriends(Activity _activity, CallbackManager _callbackManager, final boolean _withMe, final IValueCallback<JSONArray> _callback) {
        requestPermissions(_activity, _callbackManager, Collections.singletonList("user_friends"), new IValueCallback<Boolean>() {
            @Override
            public void callback(Boolean _granted) {
                final AccessToken token = getCurrentToken();
                if (!_granted || token == null) {
                    _callback.callback(null);
                    return;
                }
                GraphRequest.newMyFriendsRequest(token, new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray _friends, GraphResponse _response) {
                        JSONArray result = new JSONArray();
                        try {
                            if (_withMe) {
                                Profile me = Profile.getCurrentProfile();
                                result.put(new JSONObject().put("id", token.getUserId()).put("name", me != null ? me.getName() : ""));
                            }
                            for (int i = 0; _friends != null && i < _friends.length(); i++) {
                                result.put(_friends.get(i));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        _callback.callback(result);
                    }
                }).executeAsync();
            }
        });
    }

    /**
     * Calls _callback whenever the access token changes (login, refresh, logout).
     */
    public void startTracking(final ICallback _callback) {
        if (!FacebookSdk.isInitialized()) {
            return;
        }
        stopTracking();
        m_tracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken _oldToken, AccessToken _newToken) {
                _callback.callback();
            }
        };
    }

    public void stopTracking() {
        if (m_tracker != null) {
            m_tracker.stopTracking();
            m_tracker = null;
        }
    }

    /**
     * Ends the Facebook login, the last step of every logout, and posts OnLogoutDoneEvent.
     */
    public void logout() {
        if (FacebookSdk.isInitialized()) {
            LoginManager.getInstance().logOut();
        }
        EventBus.getInstance().post(new OnLogoutDoneEvent());
    }
}
