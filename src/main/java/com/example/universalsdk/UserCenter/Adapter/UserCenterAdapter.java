/*
 * Backs the user-center list, where each row is a map of leftImage, rightImage, leftText and
 * rightText drawn by getView, while refreshInfo rewrites every row's rightText from the current
 * user's phone and age status in CommonStatus. The list is held by reference, so refreshInfo edits
 * the caller's maps in place. Rows 3 and 4 are display-only. Row 3 fetches a customer-service
 * number on CommonStatus's single-thread executor and posts the text back on the UI thread, and
 * row 4 is greyed. Each other row reports its position through the callback when clicked.
 */
package com.example.universalsdk.UserCenter.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.UserCenter.Controller.UserCenterController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.example.universalsdk.Resource.MResource.getIdByName;

public class UserCenterAdapter extends BaseAdapter {
    /**
     * Rows in display order. Each map needs Integer values under leftImage and rightImage, where 0
     * means no image, and non-null leftText and rightText, because getView unboxes the first two
     * and calls toString on the others.
     */
    private final List<Map<String, Object>> infoList;
    private final Context context;
    private final LayoutInflater inflater;
    private final CommonCallback callback;

    public UserCenterAdapter(Context context, List<Map<String, Object>> infoList, CommonCallback callback) {
        this.infoList = infoList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.callback = callback;

        // Runs here so every row has a rightText before getView first reads it with toString.
        refreshInfo();
    }

    @Override
    public int getCount() {
        return infoList.size();
    }

    @Override
    public Object getItem(int position) {
        return infoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, the same number the click callback reports as a string.
        return position;
    }

    @SuppressLint({"ResourceType", "SetTextI18n", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Per-row setup runs only when a view is first inflated for its row; a view that another
        // row made, with that row's listener, background or text, is not reused.
        if (convertView == null || !Integer.valueOf(position).equals(convertView.getTag())) {
            convertView = inflater.inflate(getIdByName(context, "layout", "view_usercenter_list"), null);
            convertView.setTag(position);

            // Rows are chosen by fixed index, so the list order must match these positions. Index
            // 4 only gets a grey background and index 3 only shows the service number, and neither
            // gets a click listener.
            if (position == 4) {
                convertView.setBackgroundColor(context.getResources().getColor(getIdByName(context, "color", "universalGray")));
            } else if (position == 3) {
                final TextView qqText = convertView.findViewById(getIdByName(context, "id", "item_userCenter_space_text"));
                // The lookup runs off the UI thread and its result is applied through
                // runOnUiThread, which requires context to be an Activity or the cast fails.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        final String qq = new UserCenterController().sendConsumerQQMapper().getCustomerService();

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String consumer = context.getResources().getString(getIdByName(context, "string", "consumerQQII"));
                                consumer += qq;
                                qqText.setText(consumer);
                            }
                        });
                    }
                });
                // The size is applied at once, before the asynchronous text arrives.
                qqText.setTextSize(CommonStatus.getInstance().SizeCommon);
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the row index as a decimal string, for example "2", with an
                        // empty second argument.
                        callback.callback(Integer.toString(position), "");
                    }
                });
            }
            // Row height is 13% of universalFloat and each side padding is 2%, so a universalFloat
            // of 1000 gives 130 and 20 pixels, with intValue dropping any fraction.
            convertView.findViewById(getIdByName(context, "id", "item_userCenter_layout")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.13).intValue();
            convertView.setPadding(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.02).intValue(), 0, Double.valueOf(CommonStatus.getInstance().universalFloat * 0.02).intValue(), 0);
        }

        Map<String, Object> infoMap = infoList.get(position);
        // A zero image id leaves the ImageView as the layout defines it. Otherwise the drawable
        // becomes its background and it is sized to a square of 10% of universalFloat, 100 pixels
        // for 1000.
        if ((int) infoMap.get("leftImage") != 0) {
            ImageView leftImage = convertView.findViewById(getIdByName(context, "id", "item_userCenter_leftView"));
            leftImage.setBackground(context.getResources().getDrawable((int) infoMap.get("leftImage")));
            leftImage.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
            leftImage.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        }

        if ((int) infoMap.get("rightImage") != 0) {
            ImageView rightImage = convertView.findViewById(getIdByName(context, "id", "item_userCenter_rightView"));
            rightImage.setBackground(context.getResources().getDrawable((int) infoMap.get("rightImage")));
            rightImage.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
            rightImage.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        }

        TextView leftText = convertView.findViewById(getIdByName(context, "id", "item_userCenter_leftText"));
        leftText.setText(infoMap.get("leftText").toString());
        leftText.setTextSize(CommonStatus.getInstance().SizeCommon);
        TextView rightText = convertView.findViewById(getIdByName(context, "id", "item_userCenter_rightText"));
        rightText.setText(infoMap.get("rightText").toString());
        rightText.setTextSize(CommonStatus.getInstance().SizeCommon);
        return convertView;
    }

    /*
     * 刷新内容
     */
    public void refreshInfo() {
        // Builds one right-hand label per row in list order: phone binding at index 1, age
        // verification at index 2, and empty text elsewhere. The loop below reads
        // rightTexts.get(i), so the list must hold no more than six rows.
        ArrayList<String> rightTexts = new ArrayList<>();
        rightTexts.add("");
        // A phone counts as bound only if it is non-null and exactly 11 characters after trimming,
        // so a 10-character number shows notBound.
        if (CommonStatus.getInstance().getUserInfo().getPhone() == null || CommonStatus.getInstance().getUserInfo().getPhone().trim().length() != 11) {
            rightTexts.add(context.getResources().getString(getIdByName(context, "string", "notBound")));
        } else {
            rightTexts.add(context.getResources().getString(getIdByName(context, "string", "hasBound")));
        }
        // Age statuses "0" and "1" both show notVerify and any other value shows hasVerify. The
        // status must not be null, because equals is called on it.
        if (CommonStatus.getInstance().getUserInfo().getAge_status().equals("0") ||
                CommonStatus.getInstance().getUserInfo().getAge_status().equals("1")) {
            rightTexts.add(context.getResources().getString(getIdByName(context, "string", "notVerify")));
        } else {
            rightTexts.add(context.getResources().getString(getIdByName(context, "string", "hasVerify")));
        }
        rightTexts.add("");
        rightTexts.add("");
        rightTexts.add("");

        for (int i = 0; i < infoList.size(); i++) {
            infoList.get(i).put("rightText", rightTexts.get(i));
        }

    }

}
