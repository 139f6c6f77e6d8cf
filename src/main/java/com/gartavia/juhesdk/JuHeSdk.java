/*
 * Bridges a channel plugin to the universal SDK through one lazily created instance. The game
 * Activity kept by onCreate or doJuHeInit is reused by the ad-report calls and the exit dialog, so
 * one of them should run first. Login stores id and token in the JuHeUserInfo singleton, which
 * doJuHeSubmitGameData and doJuHePay read and logout clears. Universal SDK callbacks are
 * translated into the On*CallBack interfaces. Payment posts the order on a CommonStatus executor
 * and answers on the main thread.
 */
package com.gartavia.juhesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.Float.FloatViewManager;
import com.example.universalsdk.Float.FloatWindowLifecycle;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.InterFace.UniversalLoginCallback;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.example.universalsdk.init.Controller.InitController;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLoginCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.models.JuHeTouFangModel;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeUserInfo;
import com.gartavia.utils.JuHeWebAction;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 聚合SDK入口：渠道插件通过它调用通用SDK（初始化、登录、悬浮球、支付、注销、退出）和投放上报。
 * 结果回调都在UI线程
 */
public class JuHeSdk {
    private static final String TAG = "JuHeSdk";
    /**
     * Created on the first getInstance call; the synchronized getter keeps concurrent first calls
     * from making two instances.
     */
    private static JuHeSdk instance;

    //游戏的Activity，投放上报和退出框用它
    private Activity activity;
    //已注册悬浮窗生命周期的Application，每个Application只注册一次
    private Application registeredApplication;

    public static synchronized JuHeSdk getInstance() {
        if (instance == null) {
            instance = new JuHeSdk();
        }
        return instance;
    }

    private JuHeSdk() {
    }

