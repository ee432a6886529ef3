/*
 * Keeps one process-wide login session for Tobit and Facebook logins, restoring its state from
 * Preferences when first created and writing most changes back. The openSession overloads record
 * credentials or tokens and then start a background refresh. renewToken chooses between renewing
 * the long token, fetching a new long token, or only fetching a short token, and passes responses
 * through newSession (long token) and renewSession (short token). Both report outcomes to the
 * static LoginInterface listener, and an unauthorized response clears all state through logout.
 * The short token's payload is decoded into WebTokenData, and UAC group selections are carried
 * over between updates.
 */
package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.tobit.models.json.response.ResponseStatusCode;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponseV2;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNetV2;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class SessionV2 {
    /**
     * Singleton instance handed out by getActiveSession; clearSession sets it back to null so the
     * next call builds a fresh instance from Preferences.
     */
    private static SessionV2 m_activeSession;
    private Context m_context;
    private WebTokenData m_shortTokenData;
    private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;
    /**
     * Static, so the listener outlives clearSession; getActiveSession only replaces it when a
     * non-null listener is passed.
     */
    private static LoginInterface m_interface;
    private LoginTypes m_loginType;
    private String m_shortToken ;
    private String m_alias;
    private String m_password;
    private String m_accessToken;
    private ArrayList<UACGroup> m_uacGroups;
    /**
     * -1 stands for no location: it is the default read from Preferences and the value logout
     * stores.
     */
    private int m_locationID;
    private String m_longToken;
    /**
     * Milliseconds when the long token was last stored by newSession; the default 0 makes the
     * computed age very large, so a logged-in session renews its long token on the next
     * renewToken.
     */
    private long longTokenDate;
    /**
     * Age limit in whole hours, compared against the integer-divided age in renewToken.
     */
    private int maxLongTokenAge = 24;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.GERMANY);
    private long cacheConrol;
    private LoginCallback<Boolean> loginCallback;
    private boolean passwordNotHashed;


    // private constructor
    private SessionV2(Context _context){
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        m_context = _context;
        // Enums are stored by ordinal, so a missing entry yields the first constant, and
        // reordering SessionStatus or LoginTypes would remap values already stored.
        m_sessionStatus = SessionStatus.values()[Preferences.getPreference(m_context,"SESSION_STATUS",0)];
        m_loginType = LoginTypes.values()[Preferences.getPreference(m_context,"LOGIN_TYPE",0)];
        m_shortToken = Preferences.getPreference(m_context,"SHORT_TOKEN",null);
        m_longToken = Preferences.getPreference(m_context,"LONG_TOKEN",null);
        this.longTokenDate = Preferences.getPreference(m_context, "LONG_TOKEN_DATE",0L);
        m_shortTokenData = deserializeToken(m_shortToken);
        m_alias = Preferences.getPreference(m_context,"ALIAS",null);
        m_password = Preferences.getPreference(m_context,"PASSWORD",null);
        // The access token comes from the Facebook manager rather than from Preferences, so it
        // reflects that manager's current state on every construction.
        m_accessToken = NewFacebookManager.getINSTANCE().getAccessToken();
        String uacGroups = Preferences.getPreference(m_context,"UAC_GROUPS",null);
        if(uacGroups != null) {
            // The group list is parsed with Gson; the group with ID 1 is then switched off, and
            // the loop stops at the first match.
            m_uacGroups = new Gson().fromJson(uacGroups, new TypeToken<ArrayList<UACGroup>>() {
            }.getType());
            //remove automatically selected admin group
            if(m_uacGroups != null)
                for(int i = 0; i < m_uacGroups.size(); i++)
                    if(m_uacGroups.get(i).getGroupID() == 1){
                        m_uacGroups.get(i).setActive(false);
                        break;
                    }
        }
        // A stored login type of None combined with a present access token is treated as a
        // Facebook login.
        if(m_accessToken != null && m_loginType == LoginTypes.None){
            m_loginType = LoginTypes.Facebook;
        }
        m_locationID = Preferences.getPreference(m_context,"LOCATION_ID",-1);
        // a facebook login without an access token is logged out
        if(m_accessToken == null || m_accessToken.length() == 0){
            if (m_loginType == LoginTypes.Facebook)
                logout();
        }
        // Creating the session always starts a refresh, so the first getActiveSession call already
        // triggers network work and, later, listener callbacks.
        renewToken();
    }

    public static SessionV2 getActiveSession(Context _context){
        return getActiveSession(_context,null);
    }

    /**
     * The session is created once with the first context passed; contexts passed in later calls
     * are ignored until clearSession.
     */
    public static SessionV2 getActiveSession(Context _context, LoginInterface _interface){
        if(_interface != null)
            m_interface = _interface;
        if(m_activeSession == null){
            m_activeSession = new SessionV2(_context);
        }
        return m_activeSession;
    }

    /**
     * Stores the location and callback before delegating; the callback is only invoked by
     * newSession when a long token request succeeds.
     */
    public void openSession(String _webToken,String _alias,String _password, int locationId, final LoginCallback<Boolean> _loginCallback){
        m_locationID = locationId;
        this.loginCallback = _loginCallback;
        openSession(LoginTypes.Tobit,_webToken,_alias,_password,null);
    }

    public void openSession(String _webToken,String _alias,String _password){
        openSession(LoginTypes.Tobit,_webToken,_alias,_password,null);
    }

    public void openSession(String _webToken, String _accessToken, int locationId){
        m_locationID = locationId;
        openSession(LoginTypes.Facebook,_webToken,null,null,_accessToken);
    }

    /**
     * Reuses the short token currently held as the web token, so this works with whatever token
     * was restored or last received.
     */
    public void openSession(LoginTypes loginType, String _accessToken, int locationId, final LoginCallback<Boolean> _loginCallback){
        m_locationID = locationId;
        this.loginCallback = _loginCallback;
        openSession(loginType, m_shortToken,null,null,_accessToken);
    }

    public void openSession(String _webToken, String _accessToken){
        openSession(LoginTypes.Facebook,_webToken,null,null,_accessToken);
    }

    /**
     * For Tobit logins the password is uppercased when the token payload asks for it and then
     * hashed, e.g. "abc" becomes "ABC" before hashing. For other types alias and password are left
     * as they are but still written to Preferences, then a refresh starts.
     */
    public void openSession(LoginTypes _loginType, String _webToken,String _alias,String _password,String _accessToken){
        m_loginType = _loginType;
        m_shortToken = _webToken;
        if(_loginType == LoginTypes.Tobit) {
            WebTokenData token = deserializeToken(m_shortToken);
            if(token != null && token.isUpperCase() && _password != null){
                _password = _password.toUpperCase();
            }

            m_alias = _alias;
            m_password = getMD5Hash(_password);
            passwordNotHashed = false;
        }
        m_accessToken = _accessToken;
        Preferences.setPreference(m_context,"LOGIN_TYPE",m_loginType.ordinal());
        Preferences.setPreference(m_context, "SHORT_TOKEN",m_shortToken);
        Preferences.setPreference(m_context, "ALIAS",m_alias);
        Preferences.setPreference(m_context, "PASSWORD",m_password);
        Preferences.setPreference(m_context, "LOCATION_ID",m_locationID);
        renewToken();
    }


    /**
     * Login from an existing long token: it is stored and only a short token is requested;
     * longTokenDate is not updated here.
     */
    public void openSession(LoginTypes _loginType, String _longToken){
        m_loginType = _loginType;
        m_longToken = _longToken;
        Preferences.setPreference(m_context,"LOGIN_TYPE",m_loginType.ordinal());
        Preferences.setPreference(m_context, "LONG_TOKEN",m_longToken);
        requestShortToken();

    }

    public boolean isPasswordNotHashed() {
        return passwordNotHashed;
    }

    public void forceRenewToken(){
        renewToken();
    }

    public String getShortToken(){
        return m_shortToken;
    }

    public String getLongToken() {
        return m_longToken;
    }

    public WebTokenData getShortTokenData(){
        return m_shortTokenData;
    }

    public String getAlias(){
        return m_alias;
    }

    public String getPassword(){return m_password;}

    public String getAccessToken(){
        return m_accessToken;
    }

    public int getLocationID(){
        return m_locationID;
    }

    public LoginTypes getLoginType() {
        return m_loginType;
    }

    public void setLoginType(LoginTypes _loginType) {
        m_loginType = _loginType;
    }

    public long getCacheConrol() {
        return cacheConrol;
    }

    public void setLoginCallback(LoginCallback<Boolean> loginCallback) {
        this.loginCallback = loginCallback;
    }


    public void setLocationID(int m_locationID) {
        this.m_locationID = m_locationID;
    }

    /**
     * Runs the refresh when there is a long token, an access token, a Tobit login, or no listener
     * at all; the else branch is therefore reached only with a non-null listener, which it tells
     * that nobody is logged in.
     */
    private void renewToken(){
        if(m_longToken != null || m_accessToken != null || m_loginType == LoginTypes.Tobit || m_interface == null){
            new AsyncTask<String,Void,Void>(){

                @Override
                protected Void doInBackground(String... params) {
                    TobitLoginNetV2 tobitNet = new TobitLoginNetV2();
                    TobitLoginResponseV2 tobitResponse = null;

                    if(m_sessionStatus == SessionStatus.LOGGED_IN){
                        // renew the long token once it is older than maxLongTokenAge hours
                        long now = System.currentTimeMillis();
                        // Integer division truncates to whole hours: 24h59m gives 24, which is not
                        // above 24, while 25h gives 25 and triggers a long token renewal.
                        long ageHours = (now - longTokenDate)/1000/3600;
                        if(ageHours > maxLongTokenAge){
                            if(m_longToken != null) {
                                // An existing long token is renewed first; newSession stores it
                                // and its timestamp, and only then is a short token fetched with
                                // it.
                                tobitResponse = tobitNet.renewLongToken(SessionV2.this);
                                if(tobitResponse != null){
                                    newSession(tobitResponse);
                                    tobitResponse = tobitNet.getShortToken(SessionV2.this);
                                    renewSession(tobitResponse);
                                }
                            }else{
                                // Without a long token a new one is requested for the current
                                // login type, followed by the same store-then-short-token
                                // sequence.
                                tobitResponse = tobitNet.getLongToken(SessionV2.this,m_loginType);
                                if(tobitResponse != null){
                                    newSession(tobitResponse);
                                    tobitResponse = tobitNet.getShortToken(SessionV2.this);
                                    renewSession(tobitResponse);
                                }

                            }
                        }else {
                            // A young long token only needs a new short token.
                            tobitResponse = tobitNet.getShortToken(SessionV2.this);
                            if(tobitResponse != null)
                                renewSession(tobitResponse);
                        }
                    }else {
                        // get long token request
                        tobitResponse = tobitNet.getLongToken(SessionV2.this, m_loginType);
                        // The short token request depends on newSession having stored the long
                        // token first, so the two calls must stay in this order.
                        if(tobitResponse != null){
                            newSession(tobitResponse);
                            tobitResponse = tobitNet.getShortToken(SessionV2.this);
                            renewSession(tobitResponse);
                        }
                    }
                    // tobitResponse holds the last response received; null here means that request
                    // returned nothing, and the listener gets the unchanged status as both new and
                    // old value.
                    if(tobitResponse == null && m_interface != null)
                        m_interface.onLogin(m_sessionStatus, m_sessionStatus);
                    return null;
                }
            }.execute("");
        }else{
            // we have no login information to renew the token
            m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus);
        }


    }

    /**
     * Used after a login from a long token; a missing long token is reported to the listener as
     * not logged in.
     */
    private void requestShortToken(){
        if(m_longToken != null){
            new AsyncTask<String, Void, Void>(){

                @Override
                protected Void doInBackground(String... params) {
                    TobitLoginNetV2 tobitNet = new TobitLoginNetV2();
                    TobitLoginResponseV2 tobitResponse = null;
                    tobitResponse = tobitNet.getShortToken(SessionV2.this);
                    if(tobitResponse != null){
                        renewSession(tobitResponse);
                    } else {
                        // Any failed short token request here ends the session: the prior status
                        // is kept for the listener, then logout clears everything.
                        SessionStatus oldSessionStatus = m_sessionStatus;
                        m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                        logout();
                        if(m_interface != null)
                            m_interface.onLogin(m_sessionStatus, oldSessionStatus);
                    }

                    return null;
                }
            }.execute("");

        }else{
            if(m_interface != null)
                m_interface.onLogin(SessionStatus.NOT_LOGGED_IN,m_sessionStatus);
        }

    }

    /**
     * After this, the stored values are cleared and the next getActiveSession builds a new
     * instance from them.
     */
    public void clearSession(){
        logout();
        m_activeSession = null;
    }

    public void logout(){
        // FORCE_LOGOUT rather than NOT_LOGGED_IN is stored, so after a restart getSessionStatus
        // reports a forced logout.
        m_sessionStatus = SessionStatus.FORCE_LOGOUT;
        m_loginType = LoginTypes.None;
        m_shortToken = null;
        m_alias = null;
        m_password = null;
        m_accessToken = null;
        m_uacGroups = null;
        m_locationID = -1;
        m_longToken = null;
        m_shortTokenData = null;
        Preferences.setPreference(m_context,"LOGIN_TYPE",m_loginType.ordinal());
        // WEB_TOKEN is cleared alongside SHORT_TOKEN, although this class only reads SHORT_TOKEN.
        Preferences.setPreference(m_context,"WEB_TOKEN",m_shortToken);
        Preferences.setPreference(m_context,"SHORT_TOKEN",m_shortToken);
        Preferences.setPreference(m_context, "ALIAS",m_alias);
        Preferences.setPreference(m_context, "PASSWORD",m_password);
        Preferences.setPreference(m_context, "SESSION_STATUS",m_sessionStatus.ordinal());
        Preferences.setPreference(m_context, "UAC_GROUPS",null);
        Preferences.setPreference(m_context, "LOCATION_ID",m_locationID);
        Preferences.setPreference(m_context, "LONG_TOKEN", m_longToken);

    }

    /**
     * Groups are only kept while logged in; in any other state the stored list becomes null. The
     * earlier active flags are copied onto the new list by group ID, so user selections survive an
     * update.
     */
    public void setUACGroups(ArrayList<UACGroup> _uacGroups){
        ArrayList<UACGroup> oldUACGroups;
        if(m_uacGroups != null)
            oldUACGroups = (ArrayList<UACGroup>) m_uacGroups.clone();
        else
            oldUACGroups = new ArrayList<UACGroup>();
        if(m_sessionStatus == SessionStatus.LOGGED_IN){
            m_uacGroups = _uacGroups;

        }else {
            m_uacGroups = null;
        }
        Preferences.setPreference(m_context, "UAC_GROUPS", new Gson().toJson(m_uacGroups));

        // Example: old list has group 5 inactive, new list has 5 active and 7; group 5 ends up
        // inactive and group 7 keeps its incoming flag.
        if(m_uacGroups != null)
            for(int i = 0; i < m_uacGroups.size(); i++)
                for(int y = 0; y < oldUACGroups.size(); y++)
                    if(oldUACGroups.get(y).getGroupID() == m_uacGroups.get(i).getGroupID()){
                        m_uacGroups.get(i).setActive(oldUACGroups.get(y).isActive());
                        break;
                    }

    }

    public ArrayList<UACGroup> getUACGroups(){
        return m_uacGroups;
    }

    /**
     * Returns the IDs of active groups, plus -1 when group 1 is present at all, whether active or
     * not. Example: group 1 inactive and group 4 active gives [4, -1]; a null or empty list gives
     * an empty result.
     */
    public ArrayList<Integer> getEnabledUACGroupIDs(){
        ArrayList<Integer> retval = new ArrayList<Integer>();
        if(m_uacGroups != null && m_uacGroups.size() > 0) {
            boolean isAdmin = false;
            for(UACGroup group : m_uacGroups){
                if(group.getGroupID() == 1)
                    isAdmin = true;
                if(group.isActive())
                    retval.add(group.getGroupID());
            }

            if(isAdmin){
                retval.add(-1);
            }
        }

        return retval;
    }

    /**
     * Handles a short token response: success stores the token, its decoded payload and
     * cacheControl and marks the session logged in; unauthorized forces a logout. Other error
     * statuses change nothing and notify no one.
     */
    private void renewSession(TobitLoginResponseV2 _response){
        if(_response == null){
            if(m_interface != null)
                m_interface.onLogin(m_sessionStatus, m_sessionStatus);
            return;
        }
        SessionStatus oldSessionStatus = m_sessionStatus;
        if(_response.getStatus() == ResponseStatusCode.SUCCESS){
            m_shortToken = _response.getToken();
            m_shortTokenData = deserializeToken(m_shortToken);
            Preferences.setPreference(m_context,"SHORT_TOKEN",m_shortToken);
            m_sessionStatus = SessionStatus.LOGGED_IN;
            Preferences.setPreference(m_context,"SESSION_STATUS",m_sessionStatus.ordinal());
            cacheConrol = _response.getCacheControl();
            if(m_interface != null)
                m_interface.onLogin(m_sessionStatus,oldSessionStatus);
        }else{
            if(_response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED){
                m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                logout();
                if(m_interface != null)
                    m_interface.onLogin(m_sessionStatus,oldSessionStatus);
            }
        }
    }

    /**
     * Handles a long token response. On success the status is saved unchanged, since LOGGED_IN is
     * set only later by renewSession, and the stored alias and password are erased from
     * Preferences while the in-memory fields keep them.
     */
    private void newSession(TobitLoginResponseV2 _response){
        if(_response == null){
            if(m_interface != null)
                m_interface.onLogin(m_sessionStatus, m_sessionStatus);
            return;
        }
        SessionStatus oldSessionStatus = m_sessionStatus;
        if(_response.getStatus() == ResponseStatusCode.SUCCESS){
            m_longToken = _response.getToken();
            Preferences.setPreference(m_context,"LONG_TOKEN",m_longToken);
            Preferences.setPreference(m_context,"SESSION_STATUS",m_sessionStatus.ordinal());
            longTokenDate = System.currentTimeMillis();
            Preferences.setPreference(m_context, "LONG_TOKEN_DATE", longTokenDate);

            Preferences.setPreference(m_context, "ALIAS", null);
            Preferences.setPreference(m_context, "PASSWORD", null);
            if(loginCallback != null) {
                loginCallback.callback(true);
            }
        }else{
            if(_response.getStatus() == ResponseStatusCode.ERROR_UNAUTHORIZED){
                m_sessionStatus = SessionStatus.FORCE_LOGOUT;
                logout();
                if(m_interface != null)
                    m_interface.onLogin(m_sessionStatus,oldSessionStatus);
            }
        }
    }

    /**
     * Expects three dot-separated segments and decodes the middle one as base64url JSON. Any parse
     * or decode exception is printed and yields null, as do null, empty or differently shaped
     * tokens.
     */
    private WebTokenData deserializeToken(String _webToken){
        WebTokenData retval = null;
        if(_webToken != null && _webToken.length() > 0){
            try{
                String[] splitAr = _webToken.split("\\.");
                if(splitAr.length == 3){
                    String toDecode = splitAr[1];
                    if(toDecode.length() > 0){
                        // Converts base64url characters to standard base64 and restores the
                        // padding: a length of 10 leaves remainder 2 and gets "==", remainder 3
                        // gets "=", and remainders 0 and 1 are left as they are.
                        toDecode = toDecode.replace("-", "+").replace("_", "/");
                        switch(toDecode.length() % 4){
                            case 0:
                                break;
                            case 1:
                                break;
                            case 2:
                                toDecode = toDecode+"==";
                                break;
                            case 3:
                                toDecode = toDecode+"=";
                                break;
                        }
                        byte[] data = Base64.decode(toDecode,Base64.DEFAULT);
                        String stringValue =  new String(data);
                        JSONObject jsonObject = new JSONObject(stringValue);
                        retval = new WebTokenData(jsonObject);
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
        return retval;
    }

    /**
     * Wraps the value in a fixed prefix and a trailing "!", hashes it with MD5 and returns 32
     * lowercase hex digits; if MD5 is unavailable it returns an empty string. The bytes come from
     * the platform default charset.
     */
    private String getMD5Hash(String _value){
        String retval = "";
        try {
            String baseString = "Hurz";
            baseString += _value;
            baseString += "!";
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(baseString.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte md : messageDigest) {
                // Masking with 0xFF keeps negative bytes positive, and the padding loop turns a
                // byte such as 0x0a into "0a" so every byte gives two digits.
                String h = Integer.toHexString(0xFF &  md);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            retval = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retval;
    }

    public SessionStatus getSessionStatus() {
        return m_sessionStatus;
    }
}
