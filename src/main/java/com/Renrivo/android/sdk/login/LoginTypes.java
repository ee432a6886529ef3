package com.Renrivo.android.sdk.login;

/**
 * The ways a user can be logged in; stored by ordinal, so None (0) is the default.
 */
public enum LoginTypes {
    None, Tobit, Facebook, Google, Azure, Amazon
}
