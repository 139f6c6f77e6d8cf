/*
 * Stores each account that has logged in on this device in one SQLite table, with one row per
 * username. init must run before any other method, because they all use helper directly. init
 * creates the helper once and then loads the saved accounts and the first-open flag into
 * CommonStatus through SaveInfoUtils. The data methods are synchronized on the shared instance, so
 * their reads and writes do not interleave.
 */
package com.example.universalsdk.Utils.UserInfoManager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;

import java.util.ArrayList;

/**
 * 本地保存登录过的账号（SQLite），每个账号一行，登录时间为毫秒
 */
public class UserInfoManager {

    private static final String DB_NAME = "universalSDK_userInfo.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "userinfo";

    private static UserInfoManager instance;
    private SQLiteOpenHelper helper;

    public static synchronized UserInfoManager getInstance(){
        if (instance == null){
            instance = new UserInfoManager();
        }
        return instance;
    }

    /**
     * 打开本地数据库，读出保存的账号和是否第一次打开
     */
    public void init(Context context){
        synchronized (this){
            if (helper == null){
                // The application context is used, so the helper does not keep an activity alive.
                helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
                    @Override
                    public void onCreate(SQLiteDatabase db) {
                        // username is UNIQUE, which backs the update-or-insert in
                        // addNormalUserInfo so that an account never gets two rows. logintime
                        // holds epoch milliseconds.
                        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                                + "username TEXT UNIQUE NOT NULL, password TEXT, logintime INTEGER, "
                                + "userid TEXT, token TEXT, phone TEXT, remark TEXT)");
                    }

                    @Override
                    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                };
            }
        }
        // These two lines run outside the lock on every init call, so calling init again reloads
        // the accounts into CommonStatus.
        CommonStatus.getInstance().setAccountsList(SaveInfoUtils.getInstance().getUserInfo());
        CommonStatus.getInstance().isFirstApp = SaveInfoUtils.getInstance().isFirstOpenApp();
    }

    /**
     * 保存账号：已有则更新，没有则新增；登录时间记为现在
     */
    public synchronized void addNormalUserInfo(String account, String pass, String userId, String token, String phone, String remark){
        ContentValues values = new ContentValues();
        values.put("password", pass);
        values.put("logintime", System.currentTimeMillis());
        values.put("userid", userId);
        values.put("token", token);
        values.put("phone", phone);
        values.put("remark", remark);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Update comes first, and the insert runs only when no row matched. A known account keeps
        // its row and id while its other columns are replaced. For example, two logins with the
        // same account leave one row holding the later time. A null phone or remark also
        // overwrites the stored value.
        if (db.update(TABLE, values, "username = ?", new String[]{account}) == 0){
            values.put("username", account);
            db.insert(TABLE, null, values);
        }
    }

    //删除账号
    public synchronized void deleteUserInfo(String account){
        // Deleting an account that is not stored changes nothing.
        helper.getWritableDatabase().delete(TABLE, "username = ?", new String[]{account});
    }

    //所有保存的账号
    public synchronized ArrayList<StoreUserInfoMapper> getAllUserInfo(){
        ArrayList<StoreUserInfoMapper> list = new ArrayList<>();
        // Only username, password and logintime are read, and indexes 0 to 2 follow this column
        // array. No ORDER BY is given, so the rows come back in the order SQLite returns them.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"username", "password", "logintime"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()){
                StoreUserInfoMapper mapper = new StoreUserInfoMapper();
                mapper.setUsername(cursor.getString(0));
                mapper.setPassword(cursor.getString(1));
                mapper.setLogintime(cursor.getLong(2));
                list.add(mapper);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 按账号查找，返回停在第一行的Cursor（调用方关闭），没有时返回null
     */
    public synchronized Cursor searchNormalUserInfoByUserName(String account){
        // Every column is selected, so the caller can read userid, token, phone and remark too.
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, "username = ?", new String[]{account},
                null, null, null);
        // An empty result is closed here, so null means no such account and no cursor is left
        // open.
        if (!cursor.moveToFirst()){
            cursor.close();
            return null;
        }
        return cursor;
    }
}
