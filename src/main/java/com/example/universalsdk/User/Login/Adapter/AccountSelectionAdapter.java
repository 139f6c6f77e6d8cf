/*
 * Supplies the rows of the login screen's saved-account list, reading every row from the shared
 * account list in CommonStatus rather than keeping its own copy. Each row shows a username and its
 * last login time. Tapping a row passes that account's username and password to the
 * AccountSelectionCallback. Tapping its delete button removes the account from storage on the
 * shared single-thread executor and then from the shared list on the UI thread. The list is then
 * redrawn, or, once it is empty, the callback is called with two empty strings.
 */
package com.example.universalsdk.User.Login.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Mapper.StoreUserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.InterFace.AccountSelectionCallback;
import com.example.universalsdk.Utils.UserInfoManager.SaveInfoUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登陆页面账号选择适配器
 */

public class AccountSelectionAdapter extends BaseAdapter {

    /**
     * Receives the chosen account's credentials, and also receives two empty strings once the last
     * account is deleted.
     */
    private AccountSelectionCallback callback;
    private LayoutInflater inflater;
    /**
     * Used with MResource to resolve layout and view ids by name.
     */
    private Context context;

    public AccountSelectionAdapter(Context context, AccountSelectionCallback callback){
        this.callback = callback;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count reads the shared list directly, so a removal there shows on the next
        // redraw.
        return CommonStatus.getInstance().getAccountsList().size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the account, so callers must look up the account in
        // CommonStatus's list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is never reused, so each row's
        // listeners capture the position it was built for.
        final View itemView = inflater.inflate(MResource.getIdByName(context, "layout", "view_accountselection_list"), null);
        //调整列表高度
        View listView = itemView.findViewById(MResource.getIdByName(context, "id", "accountSelection_layout"));
        // Row height is a fraction of CommonStatus.universalFloat, truncated by intValue: 1000
        // gives 150, and 1234 gives 185.1, which is cut to 185.
        listView.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        //点击事件
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The account is looked up when the tap happens, so it matches the list as it is
                // at that moment.
                callback.selectAccount(CommonStatus.getInstance().getAccountsList().get(position).getUsername(), CommonStatus.getInstance().getAccountsList().get(position).getPassword());
            }
        });
        //账号名称
        TextView accountName = itemView.findViewById(MResource.getIdByName(context, "id", "accountSelection_accountText"));
        accountName.setTextSize(CommonStatus.getInstance().SizeBig);
        accountName.setText(CommonStatus.getInstance().getAccountsList().get(position).getUsername());
        //最近登录时间
        TextView loginTime = itemView.findViewById(MResource.getIdByName(context, "id", "accountSelection_timeText"));
        loginTime.setTextSize(CommonStatus.getInstance().SizeSmall);
        // Formats the login time as year-month-day hour:minute in the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date(CommonStatus.getInstance().getAccountsList().get(position).getLogintime());
        loginTime.setText(sdf.format(date));
        //删除账号按钮
        Button deleteButton = itemView.findViewById(MResource.getIdByName(context, "id", "accountSelection_deleteButton"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View onClickView) {
                // These are console traces only and play no part in the deletion.
                System.out.println(position);
                System.out.println(CommonStatus.getInstance().getAccountsList());
                System.out.println(CommonStatus.getInstance().getAccountsList().get(position).getUsername());

                // The row's account is taken at the tap, so a second tap before the list is
                // refreshed deletes the same account again (a no-op) and not the next one.
                final StoreUserInfoMapper account = CommonStatus.getInstance().getAccountsList().get(position);
                // Storage removal is queued on the shared single-thread executor, so it runs after
                // any login work already submitted there.
                CommonStatus.getInstance().singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("DeleteAccount", account.getUsername());
                        // Storage is cleared by username alone. The UI update is then posted to
                        // CommonStatus.universalContext, which must be an Activity for the cast to
                        // succeed.
                        SaveInfoUtils.getInstance().removeUserInfo(account.getUsername());
                        ((Activity)CommonStatus.getInstance().universalContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The shown list is changed only on the UI thread.
                                CommonStatus.getInstance().getAccountsList().remove(account);
                                // If accounts remain, the list is redrawn; if none remain, the
                                // callback receives empty credentials and no redraw happens.
                                if(CommonStatus.getInstance().getAccountsList().size() > 0){
                                    System.out.println("刷新");
                                    AccountSelectionAdapter.this.notifyDataSetInvalidated();
                                }else{
                                    System.out.println("返回");
                                    callback.selectAccount("", "");
                                }
                            }
                        });

                    }
                });
            }
        });

        return itemView;
    }


}
