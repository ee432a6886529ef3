package com.Renrivo.android.sdk.login.tobit.models.json.response;

public enum ResponseStatusCode {

	/**
	 * IS Success
	 */
	SUCCESS(0),
	SUCCESS_USER_CREATED(500),
	SUCCESS_USER_AUTHENTICATED(400),

	/**
	 * General Error
	 */
	ERROR_EXCEPTION(-2),
	ERROR(-1),
	ERROR_USER_EMAIL_EXISTS(-500),
	ERROR_USER_INVALID(-501),
	ERROR_USER_NOT_AUTHENTICATED(-400),
	ERROR_REQUEST_DATA_MISSING(-600),
	ERROR_INVALID_TOKEN(-100),
	ERROR_UNAUTHORIZED(401)
	;


	private int value;


	ResponseStatusCode(int _value){
		this.value = _value;
	}

	public int getValue(){
		return this.value;
	}

	/**
	 * Every code at or above zero counts as success, except ERROR_UNAUTHORIZED (401), which reports
	 * false here.
	 */
	public boolean isSuccess(){
		return this.value >= SUCCESS.getValue() && this.value != ERROR_UNAUTHORIZED.getValue();
	}

	/**
	 * True for -1 and every lower code except ERROR_EXCEPTION (-2).
	 */
	public boolean forceLogout(){
		return this.value <= ERROR.getValue() && this.value != ERROR_EXCEPTION.getValue();
	}
}
