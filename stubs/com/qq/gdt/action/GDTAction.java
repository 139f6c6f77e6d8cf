// Stand-in for Tencent's GDT ad-attribution SDK (com.qq.gdt.action.GDTAction): not the real SDK; it sends
// nothing and keeps what it was told in static state (in call order) so a test can read it.
package com.qq.gdt.action;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GDTAction {
    /** Set by init. */
    public static volatile boolean initialized;
    public static volatile String actionSetId;
    public static volatile String secretKey;
    /** Set by setUserUniqueId. */
    public static volatile String userUniqueId;
    /** Each logAction call: its type and, at the same index, its parameters. */
    public static final List<String> actionTypes = new ArrayList<>();
    public static final List<JSONObject> actionParams = new ArrayList<>();

    public static synchronized void init(Context context, String setId, String key) {
        initialized = true;
        actionSetId = setId;
        secretKey = key;
    }

    public static synchronized void logAction(String actionType, JSONObject actionParam) {
        actionTypes.add(actionType);
        actionParams.add(actionParam);
    }

    public static synchronized void setUserUniqueId(String id) {
        userUniqueId = id;
    }

    /** Forgets everything it was told (for tests). */
    public static synchronized void reset() {
        initialized = false;
        actionSetId = null;
        secretKey = null;
        userUniqueId = null;
        actionTypes.clear();
        actionParams.clear();
    }
}
