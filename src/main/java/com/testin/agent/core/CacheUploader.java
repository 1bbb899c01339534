/*
 * Uploads three local caches (start statistics, crashes and caught exceptions) to the crash
 * endpoint as JSON arrays of report packets. A static singleton, replaced on every create, owns a
 * single-thread scheduler. start schedules run at a fixed 3000 ms rate, but run calls stopUpload
 * on every path, so each start yields one upload pass. The static ReentrantLock guards creating,
 * scheduling, cancelling and the pass itself; because it is reentrant, run can call stopUpload
 * while holding it. On success each store is told the upload succeeded, and on failure that it
 * failed.
 */
package com.testin.agent.core;

import android.content.Context;
import android.text.TextUtils;

import com.testin.agent.model.ReportPacket;
import com.testin.agent.store.CrashCacheStore;
import com.testin.agent.store.CrashRecord;
import com.testin.agent.store.StatisticCache;
import com.testin.agent.util.CommonUtils;
import com.testin.agent.util.Logger;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportBuilder;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheUploader implements Runnable {
    /**
     * The current uploader: create overwrites it, and the static methods act on whichever one is
     * current.
     */
    private static CacheUploader instance;
    private static ReentrantLock lock = new ReentrantLock();
    private ScheduledFuture future;
    /**
     * True from schedule until cancel; run does nothing once it is false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private Context context;
    private ScheduledExecutorService executor;

    public CacheUploader(Context ctx) {
        this.context = ctx;
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    public static CacheUploader create(Context ctx) {
        lock.lock();
        try {
            instance = new CacheUploader(ctx);
            return instance;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks this object's flag but stops the current singleton's task and shuts down its
     * executor, so no further run fires.
     */
    private void cancel(boolean forceInterrupt) {
        if (this.running.get()) {
            lock.lock();
            try {
                instance.running.set(false);
                instance.future.cancel(forceInterrupt);
                instance.executor.shutdown();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * True only when the server answers with a non-empty body whose en is 0. A body without en
     * throws JSONException to the caller.
     */
    private static boolean uploadPacket(String packet) throws JSONException {
        String response = HttpSender.send(NetworkUtils.getUrl("/cpi/crash"), packet, "submore", 30000);
        if (TextUtils.isEmpty(response) || new JSONObject(response).getInt("en") != 0) {
            return false;
        }
        return true;
    }

    public static void stopUpload() {
        if (instance != null) {
            instance.cancel(true);
        }
    }

    /**
     * Static, so ExceptionReportThread can push caught exceptions right after caching them without
     * a scheduled uploader. All loaded exceptions go out in one request.
     */
    public static void uploadExceptionCache(Context ctx) throws JSONException {
        CrashCacheStore store = new CrashCacheStore(ctx);
        List records = store.loadExceptions();
        if (records.size() > 0) {
            JSONArray packetArray = new JSONArray();
            for (CrashRecord record : (List<CrashRecord>) records) {
                ReportPacket report = new ReportPacket();
                report.setType("exception");
                report.setData(ReportBuilder.buildExceptionData(record));
                packetArray.put(report.toJson());
            }
            String packets = packetArray.toString();
            if (!TextUtils.isEmpty(packets)) {
                if (uploadPacket(packets)) {
                    store.onExceptionsUploaded();
                    Logger.debug("Upload exception cache succeed.");
                    return;
                }
                store.onExceptionsUploadFailed();
                Logger.debug("Upload exception cache failed.");
            }
        }
    }

    /**
     * A second call while running is ignored, so one instance has at most one repeating task. The
     * first run fires with no delay.
     */
    private void schedule() {
        if (!this.running.get()) {
            this.running.set(true);
            this.future = this.executor.scheduleAtFixedRate(this, 0, 3000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Crash records of type 10 become submit packets and type 11 become exception packets. Any
     * other type is still added, with an empty type and empty data.
     */
    private void uploadCrashCache() throws JSONException {
        CrashCacheStore store = new CrashCacheStore(this.context);
        List records = store.loadCrashes();
        if (records.size() > 0) {
            JSONArray packetArray = new JSONArray();
            for (CrashRecord record : (List<CrashRecord>) records) {
                String packet;
                String flag;
                ReportPacket report = new ReportPacket();
                switch (record.getType()) {
                    case 10:
                        packet = ReportBuilder.buildCrashData(record);
                        flag = "submit";
                        break;
                    case 11:
                        packet = ReportBuilder.buildExceptionData(record);
                        flag = "exception";
                        break;
                    default:
                        packet = "";
                        flag = "";
                        break;
                }
                report.setType(flag);
                report.setData(packet);
                packetArray.put(report.toJson());
            }
            String packets = packetArray.toString();
            if (!TextUtils.isEmpty(packets)) {
                if (uploadPacket(packets)) {
                    store.onCrashesUploaded();
                    Logger.debug("Upload crash cache succeed.");
                    return;
                }
                store.onCrashesUploadFailed();
                Logger.debug("Upload crash cache failed.");
            }
        }
    }

    /**
     * Sends the cached start packets in one array, e.g. three packets go out as an array of three,
     * and the cache is told of success or failure once for the whole batch.
     */
    private void uploadStatisticCache() throws JSONException {
        StatisticCache cache = new StatisticCache(this.context);
        List packets = cache.loadPackets();
        if (packets.size() > 0) {
            JSONArray packetArray = new JSONArray();
            for (ReportPacket packet : (List<ReportPacket>) packets) {
                packetArray.put(packet.toJson());
            }
            String data = packetArray.toString();
            if (!TextUtils.isEmpty(data)) {
                if (uploadPacket(data)) {
                    cache.onUploadSucceeded();
                    Logger.debug("Upload start statistic cache succeed.");
                    return;
                }
                cache.onUploadFailed();
                Logger.debug("Upload start statistic cache failed.");
            }
        }
    }

    /**
     * Schedules the current singleton, not necessarily this object, under the shared lock.
     */
    public void start() {
        if (instance != null) {
            lock.lock();
            try {
                instance.schedule();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Uploads only when connected and either on Wi-Fi or with Wi-Fi-only reporting off; otherwise
     * the task is stopped without sending.
     */
    public void run() {
        if (instance.running.get()) {
            lock.lock();
            try {
                if (NetworkUtils.isConnected(this.context)) {
                    if (CommonUtils.isWifi() || !AgentState.config.isReportOnlyWifi()) {
                        try {
                            // Each upload has its own catch, so a failure in the statistics upload
                            // still lets the crash cache go out.
                            uploadStatisticCache();
                        } catch (Exception e) {
                            CrashHandler.logException(e);
                        }
                        try {
                            uploadCrashCache();
                        } catch (Exception e2) {
                            CrashHandler.logException(e2);
                        }
                        // Ends the repeating task after a single pass.
                        stopUpload();
                    } else {
                        stopUpload();
                    }
                } else {
                    Logger.log("Current network is disconnected or disabled");
                    stopUpload();
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
