/*
 * Records a caught exception as a type-11 record and caches it. When caching succeeds it uploads
 * all cached exceptions at once, and it holds the handler's reporting flag for the whole run.
 */
package com.testin.agent.core;

import com.testin.agent.store.CrashRecord;
import com.testin.agent.util.ReportBuilder;

class ExceptionReportThread extends Thread {
    final String detail;
    final CrashHandler handler;
    final String name;
    final int kind;

    ExceptionReportThread(CrashHandler crashHandler, int kind, String name, String detail) {
        this.handler = crashHandler;
        this.kind = kind;
        this.name = name;
        this.detail = detail;
    }

    public void run() {
        this.handler.reporting = true;
        // The name fills the slot that crash records leave empty, and detail goes where crash
        // records put their stack.
        CrashRecord record = ReportBuilder.createRecord(this.handler.context, this.kind, 11, this.name, this.detail, "");
        if (ReportBuilder.cacheException(this.handler.context, record)) {
            try {
                CacheUploader.uploadExceptionCache(this.handler.context);
            } catch (Exception e) {
                CrashHandler.logException(e);
            }
        }
        // Cleared after the upload, so handleException accepts the next exception.
        this.handler.reporting = false;
        super.run();
    }
}
