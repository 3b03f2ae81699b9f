// Stand-in for com.adjust.sdk.LogLevel (Adjust attribution SDK): the SDK's log levels.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
