/*
 * Keeps small per-install flags in a private SharedPreferences file and forwards saved-account
 * work to UserInfoManager. Most flag methods read and mark in one step. The first call finds the
 * key missing, writes a marker and returns the first-time answer, so later calls return the
 * opposite. Calling them only to inspect state therefore uses up the first-time result. The
 * singleton is built from CommonStatus.universalContext, so that context must be set before the
 * first getInstance call.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

public class SaveInfoUtils {

    private final SharedPreferences settings;
    /**
     * Created lazily on first use without synchronization, so the first call should come from one
     * thread.
     */
    private static SaveInfoUtils instance;
    public static SaveInfoUtils getInstance(){
        if (instance == null){
            instance = new SaveInfoUtils(CommonStatus.getInstance().universalContext);
        }
        return instance;
    }

    /**
     * Returns false on the first call, and whenever the stored value is anything but "true", and
     * writes "true" at the same time. It returns true after that, which lets a caller do something
     * once per install.
     */
    public Boolean isActive(){
        String isActiveCode = settings.getString("isActive",null);
        if(isActiveCode == null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("isActive", "true");
            editor.apply();
            return false;
        }else{
            if(isActiveCode.equals("true")){
                return true;
            }else{
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("isActive", "true");
                editor.apply();
                return false;
            }
        }
    }

    /**
     * Returns true for the first call on each calendar day in the device's time zone and false for
     * repeat calls that day; the stored date is replaced whenever it differs.
     */
    public Boolean isTodayShowCorner(){
        // The day/month/year string is only compared for equality, so the format just has to stay
        // the same between calls.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String date = sdf.format(new Date());
        String today = settings.getString("todayForCorner",null);
        if(today == null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("todayForCorner", date);
            editor.apply();
            return true;
        }else{
            if(today.equals(date)){
                return false;
            }else{
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("todayForCorner", date);
                editor.apply();
                return true;
            }
        }
    }

    //获取用户是不是第一次支付
    public Boolean isUserFirstPay(String userId){
        // The key is the user id followed by "+pay"; only whether the key exists matters, so the
        // first call per user returns true and every later one false.
        String isFirstPay = settings.getString(userId + "+pay",null);
        if(isFirstPay == null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(userId + "+pay", "11");
            editor.apply();
            return true;
        }else{
            return false;
        }
    }

    //验证本地用户名和密码
    public Boolean passIsRight(String account,String pass){
        // A null cursor means no stored account with that name; otherwise the code reads the
        // password column from the cursor's current row.
        @SuppressLint("Recycle") Cursor cursor = UserInfoManager.getInstance().searchNormalUserInfoByUserName(account);
        if(cursor == null){
            return false;
        }else{
            String password = cursor.getString(cursor.getColumnIndex("password"));
            cursor.close();
            // The stored password is compared as plain text, case-sensitively.
            return password.equals(pass);
        }
    }

    //判断是不是第一次打开
    public Boolean isFirstOpenApp(){
        String userInfo = settings.getString("AppFirst",null);
        System.out.println("是否第一次打开app");
        System.out.println(userInfo);
        // First run stores "false" and returns true. A stored value other than "false" also
        // returns true but is left as it is.
        if (userInfo == null){
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("AppFirst", "false");
            editor.apply();
            return true;
        }else{
            if (userInfo.equals("false")){
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("AppFirst", "false");
                editor.apply();
                return false;
            }else{
                return true;
            }
        }
    }

    //判断用户是不是第一次远程登录
    public Boolean isRemoteLogin(String userID){
        try{
            String userInfo = settings.getString("userFirst",null);
            System.out.println(userInfo);
            JSONObject jsonObject;
            if(userInfo == null){
                jsonObject = new JSONObject();
            }else{
                jsonObject = new JSONObject(userInfo);
                System.out.println(jsonObject);
            }
            return !jsonObject.get(userID).equals("11");
        }catch (Exception e){
            return true;
        }
    }

    //保存远程登陆用户是否第一次远程登录
    @SuppressLint("CommitPrefEdits")
    public void SaveRemoteLogin(String userId){
        // Adds or overwrites this id's entry and keeps all the others; a parse or write error is
        // only printed, leaving the stored object unchanged.
        try{
            String userInfo = settings.getString("userFirst",null);
            System.out.println(userInfo);
            JSONObject jsonObject;
            if(userInfo == null){
                System.out.println(1);
                jsonObject = new JSONObject();
            }else{
                System.out.println(2);
                jsonObject = new JSONObject(userInfo);
            }
            jsonObject.put(userId,"11");
            System.out.println(jsonObject.toString());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("userFirst", jsonObject.toString());
            editor.apply();
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    //保存登陆用户信息
    public void SaveAccountInfo(String account, String pass){
        // Saves the account and password, with the other four stored fields left as empty strings.
        UserInfoManager.getInstance().addNormalUserInfo(account,pass, "","","", "");
    }

    //删除用户记录
    public void removeUserInfo(String account){
        UserInfoManager.getInstance().deleteUserInfo(account);
    }

    //获取所有用户信息
    public ArrayList<StoreUserInfoMapper> getUserInfo(){
        ArrayList<StoreUserInfoMapper> userInfo = UserInfoManager.getInstance().getAllUserInfo();
        if(userInfo != null){
            // Sorts in place using StoreUserInfoMapper's own ordering; a null list is returned
            // unchanged.
            Collections.sort(userInfo, new Comparator<StoreUserInfoMapper>() {
                @Override
                public int compare(StoreUserInfoMapper o1, StoreUserInfoMapper o2) {
                    return o1.compareTo(o2);
                }
            });
        }
        return userInfo;
    }

    public SaveInfoUtils(Context context){
        // All flags share one file opened in MODE_PRIVATE, so they are visible only to this app.
        this.settings = context.getSharedPreferences("com.universalSDK.userInfo", Context.MODE_PRIVATE);
    }

}
