/*
 * Reports a user sign-in to Umeng analytics by passing the user id to
 * MobclickAgent.onProfileSignIn.
 */
package com.example.universalsdk.YouMengSDK;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class YouMengSDK {

    //友盟统计用户登录
    public void YouMengSubmitLogin(Context context, String userId){
        MobclickAgent.onProfileSignIn(userId);
    }
}
