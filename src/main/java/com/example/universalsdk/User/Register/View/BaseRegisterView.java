/*
 * Container for registration. It sizes itself to a square of universalFloat, sets the logo and
 * back button, and adds AccountRegisterView and SmsRegisterView to the same baseRegister_content
 * slot in one transaction, hiding one of them. The two switch methods swap which child is visible
 * without recreating either, so each form keeps what the user typed. The back button hands control
 * to UniversalActivity to return to the login view.
 */
package com.example.universalsdk.User.Register.View;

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
import android.widget.ImageView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class BaseRegisterView extends Fragment {

    /**
     * Both children are created on the first onCreateView and reused afterward. The switch methods
     * need them non-null, so they must not be called before onCreateView.
     */
    private AccountRegisterView accountRegisterView;
    private SmsRegisterView smsRegisterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by AccountRegisterView's switch button. commit is asynchronous, so the swap happens
     * on a later pass of the main thread.
     */
    public void switchSmsRegisterView(){
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.hide(accountRegisterView);
        transaction.show(smsRegisterView);
        transaction.commit();
    }

    /**
     * Counterpart for returning to the account form; this fragment never calls it itself.
     */
    public void switchAccountRegisterView(){
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.hide(smsRegisterView);
        transaction.show(accountRegisterView);
        transaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_base_register_view"),container,false);
        // Width and height both equal universalFloat; 800, for example, gives an 800x800 view.
        inflate.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        inflate.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        ViewGroup.LayoutParams layoutParams = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseRegister_logo")).getLayoutParams();
        // The logo height is 15% of universalFloat, so 800 gives 120.
        layoutParams.height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        setbackButtonLayout(inflate);
        if (accountRegisterView == null){
            accountRegisterView = new AccountRegisterView();
        }
        if (smsRegisterView == null){
            smsRegisterView = new SmsRegisterView();
        }
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.add(MResource.getIdByName(getContext(),"id","baseRegister_content"),accountRegisterView);
        transaction.add(MResource.getIdByName(getContext(),"id","baseRegister_content"),smsRegisterView);
        // Any register_status other than "2" starts on the SMS form. "2" starts on the account
        // form, which then hides its own switch button.
        if (!CommonStatus.getInstance().getIconMapper().getRegister_status().equals("2")){
            transaction.hide(accountRegisterView);
        }else{
            transaction.hide(smsRegisterView);
        }
        transaction.commit();
        ImageView logoImage = inflate.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_logo"));
        // The logo shows whatever bitmap CommonStatus holds at this point.
        logoImage.setImageBitmap(CommonStatus.getInstance().getHttpBitmap());

        return inflate;
    }

    /**
     * 返回按钮
     */
    private void setbackButtonLayout(View inflate) {
        Button backButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","baseRegister_backButton"));
        // The back button is a square at 10% of universalFloat.
        backButton.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        backButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UniversalActivity)Objects.requireNonNull(getActivity())).registerViewToLoginView();
            }
        });
    }
}
