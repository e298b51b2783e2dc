/*
 * Renders one car card on the home tab: car logo, plate number, a violation outline (title, count,
 * summary) and up to two action buttons, with the outline loaded in the background.
 * onActivityCreated fills the view holder and, unless the shared Tab1Fragment.violationQuerying
 * flag is set, starts the outline task. runInBackground fetches the outline by car id, and
 * onTaskResult hands it to bindOutline, which fills the text and stores each button's action URL
 * as that view's tag. onClick reads those tags to choose the page to open, so until an outline is
 * bound the buttons carry no tag. While a query runs the card shows a loading state, and only the
 * logo gets a click listener.
 */
package com.talvalio.ui.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarinor.applib.global.NormalException;
import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.FormatUtils;
import com.talvalio.R;
import com.talvalio.base.AsyncTaskFragment;
import com.talvalio.common.Constants;
import com.talvalio.common.manager.JumpManager;
import com.talvalio.model.CarModel;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.ViolationOutline;
import com.talvalio.model.manager.ViolationOutlineManager;
import com.talvalio.ui.activity.MainActivity;
import com.talvalio.ui.webview.common.BaseWebViewManager;

public class CarItemFragment extends AsyncTaskFragment implements View.OnClickListener {
    /**
     * Task code that routes both runInBackground and onTaskResult to the outline load.
     */
    private static final int REQUEST_LOAD_OUTLINE = 21;

    /**
     * Title shown when there is no outline or the car data is marked incorrect.
     */
    private static final String DEFAULT_OUTLINE_TITLE = "未处理违章";

    private Car car = null;
    private Tab1Fragment.Tab1AppBaseSettingHolder settingHolder;
    private MainActivity activity;

    private CarViewHolder holder;

    /**
     * Both values are stored as Serializable. A null setting holder is not stored, so onCreate
     * leaves settingHolder null; the logo tap then does nothing and editCar falls back to the
     * constant URL.
     */
    public static CarItemFragment newInstance(Car car, Tab1Fragment.Tab1AppBaseSettingHolder settingHolder) {
        CarItemFragment fragment = new CarItemFragment();
        Bundle args = new Bundle(2);
        args.putSerializable("car", car);
        if (settingHolder != null) {
            args.putSerializable("tab1SettingHolder", settingHolder);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("car")) {
            car = (Car)arguments.getSerializable("car");
        }
        if (arguments != null && arguments.containsKey("tab1SettingHolder")) {
            settingHolder = (Tab1Fragment.Tab1AppBaseSettingHolder)arguments.getSerializable("tab1SettingHolder");
        }
        activity = (MainActivity) getActivity();
        showLoading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.item_tab1_fragment_car_list_adapter_car, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        // The holder is filled once here; bindOutline, bindCarModel and onClick all read it, so
        // they rely on this having run first.
        holder = new CarViewHolder(view);
        holder.carLogoView = (ImageView) view.findViewById(R.id.iv_carLogo);
        holder.carNumberView = (TextView) view.findViewById(R.id.tv_carNumber);
        holder.outlineTitleView = (TextView) view.findViewById(R.id.tv_outline_title);
        holder.outlineCountView = (TextView) view.findViewById(R.id.tv_outline_count);
        holder.outlineInfoView = (TextView) view.findViewById(R.id.tv_outline_info);
        holder.errorView = (TextView) view.findViewById(R.id.tv_error);
        holder.editCarView = (ImageView) view.findViewById(R.id.iv_edit_car);

        holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        holder.btnLeftLayout = (LinearLayout) view.findViewById(R.id.ll_car_btn_l);
        holder.btnLeftIconView = (ImageView) view.findViewById(R.id.iv_car_btn_l_icon);
        holder.btnLeftTextView = (TextView) view.findViewById(R.id.tv_car_btn_l_text);

        holder.btnRightLayout = (LinearLayout) view.findViewById(R.id.ll_car_btn_r);
        holder.btnRightIconView = (ImageView) view.findViewById(R.id.iv_car_btn_r_icon);
        holder.btnRightTextView = (TextView) view.findViewById(R.id.tv_car_btn_r_text);

        holder.wholeItemLayout = (LinearLayout) view.findViewById(R.id.ll_wholeItem);

        // Custom digit font for the count; if it fails to load, the default font is used at 26sp
        // instead.
        Typeface tf = FileUtils.loadTypeface("fonts/carCount.ttf");
        if (tf != null) {
            holder.outlineCountView.setTypeface(tf);
        } else {
            holder.outlineCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        }
        // bindCarModel and the plate text both dereference car, which must have arrived through
        // the "car" argument.
        bindCarModel(car);
        holder.carNumberView.setText(Car.getCarNumberForDisp(car.getCarnumber()));

        // 如果正在查询，则以菊花替换
        if (Tab1Fragment.violationQuerying) {
            // Loading state: the spinner replaces the count, the right button is removed, and the
            // edit icon is hidden but keeps its space (INVISIBLE). No click listeners are attached
            // on this path.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.outlineCountView.setVisibility(View.GONE);
            holder.outlineTitleView.setText(DEFAULT_OUTLINE_TITLE);
            holder.outlineInfoView.setText("加载中");

            holder.btnLeftTextView.setText("加载中");
            holder.btnLeftLayout.setBackgroundResource(R.color.transparent);
            holder.btnRightLayout.setVisibility(View.GONE);
            holder.errorView.setVisibility(View.GONE);
            holder.editCarView.setVisibility(View.INVISIBLE);
        } else { // 否则执行查询
            holder.progressBar.setVisibility(View.GONE);
            holder.outlineCountView.setVisibility(View.VISIBLE);
            holder.outlineInfoView.setText(""); // 先置为空
            // Starts the outline load on the shared executor; the result comes back through
            // onTaskResult to bindOutline.
            startTaskOnExecutor(Constants.TASK_EXECUTOR, true, REQUEST_LOAD_OUTLINE);
            // Listeners are attached here, before the outline arrives, so button taps made this
            // early find no tag yet.
            holder.wholeItemLayout.setOnClickListener(this);
            holder.editCarView.setOnClickListener(this);
            holder.btnLeftLayout.setOnClickListener(this);
            holder.btnRightLayout.setOnClickListener(this);
        }

    }

