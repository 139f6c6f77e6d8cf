/*
 * Shows the user center page: a title bar with a back button, an account bar with the current
 * account, and a list of actions built from six rows of text and images. A tap on a row reaches
 * clickManage through the adapter callback. The first three rows open a child page inside
 * baseUserCenter_relative and hide the list until that page's back callback removes it, and the
 * last row closes the activity and reports a logout. Sizes are fractions of
 * CommonStatus.universalFloat, and the current user is the shared CommonStatus user info, which
 * refreshView replaces with a record fetched from the server.
 */
package com.example.universalsdk.UserCenter.View;

import android.app.Activity;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Mapper.UserInfoMapper;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.User.Login.Controller.LoginController;
import com.example.universalsdk.UserCenter.Adapter.UserCenterAdapter;
import com.example.universalsdk.UserCenter.BindAssociated.View.BaseBindAssociated;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class BaseUserCenter extends Fragment {
    /**
     * Root view kept from onCreateView so clickManage can look up the list again when a row is
     * tapped.
     */
    private View inflate;
    private ListView listView;
    /**
     * One map per row with the keys leftImage, rightImage and leftText, filled in
     * setListViewLayout and handed to the adapter.
     */
    private List<Map<String,Object>> infoList = new ArrayList<>();
    private UserCenterAdapter adapter;

    /**
     * Reloads the current user's record on a new thread, then has the adapter refresh and redraw
     * on the UI thread; the bind and verify back callbacks call it.
     */
    public void refreshView(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The id is read before the shared user info is replaced, since the new object
                // takes its place.
                String user_id = CommonStatus.getInstance().getUserInfo().getId();
                UserInfoMapper userInfoMapper = new LoginController().getUserInfo(
                        user_id,
                        CommonStatus.getInstance().getUserInfo().getAccount()
                        );
                CommonStatus.getInstance().setUserInfo(userInfoMapper);
                // The saved id is put back on the new record, so the stored user keeps the id used
                // for this request whatever the response held.
                CommonStatus.getInstance().getUserInfo().setId(user_id);
                Activity activity = getActivity();// null once the page has been left
                // Adapter changes have to run on the UI thread, so they are posted here instead of
                // run on this worker thread.
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.refreshInfo();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout and every id, string, drawable and anim below are found by name through
        // MResource; the three setup calls need the inflated view, so they run after inflation.
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "fragment_base_user_center"), container, false);
        setBarLayout(inflate);
        setAccountBarLayout(inflate);
        setListViewLayout(inflate);

        return inflate;
    }

    private void setBarLayout(View inflate) {
        View bar = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_bar"));
        // The bar is 15% of universalFloat high, truncated by intValue: a value of 733 gives
        // 109.95, so 109 px.
        bar.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        TextView titleView = bar.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_title"));
        titleView.setText(getResources().getString(MResource.getIdByName(getContext(), "string", "userCenter")));
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_backButton")).setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                // The back button closes the whole host activity, not only this fragment, with a
                // fade transition.
                Objects.requireNonNull(getActivity()).finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"),
                        MResource.getIdByName(getContext(), "anim", "fade_out"));
            }
        });
    }

    @SuppressLint({"CutPasteId", "SetTextI18n"})
    private void setAccountBarLayout(View inflate) {
        // The account bar is 26% of universalFloat high, and the logo is a square 20% of
        // universalFloat on each side.
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_accountBar_layout")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.26).intValue();
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_logo")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.2).intValue();
        inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_logo")).getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.2).intValue();
        TextView accountText = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_accountText"));
        accountText.setTextSize(CommonStatus.getInstance().SizeBig);
        // The label text is followed directly by the account from the shared user info, with no
        // separator added.
        accountText.setText(getContext().getResources().getString(MResource.getIdByName(getContext(), "string", "accountII"))    +   CommonStatus.getInstance().getUserInfo().getAccount());
    }

    private void setListViewLayout(View inflate) {
        listView = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_listView"));
        // Rows 3 and 4 have empty text and zero image ids, so they carry no label or icon; all
        // three arrays need six entries because the loop below indexes them by the text array's
        // length.
        String[] leftText = {
                getResources().getString(MResource.getIdByName(getContext(), "string", "modifyPass")),
                getResources().getString(MResource.getIdByName(getContext(), "string", "bindPhone")),
                getResources().getString(MResource.getIdByName(getContext(), "string", "verifyId")),
                "",
                "",
                getResources().getString(MResource.getIdByName(getContext(), "string", "backGame"))
        };
        int[] leftImage = {
                MResource.getIdByName(getContext(), "drawable", "usercenter_modify_pass"),
                MResource.getIdByName(getContext(), "drawable", "bind_phone"),
                MResource.getIdByName(getContext(), "drawable", "veirify_id"),
                0,
                0,
                MResource.getIdByName(getContext(), "drawable", "arrow_right")
        };
        int[] rightImage = {
                MResource.getIdByName(getContext(), "drawable", "arrow_left"),
                MResource.getIdByName(getContext(), "drawable", "arrow_left"),
                MResource.getIdByName(getContext(), "drawable", "arrow_left"),
                0,
                0,
                0
        };
        // Each row becomes a map holding its two image ids and its text.
        for(int i=0;i<leftText.length;i++){
            HashMap<String,Object> map = new HashMap<>();
            map.put("leftImage",leftImage[i]);
            map.put("rightImage",rightImage[i]);
            map.put("leftText",leftText[i]);
            infoList.add(map);
        }
        // The string the adapter passes as result goes to clickManage as the case selector.
        adapter = new UserCenterAdapter(CommonStatus.getInstance().getUniversalContext(),
                infoList,
                new CommonCallback(){
                    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                    @Override
                    public void callback(String result, String value) {
                        clickManage(result);
                    }
                });
        listView.setAdapter(adapter);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void clickManage(String value){
        // Same view as the listView field, held in a final local so the back callbacks below can
        // capture it.
        final View listLayout = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseUserCenter_listView"));
        // The cases 0, 1, 2 and 5 match the positions of the four labelled rows; any other value
        // does nothing.
        switch (value){
            case "0":
                // A new page is created on each tap, and its back callback removes that same
                // instance and shows the list again without reloading the user.
                final UserCenterModifyPass userCenterModifyPass = new UserCenterModifyPass();
                userCenterModifyPass.setBackCallback(new CommonCallback() {
                    @Override
                    public void callback(String result, String value) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.remove(userCenterModifyPass);
                        ft.commit();
                        listLayout.setVisibility(View.VISIBLE);
                    }
                });
                FragmentTransaction ft1 = getChildFragmentManager().beginTransaction();
                // The child page is added into baseUserCenter_relative, and INVISIBLE hides the
                // list while keeping its place in the layout.
                ft1.add(MResource.getIdByName(getContext(), "id", "baseUserCenter_relative"), userCenterModifyPass);
                ft1.commit();
                listLayout.setVisibility(View.INVISIBLE);
                break;
            case "1":
                final BaseBindAssociated baseBindAssociated = new BaseBindAssociated();
                Bundle bundle = new Bundle();
                // A null phone, or one that is only whitespace, counts as unbound: "  " trims to
                // length 0, so isBind is "0" and no associated value is passed.
                if(CommonStatus.getInstance().getUserInfo().getPhone() == null || CommonStatus.getInstance().getUserInfo().getPhone().trim().length() == 0){
                    System.out.println("没绑定手机");
                    bundle.putString("isBind", "0");
                }else {
                    System.out.println("已绑定手机");
                    bundle.putString("isBind", "1");
                    bundle.putString("associated", CommonStatus.getInstance().getUserInfo().getPhone());
                }
                baseBindAssociated.setArguments(bundle);
                baseBindAssociated.setBackCallback(new CommonCallback() {
                    @Override
                    public void callback(String result, String value) {
                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        ft.remove(baseBindAssociated);
                        ft.commit();
                        listLayout.setVisibility(View.VISIBLE);
                        // Binding can change the phone, so the user record is fetched again after
                        // this page closes.
                        refreshView();
                    }
                });
                FragmentTransaction ft2 = getChildFragmentManager().beginTransaction();
                ft2.add(MResource.getIdByName(getContext(), "id", "baseUserCenter_relative"), baseBindAssociated);
                ft2.commit();
                listLayout.setVisibility(View.INVISIBLE);
                break;
            case "2":
                final UserCenterVerifyId userCenterVerifyId = new UserCenterVerifyId();
                Bundle bundle2 = new Bundle();
                // The verify page gets the current user id through its arguments.
                bundle2.putString("user_id", CommonStatus.getInstance().getUserInfo().getId());
                userCenterVerifyId.setArguments(bundle2);
                userCenterVerifyId.setBackCallback(new CommonCallback(){
                    @Override
                    public void callback(String result, String value) {
                        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                        fragmentTransaction.remove(userCenterVerifyId);
                        fragmentTransaction.commit();
                        listLayout.setVisibility(View.VISIBLE);
                        // The user record is reloaded after verification, as in the bind case.
                        refreshView();
                    }
                });
                FragmentTransaction ft3 = getChildFragmentManager().beginTransaction();
                ft3.add(MResource.getIdByName(getContext(), "id", "baseUserCenter_relative"),userCenterVerifyId);
                ft3.commit();
                listLayout.setVisibility(View.INVISIBLE);
                break;
            case "5":
                // The last row closes the activity with the same fade as the back button, then
                // reports a logout through the shared login callback.
                Objects.requireNonNull(getActivity()).finish();
                getActivity().overridePendingTransition(MResource.getIdByName(getContext(), "anim", "fade_in"),
                        MResource.getIdByName(getContext(), "anim", "fade_out"));
                CommonStatus.getInstance().getLoginCallback().Logout();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When this page is destroyed while a user is logged in, the float view is shown again if
        // one exists.
        if(CommonStatus.getInstance().getHasLogin()){
            if(CommonStatus.getInstance().getFloatView() != null) {
                CommonStatus.getInstance().getFloatView().setVisibility(View.VISIBLE);
            }
        }
    }
}
