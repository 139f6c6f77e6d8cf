/*
 * Asks a user who logs in from another place to confirm with an SMS code. The arguments supply
 * phone, user_id, account and token. The page shows the masked phone and embeds a CommonSendSms
 * button that sends a "verification" code for that phone and user. On confirm it posts the typed
 * code to the "sms_ver" endpoint on the shared single-thread executor. A status other than 1 shows
 * the returned message in a NoticeDialog; status 1 records the remote login, loads the user info,
 * marks the user logged in, finishes the host activity and reports success through the login
 * callback.
 */
package com.example.universalsdk.User.Login.View;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

/**
 * 多地登录页面
 */
public class RemoteLoginView extends Fragment {
    /**
     * All four come from the fragment arguments in onCreate and stay null if there are none;
     * setTextLayout needs phone straight away.
     */
    private String phone,userId,account,token; //手机号、用户id、用户帐号、令牌
    /**
     * Read on the background thread when confirm is tapped.
     */
    private EditText codeEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
            userId = getArguments().getString("user_id");
            account = getArguments().getString("account");
            token = getArguments().getString("token");
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_remote_login_view"),container,false);
        // The page is square, with both sides equal to universalFloat.
        v.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        v.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        // setTextLayout reads phone, so the arguments from onCreate must already be set.
        setTextLayout(v);//设置文本布局
        setEditLayout(v);
        setButtonLayout(v);//设置按钮布局
        return v;
    }
    //设置文字布局
    @SuppressLint("SetTextI18n")
	private void setTextLayout(View v){
        //隐藏手机号中间四位
        String hidePhone = phone.substring(0,3)+"****"+phone.substring(7);
        TextView textView=v.findViewById(MResource.getIdByName(getContext(),"id","remoteLogin_text"));
        textView.setTextSize(CommonStatus.getInstance().SizeBig);
        // The message joins the remoteLoginText string, the masked phone and the verify string.
        // Masking keeps the first three characters and everything from index 7 on, so 12345678901
        // becomes 123****8901; phone needs at least 7 characters.
        textView.setText(getResources().getString(MResource.getIdByName(getContext(),"string","remoteLoginText"))
                +hidePhone+
                getResources().getString(MResource.getIdByName(getContext(),"string","verify")));
    }
    //设置编辑布局
    private void setEditLayout(View v){
        View view=v.findViewById(MResource.getIdByName(getContext(),"id","remoteLogin_edit"));
        // The code field lives inside the view of the remoteLogin_edit fragment, so it is looked
        // up there, not on v.
        codeEdit=view.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));//id
        codeEdit.setHint(getResources().getString(MResource.getIdByName(getContext(),"string","placeEnterCode")));
        View rightLayout=view.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"));//id
        ViewGroup.LayoutParams layoutParams=rightLayout.getLayoutParams();
        // The right slot is 0.25 of universalFloat wide and 0.1 tall, 250 by 100 for 1000.
        layoutParams.height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        layoutParams.width=Double.valueOf(CommonStatus.getInstance().universalFloat*0.25).intValue();
        CommonSendSms commonSendSms=new CommonSendSms();
        commonSendSms.setType("verification");
        //传输发送验证码参数
        commonSendSms.setReplyString(new ReplyString() {
            @Override
            public String getString() {
                return phone;
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return userId;
            }
        });
        //替换到布局框里面去
        Fragment fragment=getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","remoteLogin_edit"));
        FragmentManager fragmentManager=fragment.getChildFragmentManager();
        FragmentTransaction transaction=fragmentManager.beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"),commonSendSms);
        transaction.commit();
    }
    //设置按钮布局
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void setButtonLayout(View v){
        Button confirmButton=v.findViewById(MResource.getIdByName(getContext(),"id","remoteLogin_confirmButton"));//id
        confirmButton.setTextSize(CommonStatus.getInstance().SizeBig);//设置文字大小
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request and the later user lookup are network calls, so they run off the UI
                // thread; UI work is posted back with runOnUiThread.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        // codeEdit is read on this worker thread at the time of the tap.
                        final BaseMapper baseMapper=verifySms(phone,codeEdit.getText().toString(),userId);
                        if(baseMapper.getStatus()!=1){
                            Activity activity = getActivity();// null once the page has been left
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NoticeDialog.getInstance().showDialog(getContext(),baseMapper.getReturn_msg(),null);
                                }
                            });
                        }
                        else {
                            // On success the steps run in order: save the remote login for userId,
                            // fetch user info by userId and account, set its id, then mark the
                            // session logged in.
                            SaveInfoUtils.getInstance().SaveRemoteLogin(userId);//保存多地登录信息
                            CommonStatus.getInstance().setUserInfo(new LoginController().getUserInfo(userId,account));
                            CommonStatus.getInstance().getUserInfo().setId(userId);
                            CommonStatus.getInstance().setHasLogin(true);
                            Activity activity = getActivity();// null once the page has been left
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {//退出逻辑
                                    // Closing the host activity ends the login flow with a fade
                                    // animation.
                                    activity.finish();
                                    activity.overridePendingTransition(MResource.getIdByName(getContext(),
                                            "anim","fade_in"),MResource.getIdByName(getContext(),"anim","fade_out"));
                                }
                            });
                            // Storing the token and calling the callback happen on this worker
                            // thread and may come before the posted finish runs.
                            CommonStatus.getInstance().setUserToken(token);
                            CommonStatus.getInstance().getLoginCallback().LoginSuccess(account,token,userId);
                        }
                    }
                });
            }
        });
    }

    //验证短信
    private BaseMapper verifySms(String phone,String code,String user_id){
        // Posts phone, code and user_id, passed through BuildParameters, to the URL stored under
        // "sms_ver"; the double-brace map is an anonymous HashMap subclass filled in its
        // initializer.
        JSONObject jsonObject=SendHttp.getInstance().startPost((String) SendHttp.getInstance().getUrlMap().get("sms_ver"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("phone", phone);
                    put("code",code);
                    put("user_id",user_id);
                }}));
        Gson gson=new Gson();
        // The JSON reply is turned into a BaseMapper, whose status and return_msg drive the
        // confirm handler.
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }

}
