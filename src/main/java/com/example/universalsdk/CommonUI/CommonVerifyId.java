/*
 * Fragment for real-name verification: the user enters a name and an ID card number, both are
 * checked locally, and the pair is then posted to the server on CommonStatus's shared single
 * thread. When the server accepts, the shared user info is reloaded and successCallback receives
 * the entered name and ID number on the UI thread; when it refuses, its message is shown. Calling
 * setDialog(true) before the view is built turns the page into a square dialog the size of the
 * float window.
 */
package com.example.universalsdk.CommonUI;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.example.universalsdk.Utils.VerifyStringUtils;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class CommonVerifyId extends Fragment {

    private View inflate;
    /**
     * Read once while the view is built, so changing it afterwards does not change the layout.
     */
    private Boolean isDialog = false;
    /**
     * Optional; when it is null, a successful verification only refreshes the user info.
     */
    private CommonCallback successCallback = null;
    private String user_id;
    private EditText nameEdit;
    private EditText idEdit;

    public void setDialog(Boolean isDialog) {
        this.isDialog = isDialog;
    }

    public CommonVerifyId() {
        if (getArguments() != null) {
            user_id = getArguments().getString("user_id");
        }
    }

    public void setSuccessCallback(CommonCallback successCallback) {
        this.successCallback = successCallback;
    }

    /**
     * Gives the root layout the dialog background and makes it a square of universalFloat pixels
     * per side, e.g. 300 × 300. It needs the inflated view, so it only works from onCreateView
     * onward.
     */
    public void setDialogSize() {
        View layout = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_layout"));
        layout.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "dialog_shape")));
        layout.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        layout.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setButtonLayout, setDialogSize and the click handlers look views
        // up through it later.
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_verify_id"), container, false);

        setTitleLayout(inflate);

        setEditLayout(inflate);

        setButtonLayout();

        setInfoLayout(inflate);

        return inflate;
    }

    private void setTitleLayout(View inflate) {
        if(isDialog) {
            setDialogSize();
        }

        TextView title = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_title"));
        title.setTextSize(CommonStatus.getInstance().SizeBig);
    }

    private void setEditLayout(View inflate) {
        //realName
        //用于修改主线布局的高度
        View realName = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_realNameEdit"));
        // Each input row is the same included layout, so the label container and edit field in
        // each row share ids; looking them up through the row view rather than the root picks the
        // right row. Row height is 13% of the float size: 300 gives 39 px.
        realName.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
        //用于动态生成TextView(指定参数，可以使参数匹配内容）
        TextView real = new TextView(getActivity());
        real.setTextSize(CommonStatus.getInstance().SizeCommon);
        real.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        real.setText(getResources().getString(MResource.getIdByName(getContext(), "string", "realNameLL")));
        //将动态生成的TextView添加进去
        RelativeLayout realLayout = realName.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_LeftLayout"));
        realLayout.addView(real);

        nameEdit = realName.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        nameEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeRealName")));
        nameEdit.setTextSize(CommonStatus.getInstance().SizeCommon);

        //IDCard
        View idCard = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_idCardEdit"));
        idCard.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
        TextView id = new TextView(getActivity());
        id.setGravity(Gravity.BOTTOM);//设置文字重心（底部）
        id.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        id.setTextSize(CommonStatus.getInstance().SizeCommon);
        id.setText(getResources().getString(MResource.getIdByName(getContext(), "string", "idCardLL")));
        RelativeLayout idCardLayout = idCard.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_LeftLayout"));
        idCardLayout.addView(id);

        idEdit = idCard.findViewById(MResource.getIdByName(getContext(), "id", "commonEdit_edit"));
        idEdit.setHint(getResources().getString(MResource.getIdByName(getContext(), "string", "placeIdCard")));
        idEdit.setTextSize(CommonStatus.getInstance().SizeCommon);

    }

    private void setButtonLayout() {
        Button verifyId = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_button"));
        verifyId.setTextSize(CommonStatus.getInstance().SizeBig);

        verifyId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //验证姓名格式
                String error = VerifyStringUtils.verifyHans(nameEdit.getText().toString());
                // Each validator returns null when the text passes and an error message otherwise;
                // the name is checked first, so only its message shows when both are wrong.
                if (error != null) {
                    NoticeDialog.getInstance().showDialog(getContext(), error, null);
                } else {
                    //验证身份证格式
                    error = VerifyStringUtils.verifyIdCard(idEdit.getText().toString());
                    if (error != null) {
                        NoticeDialog.getInstance().showDialog(getContext(), error, null);

                    } else {
                        // Both checks passed; the request goes to the shared worker thread so the
                        // UI thread does not wait on the network.
                        CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                runThis();
                            }
                        });
                    }
                }
            }
        });
    }

    private void setInfoLayout(View inflate) {
        TextView textInfo = inflate.findViewById(MResource.getIdByName(getContext(), "id", "commonVerifyId_textInfo"));
        // Text size is 1.2% of the float size, truncated to an int: 300 gives 3.6, so 3.
        textInfo.setTextSize(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.012).intValue());

    }

    /**
     * Blocking POST to the idcard_change URL with the signed-in user's id, the ID number and the
     * name, whose JSON reply is mapped onto BaseMapper; getUserInfo must be non-null or this
     * throws.
     */
    private BaseMapper sendVerifyId(String name, String id) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("idcard_change"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("user_id", CommonStatus.getInstance().getUserInfo().getId());
                    put("idcard", id);
                    put("real_name", name);
                }}));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void runThis() {
        // Runs on the worker thread; status 1 means the server accepted the pair.
        BaseMapper baseMapper = sendVerifyId(nameEdit.getText().toString(), idEdit.getText().toString());
        if (baseMapper.getStatus() != 1) {
            Activity activity = getActivity();// null once the page has been left
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);
                }
            });
        } else {
            // Keeps the current id before the user info is replaced, then writes it back onto the
            // reloaded object, so the id stays the same whatever the lookup fills in.
            String id = CommonStatus.getInstance().getUserInfo().getId();
            // Replaces the shared user info with what LoginController returns for the current id
            // and account.
            CommonStatus.getInstance().setUserInfo(new LoginController().getUserInfo(CommonStatus.getInstance().getUserInfo().getId(), CommonStatus.getInstance().getUserInfo().getAccount()));
            CommonStatus.getInstance().getUserInfo().setId(id);
            Activity activity = getActivity();// null once the page has been left
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads the entered texts at callback time, on the UI thread, and hands them
                    // to the host.
                    if (successCallback != null) successCallback.callback(nameEdit.getText().toString(), idEdit.getText().toString());
                }
            });
        }
    }
}
