/*
 * Builds the JSON texts the agent sends to the report server. appInfo gathers the package, app
 * version, device model, SDK level and current time, and both the register text and every crash
 * record start from that map. createRecord adds the crash fields, and buildCrashData and
 * buildExceptionData later copy a fixed list of keys back out of the record, in the order given.
 * cacheCrash and cacheException pass records to CrashCacheStore.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.testin.agent.core.AgentState;
import com.testin.agent.store.CrashCacheStore;
import com.testin.agent.store.CrashRecord;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

// The JSON the agent sends to the report server
public class ReportBuilder {
    public static String buildRegisterData(Context ctx) {
        return new JSONObject(appInfo(ctx)).toString();
    }

    public static String buildCrashData(CrashRecord record) {
        // Crash data carries "detail" but not "name"; exception data below carries "name" but not
        // "detail".
        return pick(record, "pkg", "ver", "model", "sdk", "time", "kind", "stack", "detail");
    }

    public static String buildExceptionData(CrashRecord record) {
        return pick(record, "pkg", "ver", "model", "sdk", "time", "kind", "name", "stack");
    }

    public static String buildUploadHeader(String typeFlag) {
        Map<String, Object> header = new HashMap<String, Object>();
        header.put("type", typeFlag);
        return new JSONObject(header).toString();
    }

    // type: 10 crash, 11 handled exception; kind: the caller's own crash or exception type
    public static CrashRecord createRecord(Context ctx, int kind, int type, String name, String stack, String detail) {
        Map<String, Object> record = appInfo(ctx);
        // Replaces the time appInfo stored; the LinkedHashMap keeps the key in its first position,
        // so "time" stays fifth, after pkg, ver, model and sdk.
        record.put("time", CommonUtils.getTimestamp());
        record.put("type", type);
        record.put("kind", kind);
        record.put("name", name);
        record.put("stack", stack);
        record.put("detail", detail);
        return new CrashRecord(new JSONObject(record));
    }

    public static boolean cacheCrash(Context ctx, CrashRecord record) {
        return new CrashCacheStore(ctx).save(record);
    }

    // Not cached (so not reported) when the server turned exception reports off
    public static boolean cacheException(Context ctx, CrashRecord record) {
        // Short-circuits: with exception reports off, no CrashCacheStore is created and false is
        // returned.
        return AgentState.config.isOpenEx() && new CrashCacheStore(ctx).save(record);
    }

    private static String pick(CrashRecord record, String... keys) {
        // A LinkedHashMap keeps the keys in the order the caller passed them, so the JSON text has
        // a fixed field order.
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        for (String key : keys) {
            data.put(key, record.toJson().opt(key));
        }
        return new JSONObject(data).toString();
    }

    private static Map<String, Object> appInfo(Context ctx) {
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("pkg", ctx.getPackageName());
        try {
            // Reads versionName from the app's own PackageInfo. If the lookup fails, "ver" is set
            // to an empty string, so the key is still present.
            info.put("ver", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            info.put("ver", "");
        }
        info.put("model", Build.MODEL);
        info.put("sdk", Build.VERSION.SDK_INT);
        // Wall-clock milliseconds at build time; createRecord overwrites this with
        // CommonUtils.getTimestamp().
        info.put("time", System.currentTimeMillis());
        return info;
    }
}
