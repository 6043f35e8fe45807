package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Unity Ads' metadata (not served here): set values are stored in preferences on
 * commit.
 */
public class MetaData {
    private final Context context;
    private final Map<String, Object> values = new TreeMap<>();

    public MetaData(Context context) {
        this.context = context;
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    /**
     * Unlike Unity Ads, commit stores every value as a string and prints them all.
     */
    public void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("unity_metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
        System.out.println("unity ads metadata: " + values);
    }
}
