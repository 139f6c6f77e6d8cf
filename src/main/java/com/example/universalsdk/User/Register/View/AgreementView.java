/*
 * Agreement row with a checkbox, whose id agreement_text is the same id AccountRegisterView reads,
 * and two buttons that open the user or privacy agreement. Each button hides CommonStatus's tips
 * when present, then asks UniversalActivity to open the full view with a url from the icon mapper
 * and a fixed title. AgreementFullView shows tips again on back.
 */
package com.example.universalsdk.User.Register.View;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class AgreementView extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_agreement_view"),container,false);
        CheckBox agreementCheckBox = inflate.findViewById(MResource.getIdByName(getContext(), "id", "agreement_text"));
        // Text sizes come from CommonStatus.SizeSmall, the same size the account form uses for its
        // switch button.
        agreementCheckBox.setTextSize(CommonStatus.getInstance().SizeSmall);
        ((Button)inflate.findViewById(MResource.getIdByName(getContext(), "id", "agreement_userButton"))).setTextSize(CommonStatus.getInstance().SizeSmall);
        ((Button)inflate.findViewById(MResource.getIdByName(getContext(), "id", "agreement_privacyButton"))).setTextSize(CommonStatus.getInstance().SizeSmall);
        // This is the same view sized above, looked up again to attach the listener.
        final View userAgreementButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "agreement_userButton"));
        userAgreementButton.setOnClickListener(new View.OnClickListener() {
            // The annotation marks onClick as needing API 19. Objects.requireNonNull throws if the
            // fragment is no longer attached to an activity.
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (CommonStatus.getInstance().tips!= null){
                    CommonStatus.getInstance().tips.hide();
                }
                ((UniversalActivity)Objects.requireNonNull(getActivity())).registerViewToAgreement(CommonStatus.getInstance().getIconMapper().getPact_url(),"用户协议");
            }
        });
        final View privacyAgreementButton = inflate.findViewById(MResource.getIdByName(getContext(), "id", "agreement_privacyButton"));
        privacyAgreementButton.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                if (CommonStatus.getInstance().tips != null){
                    CommonStatus.getInstance().tips.hide();
                }
                ((UniversalActivity)Objects.requireNonNull(getActivity())).registerViewToAgreement(CommonStatus.getInstance().getIconMapper().getPrivacy_url(),"隐私协议");
            }
        });
        return inflate;
    }
}
