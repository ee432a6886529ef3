/*
 * Stand-in for Login with Amazon (not served): a permission asked for at sign-in.
 */
package com.amazon.identity.auth.device.api.authorization;

public interface Scope {
}
