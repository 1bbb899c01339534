package com.testin.agent.apm.report;

// APM report interval, set by the register answer ("rperiod")
public class ReportIntervalConfig {
    public static long period = 60000;
}
