/*
 * Fragment showing a full-screen header with a title and a back button, both sized from the shared
 * CommonStatus values. The host calls setTitleAndCallback after the view exists, to set the title
 * text and decide what the back button does.
 */
package com.example.universalsdk.CommonUI;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.universalsdk.Common.CommonStatus;
import com.example.universalsdk.InterFace.CommonCallback;
import com.example.universalsdk.Resource.MResource;

public class CommonBaseFull extends Fragment {

    private View inflate;

    public CommonBaseFull() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_base_full"), container, false);

        TextView title = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_title"));
        title.setTextSize(CommonStatus.getInstance().SizeBig);

        Button btn = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_backButton"));
        // Square back button, 10% of the float size on each side: a float size of 300 gives 30 px.
        btn.getLayoutParams().width = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();
        btn.getLayoutParams().height = Double.valueOf(CommonStatus.getInstance().universalFloat * 0.1).intValue();

        return inflate;
    }

    /**
     * Must run after onCreateView, since it reads the stored view, and while the fragment is
     * attached, since it posts to getActivity's UI thread; a click passes two empty strings to
     * callback.
     */
    public void setTitleAndCallback(String str, Boolean canNext, CommonCallback callback) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView title = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_title"));
                title.setText(str);

                Button btn = inflate.findViewById(MResource.getIdByName(getContext(), "id", "baseFull_backButton"));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        callback.callback("","");
                    }
                });
            }
        });
    }

}
