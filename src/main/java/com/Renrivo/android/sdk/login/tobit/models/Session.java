package com.Renrivo.android.sdk.login.tobit.models;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.Renrivo.android.sdk.login.LoginTypes;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.Prefs;
import com.Renrivo.android.sdk.login.tobit.interfaces.LoginInterface;
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData;
import com.Renrivo.android.sdk.login.tobit.models.json.response.TobitLoginResponse;
import com.Renrivo.android.sdk.login.tobit.network.TobitLoginNet;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

public class Session {
  /**
   * The login-activities implementing this interface will be notified, as soon as things happen
   */
  private static LoginInterface m_interface;

  /**
   * The active session assigned within this process
   */
  private static Session m_activeSession;

  /**
   * The context for persisting the active session
   */
  private Context m_context;

  /**
   * The current status of the session
   */
  private SessionStatus m_sessionStatus = SessionStatus.NOT_LOGGED_IN;

  /**
   * The current login-type
   */
  private LoginTypes m_loginType;

  /**
   * The current web-token for server-side authentication
   */
  private String m_webToken;

  /**
   * The data from the raw web-Token
   */
  private WebTokenData m_webTokenData;

  /**
   * The alias of registered tobit users only
   */
  private String m_alias;

  /**
   * The password of registered tobit users only
   */
  private String m_password;

  /**
   * The facebook access-token of facebook users only
   */
  private String m_accessToken;

  /**
   * The uac groups this logged-in user belongs to
   */
  private ArrayList<UACGroup> m_uacGroups;

  /**
   * The locationID that defines this session
   */
  private int m_locationID;

  /**
   * Private constructor to only construct the session once
   *
   * @param _context raw applicationContext to persist the Session to shared preferences
   */
  private Session(Context _context) {
    m_context = _context;
    m_sessionStatus = SessionStatus.values()[Preferences.getPreference(m_context, Prefs.SESSION_STATUS, 0)];
    m_loginType = LoginTypes.values()[Preferences.getPreference(m_context, Prefs.LOGIN_TYPE, 0)];
    m_webToken = Preferences.getPreference(m_context, Prefs.WEB_TOKEN, null);
    m_webTokenData = deserializeToken(m_webToken);
    m_alias = Preferences.getPreference(m_context, Prefs.ALIAS, null);
    m_password = Preferences.getPreference(m_context, Prefs.PASSWORD, null);
    m_accessToken = NewFacebookManager.getINSTANCE().getAccessToken();
    String jsonUacGroups = Preferences.getPreference(m_context, Prefs.UAC_GROUPS, null);
    if (jsonUacGroups != null) {
      Gson gson = new Gson();
      m_uacGroups = gson.fromJson(jsonUacGroups, new TypeToken<ArrayList<UACGroup>>() {
      }.getType());
      if (m_uacGroups != null) {
        // switch admin-mode off by default
        for (int i = 0; i < m_uacGroups.size(); i++) {
          if (m_uacGroups.get(i).getGroupID() == 1) {
            m_uacGroups.get(i).setActive(false);
            break;
          }
        }
      }
    }
    // an existing facebook access-token without a stored login-type means a facebook login
    if (m_accessToken != null && m_loginType == LoginTypes.None) {
      m_loginType = LoginTypes.Facebook;
    }
    m_locationID = Preferences.getPreference(m_context, Prefs.LOCATION_ID, -1);
    if (m_accessToken == null || m_accessToken.length() == 0) {
      if (m_loginType == LoginTypes.Facebook) {
        logout();
      }
    }
    renewToken();
  }

  /**
   * Obtains the Session of this process
   *
   * @param _context context to persist the session to, if not already existing
   * @return the singleton of the session
   */
  public static Session getActiveSession(Context _context) {
    return getActiveSession(_context, null);
  }

  /**
   * Obtains the Session of this process
   *
   * @param _context   context to persist the session to, if not already existing
   * @param _interface implementing this interface will be notified on session-changes
   * @return the singleton of the session
   */
  public static Session getActiveSession(Context _context, LoginInterface _interface) {
    if (_interface != null) {
      m_interface = _interface;
    }
    if (m_activeSession == null) {
      m_activeSession = new Session(_context);
    }
    return m_activeSession;
  }

  /**
   * Open a new session when login was successful
   *
   * @param _webToken the signed webToken containing all necessary user-data for server-side verification
   * @param _alias    preferred named username of a registered tobit-user
   * @param _password plain password, stored as MD5("Hurz" + password + "!")
   */
  public void openSession(String _webToken, String _alias, String _password, int locationId) {
    m_locationID = locationId;
    openSession(LoginTypes.Tobit, _webToken, _alias, _password, null);
  }

  public void openSession(String _webToken, String _alias, String _password) {
    openSession(LoginTypes.Tobit, _webToken, _alias, _password, null);
  }

  /**
   * Open a new session with the given Access-Token of a logged-in Facebook-User
   *
   * @param _webToken      the signed webToken containing all necessary user-data for server-side verification
   * @param _accessToken   facebook-access-token
   */
  public void openSession(String _webToken, String _accessToken, int locationId) {
    m_locationID = locationId;
    openSession(LoginTypes.Facebook, _webToken, null, null, _accessToken);
  }

