package com.example.universalsdk.CommonUI;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.universalsdk.Resource.MResource;

/**
 * Shared edit row (left icon, input, right slot, underline), placed by <fragment> tags; the owner
 * finds the commonEdit_* views inside it and sizes them.
 */
public class commonView_edit extends Fragment {

    private View inflate;
    /**
     * Remembered so that a border asked for before the view exists, or before it is recreated, is
     * still applied.
     */
    private boolean isEdging = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here. The fragment manager adds the returned view.
        inflate = inflater.inflate(MResource.getIdByName(getContext(), "layout", "common_view_edit"), container, false);
        // A recreated view keeps the border asked for earlier.
        if (isEdging) {
            setEdgingLayout();
        }
        return inflate;
    }

    /**
     * 设置带边框的输入框样式
     */
    public void setEdging() {
        // Safe to call before onCreateView. Only the flag is set, and the border is applied on
        // inflate.
        isEdging = true;
        if (inflate != null) {
            setEdgingLayout();
        }
    }

    /**
     * Needs inflate to be non-null. Both callers check this first.
     */
    private void setEdgingLayout() {
        Context context = inflate.getContext();
        // The bordered background takes the place of the underline.
        inflate.setBackground(context.getResources().getDrawable(MResource.getIdByName(context, "drawable", "round_shape_gray")));
        View line = inflate.findViewById(MResource.getIdByName(context, "id", "commonEdit_line"));
        if (line != null) {
            line.setVisibility(View.GONE);
        }
    }
}
