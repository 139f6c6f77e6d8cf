/*
 * Lets the user change the password through a form with a new password, the new password repeated,
 * the old password and an image code, plus a submit button. On submit the fields are checked in a
 * fixed order, and a dialog appears at the first failure. Only when every check passes does
 * runThis go onto the shared executor; it posts through UserCenterController and shows the result
 * on the UI thread. After a successful change, confirming the dialog logs the user out, closes the
 * activity and calls the login callback's Logout. The host sets backCallback to remove this page,
 * and the back button calls it directly.
 */
package com.example.universalsdk.UserCenter.View;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.CommonUI.commonView_edit;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.Controller.UserCenterController;
import com.example.universalsdk.UserCenter.Utils.CodeImage;
import com.example.universalsdk.Utils.VerifyStringUtils;

public class UserCenterModifyPass extends Fragment {

    /**
     * The four inner text fields are found in setEditLayout and read by the submit listener and by
     * runThis.
     */
    private EditText codeEdit, passEdit, passAgainEdit, oldPassEdit;
    private ImageView codeImage;
    private CommonCallback backCallback;
    private UserCenterController controller = new UserCenterController();

    /**
     * Must be called before the page is shown, because the back button calls backCallback without
     * a null check.
     */
    public void setBackCallback(CommonCallback backCallback) {
        this.backCallback = backCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_user_center_modify_pass"), container, false);

        // Each setup step works on the inflated view; setEditLayout fills the EditText fields that
        // the submit listener and runThis read.
        setLayout(inflate);
        setEditLayout(inflate);
        setCodeImageLayout(inflate);
        setButtonLayout(inflate);

        return inflate;
    }

    private void setLayout(View inflate) {
        View bar = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_bar"));
        // The bar is 15% of universalFloat high, truncated to whole pixels, as on the user center
        // page.
        bar.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        TextView textView = bar.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_title"));
        textView.setText(getResources().getString(MResource.getIdByName(getContext(), "string", "modifyPass")));
        bar.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_backButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backCallback.callback("", "");
            }
        });
    }

    @SuppressLint("CutPasteId")
    private void setEditLayout(View inflate) {
        // In every field the inner EditText has the same id, commonEdit_edit, so it is looked up
        // inside its own container; a lookup from the root would return only the first match. Each
        // container is 14% of universalFloat high, and the commonView_edit fragment found under
        // that id gets setEdging.
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_passEdit")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue();
        View passView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_passEdit"));
        passEdit = passView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        passEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        passEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterNewPass")));
        ((commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_passEdit"))).setEdging();

        inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_passAgainEdit")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue();
        View passAgainView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_passAgainEdit"));
        passAgainEdit = passAgainView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        passAgainEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        passAgainEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterPassAgain")));
        ((commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_passAgainEdit"))).setEdging();

        // The old password field is checked by the same verifyPass rule as the new password before
        // anything is sent.
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_oldPassEdit")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue();
        View oldPassView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_oldPassEdit"));
        oldPassEdit = oldPassView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        oldPassEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        oldPassEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterOldPass")));
        ((commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_oldPassEdit"))).setEdging();

        // The right-hand slot of the code field later receives the code image from
        // setCodeImageLayout.
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_codeEdit")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue();
        View codeView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_codeEdit"));
        codeEdit = codeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        codeEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        codeEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterCode")));
        ((commonView_edit) getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_codeEdit"))).setEdging();

    }

    private void setButtonLayout(View inflate) {
        Button submitButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_submitButton"));
        submitButton.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.14).intValue();
        submitButton.setTextSize(CommonStatus.getInstance().SizeBig);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case-insensitive comparison with the code held by the shared CodeImage: typing
                // "ab3x" passes for a code "AB3X".
                if(!CodeImage.getInstance().getCode().toLowerCase().equals(codeEdit.getText().toString().toLowerCase())){
                    NoticeDialog.getInstance().showDialog(getContext(),getContext().getResources().getString(MResource.getIdByName(getContext(),"string","notice_rightCode")),null);
                }else {
                    // verifyPass returns an error message, or null when the password is accepted;
                    // the new password is checked first, then the old one.
                    String err = VerifyStringUtils.verifyPass(passEdit.getText().toString());
                    if(err != null){
                        NoticeDialog.getInstance().showDialog(getContext(),err,null);
                    }else {
                        err = VerifyStringUtils.verifyPass(oldPassEdit.getText().toString());
                        if(err != null){
                            NoticeDialog.getInstance().showDialog(getContext(),err,null);
                        }else {
                            // The repeated password must match the new one exactly, case included.
                            if(!passEdit.getText().toString().equals(passAgainEdit.getText().toString())){
                                NoticeDialog.getInstance().showDialog(getContext(),getContext().getResources().getString(MResource.getIdByName(getContext(),"string","notice_secondDifferentPass")),null);
                            }else {
                                // The request only goes onto the executor after every check
                                // passes, because sendModifyPass makes the network call and
                                // returns the reply directly, and Android does not allow network
                                // calls on the UI thread.
                                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        runThis();
                                    }
                                });
                            }
                        }
                    }
                }
            }
        });
    }

    private void setCodeImageLayout(View inflate) {
        View codeView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "userCenter_modifyPass_codeEdit"));
        RelativeLayout layout = codeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        // The slot is 35% by 13% of universalFloat and the image inside it is 30% by 13%: with a
        // value of 1000 the slot is 350 by 130 px and the image 300 by 130 px.
        layout.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
        layout.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.35).intValue();
        codeImage = new ImageView(getContext());
        codeImage.setLayoutParams(new RelativeLayout.LayoutParams(
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.3).intValue(),
                Double.valueOf(CommonStatus.getInstance().universalFloat *0.13).intValue()));
        // The image is drawn by the shared CodeImage, whose getCode is what the submit listener
        // compares against.
        codeImage.setImageBitmap(CodeImage.getInstance().createBitmap());
        codeImage.setBackgroundColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
        layout.addView(codeImage);
        codeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the image asks CodeImage for a new bitmap.
                codeImage.setImageBitmap(CodeImage.getInstance().createBitmap());
            }
        });
    }

    private void runThis(){
        // Runs on the executor thread: it sends the shared user's id with the new and old
        // passwords, then posts the outcome to the UI thread.
        final BaseMapper baseMapper = controller.sendModifyPass(CommonStatus.getInstance().getUserInfo().getId(),
                passEdit.getText().toString(),
                oldPassEdit.getText().toString());
        // status 1 means the password was changed
        if(baseMapper.getStatus()!=1){
            // On failure the server's return_msg is shown as it came.
            Activity activity = getActivity();// null once the page has been left
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(
                            getContext(),
                            baseMapper.getReturn_msg(),null);
                }
            });
        }else {
            Activity activity = getActivity();// null once the page has been left
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success a confirmation is shown, and only when it is confirmed does the
                    // callback log out locally, close the activity with a fade and call Logout on
                    // the login callback.
                    NoticeDialog.getInstance().showDialog(
                            getContext(),
                            getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "successModifyPass")),
                            new CommonCallback() {
                                @Override
                                public void callback(String result, String value) {
                                    CommonStatus.getInstance().logout();
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"), MResource.getIdByName(getContext(), "anim", "fade_out"));
                                    CommonStatus.getInstance().getLoginCallback().Logout();
                                }
                            });
                }
            });
        }
    }

}
