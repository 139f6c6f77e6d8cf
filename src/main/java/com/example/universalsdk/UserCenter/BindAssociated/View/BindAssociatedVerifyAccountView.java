/*
 * Fragment that asks the current user to enter their password again before going on. When the
 * button is pressed, SaveInfoUtils.passIsRight checks the typed text against the account in
 * CommonStatus on the shared single-thread executor. The result is posted to the UI thread: a
 * wrong password shows a notice dialog, and a right one calls step1ToStep2 on the parent, which
 * must be a BaseBindAssociated. onCreateView sizes every view as a fraction of
 * CommonStatus.universalFloat and sets passEdit, which the click handler reads later.
 */
package com.example.universalsdk.UserCenter.BindAssociated.View;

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
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.util.Objects;

public class BindAssociatedVerifyAccountView extends Fragment {

    /**
     * The inner EditText of the reused password field; it is set in setEditLayout and read on the
     * executor thread.
     */
    private EditText passEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_bind_associated_verify_account_view"), container, false);
        setTextLayout(inflate);
        setEditLayout(inflate);
        setButtonLayout(inflate);
        return inflate;
    }

    @SuppressLint("CutPasteId")
    private void setTextLayout(View inflate) {
        // 设置提醒文字
        TextView textView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyAccount_text"));
        // Text size is 1.5% of universalFloat, so universalFloat 1000 gives 15.0 in setTextSize's
        // default unit.
        textView.setTextSize(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.015).floatValue());
        // 设置警告图标
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyAccount_image")).getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue());
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyAccount_image")).getLayoutParams().width = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue());
    }

    @SuppressLint("CutPasteId")
    private void setEditLayout(View inflate) {
        // 设置密码输入框
        commonView_edit edit = (commonView_edit)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyAccount_passEdit"));
        edit.setEdging();
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyAccount_passEdit")).getLayoutParams().height = (Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue());
        // 获得输入的Edit文本类型，方便其他调用
        passEdit = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyAccount_passEdit")).findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
    }

    private void setButtonLayout(View inflate){
        // 设置按钮
        Button button = inflate.findViewById(MResource.getIdByName(getContext(), "id", "bindAssociatedVerifyAccount_button"));
        button.setTextSize(CommonStatus.getInstance().SizeBig);
        button.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View view) {
                // 检测输入密码是否正确
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 检测输入密码是否正确
                        Boolean passRight = SaveInfoUtils.getInstance().passIsRight(CommonStatus.getInstance().getUserInfo().getAccount(), passEdit.getText().toString());
                        if (!passRight){
                            // Results must be posted to the UI thread, and nothing is shown if the
                            // fragment has already left its Activity.
                            Activity activity = getActivity();// null once the page has been left
                            if (activity != null) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NoticeDialog.getInstance().showDialog(getContext(), Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(), "string", "notice_wrongPass")), null);
                                }
                            });
                        } else {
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
        });
    }
}
