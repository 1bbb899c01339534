/*
 * Builds a type-10 crash record off the crashing thread. By the stored report policy it either
 * sends the record now (0) or only caches it (1), and in both cases it lets the handler's reported
 * flag end the crashing thread's wait.
 */
package com.testin.agent.core;

import com.testin.agent.store.CrashRecord;
import com.testin.agent.util.ConfigStore;
import com.testin.agent.util.ReportBuilder;

class CrashReportThread extends Thread {
    final String detail;
    final CrashHandler handler;
    final String stack;
    final int kind;

    CrashReportThread(CrashHandler crashHandler, int kind, String stack, String detail) {
        this.handler = crashHandler;
        this.kind = kind;
        this.stack = stack;
        this.detail = detail;
    }

    public void run() {
        CrashRecord record = ReportBuilder.createRecord(this.handler.context, this.kind, 10, "", this.stack, this.detail);
        switch (ConfigStore.getReportPolicy(this.handler.context)) {
            case 0:
                this.handler.sendRecord(record);
                break;
            case 1:
                try {
                    ReportBuilder.cacheCrash(this.handler.context, record);
                    break;
                } catch (Exception e) {
                    CrashHandler.logException(e);
                    break;
                } finally {
                    // Runs even if caching throws, so handleCrash does not keep waiting when
                    // caching fails.
                    this.handler.reported = true;
                }
            default:
                break;
        }
        super.run();
    }
}
