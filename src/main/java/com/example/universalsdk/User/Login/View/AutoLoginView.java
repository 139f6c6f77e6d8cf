/*
 * Shows a short auto-login screen for a saved account: a spinning icon, the account name and a
 * 3-second countdown. When the countdown ends, the panel is hidden and
 * AutoLoginController.startAutoLogin runs on the shared single-thread executor with the account
 * and pass from the fragment arguments. The change-account button leaves this flow by asking the
 * host UniversalActivity to show the base login page. onDestroy cancels the timer and the spin
 * animation, so leaving before the countdown ends keeps the automatic login from starting.
 */
package com.example.universalsdk.User.Login.View;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;
import com.example.universalsdk.User.Login.Controller.AutoLoginController;

import java.util.Objects;

/**
 * 自动登录界面
 */
public class AutoLoginView extends Fragment {
    /**
     * Read from the "account" and "pass" arguments in onCreate; both stay null when the fragment
     * has no arguments.
     */
    private String account, pass;
    private CountDownTimer timer;
    /**
     * Kept as a field so onFinish can hide the panel once the countdown ends.
     */
    private View autoLayout;
    /**
     * Kept so onDestroy can stop the endless rotation started in setImage.
     */
    private ObjectAnimator objectAnimator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            account = getArguments().getString("account");
            pass = getArguments().getString("pass");
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //初始化加载布局
        View v =inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_auto_login_view"),container,false);
        // setTextLayout starts the countdown as soon as the view is built, not when it is first
        // shown.
        setLayout(v);//设置自动登录动画背景布局
        setImage(v);//设置转圈图标
        setTextLayout(v);//设置循环文字布局
        setButtonLayout(v);//设置按钮布局
        return v;
    }
    //设置自动登录动画背景布局
    private void setLayout(View v){
        autoLayout =v.findViewById(MResource.getIdByName(getContext(),"id","autoLogin_layout"));
        //设置该布局的高度,并有0.05比例的边框和0.15比例的高度

        autoLayout.getLayoutParams().height= Double.valueOf(CommonStatus.getInstance().universalFloat*0.15).intValue();
        // Sizes are fractions of universalFloat in pixels: with universalFloat 1000 the panel is
        // 150 tall, with 50 of padding on the left and right.
        autoLayout.setPadding(Double.valueOf(CommonStatus.getInstance().universalFloat*0.05).intValue(),0,Double.valueOf(CommonStatus.getInstance().universalFloat*0.05).intValue(),0);
    }
    //设置转圈图标
    public void setImage(View v){
        View view=v.findViewById(MResource.getIdByName(getContext(),"id","autoLogin_image"));
        // The icon is square, 0.12 of universalFloat on each side (120 for 1000).
        view.getLayoutParams().height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.12).intValue();
        view.getLayoutParams().width=Double.valueOf(CommonStatus.getInstance().universalFloat*0.12).intValue();
        // The icon makes one full turn per 1500 ms at constant speed and restarts forever; it
        // stops only when onDestroy cancels it.
        objectAnimator=ObjectAnimator.ofFloat(view,"rotation",0F,360.0F);
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.start();//动画效果
    }
    //设置循环文字布局
    private void setTextLayout(View v){
        final TextView accountText=v.findViewById(MResource.getIdByName(getContext(),"id","autoLogin_accountText"));//id
        accountText.setText(account);//设置登录帐号文字
        accountText.setTextSize(CommonStatus.getInstance().SizeCommon);
        final TextView timeText=v.findViewById(MResource.getIdByName(getContext(),"id","autoLogin_timeText"));//id
        timeText.setTextSize(CommonStatus.getInstance().SizeCommon);
        // A 3000 ms countdown ticking every 1000 ms, so the label shows 3, 2, 1 before onFinish
        // runs (rounded up: a tick comes a little after its second, e.g. at 2995 ms left).
        timer = new CountDownTimer(3000,1000) {
            @SuppressLint("SetTextI18n")
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onTick(long millisUntilFinished) {
                //每过一秒显示一次
                timeText.setText(((millisUntilFinished+999)/1000)+ Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(), "string", "secondLogin")));
            }
            // Runs once after the 3000 ms; only then is the panel hidden and the login started.
            public void onFinish() {
                //倒计时结束需要做的处理
                autoLayout.setVisibility(View.GONE);//自动登录布局消失
                // startAutoLogin runs off the UI thread on the shared executor, queued behind any
                // earlier task on that single thread.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new AutoLoginController().startAutoLogin(account,pass,getContext());//开始自动登录
                    }
                });

            }
        }.start();
    }
    //设置按钮布局
    private void setButtonLayout(View v){
        final Button changeAccountButton=v.findViewById(MResource.getIdByName(getContext(),"id","autoLogin_changeAccountButton"));//id
        changeAccountButton.setTextSize(CommonStatus.getInstance().SizeCommon);//设置文字大小
        // The host activity is cast to UniversalActivity, so this button only works when the
        // fragment sits inside one.
        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api=Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                //跳转到账号密码登录页
                ((UniversalActivity) Objects.requireNonNull(getActivity())).autoLoginToBaseLogin();
            }
        });
    }
    @Override
    public void onDestroy() {//Fragment销毁时做的操作，清除动画
        super.onDestroy();
        // Cancelling the timer keeps onFinish from firing after the fragment is gone, so no
        // automatic login starts.
        if(timer!=null) {
            timer.cancel();//计时器取消
        }
        // The animator is cancelled and released only while it is running.
        if(objectAnimator.isRunning()){
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }

}