    public void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
        this.activity = activity;
        JuHeWebAction.getInstance().init(activity);
        Application application = activity.getApplication();
        // Reference check against the last registered Application. FloatWindowLifecycle
        // registration and the ad SDK init run once per Application. The stored Activity and
        // JuHeWebAction init are refreshed on every onCreate, for example after the Activity is
        // recreated.
        if (application != registeredApplication) {
            registeredApplication = application;
            application.registerActivityLifecycleCallbacks(new FloatWindowLifecycle());
            //投放SDK每次启动初始化一次
            JuHeTouFangModel.instance().initTouFangSDK(activity);
        }
    }

    /**
     * 初始化通用SDK
     */
    public void doJuHeInit(Activity activity, final OnInitCallBack callBack) {
        // Replaces the Activity stored by onCreate, so later reports and the exit dialog use this
        // one.
        this.activity = activity;
        // The callback given first reports success and the second reports failure. Success drops
        // the SDK's two strings and hands the game an empty JSONObject. Failure passes code "0"
        // with the SDK's message and extra.
        new InitController().startUniversalSDKInit(activity, new CommonCallback() {
            @Override
            public void callback(String str1, String str2) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onInitSuccess(new JSONObject());
                    }
                });
            }
        }, new CommonCallback() {
            @Override
            public void callback(final String msg, final String extra) {
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onInitFailed("0", msg, extra);
                    }
                });
            }
        });
    }

    /**
     * 打开登录页：有保存的账号时自动登录，否则账号登录
     */
    public void doJuHeLogin(final OnLoginCallBack callBack) {
        // Final hand-off to the game, reached either directly from the wrapper below or through
        // the verify callback set there, so both paths record the user the same way.
        final UniversalLoginCallback toGame = new UniversalLoginCallback() {
            @Override
            public void LoginSuccess(String account, final String token, final String userId) {
                //多地登录验证页在子线程回调
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // Id and token are stored before onLoginSuccess, so the game can call
                        // doJuHePay or doJuHeSubmitGameData from inside that callback.
                        JuHeUserInfo.getInstance().setJuhe_userid(userId);
                        JuHeUserInfo.getInstance().setJuhe_token(token);
                        JuHeTouFangModel.instance().login(activity, userId);
                        callBack.onLoginSuccess(JuHeUserInfo.getInstance());
                    }
                });
            }

            //用户中心里的注销
            @Override
            public void Logout() {
                // Unlike LoginSuccess, this is not posted through runOnUi, so the game's
                // onLogoutSuccess runs on whatever thread the SDK calls Logout from.
                CommonStatus.getInstance().logout();
                clearUser();
                callBack.onLogoutSuccess("logout");
            }
        };
        // Installed before the login page opens. Each doJuHeLogin call replaces the previous
        // wrapper and builds a new toGame bound to its own callBack.
        CommonStatus.getInstance().setLoginCallback(new UniversalLoginCallback() {
            @Override
            public void LoginSuccess(String account, String token, String userId) {
                //后台要求实名且用户未实名：先弹实名框，实名成功后再通知游戏
                String ageStatus = CommonStatus.getInstance().getUserInfo().getAge_status();
                // Example: a remote login with age_status "0" or "1" opens the verify page.
                // age_status "2", or any non-remote login, reaches toGame at once.
                if (CommonStatus.getInstance().isRemoteLogin() && ("0".equals(ageStatus) || "1".equals(ageStatus))) {
                    // toGame becomes the verify callback, then UniversalActivity is opened on
                    // VerifyIdPage from the universal context rather than the game Activity.
                    CommonStatus.getInstance().setVerifyIDCallback(toGame);
                    CommonStatus.getInstance().setPage(CommonStatus.EnumPage.VerifyIdPage);
                    Context context = CommonStatus.getInstance().getUniversalContext();
                    context.startActivity(new Intent(context, UniversalActivity.class));
                } else {
                    toGame.LoginSuccess(account, token, userId);
                }
            }

            @Override
            public void Logout() {
                toGame.Logout();
            }
        });
        //重新读取本地保存的账号
        ArrayList<StoreUserInfoMapper> accounts = SaveInfoUtils.getInstance().getUserInfo();
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        CommonStatus.getInstance().setAccountsList(accounts);
        // No saved account opens LoginPage; one or more open AutoLoginPage.
        if (accounts.isEmpty()) {
            CommonStatus.getInstance().setPage(CommonStatus.EnumPage.LoginPage);
        } else {
            CommonStatus.getInstance().setPage(CommonStatus.EnumPage.AutoLoginPage);
        }
        Context context = CommonStatus.getInstance().getUniversalContext();
        Intent intent = new Intent(context, UniversalActivity.class);
        context.startActivity(intent);
    }

    /**
     * Not posted through runOnUi like doJuHeHideFloat; the check and addFloatView run on the
     * calling thread.
     */
    public void doJuHeShowFloat() {
        //悬浮窗在初始化时创建；悬浮球已在时不再添加
        if (CommonStatus.getInstance().getFloatView() != null && CommonStatus.getInstance().floatImage == null) {
            FloatViewManager.addFloatView();
        }
    }

    public void doJuHeHideFloat() {
        // Posted to the main thread; when no float view exists yet, the call does nothing.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (CommonStatus.getInstance().getFloatView() != null) {
                    FloatViewManager.removeFloatView();
                }
            }
        });
    }

    /**
     * 保存角色和区服（用户中心要用），并上报投放
     */
    public void doJuHeSubmitGameData(JuHeGameData data, int type) {
        // Role and server are copied to CommonStatus for every type, unknown ones included, before
        // the switch picks which report to send.
        CommonStatus.getInstance().role_id = data.getRoleId();
        CommonStatus.getInstance().role_name = data.getRoleName();
        CommonStatus.getInstance().server_id = data.getServerId();
        CommonStatus.getInstance().server_name = data.getServerName();
        // Null when no login has succeeded or after logout; it is passed on unchanged.
        String userId = JuHeUserInfo.getInstance().getJuhe_userid();
        switch (type) {
            case JuHeConstants.JUHE_DATA_CREATE_ROLE:
                JuHeTouFangModel.instance().roleCreate(activity, userId, data.getRoleId(), data.getRoleName(),
                        data.getServerId(), data.getServerName(), data.getRoleLevel());
                break;
            case JuHeConstants.JUHE_DATA_ROLE_LOGIN:
                JuHeTouFangModel.instance().roleLogin(activity, userId, data.getRoleId(), data.getRoleName(),
                        data.getServerId(), data.getServerName(), data.getRoleLevel());
                break;
            case JuHeConstants.JUHE_DATA_ROLE_LEVELUP:
                JuHeTouFangModel.instance().roleLevelup(activity, userId, data.getRoleId(), data.getRoleName(),
                        data.getServerId(), data.getServerName(), data.getRoleLevel());
                break;
            default:
                Log.d(TAG, "unknown game data type " + type);
                break;
        }
    }

    /**
     * 把订单提交到服务器的 pay 接口，服务器答复已支付（status 1）才算成功
     */
    public void doJuHePay(final JuHePayInfo payInfo, final OnPayCallBack callBack) {
        // Id and token are read on the calling thread before the task is queued, so a logout after
        // this call does not change what is sent.
        final String userId = JuHeUserInfo.getInstance().getJuhe_userid();
        final String token = JuHeUserInfo.getInstance().getJuhe_token();
        // The blocking post runs on the CommonStatus executor instead of the caller's thread.
        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The URL comes from the map entry "pay"; the parameters go through
                // BuildParameters before the post.
                final JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("pay"),
                        BuildParameters.getInstance().startBuild(new HashMap<String, String>() {
                            {
                                put("user_id", userId);
                                put("token", token);
                                put("order_id", payInfo.getCpOrderId());
                                put("product_id", payInfo.getProductId());
                                put("product_name", payInfo.getProductName());
                                put("price", payInfo.getProductPrice());
                                put("role_id", payInfo.getRoleId());
                                put("server_id", payInfo.getServerId());
                                put("extra", payInfo.getExtra());
                            }
                        }));
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // optInt yields 0 when status is missing or not a number, so such a reply
                        // fails with code "0". Only exactly 1 counts as paid.
                        int status = jsonObject.optInt("status");
                        if (status == 1) {
                            JuHeTouFangModel.instance().pay(activity, userId, payInfo.getProductName(), payInfo.getProductId(),
                                    payInfo.getProductPrice(), payInfo.getCpOrderId());
                            // The ad pay report is sent first. The game then gets the server's
                            // order_id, or the CP order id when the reply has none.
                            callBack.onPaySuccess(jsonObject.optString("order_id", payInfo.getCpOrderId()));
                        } else {
                            // Failure passes the status as text, return_msg (empty if absent) and
                            // the CP order id as extra.
                            callBack.onPayFailed(String.valueOf(status), jsonObject.optString("return_msg"), payInfo.getCpOrderId());
                        }
                    }
                });
            }
        });
    }

    public void doJuHeLogout(final OnLogoutCallBack callBack) {
        // User state is cleared at once. The float removal is posted before the game callback, so
        // from either thread the float is gone by the time onLogoutSuccess runs.
        CommonStatus.getInstance().logout();
        clearUser();
        doJuHeHideFloat();
        runOnUi(new Runnable() {
            @Override
            public void run() {
                callBack.onLogoutSuccess("logout");
            }
        });
    }

    /**
     * 退出确认框：确认退出时回调 GameExit，取消只关闭对话框
     */
    public void doJuHeAppExit(final OnAppExitCallBack callBack) {
        // Shown over the Activity stored by onCreate or doJuHeInit. The dialog's two callback
        // strings are ignored, and only GameExit is called, never ChannelSDKExit.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                NoticeDialog.getInstance().showExitDialog(activity, "确定要退出游戏吗？", new CommonCallback() {
                    @Override
                    public void callback(String str1, String str2) {
                        callBack.GameExit();
                    }
                });
            }
        });
    }

    /**
     * Lifecycle hooks the game forwards: most only log, onResume and onPause forward to the
     * ad-report model, and onDestroy drops the stored Activity.
     */
    public void onBackPressed(Activity activity) {
        Log.d(TAG, "onBackPressed");
    }

    public void onStart(Activity activity) {
        Log.d(TAG, "onStart");
    }

    public void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public void onResume(Activity activity) {
        Log.d(TAG, "onResume");
        JuHeTouFangModel.instance().onResume(activity);
    }

    public void onPause(Activity activity) {
        Log.d(TAG, "onPause");
        JuHeTouFangModel.instance().onPause(activity);
    }

    public void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
        //不再持有已销毁的游戏Activity
        if (this.activity == activity) {
            this.activity = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    /**
     * After this, payments and role reports send a null user id and token until the next login.
     */
    private void clearUser() {
        JuHeUserInfo.getInstance().setJuhe_userid(null);
        JuHeUserInfo.getInstance().setJuhe_token(null);
    }

    /**
     * 在UI线程执行：已在UI线程时立即执行，否则投递到主线程
     */
    private void runOnUi(Runnable runnable) {
        // A thread with no Looper gets null here, which never equals the main Looper, so its
        // runnable is posted. A new Handler is made on each call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
