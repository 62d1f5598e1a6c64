/*
 * Caches string values by key in a map shared by the whole process and notifies observers, passing
 * the key, whenever a value is stored. Reads fetch from the server when a key is missing, and
 * remote saves reach the cache only after the server reports success; saveValue alone changes only
 * the local copy.
 */
package com.evvozo.module;

import com.evvozo.core.MVC_M;
import com.evvozo.net.LNet;
import com.evvozo.net.LNetCallback;
import com.evvozo.net.LRsp;
import com.evvozo.net.WENet;
import com.evvozo.util.Tools;

import java.util.HashMap;

public class KeyValueModule extends MVC_M {

    public static final String TAG = KeyValueModule.class.getSimpleName();
    public static final String KEY_VALUE_STATUS = "weclass.class.status.";
    private static HashMap<String, String> keyHash = new HashMap<String, String>();

    private static KeyValueModule instance = null;

    public static KeyValueModule getInstance() {
        if (instance == null) {
            instance = getSynInstance();
        }
        return instance;
    }

    private static synchronized KeyValueModule getSynInstance() {
        if (instance == null) {
            instance = new KeyValueModule();
        }
        return instance;
    }

    private KeyValueModule() {
    }

    public void saveValue(String key, String value) {
        keyHash.put(key, value);
        setChanged();
        notifyObservers(key);
    }

    public String getValue(String key) {
        // A missing key and one stored as null both start a fetch; a value the response brings
        // later reaches callers through observers notified with the key.
        if (keyHash.get(key) == null) {
            getHttpValue(key);
        }
        return keyHash.get(key);
    }

    public void getHttpValue(final String key) {
        WENet.getValueByKey(key, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    String value = Tools.getJsonString(rsp.getRoot(), "value");
                    keyHash.put(key, value);
                    setChanged();
                    notifyObservers(key);
                }
            }
        });
    }

    public void saveHttpValue(final String key, final String value, final LNetCallback cb) {
        WENet.saveValueByKey(key, value, new LNetCallback() {
            @Override
            public void doAction(LRsp rsp) {
                // The caller's callback sees the response before the cache changes, and an
                // exception from it is printed and swallowed so the local save still runs.
                if (cb != null) {
                    try {
                        cb.doAction(rsp);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (rsp.getCode() == LNet.CSC_SUCCESS) {
                    saveValue(key, value);
                }
            }
        });
    }
}
