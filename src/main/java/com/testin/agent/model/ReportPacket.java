package com.testin.agent.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

// One packet of a "submore" upload: {"type": flag, "data": the report's JSON text}
public class ReportPacket {
    private String type;
    private String data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public JSONObject toJson() {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("type", this.type);
        json.put("data", this.data);
        return new JSONObject(json);
    }
}
