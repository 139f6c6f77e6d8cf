/*
 * Fragment that shows an update prompt. onCreate reads the title, content, download URL and an
 * isForce flag from its arguments, and onCreateView inflates a layout looked up by name, fills the
 * texts and wires the buttons. When isForce is "1", the exit button is hidden and the download
 * button is stretched; otherwise the exit button calls CancelUpdate on the host activity. The
 * download button opens the URL with an ACTION_VIEW intent.
 */
package com.example.universalsdk.init.View;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.universalsdk.Resource.MResource;
import com.example.universalsdk.UniversalActivity;

import java.util.Objects;

public class UpdateView extends Fragment {
    private String title;
    private String content;
    private String url;
    private String isForce;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all four fields stay null.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            content = getArguments().getString("content");
            url = getArguments().getString("url");
            isForce = getArguments().getString("isForce");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name at runtime through MResource instead of R
        // constants.
        View view = inflater.inflate(MResource.getIdByName(getContext(),"layout","fragment_update_view"), container,   false);
        setInfo(view);
        setButtonFun(view);
        return view;
    }

    /**
     * set text
     */
    private void setInfo(View view) {
        TextView titleView = view.findViewById(MResource.getIdByName(getContext(),"id","updateTitleView"));
        titleView.setText(title);
        TextView contentView = view.findViewById(MResource.getIdByName(getContext(),"id","updateContentView"));
        contentView.setText(content);
    }

    /**
     * set button fun
     */
    private void setButtonFun(View view) {
        Button exitButton = view.findViewById(MResource.getIdByName(getContext(),"id","updateExitButton"));
        // Only the exact string "1" forces the update; any other value leaves the exit button
        // working.
        if (isForce.equals("1")) {
            exitButton.setVisibility(View.GONE);
        }else {
            exitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    ((UniversalActivity) Objects.requireNonNull(getActivity())).CancelUpdate();
                }
            });
        }
        Button updateButton = view.findViewById(MResource.getIdByName(getContext(),"id","updateDownloadButton"));
        if (isForce.equals("1")) {
            // With MATCH_PARENT in both directions and weight 2, the download button takes over
            // the row left by the hidden exit button.
            updateButton.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2));
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // 浏览器跳转网页更新下载
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });
    }
}
