/*
 * Shows the final confirmation of the forgot-password flow: an image and a text, sized from shared
 * CommonStatus values, with no arguments or click handlers.
 */
package com.example.universalsdk.User.ForgetPass.View;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.Resource.MResource;

public class FinishModifyPassView extends Fragment {

    /**
     * The empty constructor lets the framework recreate this page; the parent adds it without
     * arguments.
     */
    public FinishModifyPassView(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_finish_modify_pass_view"), container, false);
        // Image is square, with each side 30% of universalFloat truncated to int; 1000 gives 300
        // by 300. The id is looked up once per dimension.
        view.findViewById(MResource.getIdByName(getContext(),"id","finishPass_image")).getLayoutParams().height =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.3).intValue();
        view.findViewById(MResource.getIdByName(getContext(),"id","finishPass_image")).getLayoutParams().width =
                Double.valueOf(CommonStatus.getInstance().universalFloat * 0.3).intValue();
        ((TextView)view.findViewById(MResource.getIdByName(getContext(),"id","finishPass_text")))
                .setTextSize(CommonStatus.getInstance().SizeCommon);
        return view;
    }
}
