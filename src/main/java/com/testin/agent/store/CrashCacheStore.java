/*
 * Keeps crash and handled-exception records as one JSON array under "records" in the testin_agent
 * preferences, so they outlive restarts. save appends a record; loadCrashes or loadExceptions
 * returns records and remembers the JSON text of each; the upload callbacks then either delete
 * exactly those texts or just forget them. Every read and write of the array locks on the class
 * object, so separate instances don't lose each other's changes.
 */
package com.testin.agent.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.testin.agent.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Crash and exception records not yet taken by the server, kept in SharedPreferences across restarts.
// A load remembers what it read; only that leaves the store, and only after the server took it.
public class CrashCacheStore {
    private SharedPreferences prefs;
    /**
     * Both load kinds share this list, so each load needs its own callback before the next load
     * replaces what was remembered.
     */
    private List<String> loaded = new ArrayList<String>();

    public CrashCacheStore(Context ctx) {
        this.prefs = ctx.getSharedPreferences("testin_agent", Context.MODE_PRIVATE);
    }

    public boolean save(CrashRecord record) {
        synchronized (CrashCacheStore.class) {
            JSONArray records = read();
            records.put(record.toJson());
            // Returns commit's result, which is false when the write to storage failed.
            return this.prefs.edit().putString("records", records.toString()).commit();
        }
    }

    // every record, crashes and exceptions
    public List loadCrashes() {
        return load(0);
    }

    /**
     * 11 keeps only handled exceptions; load treats 0 as no filter, which is why loadCrashes
     * returns both kinds.
     */
    public List loadExceptions() {
        return load(11);
    }

    public void onCrashesUploaded() {
        removeLoaded();
    }

    public void onCrashesUploadFailed() {
        keepLoaded();
    }

    public void onExceptionsUploaded() {
        removeLoaded();
    }

    public void onExceptionsUploadFailed() {
        keepLoaded();
    }

    private List load(int type) {
        List<CrashRecord> records = new ArrayList<CrashRecord>();
        this.loaded.clear();
        synchronized (CrashCacheStore.class) {
            JSONArray array = read();
            for (int i = 0; i < array.length(); i++) {
                CrashRecord record = new CrashRecord(array.optJSONObject(i));
                if (type == 0 || record.getType() == type) {
                    records.add(record);
                    this.loaded.add(record.toJson().toString());
                }
            }
        }
        return records;
    }

    private void removeLoaded() {
        synchronized (CrashCacheStore.class) {
            JSONArray records = read();
            JSONArray kept = new JSONArray();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                // records added since the load were not sent: they stay
                if (!this.loaded.remove(record.toString())) {
                    kept.put(record);
                }
            }
            this.prefs.edit().putString("records", kept.toString()).commit();
        }
    }

    /**
     * A failed upload leaves storage untouched, so the same records are loaded again next time.
     */
    private void keepLoaded() {
        Logger.debug(this.loaded.size() + " records kept for the next upload.");
        this.loaded.clear();
    }

    private JSONArray read() {
        try {
            // Unparseable stored text reads as an empty array, and the next save or removal then
            // writes over it.
            return new JSONArray(this.prefs.getString("records", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
