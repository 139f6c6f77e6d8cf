/*
 * Holds the SDK's shared runtime state in one lazily created instance reached through getInstance:
 * login status, the signed-in user and token, saved accounts, the floating window, the login,
 * payment and ID-check callbacks, the current page and the role and server fields. It also owns a
 * single-thread executor that the UI fragments use for network calls, and derives three text sizes
 * from the floating window's size and the screen density. setUniversalContext must be given an
 * Activity before setUniversalFloat, doToPx or getDensityU is called, because each of them reads
 * the display through that context.
 */
package com.example.universalsdk.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.universalsdk.Float.FloatWindowLayout;
import com.example.universalsdk.Float.View.FloatImage;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.InterFace.UniversalPaymentCallback;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.init.Mapper.IconMapper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonStatus {
    private static CommonStatus instance;

    /**
     * Boxed flag that the constructor sets to false and logout resets to false; only setHasLogin
     * can make it true.
     */
    private Boolean HasLogin;
    private UserInfoMapper userInfo;
    private UniversalLoginCallback loginCallback;
    private String userToken;
    private ArrayList<StoreUserInfoMapper> accountsList;
    private FloatWindowLayout floatView;
    private UniversalPaymentCallback paymentCallback;
    private IconMapper iconMapper;

    private boolean isRemoteLogin = false;//登录方式(是否为第三方登录）
    public FloatImage floatImage;
    public String shareUserId = "";
    public String role_id = "";
    public String role_name = "";
    public String server_id = "";
    public String server_name = "";
    public String sdk_version = "3.8.0";
    public String package_id;
    public String app_id;
    /**
     * Default text sizes in the units TextView.setTextSize takes; setUniversalFloat overwrites all
     * three from the float size and the screen density.
     */
    public float SizeBig = 15;
    public float SizeCommon = 10;
    public float SizeSmall = 12;
    public Boolean isFirstApp = false;
    public Context universalContext;
    public JuHeAgeTips tips;
    /**
     * One worker thread shared by every caller, so network tasks submitted from different screens
     * run one after another in submission order, never in parallel.
     */
    public final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();//声明一个线程池（指定的线程数量为1）
    private Bitmap httpBitmap;
    private EnumPage page;
    private UniversalLoginCallback verifyIDCallback;

    public UniversalLoginCallback getVerifyIDCallback() {
        return verifyIDCallback;
    }

    public void setVerifyIDCallback(UniversalLoginCallback verifyIDCallback) {
        this.verifyIDCallback = verifyIDCallback;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public ArrayList<StoreUserInfoMapper> getAccountsList() {
        return accountsList;
    }

    public void setAccountsList(ArrayList<StoreUserInfoMapper> accountsList) {
        this.accountsList = accountsList;
    }

    public FloatWindowLayout getFloatView() {
        return floatView;
    }

    public void setFloatView(FloatWindowLayout floatView) {
        this.floatView = floatView;
    }

    public UniversalPaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    public void setPaymentCallback(UniversalPaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    public Bitmap getHttpBitmap() {
        return httpBitmap;
    }

    public void setHttpBitmap(Bitmap httpBitmap) {
        this.httpBitmap = httpBitmap;
    }

    public UniversalLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(UniversalLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public UserInfoMapper getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoMapper userInfo) {
        this.userInfo = userInfo;
    }

    public Boolean getHasLogin() {
        return HasLogin;
    }

    public void setHasLogin(Boolean hasLogin) {
        HasLogin = hasLogin;
    }

    //初始化默认悬浮框大小
    public int universalFloat = 300;

    public int getUniversalFloat() {
        return universalFloat;
    }

    //默认是登录页
    public EnumPage getPage() {
        return page;
    }

    public void setPage(EnumPage page) {
        this.page = page;
    }


    public IconMapper getIconMapper() {
        return iconMapper;
    }

    public void setIconMapper(IconMapper iconMapper) {
        this.iconMapper = iconMapper;
    }

    public boolean isRemoteLogin() {
        return isRemoteLogin;
    }

    public void setRemoteLogin(boolean remoteLogin) {
        isRemoteLogin = remoteLogin;
    }

    //单例模式，构造
    public static CommonStatus getInstance() {
        // Created on first use; every later call returns the same object, so state set anywhere is
        // seen everywhere.
        if (instance == null) {
            instance = new CommonStatus();
        }
        return instance;
    }

    /**
     * Starts logged out, with no user or floating view, an empty account list and the login page
     * as the current page.
     */
    private CommonStatus() {
        floatView = null;
        userInfo = null;
        HasLogin = false;
        accountsList = new ArrayList<>();
        page = EnumPage.LoginPage;
    }

    /**
     * Stores the float size in pixels and scales the text sizes to 7, 5 and 4 percent of it, then
     * divides by density to turn pixels into density-independent units; for example, 300 at
     * density 2 gives SizeBig 21/2 = 10.5, SizeCommon 15/2 = 7.5 and SizeSmall 12/2 = 6.
     */
    public void setUniversalFloat(int universalFloat) {
        this.universalFloat = universalFloat;
        float density = getDensityU();
        SizeBig = (float) (universalFloat * 0.07) / density;
        SizeCommon = (float) (universalFloat * 0.05) / density;
        SizeSmall = (float) (universalFloat * 0.04) / density;
    }

    public Context getUniversalContext() {
        return universalContext;
    }

    public void setUniversalContext(Context universalContext) {
        this.universalContext = universalContext;
    }


    public enum EnumPage {
        //最新版本界面
        UpdatePage,
        //登录界面
        LoginPage,
        //注册界面
        RegisterPage,
        //用户中心界面
        UserCenterPage,
        //未实名界面
        VerifyIdPage,
        //支付界面
        PayPage,
        //自动登录界面
        AutoLoginPage
    }

    /***
     *对dp数据进行转换px
     */
    public int doToPx(Double dp) {
        // Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before
        // BigDecimal.intValue drops the fraction; for example, 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.0, so 28 px. The boxed dp must not be null.
        float density = universalContext.getResources().getDisplayMetrics().density;
        BigDecimal b = new BigDecimal(String.valueOf(dp * density + 0.5));

        return b.intValue();
    }

    /**
     * Clears only the login flag and the user info; the token, saved accounts, callbacks and role
     * fields keep their values.
     */
    public void logout() {
        HasLogin = false;
        userInfo = null;
    }

    public float getDensityU() {
        // Reads the density from the default display of the window; because of the cast,
        // universalContext has to be an Activity or this throws ClassCastException.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity)universalContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        Log.v("yzh",String.valueOf(dm.density));
        return dm.density;
    }
}
