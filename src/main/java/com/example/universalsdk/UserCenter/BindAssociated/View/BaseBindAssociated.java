/*
 * Hosts a three-step phone-binding flow as a fragment with a step indicator and a content area
 * that holds one child page per step. The isBind argument chooses the first page: "0" adds an
 * account-verification page, and "1" adds a phone-verification page that carries the associated
 * argument. The step methods swap child pages in baseBindAssociated_content and update pageStep,
 * which setTextStyle reads to highlight the matching round and label. These methods rely on
 * onCreateView having run, because it assigns the round and label views. step2ToStep1 and
 * step2ToStep3 also need step1ToStep2 to have created the step-two page first.
 */
package com.example.universalsdk.UserCenter.BindAssociated.View;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;

import static com.example.universalsdk.Resource.MResource.getIdByName;

public class BaseBindAssociated extends Fragment {
    /**
     * Only one of the two first-step pages is created, chosen by isBind, and the other stays null.
     */
    private BindAssociatedVerifyAccountView verifyAccount;
    private BindAssociatedVerifyPhone verifyPhone;
    /**
     * Exists only during step two: step1ToStep2 creates it, and either step2 method sets it to
     * null after removing it.
     */
    private BindAssociatedModifyAssociatedView modifyAssociatedView;

    private TextView secureAssociated, verifyUser, finishBind;
    private TextView round1, round2, round3;

    /**
     * Starts at Step1, so the first setTextStyle call in onCreateView highlights the first round.
     */
    private EnumBindAssociated pageStep = EnumBindAssociated.Step1;
    /**
     * Both come from the fragment arguments. isBind must be present, because setContentPage and
     * the step methods call equals on it.
     */
    private String isBind, associated;
    private CommonCallback backCallback;

    /**
     * Must be set before the back button is tapped, since its click handler calls backCallback
     * directly.
     */
    public void setBackCallback(CommonCallback backCallback) {
        this.backCallback = backCallback;
    }

    /*
     * 切换到step2
     * */
    public void step1ToStep2() {
        pageStep = EnumBindAssociated.Step2;
        setTextStyle();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The first-step page is hidden rather than removed, so step2ToStep1 can show the same
        // instance again.
        if (isBind.equals("0")) {
            fragmentTransaction.hide(verifyAccount);
        } else {
            fragmentTransaction.hide(verifyPhone);
        }

        modifyAssociatedView = new BindAssociatedModifyAssociatedView();
        Bundle bundle = new Bundle();
        // The step-two page receives the same isBind value through its arguments.
        bundle.putString("isBind", isBind);
        modifyAssociatedView.setArguments(bundle);
        fragmentTransaction.add(getIdByName(getContext(), "id", "baseBindAssociated_content"), modifyAssociatedView);

        fragmentTransaction.commit();
    }

    /*
     * 从step2返回step1
     * */
    public void step2ToStep1() {
        pageStep = EnumBindAssociated.Step1;
        setTextStyle();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // The step-two page is discarded, so a later step1ToStep2 builds a new one.
        fragmentTransaction.remove(modifyAssociatedView);
        modifyAssociatedView = null;

        // Shows the same first-step page that step1ToStep2 hid.
        if (isBind.equals("0")) {
            fragmentTransaction.show(verifyAccount);
        } else {
            fragmentTransaction.show(verifyPhone);
        }
        fragmentTransaction.commit();
    }

    /*
     * 切换到step3
     * */
    public void step2ToStep3() {
        pageStep = EnumBindAssociated.Step3;
        setTextStyle();

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.remove(modifyAssociatedView);
        modifyAssociatedView = null;

        // Step three adds a new finish page, and the first-step page stays hidden beneath it.
        fragmentTransaction.add(getIdByName(getContext(), "id", "baseBindAssociated_content"), new BindAssociatedFinishModifyView());
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, isBind and associated stay null.
            isBind = getArguments().getString("isBind");
            associated = getArguments().getString("associated");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View inflate = inflater.inflate(getIdByName(getContext(), "layout", "fragment_base_bind_associated"), container, false);

        // The step-indicator row is 12% of universalFloat high.
        inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_roundText_layout")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();

        setBarLayout(inflate);
        setTextSize(inflate);
        // setTextSize must run before this call and before setStepLayout, because it assigns the
        // round and label fields that both of them use.
        setTextStyle();
        setStepLayout(inflate);

        // The child fragment is added on every view creation; UniversalActivity restores no pages,
        // so no earlier child page is restored beside it.
        setContentPage();

        return inflate;
    }

    /*
     * 设置bar各种布局
     * */
    private void setBarLayout(View inflate) {
        View bar = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_bar"));
        // The bar is 15% of universalFloat high, for example 150 pixels for 1000.
        bar.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.15).intValue();

        TextView titleView = bar.findViewById(getIdByName(getContext(), "id", "baseFull_title"));
        titleView.setText(getResources().getString(getIdByName(getContext(), "string", "bindPhone")));

