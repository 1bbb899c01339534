package com.testin.agent.store;

import org.json.JSONObject;

// A crash (type 10) or handled exception (type 11) as ReportBuilder.createRecord made it
public class CrashRecord {
    private JSONObject json;

    public CrashRecord(JSONObject json) {
        this.json = json;
    }

    public int getType() {
        return this.json.optInt("type");
    }

    public JSONObject toJson() {
        return this.json;
    }
}
