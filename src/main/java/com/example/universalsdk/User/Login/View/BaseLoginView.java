/*
 * Hosts the login page. It sizes the root square to universalFloat, shows a logo bitmap from
 * CommonStatus, and embeds a UserLoginView and an SmsLoginView as child fragments in one
 * container, keeping one of them hidden. The login_status of the icon mapper, read in
 * setLoginFunLayout, decides which tabs exist and which view starts visible. Tapping a tab swaps
 * the visible child and the tab colours, with loginFun tracking the current choice. After building
 * the view it asks the host UniversalActivity to show its age-appropriate notice.
 */
package com.example.universalsdk.User.Login.View;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

/**
 * 登录界面（账号密码登录和短信登录）
 */
public class BaseLoginView extends Fragment {
    /**
     * Set by setLoginFunLayout and flipped by the tab clicks; the hide and show calls and the tab
     * colours all follow it.
     */
    private EnumLoginFun loginFun;//账号密码登录和短信登录功能切换
    /**
     * Created once per fragment instance and reused if onCreateView runs again.
     */
    private UserLoginView userLoginView=null;//账号密码登录界面
    private SmsLoginView smsLoginView=null;//短信登录界面

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_base_login_view"),container,false);
        //设置长宽高
        v.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        // Width and height both equal universalFloat, so the page is square, e.g. 1000 by 1000.
        v.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat).intValue();
        View view=v.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_logo"));
        // The logo strip is 0.15 of that size, 150 for 1000.
        view.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat*0.15).intValue();//LOGO的高度为0.15比例
        System.out.println("加载了");
        if(userLoginView ==null){
            userLoginView = new UserLoginView();
        }
        if(smsLoginView==null){
            smsLoginView = new SmsLoginView();
        }
        // Must run before the transaction below, because it sets loginFun, which decides which
        // child is hidden.
        setLoginFunLayout(v);
        ImageView imageView = v.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_logo"));
        // The logo shows the bitmap returned by CommonStatus.getHttpBitmap in place of a layout
        // image.
        imageView.setImageBitmap(CommonStatus.getInstance().getHttpBitmap());
        FragmentManager fragmentManager = getChildFragmentManager();//获取子布局管理器
        FragmentTransaction transaction = fragmentManager.beginTransaction();//开启事务
        // Both children go into the same container; without the hide below they would overlap.
        transaction.add(MResource.getIdByName(getContext(),"id","baseLogin_Content"), userLoginView);//加载账号密码登录界面
        transaction.add(MResource.getIdByName(getContext(),"id","baseLogin_Content"), smsLoginView);//加载短信登录界面
        //隐藏当前未选中的登录界面
        if(loginFun==EnumLoginFun.PassFun){
            transaction.hide(smsLoginView);
        }else {
            transaction.hide(userLoginView);
        }
        // commit only schedules the transaction, so the children are attached after this method
        // returns, not at once.
        transaction.commit();
        //显示适龄提示界面
       ((UniversalActivity) getActivity()).showAgeAppropriateView();

        return v;
    }
    //设置登录功能部分布局
    private void setLoginFunLayout(View v){
        // A login_status of "1" keeps both tabs with password login first, "2" keeps only the
        // password tab and "3" only the SMS tab. Any other value leaves loginFun unchanged; on
        // first build that is null, which the later checks for PassFun handle like SmsFun.
        switch (CommonStatus.getInstance().getIconMapper().getLogin_status()) {
            case "1":
                loginFun = EnumLoginFun.PassFun;
                break;
            case "2":
                loginFun = EnumLoginFun.PassFun;
                v.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin")).setVisibility(View.GONE);
                // A weight of 1 in the TableRow lets the remaining tab fill the whole row in place
                // of the hidden one.
                v.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin")).
                        setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                break;
            case "3":
                loginFun = EnumLoginFun.SmsFun;
                v.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchPassLogin")).setVisibility(View.GONE);
                v.findViewById(MResource.getIdByName(getContext(), "id", "baseLogin_switchSmsLogin")).
                        setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        final Button smsLogin=v.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchSmsLogin"));
        smsLogin.setTextSize(CommonStatus.getInstance().SizeCommon);
        final Button passLogin=v.findViewById(MResource.getIdByName(getContext(),"id","baseLogin_switchPassLogin"));
        passLogin.setTextSize(CommonStatus.getInstance().SizeCommon);
        // The active tab is drawn in universalColor and the other in black.
        if(loginFun==EnumLoginFun.PassFun){
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "universalColor")));
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","black")));
        }else {
            passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
            smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
        }
        smsLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Acts only when switching away from password login, so a second tap on the active
                // tab does nothing.
                if(loginFun==EnumLoginFun.PassFun) {
                    loginFun=EnumLoginFun.SmsFun;
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(userLoginView);
                    transaction.show(smsLoginView);
                    transaction.commit();

                }
            }
        });
        passLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirror of the SMS tab: it switches only when SMS login is current.
                if(loginFun==EnumLoginFun.SmsFun) {
                    loginFun=EnumLoginFun.PassFun;
                    passLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                    smsLogin.setTextColor(getResources().getColor(MResource.getIdByName(getContext(), "color", "black")));
                    FragmentManager fragmentManager = getChildFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(smsLoginView);
                    transaction.show(userLoginView);
                    transaction.commit();

                }
            }
        });
    }
    /**
     * 登录类型
     */
    private enum EnumLoginFun{
        PassFun,
        SmsFun
    }

}
