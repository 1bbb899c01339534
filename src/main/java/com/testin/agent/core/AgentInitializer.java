/*
 * Starts the agent on a background thread. It checks the configured permissions and registers the
 * device with the server. Then, depending on switches that registration may have turned off, it
 * installs network monitoring, the Java and native crash handlers, the cache uploader and
 * lifecycle callbacks. Registration sends a JSON payload; when the reply has an en of 0, the
 * server's settings are written into ConfigStore and AgentState.config, and on any other outcome
 * the payload is saved to StatisticCache for a later upload. AgentState.initialized is set only
 * after every step of the init thread finishes without an exception.
 */
package com.testin.agent.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.testin.agent.TestinAgentConfig;
import com.testin.agent.apm.NetworkMonitor;
import com.testin.agent.apm.report.ReportIntervalConfig;
import com.testin.agent.store.StatisticCache;
import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.ConfigStore;
import com.testin.agent.util.Logger;
import com.testin.agent.util.NativeCrashHandler;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportBuilder;

import org.json.JSONObject;

public class AgentInitializer {
    /**
     * Each call builds a new CacheUploader, which replaces the shared singleton, and schedules its
     * upload pass.
     */
    private void startCacheUploader(Context ctx) {
        CacheUploader.create(ctx).start();
    }

    /**
     * Stops at the first permission in TestinAgentConfig.permissions that is not granted and logs
     * its name; an empty list passes.
     */
    private boolean checkPermissions(Context ctx) {
        int len = TestinAgentConfig.permissions.length;
        for (int i = 0; i < len; i++) {
            if (!CommonUtils.hasPermission(ctx, TestinAgentConfig.permissions[i])) {
                Logger.log(TestinAgentConfig.permissions[i] + " is missing!!!");
                return false;
            }
        }
        return true;
    }

    /**
     * Returns at once; all setup, including the blocking network registration, runs on InitThread.
     */
    public void init(Context ctx) {
        new InitThread(ctx).start();
    }

    /**
     * Blocking call made from the init thread. The request uses a fixed 30000 ms timeout, because
     * the stored timeout is only set from this reply.
     */
    public void register(Context ctx) {
        String registJson = ReportBuilder.buildRegisterData(ctx);
        StatisticCache cache = new StatisticCache(ctx);
        if (NetworkUtils.isConnected(ctx)) {
            try {
                String response = HttpSender.send(NetworkUtils.getUrl("/cpi/crash"), registJson, "register", 30000);
                // HttpSender returns an empty response on a non-200 status or a network failure,
                // so the payload is kept for a retry.
                if (TextUtils.isEmpty(response)) {
                    cache.save(registJson);
                    return;
                }
                JSONObject json = new JSONObject(response);
                // optInt yields 0 when "en" is absent, so a reply without it counts as success.
                if (json.optInt("en") == 0) {
                    // The server gives seconds, e.g. to=15 is stored as 15000 ms.
                    ConfigStore.setTimeout(ctx, json.optInt("to") * 1000);
                    ConfigStore.setReportPolicy(ctx, json.optInt("po"));
                    ConfigStore.setRecordCount(ctx, json.optInt("rc"));
                    ConfigStore.setMaxCount(ctx, json.optInt("mc"));
                    ConfigStore.setExceptionPolicy(ctx, json.optInt("ep"));
                    // getString throws when "lv" or "tag" is missing; the catch below then caches
                    // the payload even though the settings above were already stored.
                    ConfigStore.setLevelAndTag(ctx, json.getString("lv"), json.getString("tag"));
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject sw = data.optJSONObject("sw");
                        if (sw != null) {
                            // Each feature switch can only turn a setting off: -1 disables it, and
                            // any other value, including absence, leaves the current setting.
                            if (-1 == sw.optInt("apm")) {
                                AgentState.config.setOpenAPM(false);
                            }
                            if (-1 == sw.optInt("exc")) {
                                AgentState.config.setOpenEx(false);
                            }
                            if (-1 == sw.optInt("crash")) {
                                AgentState.config.setOpenCrash(false);
                            }
                            if (-1 == sw.optInt("wifi")) {
                                AgentState.config.setReportOnlyWifi(false);
                            }
                            // A missing or zero rperiod keeps the current
                            // ReportIntervalConfig.period.
                            if (0 != sw.optLong("rperiod")) {
                                ReportIntervalConfig.period = sw.optLong("rperiod");
                            }
                            if (-1 == sw.optInt("rback")) {
                                AgentState.config.setReportOnBack(false);
                            }
                            ConfigStore.saveSwitches();
                        }
                    }
                    return;
                }
                // Reached when en is non-zero, so the rejected registration is cached.
                cache.save(registJson);
            } catch (Exception e) {
                cache.save(registJson);
                CrashHandler.logException(e);
            }
        } else {
            cache.save(registJson);
        }
    }

    /**
     * Runs setup once per start. An exception at any step logs, skips the remaining steps and
     * leaves AgentState.initialized false.
     */
    @SuppressLint({"NewApi"})
    private class InitThread extends Thread {
        private Context context;

        private InitThread(Context ctx) {
            this.context = ctx;
        }

        public void run() {
            try {
                if (checkPermissions(this.context)) {
                    AgentState.setUp();
                    // Registration runs before the feature checks below, so switches the server
                    // turns off take effect in this same start.
                    register(this.context);
                    Logger.debug("Regist finished.");
                    if (AgentState.config.isOpenAPM()) {
                        NetworkMonitor.start(this.context);
                        Logger.debug("Monitor network.");
                    }
                    if (AgentState.config.isOpenCrash()) {
                        // CrashHandler records the previous default handler when first created and
                        // forwards to it after reporting.
                        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this.context));
                        Logger.debug("Monitor java code crash.");
                    }
                    if (AgentState.config.isCollectNDKCrash()) {
                        NativeCrashHandler.init(this.context);
                        Logger.debug("Monitor native code crash.");
                    }
                    startCacheUploader(this.context);
                    // Activity lifecycle callbacks need API 14. The cast requires
                    // AgentState.appContext to be an Application; a ClassCastException lands in
                    // the catch below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        ((Application) AgentState.appContext).registerActivityLifecycleCallbacks(new AppLifecycleCallbacks());
                    } else {
                        Logger.log("API Level is less than 14. App on background don't report data function can not be used!!!");
                    }
                    AgentState.initialized = true;
                    Logger.log("TestinAgent Init Successed");
                } else {
                    Logger.log("TestinAgent Init Failed.");
                }
            } catch (Exception e) {
                Logger.log("TestinAgent Init Failed. " + e.toString());
                CrashHandler.logException(e);
            }
            super.run();
        }
    }
}
