package com.Renrivo.android.slitte.web;

/**
 * The kinds of page callbacks an IChaynsWebView holds, one callback per kind: a call registers
 * its answer under one of these, and the native side fires it when the awaited event comes.
 */
public enum ChaynsWebViewCallback {
    ACCESS_TOKEN_CHANGE,
    ADMIN_SWITCH,
    BACK_BUTTON,
    BLUETOOTH,
    BLUETOOTH_CONNECT,
    BLUETOOTH_ENABLED,
    BLUETOOTH_WRITE,
    CLOSE_INTERNAL,
    FILE_CHOOSER,
    FTL,
    GEO_LOCATION,
    GOOGLEPAY_PAYMENT_REQUEST,
    LOGIN,
    NETWORK_LISTENER,
    NFC_PERSONID,
    NFC_RECOGNITION,
    NFC_RFID,
    ON_TAPP_VISIBILITY_CHANGED,
    QR_CODE,
    REFRESH_REQUESTED,
    REQUEST_PERMISSION,
    SPEECH_TO_TEXT,
    SUMUP_PAYMENT,
    TAKE_PHOTO,
    UPLOAD_IMAGE,
    WATCHDOG
}
