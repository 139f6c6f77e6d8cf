/*
 * Adds the register and forgot-password buttons to the login page. Each click hands navigation to
 * the host activity, cast to UniversalActivity, so the fragment must be attached to one.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

/**
 * 忘记密码和注册按钮
 */
public class ForgetPassAndRegister_view extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_forget_pass_and_register_view"),container,false);
        final Button registerButton =v.findViewById(MResource.getIdByName(getContext(),"id","registerButton"));
        // Both buttons use the small text size from CommonStatus.
        registerButton.setTextSize(CommonStatus.getInstance().SizeSmall);
        //点击跳转到注册页面
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast fails if an activity other than UniversalActivity hosts this fragment.
                UniversalActivity base=(UniversalActivity)getActivity();
                assert base != null;
                base.loginViewToRegisterView();
            }
        });
        final Button forgetButton =v.findViewById(MResource.getIdByName(getContext(),"id","forgetPassButton"));
        forgetButton.setTextSize( CommonStatus.getInstance().SizeSmall);
        //点击跳转到忘记密码页面
        forgetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any tip shown through CommonStatus.tips is hidden first so it does not stay over
                // the forgot-password page; the register button skips this step.
                if(CommonStatus.getInstance().tips!=null) {
                    CommonStatus.getInstance().tips.hide();//点击后隐藏提示
                }
                UniversalActivity base=(UniversalActivity)getActivity();
                assert base != null;
                base.loginViewToForgetPassView();
            }
        });
        return v;
    }
}
