package com.Renrivo.android.chayns.calls.factories;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.data.GlobalInformation;

import java.util.ArrayList;

/**
 * The Login area of the call library; ChaynsCalls hands these calls to the registered factory.
 */
public interface LoginFactory {
    void registerAccessTokenChange(Callback<GlobalInformation> callback);
    void unregisterAccessTokenChange();
    void silentFacebookConnect();
    boolean isLoggedIn();
    boolean isFBLoggedIn();
    void requestPermissions(String url, ArrayList<String> permissions, Callback<Boolean> callback);
    void facebookLogin(String url, ArrayList<String> permissions, Callback<Boolean> callback);
    void login(String params, Callback<Boolean> callback);
    void logout();
    void openTobitSession(String tobitAccessToken, String username, String password);
    void openTobitSession(String tobitAccessToken);
    void logoutUser();
    void openOPMTapp(ArrayList<String> data);
    void renewTobitAccessToken();
    void authProviderLogin(int provider);
}