        inflate.findViewById(getIdByName(getContext(), "id", "baseFull_backButton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports two empty strings to backCallback.
                backCallback.callback("", "");
            }
        });
    }

    /*
     * 设置字体大小
     * */
    private void setTextSize(View inflate) {
        round1 = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_round1"));
        round2 = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_round2"));
        round3 = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_round3"));

        secureAssociated = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_text_bindAssociated"));
        verifyUser = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_text_verifyUser"));
        finishBind = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_text_finishBind"));

        // Rounds and labels all use the common text size from CommonStatus.
        round1.setTextSize(CommonStatus.getInstance().SizeCommon);
        round2.setTextSize(CommonStatus.getInstance().SizeCommon);
        round3.setTextSize(CommonStatus.getInstance().SizeCommon);
        secureAssociated.setTextSize(CommonStatus.getInstance().SizeCommon);
        verifyUser.setTextSize(CommonStatus.getInstance().SizeCommon);
        finishBind.setTextSize(CommonStatus.getInstance().SizeCommon);
    }

    /*
     * 填充页面内容
     */
    private void setContentPage() {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // An isBind other than "0" or "1" adds no page, though the empty transaction is still
        // committed.
        if (isBind.equals("0")) {
            verifyAccount = new BindAssociatedVerifyAccountView();
            fragmentTransaction.add(getIdByName(getContext(), "id", "baseBindAssociated_content"), verifyAccount);
        } else if (isBind.equals("1")) {
            verifyPhone = new BindAssociatedVerifyPhone();
            Bundle bundle = new Bundle();
            bundle.putString("associated", associated);
            verifyPhone.setArguments(bundle);
            fragmentTransaction.add(getIdByName(getContext(), "id", "baseBindAssociated_content"), verifyPhone);
        }
        fragmentTransaction.commit();
    }

    /*
     * 设置步骤
     * */
    private enum EnumBindAssociated {
        /**
         * Step1 to Step3 correspond to round1 to round3 in setTextStyle.
         */
        Step1, Step2, Step3
    }

    /*
     * 根据步骤，设置对应文本样式
     * */
    private void setTextStyle() {
        // Each case gives the current round universalColor text and the chosen shape, greys the
        // other two rounds with the plain shape, and highlights one label: verifyUser in Step1,
        // secureAssociated in Step2 and finishBind in Step3.
        switch (pageStep) {
            case Step1:
                round1.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "universalColor")));
                round1.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_text_choosen_shape")));
                round2.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                round2.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_textview_shape")));
                round3.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                round3.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_textview_shape")));

                verifyUser.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "universalColor")));
                secureAssociated.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                finishBind.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                break;
            case Step2:
                round2.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "universalColor")));
                round2.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_text_choosen_shape")));
                round1.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                round1.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_textview_shape")));
                round3.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                round3.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_textview_shape")));

                verifyUser.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                secureAssociated.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "universalColor")));
                finishBind.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                break;
            case Step3:
                round3.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "universalColor")));
                round3.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_text_choosen_shape")));
                round1.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                round1.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_textview_shape")));
                round2.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                round2.setBackground(getResources().getDrawable(getIdByName(getContext(), "drawable", "round_textview_shape")));

                verifyUser.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                secureAssociated.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "gray")));
                finishBind.setTextColor(getResources().getColor(getIdByName(getContext(), "color", "universalColor")));
                break;
        }
    }

    /*
     * 设置步骤布局
     * */
    private void setStepLayout(final View inflate) {
        // Each round is 12% of universalFloat wide, which is 120 pixels for 1000.
        round1.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        round2.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();
        round3.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.12).intValue();

        // The margins are set in a posted task so that it can read secureAssociated's measured
        // width, which stays 0 until the view has been measured.
        inflate.post(new Runnable() {
            @Override
            public void run() {
                /* 设置布局的margin */
                View textLayout = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_Text_layout"));
                // The label row gets side margins of 10% of universalFloat.
                int commonMargin = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
                LinearLayout.LayoutParams layoutText = (LinearLayout.LayoutParams) textLayout.getLayoutParams();
                layoutText.setMargins(commonMargin, 0, commonMargin, 0);
                textLayout.setLayoutParams(layoutText);

                View roundLayout = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_roundText_layout"));
                // The round row margin is 4% of universalFloat plus half the secureAssociated
                // label's measured width. With a universalFloat of 1000 and a label 200 pixels
                // wide, that is 40 + 100 = 140 on each side.
                int roundMargin = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.04 + secureAssociated.getMeasuredWidth() * 0.5).intValue();
                LinearLayout.LayoutParams layoutRound = (LinearLayout.LayoutParams) roundLayout.getLayoutParams();
                layoutRound.setMargins(roundMargin, 0, roundMargin, 0);
                roundLayout.setLayoutParams(layoutRound);

                View line = inflate.findViewById(getIdByName(getContext(), "id", "baseBindAssociated_line"));
                RelativeLayout.LayoutParams layoutLine = (RelativeLayout.LayoutParams) line.getLayoutParams();
                // The connecting line is given the same side margins as the round row.
                layoutLine.setMargins(roundMargin, 0, roundMargin, 0);
            }
        });
    }
}
