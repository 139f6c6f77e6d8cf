/*
 * Shows the identity-verification screen inside the user center. The screen is either a child
 * verification fragment or, when the stored user's age status is "2" or "3", a success panel with
 * the real name and a masked ID number. onCreateView inflates the layout and sizes the title bar
 * and success views from CommonStatus.universalFloat. It also wires the child fragment's success
 * callback before choosing which panel to show. The back button and the dismissal of the success
 * dialog both call the callback given to setBackCallback, so that callback has to be set before
 * the user can tap either one.
 */
package com.example.universalsdk.UserCenter.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.CommonUI.CommonVerifyId;
import com.example.universalsdk.CommonUI.NoticeDialog;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

import java.util.Objects;

public class UserCenterVerifyId extends Fragment {

    private View inflate;
    private TextView nameText;
    private TextView idNumberText;
    private View verifyFragmentLayout;
    private View successLayout;
    /**
     * Called with two empty strings when the user leaves this screen; neither caller checks it for
     * null.
     */
    private CommonCallback backCallback;

    public void setBackCallback(CommonCallback backCallback){
        this.backCallback = backCallback;
    }

    public UserCenterVerifyId(){  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflate = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_user_center_verify_id"), container, false);
        setBarLayout(inflate);
        setSuccessLayout(inflate);
        // Age status "2" or "3" counts as already verified and switches to the success panel; any
        // other value leaves the verification form visible.
        if(CommonStatus.getInstance().getUserInfo().getAge_status().equals("3") || CommonStatus.getInstance().getUserInfo().getAge_status().equals("2")){
            showSuccessView(CommonStatus.getInstance().getUserInfo().getReal_name(), CommonStatus.getInstance().getUserInfo().getIdcard());
        }
        return this.inflate;
    }

    private void setBarLayout(View inflate){
        View barLayout = inflate.findViewById(MResource.getIdByName(getContext(),"id","userCenter_verifyId_bar"));
        // Bar height is 15% of the shared size; for example, a universalFloat of 600 gives a
        // 90-pixel bar.
        barLayout.getLayoutParams().height = new Double(CommonStatus.getInstance().universalFloat *0.15).intValue();
        TextView titleText = barLayout.findViewById(MResource.getIdByName(getContext(),"id","baseFull_title"));
        titleText.setText(getResources().getString(MResource.getIdByName(getContext(),"string","verifyId")));
        View backButton = inflate.findViewById(MResource.getIdByName(getContext(),"id","baseFull_backButton"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backCallback.callback("","");
            }
        });
    }

    @SuppressLint("CutPasteId")
    private void setSuccessLayout(View inflate){

        View imageView = inflate.findViewById(MResource.getIdByName(getContext(),"id","UserCenter_verifyId_success_image"));
        // The success image is kept square, with both sides set to 25% of universalFloat (150
        // pixels when it is 600).
        imageView.getLayoutParams().height = new Double(CommonStatus.getInstance().universalFloat * 0.25).intValue();
        imageView.getLayoutParams().width = new Double(CommonStatus.getInstance().universalFloat * 0.25).intValue();
        this.nameText = inflate.findViewById(MResource.getIdByName(getContext(),"id","userCenter_verifyId_realNameText"));
        this.nameText.setTextSize(CommonStatus.getInstance().SizeCommon);
        this.idNumberText = inflate.findViewById(MResource.getIdByName(getContext(),"id","userCenter_verifyId_idCardText"));
        this.idNumberText.setTextSize(CommonStatus.getInstance().SizeCommon);
        this.successLayout = inflate.findViewById(MResource.getIdByName(getContext(),"id","userCenter_verifyId_successLayout"));
        this.verifyFragmentLayout = inflate.findViewById(MResource.getIdByName(getContext(),"id","userCenter_verifyId_fragment"));
        // The child verification fragment comes from the layout under the same id as
        // verifyFragmentLayout, so it is looked up rather than created; that repeated id lookup is
        // what the CutPasteId suppression covers.
        CommonVerifyId commonVerifyId = (CommonVerifyId)getChildFragmentManager().findFragmentById(MResource.getIdByName(getContext(),"id","userCenter_verifyId_fragment"));
        commonVerifyId.setSuccessCallback(new CommonCallback() {
            @Override
            public void callback(String data, String data1) {
                // The callback only shows the notice dialog; leaving the screen waits until that
                // dialog's own callback runs.
                NoticeDialog.getInstance().showDialog(getContext(), "绑定成功！", new CommonCallback() {
                    @Override
                    public void callback(String data, String data1) {
                        backCallback.callback("","");
                    }
                });
            }
        });
        // Deferred with post so the padding is computed after layout, when idNumberText has a real
        // measured width instead of 0.
        inflate.post(new Runnable() {
            @Override
            public void run() {
                WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                assert wm != null;
                wm.getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                // Both lines get the same left inset, derived from the ID text's width, so they
                // start at the same x. For example, a 1080-pixel screen and a 400-pixel ID text
                // give 540 - 200 = 340 pixels.
                nameText.setPadding(new Double(screenWidth/2 - idNumberText.getMeasuredWidth()*0.5).intValue(),0,0,0);
                idNumberText.setPadding(new Double(screenWidth/2 - idNumberText.getMeasuredWidth()*0.5).intValue(),0,0,0);
            }
        });
    }

    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showSuccessView(String realName, String idCardNumber){
        this.nameText.setText(Objects.requireNonNull(getContext()).getResources().getString(MResource.getIdByName(getContext(),"string","realNameLL")) + realName);
        // Keeps the first four characters and everything from index 14 on, with nine asterisks
        // between them; an 18-character number becomes 4 + 9 + 4 = 17 characters. The number needs
        // at least 14 characters for substring to succeed.
        idCardNumber = idCardNumber.substring(0, 4) + "*********" + idCardNumber.substring(14);
        this.idNumberText.setText(getContext().getResources().getString(MResource.getIdByName(getContext(),"string","idCardLL")) + idCardNumber);
        // Showing the success panel and removing the form with GONE means only one of the two
        // takes up space.
        this.successLayout.setVisibility(View.VISIBLE);
        this.verifyFragmentLayout.setVisibility(View.GONE);
    }

}
