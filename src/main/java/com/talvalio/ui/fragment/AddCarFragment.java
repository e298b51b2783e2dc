/*
 * Shows a single add-car card that opens an H5 page when tapped. Named app settings can override
 * the card's title and summary. The target URL defaults to the add-car page and is replaced by a
 * "url" argument supplied through newInstance. onCreate casts the host activity to MainActivity
 * and keeps it for the click handler, so this fragment requires that host.
 */
package com.talvalio.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalio.R;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.model.AppBaseSetting;
import com.talvalio.model.manager.AppBaseSettingManager;
import com.talvalio.ui.activity.MainActivity;

public class AddCarFragment extends Fragment {
    /**
     * Default target; it is kept only when no "url" argument is present.
     */
    private String url = Constants.H5Url.getAddCarUrl();
    private MainActivity activity;
    /**
     * Stores the URL under the "url" key that onCreate reads back; even a null URL is stored under
     * that key and then overrides the default.
     */
    public static AddCarFragment newInstance(String url) {
        AddCarFragment addPhotoFragment = new AddCarFragment();
        Bundle args = new Bundle(1);
        args.putString("url", url);
        addPhotoFragment.setArguments(args);
        return addPhotoFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("url")) {
            url = arguments.getString("url");
        }
        // The host must be a MainActivity; any other activity makes this cast throw.
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.item_tab1_fragment_car_list_adapter_add_car, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are bound here rather than in onCreateView; a null root view means there is
        // nothing to bind.
        final View view = getView();
        if (view == null) {
            return;
        }
        AddCarViewHolder holder = new AddCarViewHolder(view);
        holder.wholeItemLayout = (LinearLayout) view.findViewById(R.id.ll_wholeItemAddInner);
        holder.iconView = (ImageView) view.findViewById(R.id.iv_addBig);
        holder.titleView = (TextView) view.findViewById(R.id.tv_itemTitle);
        holder.summaryView = (TextView) view.findViewById(R.id.tv_itemDescription);
        // Settings are looked up by name; a missing setting or an empty value leaves the layout's
        // text unchanged.
        AppBaseSetting addCarTitleSetting = AppBaseSettingManager.getAppBaseSettingByName("addCarTitle");
        AppBaseSetting addCarSummarySetting = AppBaseSettingManager.getAppBaseSettingByName("addCarSummary");
        if (addCarTitleSetting != null && !TextUtils.isEmpty(addCarTitleSetting.getModelValue())) {
            holder.titleView.setText(addCarTitleSetting.getModelValue());
        }
        if (addCarSummarySetting != null && !TextUtils.isEmpty(addCarSummarySetting.getModelValue())) {
            holder.summaryView.setText(addCarSummarySetting.getModelValue());
        }
        holder.wholeItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded through the host activity before the page opens, using the
                // URL resolved in onCreate.
                activity.recordEvent(R.string.event_cxyapp_e_sy_carInfo_addCar);
                JumpManager.openH5Index(activity, url);
            }
        });
    }

    /**
     * Holds the card's child views; the constructor keeps only the root, and onActivityCreated
     * assigns the rest.
     */
    private class AddCarViewHolder {
        View itemView;
        LinearLayout wholeItemLayout;
        ImageView iconView;
        TextView titleView;
        TextView summaryView;

        public AddCarViewHolder(View view) {
            itemView = view;
        }
    }
}
