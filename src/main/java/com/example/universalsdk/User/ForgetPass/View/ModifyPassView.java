/*
 * Step 3 of the forgot-password flow, where the user types a new password twice. Its parent passes
 * in a user id, phone and verification code as arguments. The first entry is checked by
 * VerifyStringUtils and then compared with the second, and all four values go to
 * ForgetPassController on the shared single-thread executor. A status other than 1 shows the
 * returned message; status 1 asks the parent to show the finish page. Both buttons cast the parent
 * to BaseForgetPassView, so this fragment must be its child.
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
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.ForgetPass.Controller.ForgetPassController;
import com.example.universalsdk.Utils.VerifyStringUtils;

import java.util.Objects;

public class ModifyPassView extends Fragment {

    public ModifyPassView(){}

    /**
     * userId, phone and code are filled only from arguments in onCreate and passed unchanged to
     * the request. They stay null if no arguments were set.
     */
    private String userId;

    private String phone;

    private String code;

    /**
     * Inner text fields of two copies of the same edit layout, bound in setEditLayout.
     */
    private EditText passAgainEdit;

    private EditText passEdit;

    /**
     * Each page instance has its own controller, and sendForgetPass is called on the executor
     * thread, not the UI thread.
     */
    private final ForgetPassController controller = new ForgetPassController();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys match those written by BaseForgetPassView.verifySaveViewToModifyPassView; a
        // missing key leaves the field null.
        if(getArguments()!=null){
            phone = getArguments().getString("phone");
            code = getArguments().getString("code");
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_modify_pass_view"), container, false);
        setText(view);
        setButtonLayout(view);
        setEditLayout(view);
        return view;
    }

    @SuppressLint("CutPasteId")
    private void setText(View view){
        ((TextView)view.findViewById(MResource.getIdByName(getContext(),"id","modifyPass_text"))).setTextSize(CommonStatus.getInstance().SizeCommon);
        ((TextView)view.findViewById(MResource.getIdByName(getContext(),"id","modifyPass_round3"))).setTextSize(CommonStatus.getInstance().SizeCommon);
        // Step circle is 10% of universalFloat on each side, so 1000 gives 100 by 100.
        view.findViewById(MResource.getIdByName(getContext(),"id","modifyPass_round3")).getLayoutParams().width =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        view.findViewById(MResource.getIdByName(getContext(),"id","modifyPass_round3")).getLayoutParams().height =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
    }

    private void setEditLayout(View view){
        view.findViewById(MResource.getIdByName(getContext(),"id","modifyPass_passEdit")).getLayoutParams().height =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
        // Both edit blocks hold a field with the id commonEdit_edit, so each search starts from
        // its own container to tell the two apart.
        View editView = view.findViewById(MResource.getIdByName(getContext(), "id", "modifyPass_passEdit"));
        passEdit = editView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        passEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        passEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterNewPass")));

        view.findViewById(MResource.getIdByName(getContext(),"id","modifyPass_passAgainEdit")).getLayoutParams().height =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
        View editAgainView = view.findViewById(MResource.getIdByName(getContext(), "id", "modifyPass_passAgainEdit"));
        passAgainEdit = editAgainView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        passAgainEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        passAgainEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterPassAgain")));
    }

    private void setButtonLayout(View view){
        Button lastButton = view.findViewById(MResource.getIdByName(getContext(), "id", "modifyPass_lastStep"));
        lastButton.setTextSize(CommonStatus.getInstance().SizeBig);
        lastButton.getLayoutParams().height =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back removes this fragment in the parent, so the typed passwords are
                // discarded and step 2 is shown again.
                assert getParentFragment() != null;
                ((BaseForgetPassView)getParentFragment()).modifyPassViewToVerifySaveView();
            }
        });

        Button nextButton = view.findViewById(MResource.getIdByName(getContext(), "id", "modifyPass_nextStep"));
        nextButton.setTextSize(CommonStatus.getInstance().SizeBig);
        nextButton.getLayoutParams().height =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // verifyPass returns null for an acceptable password and a message otherwise. Only
                // the first field is checked; the second is only compared with it for equality.
                String tips = VerifyStringUtils.verifyPass(passEdit.getText().toString());
                if(tips!=null){
                    NoticeDialog.getInstance().showDialog(getContext(),tips,null);
                }else if(!passEdit.getText().toString().equals(passAgainEdit.getText().toString())){
                    NoticeDialog.getInstance().showDialog(getContext(),Objects.requireNonNull(getContext()).getResources().
                            getString(MResource.getIdByName(getContext(), "string", "notice_secondDifferentPass")),null);
                }else{
                    // The network call runs on the shared single-thread executor, so calls are
                    // handled one at a time. The UI must only be touched again through
                    // runOnUiThread.
                    // The checked password is read here, on the UI thread, and sent as it is.
                    final String pass = passEdit.getText().toString();
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            BaseMapper baseMapper = controller.sendForgetPass(userId,phone,code,pass);
                            // Status 1 counts as success. Any other status shows the returned
                            // message and leaves the user on this page to try again.
                            if(baseMapper.getStatus()!=1){
                                Activity activity = getActivity();// null once the page has been left
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NoticeDialog.getInstance().showDialog(getContext(),baseMapper.getReturn_msg(),null);
                                    }
                                });
                            }else{
                                Activity activity = getActivity();// null once the page has been left
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The switch to the finish page happens only after the
                                        // server has reported success, and this page is removed as
                                        // part of it.
                                        assert getParentFragment() != null;
                                        ((BaseForgetPassView)getParentFragment()).modifyPassViewToSuccessPassView();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }
}
