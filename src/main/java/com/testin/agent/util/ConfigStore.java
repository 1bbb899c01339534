/*
 * Static helpers that write and read single values in the private "testin_agent" SharedPreferences
 * file, the same file StatisticCache keeps its start packets in under "packets". Each setter uses
 * commit(), which writes synchronously, so the value is on disk when the call returns. The getters
 * fall back to a default when nothing was stored.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.core.AgentState;

// The settings and switches of the register answer, kept in SharedPreferences
public class ConfigStore {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("testin_agent", Context.MODE_PRIVATE);
    }

    public static void setTimeout(Context ctx, int timeout) {
        prefs(ctx).edit().putInt("timeout", timeout).commit();
    }

    public static int getTimeout(Context ctx) {
        // Gives 30000 until setTimeout has stored a value.
        return prefs(ctx).getInt("timeout", 30000);
    }

    // 0: a crash is sent at once; 1: it is cached and sent on the next start
    public static void setReportPolicy(Context ctx, int policy) {
        prefs(ctx).edit().putInt("po", policy).commit();
    }

    public static int getReportPolicy(Context ctx) {
        // Gives 0, the send-at-once policy, until a policy is stored.
        return prefs(ctx).getInt("po", 0);
    }

    public static void setRecordCount(Context ctx, int count) {
        prefs(ctx).edit().putInt("rc", count).commit();
    }

    public static void setMaxCount(Context ctx, int count) {
        prefs(ctx).edit().putInt("mc", count).commit();
    }

    public static void setExceptionPolicy(Context ctx, int policy) {
        prefs(ctx).edit().putInt("ep", policy).commit();
    }

    public static void setLevelAndTag(Context ctx, String level, String tag) {
        prefs(ctx).edit().putString("lv", level).putString("tag", tag).commit();
    }

    /**
     * Copies the current switches of AgentState.config, so both AgentState.appContext and
     * AgentState.config must be set first (AgentState.setUp creates the config); otherwise this
     * throws a NullPointerException.
     */
    public static void saveSwitches() {
        prefs(AgentState.appContext).edit()
                .putBoolean("apm", AgentState.config.isOpenAPM())
                .putBoolean("exc", AgentState.config.isOpenEx())
                .putBoolean("crash", AgentState.config.isOpenCrash())
                .putBoolean("wifi", AgentState.config.isReportOnlyWifi())
                .putBoolean("rback", AgentState.config.isReportOnBack())
                .commit();
    }
}
