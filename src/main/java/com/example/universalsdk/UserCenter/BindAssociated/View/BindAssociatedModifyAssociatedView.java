/*
 * Fragment that takes a phone number and an SMS code, then asks the server either to bind that
 * phone to the current user or to replace the phone already bound, depending on the "isBind"
 * argument read in onCreate. onCreateView sizes the two reused edit fields and both buttons from
 * CommonStatus.universalFloat, and nests a CommonSendSms child in the code field's right slot. The
 * next button checks input lengths on the UI thread, runs runBind on the shared single-thread
 * executor, and posts the outcome back through the Activity. Navigation goes through step methods
 * on the parent, which the handlers cast to BaseBindAssociated.
 */
package com.example.universalsdk.UserCenter.BindAssociated.View;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonSendSms;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.BindAssociated.Controller.BindPhoneController;

public class BindAssociatedModifyAssociatedView extends Fragment {

    /**
     * Performs the bind and update server calls, and is used only from runBind on the executor
     * thread.
     */
    private final BindPhoneController controller = new BindPhoneController();
    private EditText codeEdit;
    private EditText associatedEdit;

    /**
     * Mode flag. "0", the default when no arguments are set, makes runBind call bindPhone; any
     * other value makes it call updatePhone.
     */
    private String isBind = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isBind = getArguments().getString("isBind");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_bind_associated_modify_associated_view"), container, false);
        setEditLayout(inflate);
        setButtonLayout(inflate);
        return inflate;
    }

    private void setEditLayout(View inflate) {
        View inflateEditView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedModifyAssociated_associatedEdit"));
        // Height is 13% of universalFloat and is truncated by intValue, so universalFloat 1000
        // gives 130 px.
        inflateEditView.getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue());
        // 获得的填写手机号输入框
        associatedEdit = inflateEditView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        associatedEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterPhone")));
        associatedEdit.setTextSize(CommonStatus.getInstance().SizeCommon);
        View inflateCodeView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedModifyAssociated_codeEdit"));
        inflateCodeView.getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue());
        // 获得的验证码输入框
        codeEdit = inflateCodeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        codeEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterCode")));
        codeEdit.setTextSize(CommonStatus.getInstance().SizeCommon);

        // 获取复用框的最右边布局
        View rightLayout = inflateCodeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        ViewGroup.LayoutParams rightLayoutParams = rightLayout.getLayoutParams();
        // The right slot is 10% high and 25% wide, so universalFloat 1000 gives 100 by 250 px.
        rightLayoutParams.height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue());
        rightLayoutParams.width = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.25).intValue());

        // 发送验证码按钮
        CommonSendSms commonSendSms = new CommonSendSms();
        commonSendSms.setType("binding");
        // These suppliers are read when the SMS is sent, so the number typed at that moment is
        // used, not the empty text present during setup.
        commonSendSms.setReplyString(new ReplyString() {
            @Override
            public String getString() {
                return associatedEdit.getText().toString();
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return CommonStatus.getInstance().getUserInfo().getId();
            }
        });

        // The code field is a fragment declared in the layout, and CommonSendSms goes into that
        // fragment's own child manager so it lands in the field's right slot.
        Fragment fragment = getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "bindAssociatedModifyAssociated_codeEdit"));
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"), commonSendSms).commit();
    }

    private void setButtonLayout(View inflate) {
        // 取消按钮布局
        Button lastButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedModifyAssociated_lastbutton"));
        lastButton.setTextSize(CommonStatus.getInstance().SizeBig);
        lastButton.getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue());
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asserts are off unless enabled, so this line does not stop a wrong parent; the
                // cast below requires a BaseBindAssociated parent.
                assert getParentFragment() != null;
                ((BaseBindAssociated)getParentFragment()).step2ToStep1();
            }
        });
        Button nextButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedModifyAssociated_nextButton"));
        nextButton.setTextSize(CommonStatus.getInstance().SizeBig);
        nextButton.getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查输入框是否正确
                if (associatedEdit.getText().toString().length() != 11) {
                    NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "notice_rightPhone")), null);
                } else if (codeEdit.getText().toString().length() != 6) {
                    NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "notice_rightCode")), null);
                } else {
                    // 向服务器申请绑定或修改手机号
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            runBind();
                        }
                    });
                }
            }
        });
    }

    // 输入框检查正确后，运行的进行绑定操作
    private void runBind() {
        // 判断是绑定还是修改
        BaseMapper mapper;
        // Update mode also sends the phone currently stored in the user info, next to the new
        // number and code.
        if (isBind.equals("0")) {
            // 绑定
            Log.v("devlog", "绑定手机");
            mapper = controller.bindPhone(associatedEdit.getText().toString(), codeEdit.getText().toString(), CommonStatus.getInstance().getUserInfo().getId(), CommonStatus.getInstance().getUserInfo().getAccount());
        } else {
            // 修改
            Log.v("devlog", "修改绑定手机");
            mapper = controller.updatePhone(CommonStatus.getInstance().getUserInfo().getId(), associatedEdit.getText().toString(), codeEdit.getText().toString(), CommonStatus.getInstance().getUserInfo().getPhone());
        }
        // A status of 1 means success; any other status shows the server's return_msg.
        if (mapper.getStatus() != 1) {
            // 绑定失败，显示服务器返回的信息
            Activity activity = getActivity();// null once the page has been left
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(getContext(), mapper.getReturn_msg(), null);
                }
            });
        } else {
            // 绑定成功
            Activity activity = getActivity();// null once the page has been left
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    assert getParentFragment() != null;
                    ((BaseBindAssociated)getParentFragment()).step2ToStep3();
                }
            });
        }
    }
}
