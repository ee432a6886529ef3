package com.Renrivo.labs.blescanner.log;

/**
 * Settings of the LogService, handed to BleServiceInterface.enableLogService; the library's
 * callers set none of them, so it holds no values yet.
 */
public class LogServiceConfig {
}
