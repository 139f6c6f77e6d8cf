/*
 * Hosts a four-step forgot-password flow inside one container, baseForgetPass_content. It inflates
 * a header and a row of four numbered step markers with labels, then adds the account-check child
 * fragment. Child fragments move the flow by calling the public transition methods on this parent.
 * Going forward hides the current child and adds a new one, passing its data in a Bundle; going
 * back removes the current child and shows the hidden one. pageStep holds the current step, and
 * setTextStyle repaints the markers from it, so every transition sets pageStep before repainting.
 * The marker fields are bound in onCreateView, so transitions only work once the view exists.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class BaseForgetPassView extends Fragment {

    /**
     * The framework recreates fragments through this empty public constructor, so data for the
     * child steps travels in argument Bundles rather than through constructors.
     */
    public BaseForgetPassView(){}

    /**
     * Step-1 child, created in onCreateView. It is hidden, never removed, while later steps show,
     * so going back can show the same instance with its entered state.
     */
    private veirifyAccountView verifyAccountView;
    /**
     * Step-2 child. It is set when step 2 is entered and cleared to null on the way back to step
     * 1, so the next entry builds a fresh instance with fresh arguments.
     */
    private VerifySaveView verifySaveView;
    /**
     * Step-3 child, with the same lifecycle as verifySaveView but one level further on.
     */
    private ModifyPassView modifyPassView;

    /**
     * The steps in display order. setTextStyle maps each constant to one marker (round1..round4)
     * and one label.
     */
    private enum EnumForgetPassStep{
        Step1ForgetPass,
        Step2VerifySave,
        Step3ModifyPhone,
        Step4FinishModify
    }

    /**
     * Starts at step 1, so the first setTextStyle call in onCreateView highlights the first
     * marker.
     */
    private EnumForgetPassStep pageStep = EnumForgetPassStep.Step1ForgetPass;

    /**
     * Numbered circle markers, bound in setTextSize; they stay null until onCreateView has run.
     */
    private TextView round1;
    private TextView round2;
    private TextView round3;
    private TextView round4;

    /**
     * Labels under the markers. setStepBarLayout also uses the measured width of forgetPassText in
     * its margin sums.
     */
    private TextView forgetPassText;
    private TextView verifySaveText;
    private TextView modifyText;
    private TextView finishText;

    /**
     * Step 1 to 2, called by the account-check child with the values it found. They reach the new
     * step-2 fragment under the keys account, userId and phone. Step 1 is only hidden, so a later
     * return finds it as it was.
     */
    @SuppressLint("CommitTransaction")
    public void verifyAccountViewToVerifySaveView(String account,String phone,String userId){
        //修改标志
        pageStep = EnumForgetPassStep.Step2VerifySave;
        // Repaint right after pageStep changes, so the bar already shows the new step when the
        // child swap commits.
        setTextStyle();
        VerifySaveView newFragment = new VerifySaveView();
        //进行数据的传递
        Bundle bundle = new Bundle();
        bundle.putString("account",account);
        bundle.putString("userId",userId);
        bundle.putString("phone",phone);
        newFragment.setArguments(bundle);
        // Keep this exact instance so the back and forward methods can later remove or hide it.
        verifySaveView = newFragment;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hide and add go in one transaction, so both take effect together on commit.
        transaction.hide(verifyAccountView);
        transaction.add(MResource.getIdByName(getContext(), "id", "baseForgetPass_content"), newFragment);
        transaction.commit();
    }

    /**
     * Step 2 back to 1. The step-2 fragment is removed and its reference cleared, so moving
     * forward again goes through verifyAccountViewToVerifySaveView with new arguments. The hidden
     * step-1 child is shown unchanged.
     */
    public void verifySaveViewToVerifyAccountView(){
        pageStep = EnumForgetPassStep.Step1ForgetPass;
        setTextStyle();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(verifySaveView);
        verifySaveView = null;
        transaction.show(verifyAccountView);
        transaction.commit();
    }

    /**
     * Step 2 to 3, called with the user id, phone and verification code. The new step-3 fragment
     * reads them in its onCreate under the keys code, userId and phone. Step 2 is hidden, not
     * removed, so the back button on step 3 can show it again.
     */
    public void verifySaveViewToModifyPassView(String userId, String phone, String code){
        pageStep = EnumForgetPassStep.Step3ModifyPhone;
        setTextStyle();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(verifySaveView);
        ModifyPassView newFragment = new ModifyPassView();
        //进行数据的传递
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("userId", userId);
        bundle.putString("phone", phone);
        newFragment.setArguments(bundle);
        modifyPassView = newFragment;
        transaction.add(MResource.getIdByName(getContext(), "id", "baseForgetPass_content"), newFragment);
        transaction.commit();
    }

    /**
     * Step 3 back to 2, mirroring verifySaveViewToVerifyAccountView one level up. It needs
     * verifySaveView to still hold the hidden step-2 instance.
     */
    public void modifyPassViewToVerifySaveView(){
        pageStep = EnumForgetPassStep.Step2VerifySave;
        setTextStyle();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(modifyPassView);
        modifyPassView = null;
        transaction.show(verifySaveView);
        transaction.commit();
    }

    /**
     * Final step: the step-3 child is removed and the finish page, which takes no arguments, is
     * added. Steps 1 and 2 stay hidden in the child fragment manager.
     */
    public void modifyPassViewToSuccessPassView(){
        pageStep = EnumForgetPassStep.Step4FinishModify;
        setTextStyle();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(modifyPassView);
        transaction.add(MResource.getIdByName(getContext(), "id", "baseForgetPass_content"), new FinishModifyPassView());
        transaction.commit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Marker row height is 12% of universalFloat, truncated by intValue; for example 1000
        // gives 120 and 1234 gives 148. The helper calls below must keep their order, because
        // setTextSize binds the fields that setTextStyle and setStepBarLayout use.
        View view=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_base_forget_pass_view"), container, false);
        view.findViewById(MResource.getIdByName(getContext(), "id", "baseForgetPass_roundText_layout")).getLayoutParams().height =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        //设置顶部标题栏的高度以及内容
        setBarLayout(view);
        //设置子布局内容的大小
        setTextSize(view);
        //设置默认样式
        setTextStyle();
        //设置步骤条的按钮的文字以及相应的线条位置
        setStepBarLayout(view);
        //跳转到验证账号的窗口
        verifyAccountView = new veirifyAccountView();
        // The first child is added with the child fragment manager, the same one the transition
        // methods use, so their later hide and show calls find it.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(MResource.getIdByName(getContext(), "id", "baseForgetPass_content"),verifyAccountView);
        transaction.commit();
        // commit is asynchronous, so the first child appears after this view has been returned and
        // attached.
        return view;
    }

    /**
     * 设置顶部标题栏的高度以及内容
     * @param view 传入当前的页面布局
     */
    private void setBarLayout(View view) {
        // Bar height is 15% of universalFloat, so 1000 gives 150. The title and back button are
        // looked up inside the inflated layout.
        View actionBarView = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_bar"));
        actionBarView.getLayoutParams().height= Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();
        TextView barText = actionBarView.findViewById(MResource.getIdByName(getContext(),"id","baseFull_title"));
        barText.setText(getResources().getString(MResource.getIdByName(getContext(),"string","forgetPass")));
        // Back leaves the whole flow whatever step is showing. requireNonNull makes a detached
        // fragment fail at once rather than cast a null activity.
        view.findViewById(MResource.getIdByName(getContext(),"id","baseFull_backButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // tips is optional shared state and is shown only when it has been set, before
                // control is handed to the activity.
                if(CommonStatus.getInstance().tips!=null){
                    CommonStatus.getInstance().tips.show();
                }
                ((UniversalActivity)Objects.requireNonNull(getActivity())).forgetPassViewToLoginView();
            }
        });
    }

    /**
     * 设置子布局内容的大小
     * @param view 传入当前的页面布局
     */
    private void setTextSize(View view){
        // Binds all eight step-bar fields and gives them the shared common text size. setTextStyle
        // and setStepBarLayout dereference these fields, so this must run first.
        round1 = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_round1"));
        round2 = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_round2"));
        round3 = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_round3"));
        round4 = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_round4"));
        forgetPassText = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_text_forgetPass"));
        verifySaveText = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_text_verifySave"));
        modifyText = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_text_changePass"));
        finishText = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_text_finishChange"));
        round1.setTextSize(CommonStatus.getInstance().SizeCommon);
        round2.setTextSize(CommonStatus.getInstance().SizeCommon);
        round3.setTextSize(CommonStatus.getInstance().SizeCommon);
        round4.setTextSize(CommonStatus.getInstance().SizeCommon);
        forgetPassText.setTextSize(CommonStatus.getInstance().SizeCommon);
        verifySaveText.setTextSize(CommonStatus.getInstance().SizeCommon);
        modifyText.setTextSize(CommonStatus.getInstance().SizeCommon);
        finishText.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    /**
     * 设置步骤条的按钮的文字以及相应的线条位置-设置默认样式
     */
    private void setTextStyle(){
        // In every case one marker gets the chosen shape and universalColor, and its label matches
        // that colour. The other three markers and labels are set gray. Every case sets all eight
        // views, so no highlight is left over from the previous step.
        switch (pageStep){
            case Step1ForgetPass:
                round1.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                round1.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_text_choosen_shape")));
                round2.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round2.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round3.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round3.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round4.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round4.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                forgetPassText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                verifySaveText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                modifyText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                finishText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                break;
            case Step2VerifySave:
                round2.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                round2.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_text_choosen_shape")));
                round1.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round1.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round3.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round3.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round4.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round4.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                forgetPassText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                verifySaveText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                modifyText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                finishText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                break;
            case Step3ModifyPhone:
                round3.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                round3.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_text_choosen_shape")));
                round1.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round1.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round2.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round2.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round4.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round4.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                forgetPassText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                verifySaveText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                modifyText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                finishText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                break;
            case Step4FinishModify:
                round4.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                round4.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_text_choosen_shape")));
                round1.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round1.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round2.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round2.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                round3.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                round3.setBackground(getResources().getDrawable(MResource.getIdByName(getContext(),"drawable","round_textview_shape")));
                forgetPassText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                verifySaveText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                modifyText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","gray")));
                finishText.setTextColor(getResources().getColor(MResource.getIdByName(getContext(),"color","universalColor")));
                break;
        }
    }

    /**
     * 设置步骤条的按钮的文字以及相应的线条位置
     * @param view 传入当前的页面布局
     */
    private void setStepBarLayout(View view){
        // Each marker is 12% of universalFloat wide, the same figure as the row height set in
        // onCreateView; 1000 gives 120.
        round1.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        round2.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        round3.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        round4.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        // The margins below depend on the measured width of forgetPassText, which is zero before
        // measurement. The work is therefore posted to run later on the view's queue rather than
        // right away.
        view.post(new Runnable() {
            @Override
            public void run() {
                View layout = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_Text_layout"));
                // Label row is inset by 10% of universalFloat on each side; 1000 gives 100 px left
                // and right.
                int touterMargin = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)layout.getLayoutParams();
                layoutParams.setMargins(touterMargin,0,touterMargin,0);
                layout.setLayoutParams(layoutParams);

                View roundLayout = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_roundText_layout"));
                // Marker row inset is 4% of universalFloat plus half the first label's measured
                // width. For example, universalFloat 1000 and a 120 px label give 40 + 60 = 100 on
                // each side.
                int outerMargin = Double.valueOf(CommonStatus.getInstance().universalFloat* 0.04 + forgetPassText.getMeasuredWidth() * 0.5).intValue();
                LinearLayout.LayoutParams layoutRound = (LinearLayout.LayoutParams) roundLayout.getLayoutParams();
                layoutRound.setMargins(outerMargin,0,outerMargin,0);
                roundLayout.setLayoutParams(layoutRound);

                View line = view.findViewById(MResource.getIdByName(getContext(),"id","baseForgetPass_line"));
                RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) line.getLayoutParams();
                // The connecting line gets the same inset as the marker row, so it lines up
                // between the outer markers.
                layoutParam.setMargins(outerMargin,0,outerMargin,0);
            }
        });
    }
}
