package com.testin.agent.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.model.ReportPacket;
import com.testin.agent.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// Register (start) packets the server did not take, kept in SharedPreferences across restarts.
// loadPackets / getStartPacket remember what they read; only that is removed, after the server took it.
public class StatisticCache {
    private SharedPreferences prefs;
    private List<String> loaded = new ArrayList<String>();

    public StatisticCache(Context ctx) {
        this.prefs = ctx.getSharedPreferences("testin_agent", Context.MODE_PRIVATE);
    }

    public void save(String registJson) {
        synchronized (StatisticCache.class) {
            JSONArray packets = read();
            packets.put(registJson);
            this.prefs.edit().putString("packets", packets.toString()).commit();
        }
    }

    public List loadPackets() {
        List<ReportPacket> packets = new ArrayList<ReportPacket>();
        for (String data : readLoaded()) {
            packets.add(packet(data));
        }
        return packets;
    }

    public void onUploadSucceeded() {
        remove(this.loaded);
    }

    public void onUploadFailed() {
        Logger.debug(this.loaded.size() + " start packets kept for the next upload.");
    }

    // the newest cached packet, sent along with a crash; null when none is cached
    public ReportPacket getStartPacket() {
        List<String> packets = readLoaded();
        return packets.isEmpty() ? null : packet(packets.get(packets.size() - 1));
    }

    // index into the packets read last, negative from the end: -1 is the one getStartPacket returned
    public void markSent(int index) {
        List<String> sent = new ArrayList<String>();
        sent.add(this.loaded.get(index < 0 ? this.loaded.size() + index : index));
        remove(sent);
    }

    public void markFailed(int index) {
        Logger.debug("Start packet " + index + " kept for the next upload.");
    }

    private List<String> readLoaded() {
        this.loaded.clear();
        synchronized (StatisticCache.class) {
            JSONArray packets = read();
            for (int i = 0; i < packets.length(); i++) {
                this.loaded.add(packets.optString(i));
            }
        }
        return this.loaded;
    }

    private void remove(List<String> sent) {
        synchronized (StatisticCache.class) {
            JSONArray packets = read();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < packets.length(); i++) {
                // packets saved since the read were not sent: they stay
                if (!sent.remove(packets.optString(i))) {
                    kept.put(packets.optString(i));
                }
            }
            this.prefs.edit().putString("packets", kept.toString()).commit();
        }
    }

    private ReportPacket packet(String data) {
        ReportPacket packet = new ReportPacket();
        packet.setType("register");
        packet.setData(data);
        return packet;
    }

    private JSONArray read() {
        try {
            return new JSONArray(this.prefs.getString("packets", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