    /**
     * There are three display states: a correct car with an outline shows its values; a correct
     * car with no outline shows "--" and dash placeholders; an incorrect car shows "?"
     * placeholders and the error text and hides the edit icon. The buttons are configured only
     * when the outline is non-null and otherwise keep their current state.
     */
    private void bindOutline(ViolationOutline outline) {
        if (car.isCarCorrect()) {
            holder.errorView.setVisibility(View.GONE);
            holder.editCarView.setVisibility(View.VISIBLE);
            if (outline != null) {
                holder.outlineTitleView.setText(outline.getOutlineTitle());
                String count = outline.getOutlineCount();
                // Counts longer than three characters become "..." to fit: "1234" shows "..."
                // while "999" stays as it is.
                if (!TextUtils.isEmpty(count) && count.length() > 3) {
                    count = "...";
                }
                holder.outlineCountView.setText(count);
                // 价格颜色控制
                holder.outlineInfoView.setText(Html.fromHtml(outline.getOutlineInfo()));
            } else {
                holder.outlineTitleView.setText(DEFAULT_OUTLINE_TITLE);
                holder.outlineCountView.setText("--");
                holder.outlineInfoView.setText(Html.fromHtml("扣<font color=#ff8707>-</font>分  罚款<font color=#ff8707>-</font>元"));
            }

        } else { // 车辆信息不正确，只显示未处理违章
            holder.errorView.setVisibility(View.VISIBLE);
            holder.editCarView.setVisibility(View.GONE);
            holder.outlineTitleView.setText(DEFAULT_OUTLINE_TITLE);
            holder.outlineCountView.setText("?");
            holder.outlineInfoView.setText(Html.fromHtml("扣<font color=#ff8707>?</font>分  罚款<font color=#ff8707>?</font>元"));
        }
        if (outline == null) {
            return;
        }
        // left
        if (TextUtils.isEmpty(outline.getBtnLText())) {
            holder.btnLeftLayout.setVisibility(View.GONE);
        } else {
            // With no action URL, the left button becomes plain small text: no icon, aligned to
            // the end, transparent background, 10sp. This branch sets no tag, so a tap in onClick
            // falls back to the right button's URL.
            if (TextUtils.isEmpty(outline.getBtnLActionUrl())) {
                holder.btnLeftIconView.setVisibility(View.GONE);
                holder.btnLeftLayout.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                holder.btnLeftLayout.setBackgroundResource(R.color.transparent);
                holder.btnLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                // From API 24 the flags overload of Html.fromHtml is used; flag 0 is
                // FROM_HTML_MODE_LEGACY.
                if (Build.VERSION.SDK_INT >= 24) {
                    holder.btnLeftTextView.setText(Html.fromHtml(outline.getBtnLText(), 0));
                } else {
                    holder.btnLeftTextView.setText(Html.fromHtml(outline.getBtnLText()));
                }
                holder.btnLeftLayout.setVisibility(View.VISIBLE);
            } else {
                holder.btnLeftLayout.setGravity(Gravity.CENTER);
                holder.btnLeftLayout.setBackgroundResource(R.drawable.btn_selector_common_tran);
                // The tag carries the action URL that onClick reads when this button is tapped.
                holder.btnLeftLayout.setTag(outline.getBtnLActionUrl());
                if (Build.VERSION.SDK_INT >= 24) {
                    holder.btnLeftTextView.setText(Html.fromHtml(outline.getBtnLText(), 0));
                } else {
                    holder.btnLeftTextView.setText(Html.fromHtml(outline.getBtnLText()));
                }
                holder.btnLeftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                if (TextUtils.isEmpty(outline.getBtnLIcon())) {
                    holder.btnLeftIconView.setVisibility(View.GONE);
                } else {
                    holder.btnLeftIconView.setVisibility(View.VISIBLE);
                    Glide.with(this).load(outline.getBtnLIcon()).placeholder(R.drawable.img_common_loading).into(holder.btnLeftIconView);
                }
                holder.btnLeftLayout.setVisibility(View.VISIBLE);
            }
        }
        // right
        if (TextUtils.isEmpty(outline.getBtnRText())) {
            holder.btnRightLayout.setVisibility(View.GONE);
        } else {
            // This tag also serves as the URL for a whole-card tap in openCarDetail and as the
            // left button's fallback.
            holder.btnRightLayout.setTag(outline.getBtnRActionUrl());
            if (Build.VERSION.SDK_INT >= 24) {
                holder.btnRightTextView.setText(Html.fromHtml(outline.getBtnRText(), 0));
            } else {
                holder.btnRightTextView.setText(Html.fromHtml(outline.getBtnRText()));
            }
            if (TextUtils.isEmpty(outline.getBtnRIcon())) {
                holder.btnRightIconView.setVisibility(View.GONE);
            } else {
                holder.btnRightIconView.setVisibility(View.VISIBLE);
                Glide.with(this).load(outline.getBtnRIcon()).placeholder(R.drawable.img_common_loading).into(holder.btnRightIconView);
            }
            holder.btnRightLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing model, or a model id of "-1", shows the unknown-model image. Otherwise the logo
     * loads behind a generic placeholder, with a thumbnail at 10% size requested first.
     */
    private void bindCarModel(Car car) {
        CarModel carModel = car.getCarModel();
        if (carModel != null && !"-1".equals(carModel.getModelId())) {
            Glide.with(this)
                    .load(carModel.getLogoUrl())
                    .placeholder(R.drawable.img_common_carmodel_other)
                    .thumbnail(0.1F)
                    .into(holder.carLogoView);
        } else {
            holder.carLogoView.setImageResource(R.drawable.img_common_carmodel_unknown);
        }
        // The logo is clickable in every state, including while the outline is loading.
        holder.carLogoView.setOnClickListener(this);
    }

    /**
     * For a correct car, a whole-card tap opens the right button's tagged URL; otherwise it goes
     * to car editing.
     */
    private void openCarDetail() {
        if (car == null) {
            return;
        }
        if (car.isCarCorrect()) {
            recordEvent(R.string.event_cxyapp_e_sy_carInfo_btnRight);
            String url = FormatUtils.toSafeString(holder.btnRightLayout.getTag());
            BaseWebViewManager.openPage(activity, url);
        } else {
            editCar();
        }
    }

    /**
     * The URL is the setting holder's editCarUrl; it falls back to the constant when the holder is
     * null or the value is empty. The event is recorded even when car is null and nothing opens.
     */
    private void editCar() {
        recordEvent(R.string.event_cxyapp_e_sy_carInfo_editCar);
        String editCarUrl;
        Tab1Fragment.Tab1AppBaseSettingHolder settingHolder = this.settingHolder;
        if (settingHolder == null) {
            editCarUrl = Constants.H5Url.getEditCarUrl();
        } else {
            editCarUrl = settingHolder.editCarUrl;
        }
        if (TextUtils.isEmpty(editCarUrl)) {
            editCarUrl = Constants.H5Url.getEditCarUrl();
        }
        if (car != null) {
            JumpManager.openEditCar(activity, editCarUrl, car.getCarId());
        }
    }

    @Override
    protected Object runInBackground(int taskCode, Object... params) throws NormalException {
        Object result = null;
        switch (taskCode) {
            case REQUEST_LOAD_OUTLINE:
                // Runs off the UI thread and reads car, which onCreate set.
                result = ViolationOutlineManager.getByCarId(car.getCarId());
                break;
            default:
                result = super.runInBackground(taskCode, params);
                break;
        }
        return result;
    }

    @Override
    protected void onTaskResult(int taskCode, Object[] params, Object resultObj) throws NormalException {
        switch (taskCode) {
            case REQUEST_LOAD_OUTLINE:
                // A null result is passed through unchanged and produces the placeholder state in
                // bindOutline.
                bindOutline((ViolationOutline) resultObj);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击车标，进入车系选择页面
            case R.id.iv_carLogo: {
                // Without a configured selection URL the tap does nothing, and no event is
                // recorded.
                if (settingHolder == null || TextUtils.isEmpty(settingHolder.carModelSelectUrl)) {
                    return;
                }
                recordEvent(R.string.event_cxyapp_e_sy_carInfo_carModel);
                // Literal placeholder substitution of every occurrence:
                // "...?id={carId}&no={carNumber}" with id "12" and number "A123" becomes
                // "...?id=12&no=A123".
                String url = settingHolder.carModelSelectUrl.replace("{carId}", car.getCarId());
                url = url.replace("{carNumber}", car.getCarnumber());
                BaseWebViewManager.openPage(getActivity(), url);
                break;
            }
            case R.id.iv_edit_car: { // 编辑车辆
                editCar();
                break;
            }
            case R.id.ll_car_btn_l: {
                recordEvent(R.string.event_cxyapp_e_sy_carInfo_btnLeft);
                String url = FormatUtils.toSafeString(v.getTag());
                // An empty left-button URL falls back to the right button's URL.
                if (TextUtils.isEmpty(url)) {
                    url = FormatUtils.toSafeString(holder.btnRightLayout.getTag());
                }
                BaseWebViewManager.openPage(activity, url);
                break;
            }
            case R.id.ll_car_btn_r: {
                recordEvent(R.string.event_cxyapp_e_sy_carInfo_btnRight);
                String url = FormatUtils.toSafeString(v.getTag());
                BaseWebViewManager.openPage(activity, url);
                break;
            }
            case R.id.ll_wholeItem: {
                openCarDetail();
                break;
            }
        }
    }

    /**
     * Plain field holder; all fields except itemView are assigned in onActivityCreated.
     */
    private class CarViewHolder {
        View itemView;
        ImageView carLogoView;
        TextView carNumberView;

        TextView outlineTitleView;
        TextView outlineCountView;
        TextView outlineInfoView;
        TextView errorView;
        ImageView editCarView;

        ProgressBar progressBar;

        LinearLayout btnLeftLayout;
        ImageView btnLeftIconView;
        TextView btnLeftTextView;

        LinearLayout btnRightLayout;
        ImageView btnRightIconView;
        TextView btnRightTextView;

        //整个item布局,打开车辆详情
        LinearLayout wholeItemLayout;

        public CarViewHolder(View view) {
            itemView = view;
        }
    }
}