  public void openSession(String _webToken, String _accessToken) {
    openSession(LoginTypes.Facebook, _webToken, null, null, _accessToken);
  }

  /**
   * Private method to access common tasks of all open-methods
   *
   * @param _loginType     Tobit or Facebook LoginType
   * @param _webToken      the signed webToken containing all necessary user-data for server-side verification
   * @param _alias         preferred named username of a registered tobit-user
   * @param _password      plain password, stored as MD5("Hurz" + password + "!")
   * @param _accessToken   facebook-access-token
   */
  private void openSession(LoginTypes _loginType, String _webToken, String _alias, String _password, String _accessToken) {
    m_loginType = _loginType;
    m_webToken = _webToken;
    m_webTokenData = deserializeToken(m_webToken);
    if (_loginType == LoginTypes.Tobit) {
      WebTokenData tokenData = deserializeToken(m_webToken);
      boolean isUpperCase = tokenData != null && tokenData.isUpperCase();

      m_alias = _alias;
      m_password = getMD5Hash((_password != null && isUpperCase ? _password.toUpperCase() : _password));
    }
    m_accessToken = _accessToken;
    Preferences.setPreference(m_context, Prefs.LOGIN_TYPE, m_loginType.ordinal());
    Preferences.setPreference(m_context, Prefs.WEB_TOKEN, m_webToken);
    Preferences.setPreference(m_context, Prefs.ALIAS, m_alias);
    Preferences.setPreference(m_context, Prefs.PASSWORD, m_password);
    Preferences.setPreference(m_context, Prefs.LOCATION_ID, m_locationID);
    renewToken();
  }

  /**
   * Forces the renewal of the web-Token
   */
  public void forceRenewToken() {
    renewToken();
  }

  /**
   * Obtains the web-Token to pass to the server-side
   *
   * @return the web-Token or null, if not logged-in yet
   */
  public String getWebToken() {
    return m_webToken;
  }

  /**
   * Obtains the data of the webToken
   *
   * @return the webToken-Data or null, if not logged-in yet
   */
  public WebTokenData getWebTokenData() {
    return m_webTokenData;
  }

  /**
   * Obtains alias of nullable registered tobit-user
   *
   * @return the alias of a registered tobit-user or null
   */
  public String getAlias() {
    return m_alias;
  }

  /**
   * Obtains password of nullable registered tobit-user
   *
   * @return the password (MD5("Hurz" + password + "!")) of a registered tobit-user or null
   */
  public String getPassword() {
    return m_password;
  }

  /**
   * Obtains the access-token of a facebook-user
   *
   * @return the access-token of a facebook-user or null
   */
  public String getAccessToken() {
    return m_accessToken;
  }

  /**
   * Obtains the locationID assigned during login
   *
   * @return the locationID
   */
  public int getLocationID() {
    return m_locationID;
  }

  /**
   * Obtains the current login-type
   *
   * @return the LoginType
   */
  public LoginTypes getLoginType() {
    return m_loginType;
  }

  private void renewToken() {
    if ((m_alias != null && m_password != null && m_loginType == LoginTypes.Tobit) ||
        (m_accessToken != null && m_accessToken.length() > 0 && m_loginType == LoginTypes.Facebook)) {
      new AsyncTask<String, Void, TobitLoginResponse>() {
        @Override
        protected TobitLoginResponse doInBackground(String... s) {
          TobitLoginNet net = new TobitLoginNet();
          TobitLoginResponse response = null;
          switch (m_loginType) {
            case Tobit:
              response = net.renew(Session.this);
              break;
            case Facebook:
              response = net.renewFB(Session.this);
              break;
          }
          return response;
        }

        @Override
        protected void onPostExecute(TobitLoginResponse response) {
          if (response == null) {
            if (m_interface != null) {
              m_interface.onLogin(m_sessionStatus, m_sessionStatus);
            }
          } else {
            reinitSession(response);
          }
        }
      }.execute("");
    } else if (m_interface != null) {
      m_interface.onLogin(SessionStatus.NOT_LOGGED_IN, m_sessionStatus);
    }
  }

  /**
   * Clears the session and drops the active instance
   */
  public void clearSession() {
    logout();
    m_activeSession = null;
  }

  /**
   * Clears the session
   */
  public void logout() {
    m_sessionStatus = SessionStatus.FORCE_LOGOUT;
    m_loginType = LoginTypes.None;
    m_webToken = null;
    m_alias = null;
    m_password = null;
    m_accessToken = null;
    m_uacGroups = null;
    m_locationID = -1;
    Preferences.setPreference(m_context, Prefs.LOGIN_TYPE, m_loginType.ordinal());
    Preferences.setPreference(m_context, Prefs.WEB_TOKEN, m_webToken);
    Preferences.setPreference(m_context, Prefs.ALIAS, m_alias);
    Preferences.setPreference(m_context, Prefs.PASSWORD, m_password);
    Preferences.setPreference(m_context, Prefs.SESSION_STATUS, m_sessionStatus.ordinal());
    Preferences.setPreference(m_context, Prefs.UAC_GROUPS, null);
    Preferences.setPreference(m_context, Prefs.LOCATION_ID, m_locationID);
  }

