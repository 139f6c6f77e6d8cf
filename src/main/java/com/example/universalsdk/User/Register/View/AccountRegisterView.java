/*
 * Builds the account-and-password registration form inside BaseRegisterView. onCreateView inflates
 * the layout and runs setup methods that size each field's icon, set hints and text sizes, and
 * store the three EditTexts in fields. The register button's listener reads those fields later, so
 * they must be set before any click. A click checks the agreement box and the repeated password,
 * then passes account, password, share id, OS release and the root view to RegisterController,
 * which does the remaining validation and the network work. The switch button asks the parent
 * fragment to show the SMS form.
 */
package com.example.universalsdk.User.Register.View;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Register.Controller.RegisterController;

public class AccountRegisterView extends Fragment {

    /**
     * Set by the setup methods below and read by the register click listener.
     */
    private EditText accountEdit;
    private EditText passEdit;
    private EditText passAgainEdit;
    /**
     * One controller per fragment; it keeps no state between calls.
     */
    private RegisterController controller = new RegisterController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_account_register_view"),container,false);
        setAccountEditLayout(inflate);
        setPassEditLayout(inflate);
        setPassAgainEditLayout(inflate);
        setRegisterButtonLayout(inflate);
        setSwitchSmsLoginButtonLayout(inflate);
        return inflate;
    }

    /**
     * 账号输入框布局
     */
    private void setAccountEditLayout(View inflate) {
        // Each field is an included common edit layout, so its icon and EditText are found by the
        // shared ids commonEdit_leftImage and commonEdit_edit inside that field's own container.
        // Searching the whole inflated view would return the first field's children.
        View accountView = inflate.findViewById(MResource.getIdByName(getContext(),"id","accountRegister_accountEdit"));
        ImageView accountImage = accountView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_leftImage"));
        accountImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","account_logo")));
        ViewGroup.LayoutParams imageLayoutParams = accountImage.getLayoutParams();
        // The icon is a square 10% of universalFloat, truncated by intValue: 855 gives 85.5, which
        // is stored as 85.
        imageLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        imageLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();

        accountEdit = accountView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        accountEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterAccount")));
        accountEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    /**
     * Same pattern as the account field, with the password icon and hint.
     */
    private void setPassEditLayout(View inflate) {
        View passView = inflate.findViewById(MResource.getIdByName(getContext(),"id","accountRegister_passEdit"));
        ImageView accountImage = passView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_leftImage"));
        accountImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","password_logo")));
        ViewGroup.LayoutParams imageLayoutParams = accountImage.getLayoutParams();
        imageLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        imageLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        passEdit = passView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        passEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterPass")));
        passEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    /**
     * Third field for repeating the password; it is compared with passEdit on click and never
     * sent.
     */
    private void setPassAgainEditLayout(View inflate) {
        View passAgainView = inflate.findViewById(MResource.getIdByName(getContext(),"id","accountRegister_passAgainEdit"));
        ImageView accountImage = passAgainView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_leftImage"));
        accountImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","password_logo")));
        ViewGroup.LayoutParams imageLayoutParams = accountImage.getLayoutParams();
        imageLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        imageLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        passAgainEdit = passAgainView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        passAgainEdit.setHint(getResources().getText(MResource.getIdByName(getContext(),"string","placeEnterPassAgain")));
        passAgainEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    private void setRegisterButtonLayout(final View inflate) {
        final Button registerButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","accountRegister_registerButton"));
        registerButton.setTextSize(CommonStatus.getInstance().SizeBig);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //验证协议按钮状态
                CheckBox checkBox = inflate.findViewById(MResource.getIdByName(getContext(),"id","accountRegister_agreement")).findViewById(MResource.getIdByName(getContext(),"id","agreement_text"));
                // An unchecked agreement stops the click before any other check.
                if (!checkBox.isChecked()){
                    NoticeDialog.getInstance().showDialog(getActivity(),"请勾选协议",null);
                    return;
                }
                //验证密码重复输入
                if (!passEdit.getText().toString().equals(passAgainEdit.getText().toString())){
                    NoticeDialog.getInstance().showDialog(getActivity(),getContext().getResources().getString(MResource.getIdByName(getContext(),"string","notice_secondDifferentPass")),null);
                    return;
                }
                // Account format and password rules are not checked here; startUserRegister checks
                // them and shows its own dialogs. The root view passed is what the controller
                // tries to save as a bitmap on success.
                controller.startUserRegister(accountEdit.getText().toString()
                        ,passEdit.getText().toString()
                        ,CommonStatus.getInstance().shareUserId
                        , String.valueOf(Build.VERSION.RELEASE)
                        ,inflate.getRootView()
                        ,getContext());

            }
        });
    }

    private void setSwitchSmsLoginButtonLayout(View inflate) {
        // When register_status is "2" the switch is hidden and only account registration remains;
        // any other value keeps the switch visible.
        if (!CommonStatus.getInstance().getIconMapper().getRegister_status().equals("2")){
            Button switchButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","accountRegister_switchSmsRegister"));
            switchButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            switchButton.setTextSize(CommonStatus.getInstance().SizeSmall);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires this fragment to be a child of BaseRegisterView, which
                    // adds it through its child FragmentManager.
                    assert getParentFragment() != null;
                    ((BaseRegisterView)getParentFragment()).switchSmsRegisterView();
                }
            });
        }else{
            // The view is set to GONE, so the hidden button takes no space in the layout.
            inflate.findViewById(MResource.getIdByName(getContext(),"id","accountRegister_switchSmsRegister")).setVisibility(View.GONE);
        }
    }
}
