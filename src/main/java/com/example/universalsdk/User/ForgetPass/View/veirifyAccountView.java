/*
 * First step of the forgotten-password flow: it takes an account name, looks it up through
 * ForgetPassController, and moves on only when the account exists and has a phone. The lookup runs
 * on CommonStatus's shared executor. Its results are posted back to the UI thread through the
 * hosting Activity. The submit button is disabled while a lookup is pending and re-enabled on each
 * reply that reaches the UI. On success the parent BaseForgetPassView gets the account, phone and
 * id as returned by the lookup.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.ForgetPass.Controller.ForgetPassController;

import java.util.Objects;

public class veirifyAccountView extends Fragment {


    /**
     * Assigned in setEditLayout and read both on the UI thread and inside the background lookup
     * task.
     */
    private EditText accountEdit;
    /**
     * A single controller per fragment instance; only the background task calls getUserInfo on it.
     */
    final ForgetPassController controller=new ForgetPassController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_veirify_account_view"),container,false);
        // The commonView_edit is fetched from the child fragment manager right after inflation and
        // cast without a null check, so the layout has to provide it under
        // verifyAccount_accountEdit.
        commonView_edit view_edit= (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","verifyAccount_accountEdit"));
        view_edit.setEdging();
        setText(inflate);
        // setEditLayout must run before any tap, because the submit listener dereferences
        // accountEdit.
        setEditLayout(inflate);
        setButtonLayout(inflate);
        return inflate;
    }

    @SuppressLint("CutPasteId")
    private void setText(View inflate){
        TextView textView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifyAccount_text"));
        textView.setTextSize(CommonStatus.getInstance().SizeCommon);

        textView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifyAccount_round1"));
        textView.setTextSize(CommonStatus.getInstance().SizeCommon);
        // The step badge is a square at 10% of universalFloat: 800 gives 80 per side, with the
        // fraction truncated by intValue.
        inflate.findViewById(MResource.getIdByName(getContext(),"id","verifyAccount_round1")).getLayoutParams().width= Double.valueOf(CommonStatus.getInstance().universalFloat*0.10).intValue();
        inflate.findViewById(MResource.getIdByName(getContext(),"id","verifyAccount_round1")).getLayoutParams().height= Double.valueOf(CommonStatus.getInstance().universalFloat*0.10).intValue();
    }

    @SuppressLint("CutPasteId")
    private void setEditLayout(View inflate){
        // The account row is 13% of universalFloat tall, and its inner commonEdit_edit field is
        // kept for reading the input.
        inflate.findViewById(MResource.getIdByName(getContext(),"id","verifyAccount_accountEdit")).getLayoutParams().height= Double.valueOf(CommonStatus.getInstance().universalFloat*0.13).intValue();
        View AccountView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifyAccount_accountEdit"));
        accountEdit=AccountView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
    }

    private void setButtonLayout(View inflate){
        final Button button=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifyAccount_submitButton"));
        button.setTextSize(CommonStatus.getInstance().SizeSmall);
        button.getLayoutParams().height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.13).intValue();
        button.setOnClickListener(
                new View.OnClickListener(){
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(final View v) {
                        // Only a zero-length entry is rejected; whitespace such as " " passes
                        // through to the lookup.
                        if (accountEdit.getText().toString().length()==0){
                            NoticeDialog.getInstance().showDialog(getContext(),Objects.requireNonNull(veirifyAccountView.this.getContext()).getResources().getString(MResource.getIdByName(getContext(),"string","placeEnterAccount")),null);
                        }else {
                            // The button is disabled before the task is queued, so repeated taps
                            // cannot start parallel lookups while one is pending.
                            v.setEnabled(false);
                            CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The network or database lookup runs off the UI thread, and
                                    // the account text is read here when the task starts, not at
                                    // tap time.
                                    final UserInfoMapper userInfoMapper=controller.getUserInfo(accountEdit.getText().toString());
                                    // Any status other than 1 counts as failure, and the server's
                                    // return_msg is shown as given.
                                    if (userInfoMapper.getStatus()!=1){
                                        //提示错误
                                        Activity activity = getActivity();// null once the page has been left
                                        // If the fragment has lost its Activity, no dialog is
                                        // shown and the button is never re-enabled.
                                        if (activity != null) activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NoticeDialog.getInstance().showDialog(getContext(),userInfoMapper.getReturn_msg(),null);
                                                v.setEnabled(true);
                                            }
                                        });
                                    }else if (userInfoMapper.getPhone()==null||userInfoMapper.getPhone().trim().length()==0){
                                        //提示没有绑定手机号
                                        Activity activity = getActivity();// null once the page has been left
                                        // This branch is reached when status is 1 but the phone is
                                        // null or blank after trimming, for example "  ". The user
                                        // is then told that no phone is bound.
                                        if (activity != null) activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                NoticeDialog.getInstance().showDialog(getContext(),Objects.requireNonNull(veirifyAccountView.this.getContext()).getResources().getString(MResource.getIdByName(getContext(),"string","noPhoneNotice")),null);
                                                v.setEnabled(true);
                                            }
                                        });
                                    }else {
                                        //跳转
                                        Activity activity = getActivity();// null once the page has been left
                                        if (activity != null) activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The button is re-enabled before navigation, so it
                                                // works again if the user later steps back to this
                                                // page.
                                                v.setEnabled(true);
                                                // The values passed on are the mapper's account,
                                                // phone and id, not the text the user typed.
                                                assert getParentFragment() != null;
                                                ((BaseForgetPassView) getParentFragment()).verifyAccountViewToVerifySaveView(userInfoMapper.getAccount(),userInfoMapper.getPhone(),userInfoMapper.getId());
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
        );
    }
}
