package com.example.universalsdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonVerifyId;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Juhe.View.JuHeAgeTips;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.ForgetPass.View.BaseForgetPassView;
import com.example.universalsdk.User.Login.View.AutoLoginView;
import com.example.universalsdk.User.Login.View.BaseLoginView;
import com.example.universalsdk.User.Login.View.RemoteLoginView;
import com.example.universalsdk.User.Register.View.AgreementFullView;
import com.example.universalsdk.User.Register.View.BaseRegisterView;
import com.example.universalsdk.UserCenter.UniversalUserCenterWebView;
import com.example.universalsdk.UserCenter.View.BaseUserCenter;
import com.example.universalsdk.WeiXin.Controller.WeiXinController;
import com.example.universalsdk.init.View.UpdateView;

/**
 * The one activity of the SDK: opens on the page CommonStatus.getPage() names and swaps the pages
 * in the universalSDKLayout container.
 */
public class UniversalActivity extends FragmentActivity {

    /**
     * Called when the player leaves the (optional) update page, so init can go on.
     */
    public static CommonCallback cancelUpdateCallback = null;

    /**
     * Each page field is non-null only while its page is in the container, so every path that
     * removes a page also nulls its field.
     */
    private BaseLoginView baseLoginView;//登录页
    private AutoLoginView autoLoginView;//自动登录页
    private BaseRegisterView baseRegisterView;//注册页
    private AgreementFullView agreementFullView;//协议页
    private BaseForgetPassView baseForgetPassView;//忘记密码页
    private RemoteLoginView remoteLoginView;//多地登录页
    private JuHeAgeTips ageTips;//适龄提示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are not restored from a saved state: showPage builds them anew, and restored
        // pages would lie under (or beside) the new ones.
        super.onCreate(null);
        // The activity_universal layout must hold a view named universalSDKLayout, the container
        // every page goes into.
        setContentView(MResource.getIdByName(this, "layout", "activity_universal"));
        showPage();
    }

    /**
     * 根据当前页面标志加载对应页面
     */
    private void showPage() {
        Fragment fragment;
        switch (CommonStatus.getInstance().getPage()) {
            case UpdatePage:
                // The update texts come with the intent and go on to UpdateView as its arguments.
                Bundle bundle = new Bundle();
                bundle.putString("url", getIntent().getStringExtra("url"));
                bundle.putString("content", getIntent().getStringExtra("content"));
                bundle.putString("title", getIntent().getStringExtra("title"));
                bundle.putString("isForce", getIntent().getStringExtra("isForce"));
                fragment = new UpdateView();
                fragment.setArguments(bundle);
                break;
            case AutoLoginPage:
                // Auto login uses the newest saved account.
                StoreUserInfoMapper userInfo = CommonStatus.getInstance().getAccountsList().get(0);
                Bundle autoBundle = new Bundle();
                autoBundle.putString("account", userInfo.getUsername());
                autoBundle.putString("pass", userInfo.getPassword());
                autoLoginView = new AutoLoginView();
                autoLoginView.setArguments(autoBundle);
                fragment = autoLoginView;
                break;
            case UserCenterPage:
                // The float ball is hidden while the user center is open; the user center pages
                // show it again in their onDestroy.
                if (CommonStatus.getInstance().getFloatView() != null) {
                    CommonStatus.getInstance().getFloatView().setVisibility(View.GONE);
                }
                // With the activity switch on, the web user center is shown instead of the native one.
                if (WeiXinController.isShowCorner) {
                    fragment = new UniversalUserCenterWebView();
                } else {
                    fragment = new BaseUserCenter();
                }
                break;
            case VerifyIdPage:
                CommonVerifyId commonVerifyId = new CommonVerifyId();
                commonVerifyId.setDialog(true);
                commonVerifyId.setSuccessCallback(new CommonCallback() {
                    @Override
                    public void callback(String realName, String idCard) {
                        //实名成功，关闭页面并通知
                        finishPage();
                        // Nothing is reported if no verify callback was set, but the page still
                        // closes.
                        if (CommonStatus.getInstance().getVerifyIDCallback() != null) {
                            CommonStatus.getInstance().getVerifyIDCallback().LoginSuccess(
                                    CommonStatus.getInstance().getUserInfo().getAccount(),
                                    CommonStatus.getInstance().getUserToken(),
                                    CommonStatus.getInstance().getUserInfo().getId());
                        }
                    }
                });
                fragment = commonVerifyId;
                break;
            default:
                // LoginPage, and any page without a view of its own, opens the login page.
                baseLoginView = new BaseLoginView();
                fragment = baseLoginView;
                break;
        }
        // The first page is added rather than replaced because the container starts empty; later
        // switches add on top and hide or remove the old page.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(getContainerId(), fragment);
        // commit runs later on the main thread, so the fragment is not attached yet when this
        // method returns.
        transaction.commit();
    }

    private int getContainerId() {
        return MResource.getIdByName(this, "id", "universalSDKLayout");
    }

    /**
     * 关闭页面（淡入淡出）
     */
    private void finishPage() {
        finish();
        // This must come right after finish() to set the exit animation of this close; a missing
        // anim name gives id 0, which means no animation.
        overridePendingTransition(MResource.getIdByName(this, "anim", "fade_in"), MResource.getIdByName(this, "anim", "fade_out"));
    }

    /**
     * 取消更新：关闭页面并继续初始化
     */
    public void CancelUpdate() {
        finishPage();
        // Taken and cleared first, so the callback runs once.
        CommonCallback callback = cancelUpdateCallback;
        cancelUpdateCallback = null;
        if (callback != null) {
            callback.callback("", "");
        }
    }

    /**
     * 登录页 -> 注册页（登录页隐藏，保留输入）
     */
    public void loginViewToRegisterView() {
        baseRegisterView = new BaseRegisterView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideIfAdded(transaction, baseLoginView);
        transaction.add(getContainerId(), baseRegisterView);
        transaction.commit();
    }

    /**
     * 注册页 -> 登录页
     */
    public void registerViewToLoginView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The agreement page can be open over the register page, so both are removed in one
        // transaction and neither is left behind.
        removeIfAdded(transaction, agreementFullView);
        removeIfAdded(transaction, baseRegisterView);
        // The fields are nulled together with the remove, so hideIfAdded and removeIfAdded can
        // keep treating null as absent.
        agreementFullView = null;
        baseRegisterView = null;
        showLoginView(transaction);
        transaction.commit();
    }

    /**
     * 登录页 -> 忘记密码页
     */
    public void loginViewToForgetPassView() {
        baseForgetPassView = new BaseForgetPassView();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideIfAdded(transaction, baseLoginView);
        transaction.add(getContainerId(), baseForgetPassView);
        transaction.commit();
    }

    /**
     * 忘记密码页 -> 登录页
     */
    public void forgetPassViewToLoginView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        removeIfAdded(transaction, baseForgetPassView);
        baseForgetPassView = null;
        showLoginView(transaction);
        transaction.commit();
    }

    /**
     * 注册页 -> 协议页（注册页隐藏，返回时保留输入）
     */
    public void registerViewToAgreement(String url, String title) {
        agreementFullView = new AgreementFullView();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        agreementFullView.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideIfAdded(transaction, baseRegisterView);
        transaction.add(getContainerId(), agreementFullView);
        transaction.commit();
    }

    /**
     * 协议页 -> 注册页
     */
    public void agreementFullViewToRegisterView() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        removeIfAdded(transaction, agreementFullView);
        agreementFullView = null;
        // With no register page, the agreement page is just removed and no page is shown again
        // here.
        if (baseRegisterView != null) {
            transaction.show(baseRegisterView);
        }
        transaction.commit();
    }

    /**
     * 自动登录页 -> 登录页
     */
    public void autoLoginToBaseLogin() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The auto login page is removed, not hidden, because no path returns to it.
        removeIfAdded(transaction, autoLoginView);
        autoLoginView = null;
        showLoginView(transaction);
        transaction.commit();
    }

    /**
     * 登录页 -> 多地登录验证页
     */
    public void baseLoginViewToRemoteLogin(String userId, String token, String account, String phone) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        hideIfAdded(transaction, baseLoginView);
        addRemoteLoginView(transaction, userId, token, account, phone);
        transaction.commit();
    }

    /**
     * 自动登录页 -> 多地登录验证页
     */
    public void autoLoginViewToRemoteLogin(String userId, String token, String account, String phone) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        removeIfAdded(transaction, autoLoginView);
        // If no login page was ever built, baseLoginView stays null and a later showLoginView adds
        // a new one.
        autoLoginView = null;
        addRemoteLoginView(transaction, userId, token, account, phone);
        transaction.commit();
    }

    /**
     * 显示适龄提示（每个页面只创建一次）
     */
    public void showAgeAppropriateView() {
        // Built once per activity; the same object is put in CommonStatus.tips so code outside the
        // activity reaches these tips.
        if (ageTips == null) {
            ageTips = new JuHeAgeTips(this);
            CommonStatus.getInstance().tips = ageTips;
        }
        ageTips.show();
    }

    private void addRemoteLoginView(FragmentTransaction transaction, String userId, String token, String account, String phone) {
        // A remote login page from an earlier attempt is removed in the same transaction, so at
        // most one is ever in the container.
        removeIfAdded(transaction, remoteLoginView);
        remoteLoginView = new RemoteLoginView();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("token", token);
        bundle.putString("account", account);
        bundle.putString("phone", phone);
        remoteLoginView.setArguments(bundle);
        // Added on top; the caller hides or removes the page below in the same transaction.
        transaction.add(getContainerId(), remoteLoginView);
    }

    /**
     * Shows the login page kept from before, or adds a new one when there is none yet (e.g. after
     * auto login).
     */
    private void showLoginView(FragmentTransaction transaction) {
        if (baseLoginView == null) {
            baseLoginView = new BaseLoginView();
            transaction.add(getContainerId(), baseLoginView);
        } else {
            transaction.show(baseLoginView);
        }
    }

    /**
     * The page fields hold exactly the pages this activity has added and not removed, so a
     * non-null field means the page is in the container (or its add is pending).
     */
    private void hideIfAdded(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            transaction.hide(fragment);
        }
    }

    private void removeIfAdded(FragmentTransaction transaction, Fragment fragment) {
        if (fragment != null) {
            transaction.remove(fragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tips belong to this activity's views, so they are dropped with it.
        if (CommonStatus.getInstance().tips == ageTips) {
            CommonStatus.getInstance().tips = null;
        }
        ageTips = null;
    }
}