  /**
   * Sets the UAC groups for the session
   *
   * @param _uacGroups the uac groups assigned to this session
   */
  public void setUACGroups(ArrayList<UACGroup> _uacGroups) {
    ArrayList<UACGroup> oldUACGroups;
    if (m_uacGroups != null) {
      oldUACGroups = (ArrayList<UACGroup>) m_uacGroups.clone();
    } else {
      oldUACGroups = new ArrayList<>();
    }

    if (m_sessionStatus == SessionStatus.LOGGED_IN) {
      m_uacGroups = _uacGroups;
    } else {
      m_uacGroups = null;
    }
    Gson gson = new Gson();
    String json = gson.toJson(m_uacGroups);
    Preferences.setPreference(m_context, Prefs.UAC_GROUPS, json);

    if (m_uacGroups != null) {
      for (int i = 0; i < m_uacGroups.size(); i++) {
        for (int y = 0; y < oldUACGroups.size(); y++) {
          if (oldUACGroups.get(y).getGroupID() == m_uacGroups.get(i).getGroupID()) {
            m_uacGroups.get(i).setActive(oldUACGroups.get(y).isActive());
            break;
          }
        }
      }
    }
  }

  /**
   * Obtains the UAC groups for this session
   *
   * @return the uac groups assigned to this session
   */
  public ArrayList<UACGroup> getUACGroups() {
    return m_uacGroups;
  }

  public ArrayList<Integer> getEnabledUACGroupIDs() {
    ArrayList<Integer> retval = new ArrayList<>();
    if (m_uacGroups != null && m_uacGroups.size() > 0) {
      boolean isAdmin = false;
      for (UACGroup uac : m_uacGroups) {
        if (uac.getGroupID() == 1) {
          isAdmin = true;
        }
        if (uac.isActive()) {
          retval.add(uac.getGroupID());
        }
      }

      if (isAdmin) {
        retval.add(-1);// ##adminmode##
      }
    }
    return retval;
  }

  /**
   * Private method to reinitialise the data of this session
   *
   * @param _response login-response
   */
  private void reinitSession(TobitLoginResponse _response) {

    if (_response == null) {
      if (m_interface != null) {
        m_interface.onLogin(m_sessionStatus, m_sessionStatus);
      }
    } else {
      SessionStatus oldStatus = m_sessionStatus;

      if (_response.getStatus().isSuccess()) {
        m_webToken = _response.getWebToken();
        m_webTokenData = deserializeToken(m_webToken);
        Preferences.setPreference(m_context, Prefs.WEB_TOKEN, m_webToken);
        m_sessionStatus = SessionStatus.LOGGED_IN;
        Preferences.setPreference(m_context, Prefs.SESSION_STATUS, m_sessionStatus.ordinal());
        if (m_interface != null) {
          m_interface.onLogin(m_sessionStatus, oldStatus);
        }
      } else if (_response.getStatus().forceLogout()) {
        m_sessionStatus = SessionStatus.FORCE_LOGOUT;
        logout();
        if (m_interface != null) {
          m_interface.onLogin(m_sessionStatus, oldStatus);
        }
      } else if (m_interface != null) {
        m_interface.onLogin(m_sessionStatus, oldStatus);
      }
    }
  }

  private WebTokenData deserializeToken(String _webToken) {
    WebTokenData retval = null;

    if (_webToken != null && _webToken.length() > 0) {
      try {
        String[] tokenParts = _webToken.split("\\.");

        if (tokenParts.length == 3) {
          String base64payLoad = tokenParts[1];
          if (base64payLoad.length() > 0) {
            base64payLoad = base64payLoad.replace("-", "+").replace("_", "/");
            switch (base64payLoad.length() % 4) {
              case 0:
                break;
              case 2:
                base64payLoad += "==";
                break;
              case 3:
                base64payLoad += "=";
                break;
              default:
                break;
            }
            String payLoad = new String(Base64.decode(base64payLoad, Base64.DEFAULT));
            JSONObject jsonObject = new JSONObject(payLoad);
            retval = new WebTokenData(jsonObject);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return retval;
  }

  /**
   * @param _value the string to MD5-hash
   * @return the MD5-hash of the given string prefixed by "Hurz" and postfixed by "!"
   */
  private String getMD5Hash(String _value) {
    String retval;
    try {
      String s = "Hurz" + _value + "!";
      MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();
      StringBuilder hexString = new StringBuilder();
      for (byte aMessageDigest : messageDigest) {
        String h = Integer.toHexString(0xFF & aMessageDigest);
        while (h.length() < 2)
          h = "0" + h;
        hexString.append(h);
      }
      retval = hexString.toString();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      retval = "";
    }
    return retval;
  }
}
