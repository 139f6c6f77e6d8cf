/*
 * Shows the last page of the binding flow, a square image and a line of text, both sized from
 * universalFloat.
 */
package com.example.universalsdk.UserCenter.BindAssociated.View;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;

import static com.example.universalsdk.Resource.MResource.getIdByName;

public class BindAssociatedFinishModifyView extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("CutPasteId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(getIdByName(getContext(), "layout", "fragment_bind_associated_finish_modify_view"), container, false);

        // The image is a square of 30% of universalFloat, 300 pixels for 1000.
        inflate.findViewById(getIdByName(getContext(), "id", "finishAssociated_image")).getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.3).intValue();
        inflate.findViewById(getIdByName(getContext(), "id", "finishAssociated_image")).getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.3).intValue();

        TextView textView = inflate.findViewById(getIdByName(getContext(), "id", "finishAssociated_text"));
        // Text size is 1.5% of universalFloat, 15 for 1000, which setTextSize(float) reads as
        // scaled pixels.
        textView.setTextSize(Double.valueOf(CommonStatus.getInstance().universalFloat * 0.015).floatValue());

        return inflate;
    }
}
