/*
 * Second step of the forgotten-password flow: it shows the account and phone it was given, embeds
 * an SMS-code sender inside the shared code-entry widget, and checks the typed code before moving
 * on. onCreate reads the arguments into fields. onCreateView then sizes text and buttons from
 * CommonStatus and builds the code field, and the SMS callbacks read those same fields. Both
 * buttons hand control back to the parent BaseForgetPassView: one returns to the account check,
 * the other passes userId, phone and code forward.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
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
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Resource.MResource;

import java.util.Objects;

public class VerifySaveView extends Fragment {

    /**
     * account, phone and userId come only from the fragment arguments; with no arguments they stay
     * null, and the labels then read the prefix followed by "null".
     */
    private String phone;
    private String account;
    private String userId;
    /**
     * Set in setEditLayout. setButtonLayout runs first, but its listener reads this field only on
     * a later tap, after onCreateView has finished.
     */
    private EditText codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional here, so a missing bundle leaves the fields null instead of
        // throwing.
        if (getArguments() != null) {
            account = getArguments().getString("account");
            phone = getArguments().getString("phone");
            userId=getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id, like every id and string below, is looked up by name through MResource at
        // runtime rather than through R constants.
        View inflate=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_verify_save_view"),container,false);
        setText(inflate);
        setButtonLayout(inflate);
        setEditLayout(inflate);
        return inflate;
    }

    @SuppressLint({"SetTextI18n", "CutPasteId"})
    private void setText(View inflate){
        TextView textView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_text"));
        textView.setTextSize(CommonStatus.getInstance().SizeCommon);

        textView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_round2"));
        textView.setTextSize(CommonStatus.getInstance().SizeCommon);
        // The round badge is sized as a square at 10% of universalFloat: 1000 gives 100 per side,
        // and intValue truncates, so 1234 gives 123.
        inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_round2")).getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat*0.10).intValue();
        inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_round2")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat*0.10).intValue();

        textView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_accountText"));
        textView.setTextSize(CommonStatus.getInstance().SizeSmall);
        // The localized prefix and the raw account value are joined directly, with no separator
        // added.
        textView.setText(getString(MResource.getIdByName(getContext(),"string","accountII"))+account);
        textView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_phoneText"));
        textView.setTextSize(CommonStatus.getInstance().SizeSmall);
        textView.setText(getString(MResource.getIdByName(getContext(),"string","phoneII"))+phone);
    }

    @SuppressLint("CutPasteId")
    private void setEditLayout(View inflate){
        // The code row takes 13% of universalFloat as its height, the same ratio the two buttons
        // use.
        inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_codeEdit")).getLayoutParams().height= Double.valueOf(CommonStatus.getInstance().universalFloat*0.13).intValue();

        // verifySave_codeEdit names both a child fragment and, through findViewById, that
        // fragment's view. setEdging is called on the fragment, and the view is searched for inner
        // parts.
        commonView_edit view_edit= (commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","verifySave_codeEdit"));
        view_edit.setEdging();

        View CodeView=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_codeEdit"));

        View view_layout=CodeView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"));
        ViewGroup.LayoutParams params=view_layout.getLayoutParams();
        // The right slot inside the widget is sized at 10% by 25% of universalFloat, for example
        // 100 by 250 when it is 1000.
        params.height= Double.valueOf(CommonStatus.getInstance().universalFloat*0.1).intValue();
        params.width= Double.valueOf(CommonStatus.getInstance().universalFloat*0.25).intValue();

        CommonSendSms sendSms=new CommonSendSms();
        sendSms.setType("findpwd");
        // The two ReplyString callbacks read phone and userId when getString is called, not when
        // the callbacks are created, so they see whatever the fields hold at that moment.
        sendSms.setReplyString(new ReplyString() {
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

        Fragment fragment=getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","verifySave_codeEdit"));
        // The replace must go through the embedded widget's own child manager, because
        // commonEdit_rightLayout lives inside that fragment's view, not this one's.
        FragmentManager manager=fragment.getChildFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(),"id","commonEdit_rightLayout"),sendSms);
        // commit schedules the transaction, so the sender is attached on a later pass, not before
        // this method returns.
        transaction.commit();

        // The text field is the commonEdit_edit view inside the embedded widget, and the next-step
        // check reads from it.
        codeEdit=CodeView.findViewById(MResource.getIdByName(getContext(),"id","commonEdit_edit"));
        codeEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    private void setButtonLayout(View inflate){
        Button button=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_lastStep"));
        button.setTextSize(CommonStatus.getInstance().SizeBig);
        button.getLayoutParams().height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.13).intValue();
        button.setOnClickListener(
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The parent is cast to BaseForgetPassView, so hosting this fragment under
                        // any other parent throws ClassCastException on tap.
                        assert getParentFragment() != null;
                        ((BaseForgetPassView) getParentFragment()).verifySaveViewToVerifyAccountView();
                    }
                }
        );

        button=inflate.findViewById(MResource.getIdByName(getContext(),"id","verifySave_nextStep"));
        button.setTextSize(CommonStatus.getInstance().SizeSmall);
        button.getLayoutParams().height=Double.valueOf(CommonStatus.getInstance().universalFloat*0.13).intValue();
        button.setOnClickListener(
                new View.OnClickListener(){
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onClick(View v) {
                        // Only the character count is checked: "12345" shows the notice_rightCode
                        // dialog, while any six characters, such as "123456" or "abcdef", are
                        // passed on.
                        if (codeEdit.getText().toString().length()!=6){
                            NoticeDialog.getInstance().showDialog(getContext(), Objects.requireNonNull(VerifySaveView.this.getContext()).getResources().getString(MResource.getIdByName(getContext(), "string", "notice_rightCode")),null);
                        }else {
                            // The code is read again from the field and sent untrimmed, together
                            // with userId and phone from the arguments.
                            assert getParentFragment() != null;
                            ((BaseForgetPassView) getParentFragment()).verifySaveViewToModifyPassView(userId,phone,codeEdit.getText().toString());
                        }
                    }
                }
        );

    }

}
