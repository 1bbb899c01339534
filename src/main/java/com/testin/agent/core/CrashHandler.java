/*
 * Catches uncaught Java exceptions and reported caught exceptions, turns them into records, and
 * either sends them or caches them through ReportBuilder. A crash is handed to CrashReportThread
 * while the crashing thread polls the volatile reported flag until it is set. Control then passes
 * to testinHandler if it is set, or else to the handler that was the default before this one.
 * Caught exceptions run on ExceptionReportThread, and the reporting flag drops new ones while one
 * is in progress. logException is the error sink used across the agent and swallows every
 * exception.
 */
package com.testin.agent.core;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.TestinUncaughtExceptionHandler;
import com.testin.agent.model.ReportPacket;
import com.testin.agent.store.CrashRecord;
import com.testin.agent.store.StatisticCache;
import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.ConfigStore;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * When set, it is called after a crash in place of the previous default handler.
     */
    public static TestinUncaughtExceptionHandler testinHandler;
    private static CrashHandler instance = null;
    /**
     * Set once a crash has been sent or cached. It is volatile because a report thread sets it
     * while handleCrash polls it.
     */
    volatile boolean reported = false;
    boolean reporting = false;
    Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Captures whatever handler was the default at creation, so the object must be built before it
     * is installed.
     */
    private CrashHandler(Context ctx) {
        this.context = ctx;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * The context from the first call is kept; later calls get the same object whatever context
     * they pass.
     */
    public static CrashHandler getInstance(Context ctx) {
        if (instance == null) {
            instance = new CrashHandler(ctx);
        }
        return instance;
    }

    /**
     * Sends the crash together with the cached start packet, if there is one, in one array. On an
     * empty response, a non-zero en or an exception, the crash is cached instead; the start packet
     * is marked sent only when en is 0.
     */
    void sendRecord(CrashRecord record) {
        ReportPacket report = new ReportPacket();
        StatisticCache statisticCache = new StatisticCache(this.context);
        ReportPacket startReport = statisticCache.getStartPacket();
        if (NetworkUtils.isConnected(this.context) && (CommonUtils.isWifi() || !AgentState.config.isReportOnlyWifi())) {
            switch (record.getType()) {
                case 10:
                    report.setType("submit");
                    report.setData(ReportBuilder.buildCrashData(record));
                    break;
                case 11:
                    report.setType("exception");
                    report.setData(ReportBuilder.buildExceptionData(record));
                    break;
                default:
                    break;
            }
            JSONArray array = new JSONArray();
            array.put(report.toJson());
            if (startReport != null) {
                array.put(startReport.toJson());
            }
            try {
                CommonUtils.setTimestamp(null);
                // Uses the server-set timeout from ConfigStore, unlike the fixed 30000 ms used for
                // the other requests.
                String response = HttpSender.send(NetworkUtils.getUrl("/cpi/crash"), array.toString(), "submore", ConfigStore.getTimeout(this.context));
                if (TextUtils.isEmpty(response)) {
                    ReportBuilder.cacheCrash(this.context, record);
                } else {
                    JSONObject json = new JSONObject(response);
                    switch (json.getInt("en")) {
                        case 0:
                            if (startReport != null) {
                                statisticCache.markSent(-1);
                                break;
                            }
                            break;
                        default:
                            ReportBuilder.cacheCrash(this.context, record);
                            if (startReport != null) {
                                statisticCache.markFailed(-1);
                                break;
                            }
                            break;
                    }
                }
            } catch (Exception e) {
                ReportBuilder.cacheCrash(this.context, record);
                logException(e);
            } finally {
                // Set on every outcome of the request, so the crashing thread stops waiting.
                this.reported = true;
            }
        } else {
            ReportBuilder.cacheCrash(this.context, record);
            this.reported = true;
        }
    }

    /**
     * Sends only the stack trace, under the sdkcatch flag, and ignores any failure, so callers can
     * use it inside their own catch blocks.
     */
    public static void logException(Exception e) {
        try {
            if (CommonUtils.isWifi() || !AgentState.config.isReportOnlyWifi()) {
                JSONObject json = new JSONObject();
                json.put("et", CommonUtils.getStackTrace(e));
                String data = json.toString();
                if (NetworkUtils.isConnected(AgentState.appContext)) {
                    HttpSender.send(NetworkUtils.getUrl("/cpi/crash"), data, "sdkcatch", 30000);
                }
            }
        } catch (Exception e1) {
        }
    }

    /**
     * Blocks the calling thread, checking every 1 ms, until the report thread sets reported. With
     * a null context it logs and returns at once.
     */
    public void handleCrash(int kind, String stack, String detail) {
        if (this.context == null) {
            logException(new Exception("mContext is null"));
            return;
        }
        CommonUtils.setTimestamp(null);
        new CrashReportThread(this, kind, stack, detail).start();
        while (!this.reported) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                logException(e);
            }
        }
    }

    public void handleException(int exceptionType, String name, String detail) {
        if (this.context != null && !this.reporting) {
            CommonUtils.setTimestamp(null);
            new ExceptionReportThread(this, exceptionType, name, detail).start();
        }
    }

    public void uncaughtException(Thread thread, Throwable throwable) {
        // A crash that arrives after one has already been reported kills the process instead of
        // reporting again.
        if (this.reported) {
            Process.killProcess(Process.myPid());
        } else {
            handleCrash(0, CommonUtils.getStackTrace(throwable), "");
        }
        if (testinHandler != null) {
            // Pauses 2000 ms before handing control to testinHandler.
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                logException(e);
            }
            testinHandler.testinUncaughtException();
        } else if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
