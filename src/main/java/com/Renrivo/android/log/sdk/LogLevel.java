package com.Renrivo.android.log.sdk;

/**
 * The level of a log entry.
 */
public enum LogLevel {
    INFORMATION
}
