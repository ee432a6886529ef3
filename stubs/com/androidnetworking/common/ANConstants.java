/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served): the detail of an
 * ANError whose answer came but could not be parsed.
 */
package com.androidnetworking.common;

public final class ANConstants {

    public static final String PARSE_ERROR = "parseError";
}
