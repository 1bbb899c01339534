package com.testin.agent;

import android.Manifest;

// The agent's switches; the register answer of the report server may turn them off
public class TestinAgentConfig {
    // What the agent needs: sending reports and reading the network state (declared in the manifest)
    public static String[] permissions = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE};

    private boolean openAPM = true;
    private boolean openEx = true;
    private boolean openCrash = true;
    private boolean reportOnlyWifi = false;
    private boolean reportOnBack = true;
    private boolean collectNDKCrash = false;

    public boolean isOpenAPM() {
        return this.openAPM;
    }

    public void setOpenAPM(boolean openAPM) {
        this.openAPM = openAPM;
    }

    public boolean isOpenEx() {
        return this.openEx;
    }

    public void setOpenEx(boolean openEx) {
        this.openEx = openEx;
    }

    public boolean isOpenCrash() {
        return this.openCrash;
    }

    public void setOpenCrash(boolean openCrash) {
        this.openCrash = openCrash;
    }

    public boolean isReportOnlyWifi() {
        return this.reportOnlyWifi;
    }

    public void setReportOnlyWifi(boolean reportOnlyWifi) {
        this.reportOnlyWifi = reportOnlyWifi;
    }

    public boolean isReportOnBack() {
        return this.reportOnBack;
    }

    public void setReportOnBack(boolean reportOnBack) {
        this.reportOnBack = reportOnBack;
    }

    public boolean isCollectNDKCrash() {
        return this.collectNDKCrash;
    }
}
