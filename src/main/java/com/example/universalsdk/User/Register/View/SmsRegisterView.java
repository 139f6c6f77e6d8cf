/*
 * Builds the SMS registration screen. onCreateView inflates the layout, then wires the phone, code
 * and password rows, the register button and the switch link, in that order. The three rows reuse
 * one edit widget, so each setter searches only inside its own row for the shared child ids and
 * keeps the EditText in a field. The code row also hosts a CommonSendSms fragment that reads the
 * phone field when it sends. A register tap hands the three field values to
 * RegisterController.startSmsRegister, but only once the agreement box is checked.
 */
package com.example.universalsdk.User.Register.View;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Register.Controller.RegisterController;

public class SmsRegisterView extends Fragment {
    /**
     * Created once with the fragment and reused for every register tap.
     */
    private final RegisterController controller = new RegisterController();
    /**
     * The three EditText fields are set during onCreateView and read later by click handlers and
     * the SMS callback. They stay null until the view is created.
     */
    private EditText phoneEdit;
    private EditText passEdit;
    private EditText codeEdit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView
     * 加载fragment_sms_register_view布局，进行布局的初始化
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Resources are resolved by string name through MResource at run time, so the names in
        // these calls must match the resource names exactly.
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_sms_register_view"),
                container, false);
        setPhoneEditLayout(inflate);
        setCodeEditLayout(inflate);
        setPassEditLayout(inflate);
        setRegisterButtonLayout(inflate);
        setSwitchAccountLoginButtonLayout(inflate);
        return inflate;
    }

    /**
     * setPhoneEditLayout
     * 对手机编辑框区域进行布局的初始化
     */
    private void setPhoneEditLayout(View inflate) {
        // Each row holds children with the same ids (commonEdit_leftImage, commonEdit_edit).
        // Lookups therefore go through the row view rather than inflate, which would return the
        // first row's children.
        View phoneView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "smsRegister_phoneEdit"));
        ImageView phoneImage = phoneView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_leftImage"));
        phoneImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "account_logo")));//设置图片
        ViewGroup.LayoutParams imageLayoutParams = phoneImage.getLayoutParams();//图片参数设置
        // The icon side is universalFloat × 0.1, truncated to int. For example, 1080 gives 108
        // pixels for both width and height.
        imageLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        imageLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        phoneEdit = phoneView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        phoneEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPhone")));
        phoneEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    /**
     * setPassEditLayout
     * 对密码编辑框区域进行布局的初始化
     */
    private void setPassEditLayout(View inflate) {
        View passView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "smsRegister_passEdit"));
        ImageView accountImage = passView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_leftImage"));
        accountImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "password_logo")));//设置图片
        ViewGroup.LayoutParams imageLayoutParams = accountImage.getLayoutParams();//图片参数设置
        imageLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        imageLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        passEdit = passView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        passEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterPass")));
        passEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    /**
     * setCodeEditLayout
     * 对验证码编辑框区域进行布局的初始化
     */
    private void setCodeEditLayout(View inflate) {
        View codeView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "smsRegister_codeEdie"));
        ImageView accountImage = codeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_leftImage"));
        // The code row reuses the password_logo drawable for its icon.
        accountImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "password_logo")));//设置图片
        ViewGroup.LayoutParams imageLayoutParams = accountImage.getLayoutParams();//图片参数设置
        imageLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        imageLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        codeEdit = codeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        codeEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string", "placeEnterCode")));
        codeEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        // The right-hand area is sized to 0.25 × 0.1 of universalFloat. With 1080 it becomes 270
        // wide and 108 high.
        View layoutView = codeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.25).intValue();
        CommonSendSms sendButton = new CommonSendSms();
        // The first supplier reads the phone text when the send button asks for it, not at wiring
        // time, so later typing is used. The second always supplies an empty string.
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
        });
        sendButton.setType("register");
        // The row id also identifies a nested fragment in this fragment's child manager. The
        // sender is placed in that nested fragment's own child manager, replacing whatever fills
        // commonEdit_rightLayout. If no fragment has this id, codeFragment is null and the next
        // line throws.
        Fragment codeFragment = getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "smsRegister_codeEdie"));
        FragmentManager childFragmentManager = codeFragment.getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"), sendButton);
        // commit is asynchronous, so the send button appears once the transaction runs, not
        // immediately.
        transaction.commit();
    }


    /**
     * setRegisterButtonLayout
     * 对注册按钮进行处理
     */
    private void setRegisterButtonLayout(@NonNull View inflate) {
        // When the register status equals "3", the button is set to GONE and gets no listener. Any
        // other value shows it with the click handler. A null status throws here.
        if (!CommonStatus.getInstance().getIconMapper().getRegister_status().equals("3")) {
            Button registerButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "smsRegister_registerButton"));
            registerButton.setTextSize(CommonStatus.getInstance().SizeBig);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox is looked up inside the agreement view on every tap, so its
                    // current state is read each time.
                    CheckBox checkBox = inflate.findViewById(MResource.getIdByName(getContext(), "id", "smsRegister_agreement"))
                            .findViewById(MResource.getIdByName(getContext(), "id", "agreement_text"));
                    if (!checkBox.isChecked()) {
                        // An unchecked box only shows a notice and sends nothing.
                        NoticeDialog.getInstance().showDialog(getActivity(), "请勾选协议", null);
                    } else {
                        // The raw field text is passed without checks here, together with
                        // shareUserId, the Android release string, the root view and the context.
                        controller.startSmsRegister(phoneEdit.getText().toString(), passEdit.getText().toString(), codeEdit.getText().toString(),
                                CommonStatus.getInstance().shareUserId, String.valueOf(Build.VERSION.RELEASE), inflate.getRootView(), getContext());
                    }
                }
            });
        } else {
            inflate.findViewById(MResource.getIdByName(getContext(), "id", "smsRegister_registerButton")).setVisibility(View.GONE);
        }
    }

    /**
     * setSwitchAccountLoginButtonLayout
     * 对切换使用账号注册按钮进行处理
     */
    private void setSwitchAccountLoginButtonLayout(@NonNull View inflate) {
        Button switchButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "smsRegister_switchAccountRegister"));
        switchButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        switchButton.setTextSize(CommonStatus.getInstance().SizeSmall);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the parent to be BaseRegisterView. Any other parent type
                // throws ClassCastException.
                assert getParentFragment() != null;
                ((BaseRegisterView) getParentFragment()).switchAccountRegisterView();
            }
        });
    }
}
