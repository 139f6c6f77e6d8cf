/*
 * Fragment with a send-code button that asks the server to text a verification code to a phone
 * number. Before the button is tapped, the host supplies the phone and user id through
 * setReplyString and the request type through setType. A tap checks the number, posts the request
 * on CommonStatus's shared single thread, and on success locks the button behind a 60-second
 * countdown; onDestroy cancels that countdown.
 */
package com.example.universalsdk.CommonUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.ReplyString;
import com.example.universalsdk.Mapper.BaseMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.Utils.BuildParameters;
import com.example.universalsdk.Utils.SendHttp;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class CommonSendSms extends Fragment {

    private CountDownTimer timer;
    /**
     * Suppliers queried when the button is tapped rather than stored values, so each tap uses
     * whatever they return at that moment.
     */
    private ReplyString getPhone;
    private ReplyString getUserId;
    private String type;

    public void setReplyString(ReplyString getPhone, ReplyString getUserId) {
        this.getPhone = getPhone;
        this.getUserId = getUserId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public CommonSendSms() {

    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_send_sms"), container, false);
        Button sendSms = inflate.findViewById(MResource.getIdByName(getContext(), "id", "sendSms"));
        sendSms.setTextSize(CommonStatus.getInstance().SizeCommon);
        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an 11-character string passes; anything shorter or longer shows a notice
                // and sends nothing.
                if (getPhone.getString().length() != 11) {
                    NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "notice_rightPhone")), null);
                } else {
                    // Network work runs on the shared single thread; the result is shown back on
                    // the UI thread. The button stays disabled while the request is on its way.
                    sendSms.setEnabled(false);
                    CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the worker thread; the phone is read from the supplier again
                            // here.
                            BaseMapper baseMapper = sendSms(getPhone.getString(), getUserId.getString());
                            // The page may have been left while the request ran.
                            Activity activity = getActivity();
                            if (activity == null) return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 1 means the code was sent; any other status
                                    // re-enables the button at once and shows the server's
                                    // message.
                                    if (baseMapper.getStatus() != 1) {
                                        sendSms.setEnabled(true);
                                        NoticeDialog.getInstance().showDialog(getContext(), baseMapper.getReturn_msg(), null);
                                    } else {
                                        NoticeDialog.getInstance().showDialog(getContext(), getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "notice_successSms")), null);
                                        // 60-second countdown that ticks every second; the label
                                        // shows whole seconds left, so 42300 ms left shows 42秒.
                                        // The button stays disabled until onFinish restores its
                                        // background, text and enabled state.
                                        timer = new CountDownTimer(1000 * 60L, 1000) {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendSms.setText(millisUntilFinished / 1000 + "秒");
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFinish() {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        sendSms.setBackground(getContext().getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "round_shape")));
                                                        sendSms.setText(getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "sms")));
                                                        sendSms.setEnabled(true);
                                                    }
                                                });
                                            }
                                        };
                                        // Gray background marks the button as locked while the
                                        // countdown runs.
                                        sendSms.setBackground(getContext().getResources().getDrawable(MResource.getIdByName(getContext(), "drawable", "round_gray_noedging")));
                                        timer.start();
                                    }
                                }
                            });
                        }
                    });
                }
            }
        });

        return inflate;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onTick and onFinish from touching a fragment that is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Blocking POST to the send_sms URL with type, phone and user_id, whose JSON reply Gson maps
     * onto BaseMapper; it is called only from the worker thread.
     */
    private BaseMapper sendSms(String phone, String user_id) {
        JSONObject jsonObject = SendHttp.getInstance().startPost(SendHttp.getInstance().getUrlMap().get("send_sms"),
                BuildParameters.getInstance().startBuild(new HashMap<String, String>() {{
                    put("type", type);
                    put("phone", phone);
                    put("user_id", user_id);
                }}));
        Gson gson = new Gson();
        return gson.fromJson(jsonObject.toString(), BaseMapper.class);
    }
}
