/*
 * Lazily created singleton that puts every key in one file, "hyconfig", whatever the key or the
 * current user.
 */
package com.lorvelix.common.prefs;

public class HyConfigPrefs extends BasePrefs {
    /**
     * volatile so the double-checked lock never gives another thread a partly built instance.
     */
    private static volatile HyConfigPrefs instance;

    private HyConfigPrefs() {
    }

    public static BasePrefs getInstance() {
        if (instance == null) {
            synchronized (HyConfigPrefs.class) {
                if (instance == null) {
                    instance = new HyConfigPrefs();
                }
            }
        }

        return instance;
    }

    @Override
    protected String fileName(String key) {
        return "hyconfig";
    }
}
