// Stand-in for the jiuwan host framework's IPluginActivity (com.jiuwan.sdk.plugin): not the real SDK; the
// base a plug-in extends so the host's game activity can forward its lifecycle to it.
package com.jiuwan.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public abstract class IPluginActivity {
    private final Activity activity;

    public IPluginActivity(Activity activity) {
        this.activity = activity;
    }

    /** The game activity this plug-in part belongs to. */
    public Activity getActivity() {
        return activity;
    }

    public abstract void onCreate();

    public abstract void onStart();

    public abstract void onRestart();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onConfigurationChanged(Configuration newConfig);

    public abstract void startActivity(Intent intent);

    public abstract void startActivity(Intent intent, Bundle options);

    public abstract void startActivityForResult(Intent intent, int requestCode);

    public abstract void startActivityForResult(Intent intent, int requestCode, Bundle options);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onNewIntent(Intent intent);

    /** The host's part of a permission result: it only logs it; plug-ins add their own handling. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("IPluginActivity", "permissions result " + requestCode + " for " + activity);
    }

    public abstract void finish();
}
