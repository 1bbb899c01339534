package com.testin.agent.util;

import android.content.Context;

public class NativeCrashHandler {
    // No native crash library ships with the app: native crashes are not collected
    public static void init(Context ctx) {
        Logger.log("No native crash library in this app, native crashes are not collected.");
    }
}
