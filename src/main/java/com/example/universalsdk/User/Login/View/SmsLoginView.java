/*
 * Builds the SMS login screen. It inflates a layout looked up by name through MResource, styles a
 * phone field and a code field, and places a CommonSendSms fragment in the code field's right-hand
 * slot. The send fragment pulls the phone number from phoneEdit only when it asks for it, so it
 * sees whatever the user has typed by then. The login button reads both fields and hands them to
 * LoginController.startSmsLogin. Icon and slot sizes are fractions of CommonStatus.universalFloat.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;

public class SmsLoginView extends Fragment {

    private final LoginController controller = new LoginController();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout","fragment_sms_login_view"), container, false);
        // All three setup calls run before the view is returned, so phoneEdit and codeEdit are
        // assigned before any click handler can read them.
        setPhoneViewLayout(inflate);
        setCodeViewLayout(inflate);
        setLoginButton(inflate);
        return inflate;
    }

    /**
     *手机号输入框
     */
    private EditText phoneEdit;
    private void setPhoneViewLayout(View inflate){
        View PhoneView = inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountEdit"));
        final ImageView accountImage = PhoneView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_leftImage"));
        accountImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","account_logo")));
        ViewGroup.LayoutParams imageLayoutParams = accountImage.getLayoutParams();
        // Width and height are both universalFloat * 0.1, truncated by intValue(). A
        // universalFloat of 1000 gives a 100 by 100 icon, and 999 gives 99 by 99.
        imageLayoutParams.width=Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        imageLayoutParams.height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        // Kept in a field because the send fragment's supplier and the login click read it after
        // setup has returned.
        phoneEdit = PhoneView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        phoneEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        phoneEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string","placeEnterPhone")));
    }

    /**
     * 验证码输入框及发送按钮
     */
    private EditText codeEdit;
    private void setCodeViewLayout(View inflate) {
        final View CodeView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userLogin_passEdit"));
        final ImageView passImage = CodeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_leftImage"));
        passImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "password_logo")));
        ViewGroup.LayoutParams imageLayoutParams = passImage.getLayoutParams();
        // Same sizing as the phone icon, so both rows line up: 0.1 of universalFloat in each
        // direction.
        imageLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        imageLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();

        //发送按钮布局
        final View layoutView = CodeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        // The send slot is 0.25 of universalFloat wide and 0.1 tall: for 1000 that is 250 by 100.
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat*0.25).intValue();
        CommonSendSms sendButton = new CommonSendSms();
        sendButton.setType("phone_login");
        // The first supplier reads phoneEdit each time it is called, so the send fragment gets the
        // current number rather than the empty text present at setup. The second supplier always
        // returns an empty string.
        sendButton.setReplyString(new ReplyString() {
                @Override
                public String getString() {
                    return phoneEdit.getText().toString();
                }
            }, new ReplyString() {
                @Override
                public String getString() {
                    return "";
                }
            }
        );
        // Relies on the userLogin_passEdit view being the view of a fragment held by this
        // fragment's child manager. The send button then goes into that inner fragment's own child
        // manager, in its commonEdit_rightLayout container.
        Fragment passedit = getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userLogin_passEdit"));
        FragmentManager fragmentManager = passedit.getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"), sendButton);
        // commit() is asynchronous, so the send button appears when the transaction runs, not on
        // return from this method.
        ft.commit();



        //输入框
        codeEdit = CodeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        codeEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        codeEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterCode")));



    }

    /**
     * 短信登录按钮
     */
    private void setLoginButton(View inflate){
        Button loginButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","smsLogin_LoginButton"));
        loginButton.setTextSize(CommonStatus.getInstance().SizeCommon);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads both fields at click time and passes them unchanged, with false and the
                // current context, to the controller. Empty fields are not checked here.
                controller.startSmsLogin(phoneEdit.getText().toString(),codeEdit.getText().toString(),false,getContext());
            }
        });
    }
}
