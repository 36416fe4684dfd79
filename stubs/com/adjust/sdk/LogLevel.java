// Part of the stand-in for the Adjust attribution SDK (see Adjust), which no registry serves
// here: how much the SDK writes to the log, from everything (VERBOSE) to errors only.
package com.adjust.sdk;

import android.util.Log;

public enum LogLevel {
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    INFO(Log.INFO),
    WARN(Log.WARN),
    ERROR(Log.ERROR);

    final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
