/*
 * Stand-in for Login with Amazon (not served): an error of the sign-in service.
 */
package com.amazon.identity.auth.device;

public class AuthError extends Exception {
}
