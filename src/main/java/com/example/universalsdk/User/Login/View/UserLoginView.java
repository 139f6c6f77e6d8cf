/*
 * Builds the account-and-password login screen. onCreateView inflates the layout and wires, in
 * order: the account field with a button that toggles a saved-account list, the password field
 * with a show/hide toggle, the login button, the quick-login button, the account list itself, and
 * prefilled credentials. Saved accounts come from CommonStatus.getAccountsList(); the first entry
 * fills the fields on open and is reused by quick login unless CommonStatus.isFirstApp is set.
 * Both login paths go through the one LoginController, and accountEdit and passEdit are set during
 * setup before any handler or prefill reads them.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Adapter.AccountSelectionAdapter;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;

public class UserLoginView extends Fragment {
    private EditText accountEdit;
    private EditText passEdit;
    /**
     * One controller per fragment instance, shared by the login and quick-login click handlers.
     */
    private final LoginController controller = new LoginController();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout","fragment_user_login_view"), container, false);
        setAccountViewLayout(inflate);
        setPassViewLayout(inflate);
        setLoginButtonLayout(inflate);
        setRapidLayout(inflate);
        setChooseAccountLayout(inflate);
        // Must run last, because it writes into accountEdit and passEdit, which are assigned by
        // setAccountViewLayout and setPassViewLayout above.
        setHintInfo();
        return inflate;
    }

    /**
     * 布局
     */

    //账号
    private void setAccountViewLayout(final View inflate){
        final View accountView = inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountEdit"));
        ImageView accountImage = accountView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_leftImage"));
        accountImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","account_logo")));
        ViewGroup.LayoutParams imageLayoutParams = accountImage.getLayoutParams();
        // The icon is universalFloat * 0.1 square, truncated: 1000 gives 100 by 100.
        imageLayoutParams.width=Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        imageLayoutParams.height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        final RelativeLayout layoutView = accountView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"));
        ViewGroup.LayoutParams layoutParams = layoutView.getLayoutParams();
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        // The drop-down button is built in code and stretched to fill the right slot, which is
        // also 0.1 of universalFloat square.
        Button button = new Button(getContext());
        button.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","drap_accounts")));
        button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutView.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no saved accounts the click does nothing, so an empty list is never opened.
                // Otherwise each click flips the list between VISIBLE and GONE.
                if (CommonStatus.getInstance().getAccountsList().size() > 0) {
                    // The list view looked up here is the one setChooseAccountLayout configures
                    // later. That method starts it GONE, so the first click shows it.
                    if (inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView")).getVisibility() == View.VISIBLE) {
                        inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView")).setVisibility(View.GONE);
                    }else {
                        inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView")).setVisibility(View.VISIBLE);

                    }
                }
            }});
        accountEdit = accountView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        accountEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string","placeEnterAccount")));
        accountEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
    }
    //密码
    private boolean isShowPass=false;
    /**
     * isShowPass tracks whether the password is shown. It starts false to match the
     * hidden-password input type set below, and the toggle flips it together with the icon and
     * input type.
     */
    private void setPassViewLayout(View inflate){
        final View passView = inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_passEdit"));
        ViewGroup.LayoutParams layoutParams = passView.getLayoutParams();
        // The password row is narrower than universalFloat by the amount doToPx returns for 60.0,
        // truncated to an int.
        layoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat-CommonStatus.getInstance().doToPx(60.0)).intValue();
        ImageView passImage = passView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_leftImage"));
        passImage.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","password_logo")));
        ViewGroup.LayoutParams imageLayoutParams = passImage.getLayoutParams();
        imageLayoutParams.width=Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        imageLayoutParams.height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        final RelativeLayout layoutView = passView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"));
        ViewGroup.LayoutParams rightLayoutParams = layoutView.getLayoutParams();
        // The toggle slot is half as tall as it is wide, at 0.05 and 0.1 of universalFloat: 50 by
        // 100 for 1000.
        rightLayoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat*0.05).intValue();
        rightLayoutParams.width = Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        final Button isShowPassButton = new Button(getContext());
        isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","showpass")));
        isShowPassButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutView.addView(isShowPassButton);
        passEdit = passView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        passEdit.setHint(getResources().getText(MResource.getIdByName(getContext(), "string","placeEnterPass")));
        passEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        passEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
        isShowPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored once the password is longer than 20 characters, which leaves
                // its visibility as it is.
                if (passEdit.getText().length()>20){
                    return;
                }
                // Each branch updates the flag, the icon and the input type together so they stay
                // in step: showpass goes with hidden text and hidepass with visible text.
                if (isShowPass) {
                    isShowPass=false;
                    isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","showpass")));
                    passEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    isShowPass=true;
                    isShowPassButton.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","hidepass")));
                    passEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });
    }
    //登录按钮
    private void setLoginButtonLayout(View inflate){
        Button loginButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_loginButton"));
        loginButton.setTextSize(CommonStatus.getInstance().SizeCommon);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the fields as typed, with false and the context, to startUserLogin. No
                // checks on empty input happen here.
                controller.startUserLogin(accountEdit.getText().toString(),passEdit.getText().toString(),false,getContext());
            }
        });
    }
    //一键登录
    private void setRapidLayout(final View inflate){
        Button rapidButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_rapidButton"));
        rapidButton.setTextSize(CommonStatus.getInstance().SizeCommon);
        rapidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Quick login replays the first saved account only when there is at least one and
                // isFirstApp is false. Otherwise it asks the controller for a rapid login, passing
                // the rapidView_layout view.
                if (CommonStatus.getInstance().getAccountsList().size()>0&& !CommonStatus.getInstance().isFirstApp){
                    try {
                        // Any exception from reading the saved account or from the login call is
                        // caught and dropped, so the click then has no visible effect.
                        controller.startUserLogin(CommonStatus.getInstance().getAccountsList().get(0).getUsername(),CommonStatus.getInstance().getAccountsList().get(0).getPassword(),false,getContext());
                    }catch (Exception e){
                    }
                }else {
                    controller.startRapidLogin(getContext(),inflate.findViewById(MResource.getIdByName(getContext(),"id","rapidView_layout")));
                }

            }
        });
    }
    //下拉框
    private void setChooseAccountLayout(View inflate){
        FrameLayout.LayoutParams lp = new  FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins are 0.04 of universalFloat on the left and right, 0.22 on top and zero at the
        // bottom: for 1000 that is 40, 220, 40 and 0.
        lp.setMargins(Double.valueOf(CommonStatus.getInstance().universalFloat*0.04).intValue(),Double.valueOf(CommonStatus.getInstance().universalFloat*0.22).intValue(),Double.valueOf(CommonStatus.getInstance().universalFloat*0.04).intValue(),0);
        final ListView listView = inflate.findViewById(MResource.getIdByName(getContext(),"id","userLogin_accountSelectionListView"));
        // Hidden at start; only the drop-down button on the account field shows it, and picking an
        // entry hides it again.
        listView.setVisibility(View.GONE);
        listView.setLayoutParams(lp);
        // Picking an entry closes the list and copies that account's name and password into both
        // fields, replacing whatever was typed.
        AccountSelectionAdapter adapter = new AccountSelectionAdapter(getContext(), new AccountSelectionCallback() {
            @Override
            public void selectAccount(String account, String pass) {
                listView.setVisibility(View.GONE);
                accountEdit.setText(account);
                passEdit.setText(pass);
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 提示信息
     */
    private void setHintInfo(){
        if (!CommonStatus.getInstance().isFirstApp && CommonStatus.getInstance().getAccountsList().size()>0) {
            // runOnUiThread runs the action at once when called on the UI thread, as it is during
            // onCreateView, and posts it otherwise. Entry 0 of the saved list is used, the same
            // one quick login replays.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    accountEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getUsername());
                    passEdit.setText(CommonStatus.getInstance().getAccountsList().get(0).getPassword());
                }
            });
        }
    }

}
