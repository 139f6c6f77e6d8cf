/*
 * Fragment shown when a phone is already bound: it displays that number and lets the user confirm
 * ownership with an "unbind" SMS code before moving on. onCreate reads the number from the
 * "associated" argument. onCreateView wires the confirm button, hides the code field and puts a
 * CommonSendSms child in its right slot, and sets the notice text. The change-bind button reveals
 * the code field and the confirm button. Confirm checks the code length, runs controller.verifySms
 * on the shared single-thread executor, and posts the result to the UI thread. On success it calls
 * step1ToStep2 on the parent, which must be a BaseBindAssociated.
 */
package com.example.universalsdk.UserCenter.BindAssociated.View;

import android.app.Activity;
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
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UserCenter.BindAssociated.Controller.BindPhoneController;

import java.util.Objects;

public class BindAssociatedVerifyPhone extends Fragment {

    /**
     * Performs the SMS verification call, and is used only on the executor thread.
     */
    private final BindPhoneController controller = new BindPhoneController();
    /**
     * The bound phone from the arguments. It is used in the notice text, as the SMS target and in
     * verifySms.
     */
    private String associatedString;
    /**
     * Set in setEditLayout, which runs after setButtonLayout. This works because the confirm
     * listener reads it only when clicked.
     */
    private EditText codeEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            associatedString = getArguments().getString("associated");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_bind_associated_verify_phone"), container, false);
        setButtonLayout(inflate);
        setEditLayout(inflate);
        setTextLayout(inflate);
        return inflate;
    }

    private void setButtonLayout(View inflate) {
        // 确定按钮
        Button button = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_confirmButton"));
        button.setTextSize(CommonStatus.getInstance().SizeBig);
        // Button height is 13% of universalFloat, for example 130 px when universalFloat is 1000.
        button.getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue());
        button.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // 判断是否输入正确
                if (codeEdit.getText().toString().length() != 6) {
                    NoticeDialog.getInstance().showDialog(getContext(), Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(), "string", "notice_rightCode")), null);
                } else {
                    // 正确输入则与服务器进行验证
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Verifies the typed code against the bound number and the current
                            // user id. The call blocks, which is why it runs on the executor.
                            BaseMapper baseMapper = controller.verifySms(associatedString, codeEdit.getText().toString(), CommonStatus.getInstance().getUserInfo().getId());
                            // 判断通信结果是否成功
                            if (baseMapper.getStatus() != 1) {
                                // 通讯不成功
                                Activity activity = getActivity();// null once the page has been left
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);
                                    }
                                });
                            } else {
                                // 通讯成功
                                Activity activity = getActivity();// null once the page has been left
                                if (activity != null) activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 执行通过后需要执行的代码
                                        assert getParentFragment() != null;
                                        ((BaseBindAssociated)getParentFragment()).step1ToStep2();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void setTextLayout(View inflate) {
        // 提醒文本
        TextView text = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_text"));
        text.setTextSize(CommonStatus.getInstance().SizeCommon);
        // The notice is the hasBoundPhone string followed directly by the bound number.
        text.setText(getResources().getString(MResource.getIdByName(getContext(), "string", "hasBoundPhone")) + associatedString);

        // 修改绑定按钮
        Button button = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_changeBindButton"));
        button.setTextSize(CommonStatus.getInstance().SizeCommon);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击按钮后隐藏该按钮，显示验证码输入框和确定按钮
                button.setVisibility(View.INVISIBLE);
                inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_codeEdit")).setVisibility(View.VISIBLE);
                inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_confirmButton")).setVisibility(View.VISIBLE);
            }
        });
    }

    private void setEditLayout(View inflate) {
        // 验证码输入框，开始时先不显示，点击修改绑定手机才显示
        View codeView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_codeEdit"));
        // 隐藏输入框
        codeView.setVisibility(View.INVISIBLE);
        // 调用复用控件，美化框的样式
        commonView_edit edit = (commonView_edit)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_codeEdit"));
        edit.setEdging();
        // 对美化框的大小进行设置
        codeView.getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue());

        // The EditText is looked up inside this field because commonEdit_edit is an id shared by
        // the reused edit views.
        codeEdit = codeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        codeEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeEnterCode")));

        // 获取复用框的最右边布局
        View rightLayout = codeView.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"));
        ViewGroup.LayoutParams rightLayoutParams = rightLayout.getLayoutParams();
        // The right slot is 10% high and 25% wide, so universalFloat 1000 gives 100 by 250 px.
        rightLayoutParams.height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue());
        rightLayoutParams.width = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.25).intValue());

        // 调用控件，修改右边布局
        CommonSendSms commonSendSms = new CommonSendSms();
        // Uses the "unbind" type, where the modify view uses "binding". The target number is the
        // existing phone, not typed input.
        commonSendSms.setType("unbind");
        commonSendSms.setReplyString(new ReplyString() {
            @Override
            public String getString() {
                // The user types no phone on this page, so the supplier returns the bound number
                // from the arguments.
                return associatedString;
            }
        }, new ReplyString() {
            @Override
            public String getString() {
                return CommonStatus.getInstance().getUserInfo().getId();
            }
        });

        // The code field is a fragment declared in the layout, and CommonSendSms is committed
        // through that fragment's own child manager into the field's right slot.
        Fragment fragment = getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyPhone_codeEdit"));
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(MResource.getIdByName(getContext(), "id", "commonEdit_rightLayout"), commonSendSms).commit();
    }
}
