// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics): not the real SDK; it only
// keeps the sign-ins it was told about, in order, so a test can read them.
package com.umeng.analytics;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

    private static final List<String> signIns = new ArrayList<>();

    public static synchronized void onProfileSignIn(String id) {
        signIns.add(id);
    }

    /** The ids signed in so far, oldest first. */
    public static synchronized List<String> getSignIns() {
        return new ArrayList<>(signIns);
    }
}
