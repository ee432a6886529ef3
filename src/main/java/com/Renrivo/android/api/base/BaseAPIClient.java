package com.Renrivo.android.api.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.Renrivo.android.chayns.api.R;
import com.Renrivo.android.helpers.Logger;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * A Retrofit 1 client of one API. The server URL is built by the subclass from the API version and
 * the location id, which the app names in its manifest meta-data (keys: R.string.meta_data_API_VERSION
 * and meta_data_LOCATIONID; the version defaults to R.string.api_version). Every request carries the
 * access token (when there is one), the language, the app name and the installer source.
 */
public abstract class BaseAPIClient<S> {

    private final String m_accessToken;
    private final String m_language;
    private final String m_installerSource;
    private final RestAdapter m_restAdapter;
    private S m_service;

    public BaseAPIClient(Context _context, boolean _debugServer, boolean _logging, String _accessToken, String _language, String _installerSource) {
        m_accessToken = _accessToken;
        m_language = _language;
        m_installerSource = _installerSource;

        String apiVersion = _context.getString(R.string.api_version);
        int locationID = 0;
        try {
            Bundle metaData = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                apiVersion = metaData.getString(_context.getString(R.string.meta_data_API_VERSION), apiVersion);
                locationID = metaData.getInt(_context.getString(R.string.meta_data_LOCATIONID), 0);
            }
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.e(ex);
        }

        m_restAdapter = new RestAdapter.Builder()
                .setEndpoint(getServerURL(_context, apiVersion, locationID, _debugServer))
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade _request) {
                        if (hasToken()) {
                            _request.addHeader("Authorization", "Bearer " + m_accessToken);
                        }
                        if (m_language != null) {
                            _request.addHeader("Accept-Language", m_language);
                        }
                        // read per request: a subclass sets its name after this constructor
                        _request.addHeader("X-App-Name", String.valueOf(getAppName()));
                        if (m_installerSource != null) {
                            _request.addHeader("X-Installer-Source", m_installerSource);
                        }
                    }
                })
                .setLogLevel(_logging ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();
    }

    protected synchronized S getService() {
        if (m_service == null) {
            m_service = m_restAdapter.create(getServiceClass());
        }
        return m_service;
    }

    protected boolean hasToken() {
        return m_accessToken != null && m_accessToken.length() > 0;
    }

    /**
     * The answer to a call that failed with _ex: the server's error body when it is one of _class
     * (an error status with {"success": false, ...}), otherwise an empty _class, whose isSuccess() is
     * false. Null only if _class cannot be made.
     */
    protected <T> T checkError(Class<T> _class, Exception _ex) {
        T retval = null;
        if (_ex instanceof RetrofitError && ((RetrofitError) _ex).getResponse() != null) {
            try {
                retval = _class.cast(((RetrofitError) _ex).getBodyAs(_class));
            } catch (RuntimeException ex) {
                // the body is none of _class (an error page, say)
                Logger.e(ex);
            }
        }
        if (retval == null) {
            try {
                retval = _class.newInstance();
            } catch (Exception ex) {
                Logger.e(ex);
            }
        }
        return retval;
    }

    protected abstract Class<S> getServiceClass();

    protected abstract String getAppName();

    protected abstract String getServerURL(Context _context, String _apiVersion, int _locationID, boolean _debug);
}
