/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served): a failed request. The
 * error code is the HTTP status, or 0 when no answer came or it could not be parsed.
 */
package com.androidnetworking.error;

public class ANError extends Exception {

    private final int m_errorCode;
    private final String m_errorBody;

    public ANError(int _errorCode, String _errorBody, String _errorDetail) {
        super(_errorDetail);
        m_errorCode = _errorCode;
        m_errorBody = _errorBody;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public String getErrorBody() {
        return m_errorBody;
    }

    /** Why it failed: ANConstants.PARSE_ERROR for an answer that could not be parsed. */
    public String getErrorDetail() {
        return getMessage();
    }
}
