/*
 * Stand-in for Fast Android Networking (com.androidnetworking, not served): a request's priority.
 */
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
