/*
 * Forwards the game activity's lifecycle to the JuHeSdk channel SDK. Each lifecycle callback,
 * activity result, new intent and permission result is passed on with the activity given at
 * construction.
 */
package com.jw.sdk.huanyu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.jiuwan.sdk.plugin.IPluginActivity;
import com.gartavia.juhesdk.JuHeSdk;

/**
 * 游戏Activity生命周期对接部分
 */
public class HuanYuPluginActivity extends IPluginActivity {
    private Activity activity;

    /**
     * The activity is kept so that every forwarded call passes the same instance this object was
     * created for.
     */
    public HuanYuPluginActivity(Activity act) {
        super(act);
        activity = act;
    }

    /**
     * HuanYuPlugin.initActivity also calls the SDK's onCreate with its own activity.
     */
    @Override
    public void onCreate() {
        // 渠道SDK的OnCreate
        JuHeSdk.getInstance().onCreate(activity);
    }

    @Override
    public void onStart() {
        // 渠道SDK的OnStart
        JuHeSdk.getInstance().onStart(activity);
    }

    @Override
    public void onRestart() {
        // 渠道SDK的OnRestart
        JuHeSdk.getInstance().onRestart(activity);
    }

    @Override
    public void onResume() {
        // 渠道SDK的OnResume
        JuHeSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause() {
        // 渠道SDK的OnPause
        JuHeSdk.getInstance().onPause(activity);
    }

    @Override
    public void onStop() {
        //渠道SDK的OnStop
        JuHeSdk.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy() {
        // 渠道SDK的OnDestroy
        JuHeSdk.getInstance().onDestroy(activity);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void startActivity(Intent intent) {
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {

    }

    /**
     * Request and result codes are passed through unchanged, so the SDK sees results for requests
     * it started itself.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 渠道SDK的OnActivityResult
        JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // 渠道SDK的OnNewIntent
        JuHeSdk.getInstance().onNewIntent(intent);
    }

    /**
     * The base class handles the permission result first, and then the SDK receives the same
     * arguments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void finish() {

    }
}
