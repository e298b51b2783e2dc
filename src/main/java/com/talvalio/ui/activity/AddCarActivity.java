/*
 * Screen for entering a car's plate, vehicle code, engine number and an optional phone for push
 * notices, then adding the car on the server. onCreate looks up views, wires listeners, starts a
 * background city load and restores any unsent draft from a JSON cache file. The shown province
 * prefix plus the plate's first character selects a city. That city's length settings
 * (carCodeLength, engineLength) decide which fields show, their hints and the valid marks the
 * focus listeners set. Saving copies the form into the shared car field, validates it and runs
 * SubmitCarTask, which registers a device token first if none is registered. Success stores the
 * car and its violations, deletes the draft and leaves the screen, while leaving by back writes
 * the current form to the draft cache in the background.
 */
package com.talvalio.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarinor.applib.utils.DateUtils;
import com.drarinor.applib.utils.DisplayUtils;
import com.drarinor.applib.utils.LogUtils;
import com.drarinor.applib.utils.ToastUtils;
import com.drarinor.applib.widget.EditTextCheckable;
import com.drarinor.applib.widget.thirdparty.SwitchView;
import com.google.gson.Gson;
import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseActivity;
import com.talvalio.common.config.CarConfig;
import com.talvalio.util.StatisticsUtil;
import com.talvalio.common.task.CityLoadTask;
import com.talvalio.common.task.CityLoadTask.CityLoadCallback;
import com.talvalio.common.manager.DialogHelper;
import org.greenrobot.eventbus.EventBus;
import com.talvalio.common.manager.ConditionManager;
import com.talvalio.common.manager.sp.SPManager;
import com.talvalio.common.manager.ServerTokenManager;
import com.talvalio.common.range.CarTypeUtil;
import com.talvalio.common.constant.VerifyStatus;
import com.talvalio.http.network.AddCarApi;
import com.talvalio.http.network.DeviceRegistrationApi;
import com.talvalio.http.network.ViolationParser;
import com.talvalio.model.BaseResponse;
import com.talvalio.model.MyEvent;
import com.talvalio.model.Province;
import com.talvalio.model.ViolationResult;
import com.talvalio.model.entity.Car;
import com.talvalio.model.entity.City;
import com.talvalio.model.entity.Violation;
import com.talvalio.model.manager.CarManager;
import com.talvalio.model.manager.CarModelSelectManager;
import com.talvalio.model.manager.UserManager;
import com.talvalio.model.manager.ViolationResultManager;
import com.talvalio.ui.adapter.ChooseNumAdapter;
import com.talvalio.ui.adapter.ChooseProvinceAdapter;
import com.talvalio.util.CommonUtil;
import com.talvalio.util.FormValidator;
import com.talvalio.util.AppActionUtils;
import com.talvalio.util.FooterUtil;
import com.drarinor.applib.utils.FileUtils;
import com.drarinor.applib.utils.NetWorkUtils;
import com.drarinor.applib.utils.CastUtils;
import com.talvalio.widget.ControlKeyboardLinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AddCarActivity extends BaseActivity implements View.OnClickListener {

	private static final String LOG_TAG = "AddCarActivity";

	/**
	 * Text cache file holding the unsent form as Gson JSON of a Car. loadCarCache reads it,
	 * SaveCarCacheTask writes it when the screen is left, and a successful add deletes it.
	 */
	private static final String CAR_CACHE_FILE = "carCache.json";
	/**
	 * Evaluated once when the class is loaded, so the application context must already exist at
	 * that point; it is 200 dp passed through DisplayUtils.dpToPx.
	 */
	public static final int DIALOG_WIDTH_PX = DisplayUtils.dpToPx(MainApplication.getAppContext(),
			200.0F);

	private ImageButton engineHelpButton;
	private ImageButton carCodeHelpButton;
	private LinearLayout citySelectLayout;
	private LinearLayout carCodeLayout;
	private LinearLayout engineLayout;

	EditTextCheckable carNumberEdit;
	EditTextCheckable carCodeEdit;
	EditTextCheckable engineEdit;
	EditTextCheckable cellphoneEdit;
	LinearLayout cellphoneLayout;
	TextView cityPrefixText;
	private TextView saveButton;
	GridView numberGrid;
	/**
	 * Extra edit field with id et. onClick moves focus here first, so the field being edited loses
	 * focus and its listener marks it before the click is handled.
	 */
	private EditTextCheckable focusEdit;

	/**
	 * Keypad grid adapter that types digits and letters into carNumberEdit. It is rebuilt by every
	 * initProvinceData call.
	 */
	ChooseNumAdapter numberAdapter;

	/**
	 * Same object as this, kept as a field so the inner SubmitCarTask and the submit checks can
	 * pass it as a Context.
	 */
	BaseActivity activity = this;
	/** 是否是从H5页面跳转过来的,默认不是 */
	private boolean fromH5 = false;

	/**
	 * Province whose prefix cityPrefixText shows. It is set by the cache restore, by
	 * resetQueryCity and by the province dialog callback.
	 */
	Province selectedProvince;
	/**
	 * City last passed to applyCity. applyCityRules reads its length settings, so it must be
	 * assigned before that call.
	 */
	private City selectedCity;

	private ChooseProvinceAdapter provinceAdapter;
	/**
	 * List that the city and prefix lookups search. initProvinceData replaces it, and it stays
	 * empty while ConditionManager has no provinces.
	 */
	private List<Province> provinces;
	private GridView provinceGrid;

	private Car car;
	private Gson gson = new Gson();

	private ControlKeyboardLinearLayout keyboardLayout;
	/**
	 * Province prefixes in the same order as provinces; fillFromIntent checks the first plate
	 * character against them.
	 */
	private String[] provincePrefixes;

	/**
	 * true时隐藏底部栏
	 */
	boolean footersHidden = false;

	private ScrollView scrollView;

	private RelativeLayout footerOne;
	private RelativeLayout footerTwo;

	LinearLayout emptyLayout;
	private SwitchView pushSwitch;

	/** 车牌号最大长度配置,排除前导的省市简称 */
	int carNumberMaxLength = CarConfig.carNumberLength() - 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null saved state means the system recreated this activity. Instead of restoring
		// views, it starts a fresh back stack and finishes this instance.
		if (savedInstanceState != null) {
			restartApp();
			finish();
		} else {
			// 判断是否是从H5页面跳转过来的,第一环节:获取意图状态
			fromH5 = getIntent().getBooleanExtra("isFromH5", false);
			setPageInfo(this, getResources().getString(R.string.activity_add_car));
			setContentView(R.layout.activity_add_car);

			activity = this;

			// findViews must run first, because bindListeners and initProvinceData use the views
			// it looks up.
			findViews();
			bindListeners();

			// The load is asynchronous. The draft restore below uses the province list that
			// bindListeners already built synchronously, and RefreshCallback re-resolves the city
			// once loading ends.
			loadProvinces();

			// Runs last so a cached draft overrides the defaults bindListeners set, such as the
			// open push switch and the prefilled phone number.
			loadCarCache();

		}

	}

	/**
	 * Restores a draft written by SaveCarCacheTask; the stored plate carries the one-character
	 * province prefix. Example: stored PB123 puts B123 in the plate field and uses PB as the city
	 * key. If no city matches, the province whose prefix is P is selected and only P is shown.
	 */
	private void loadCarCache() {
		String json = FileUtils.readTxtCacheFile(CAR_CACHE_FILE);
		if (!TextUtils.isEmpty(json)) {
			this.car = gson.fromJson(json, Car.class);
			if (car != null) {
				String carCode = car.getCarcode();
				String carNumberTotal = car.getCarnumber();
				String engineNumber = car.getEnginenumber();
				String frameCode = car.getRemark();
				String carOwnerCellPhoneNumber = car.getOwnerphone();
				String cellPhoneNumber = car.getPhoneNumber();
				String carNumber = carNumberTotal;
				try {
					// The one-character prefix is always dropped from the plate field. Only a
					// stored plate longer than two characters is used to look up the city.
					if (carNumberTotal != null && carNumberTotal.length() > 0) {
						carNumber = carNumberTotal.substring(1);
					}
					if (carNumberTotal != null && carNumberTotal.length() > 2) {
						String carCity = carNumberTotal.substring(0, 2);
						City city = ConditionManager.findCityByPlate(provinces, carCity);
						carNumber = carNumberTotal.substring(1);
						if (!TextUtils.isEmpty(frameCode)) {
							if ("null".equals(frameCode)) {
							}
						}
						if (!TextUtils.isEmpty(carOwnerCellPhoneNumber)) {
							if ("null".equals(carOwnerCellPhoneNumber)) {
							}
						}
						// 只设置省份缩写
						if (city == null) {
							// Rebuilds the list when it is empty. If ConditionManager still has no
							// provinces, the loop below matches nothing and the prefix text is
							// left as it was.
							if (provinces == null || provinces.size() == 0) {
								initProvinceData();
							}
							for (Province province : provinces) {
								String provincePrefix = province
										.getProvincePrefix();
								if (provincePrefix.equals(carCity.substring(0,
										1))) {
									this.selectedProvince = province;
									cityPrefixText.setText(provincePrefix);
									break;
								}
							}
						} else {
							applyCity(city);
						}
					}
				} catch (Exception e) {
					LogUtils.logErrorTagged(
							LOG_TAG,
							"the car from cache is error="
									+ this.car.getCarId() + "/"
									+ "editingCar:"
									+ this.car.getCarId()
									+ ","
									+ this.car.getCarnumber()
									+ ","
									+ this.car.getCarcode(),
							e);
				}

				// Shown without its prefix, since the prefix lives in cityPrefixText.
				carNumberEdit.setText(carNumber);

				carCodeEdit.setText(carCode);

				engineEdit.setText(engineNumber);

				cellphoneEdit.setText(cellPhoneNumber);
				// The push switch and phone row follow the draft's push flag, replacing the
				// default-on state bindListeners set.
				if(car.isOpenedPush()) {
				    pushSwitch.setOpened(true);
					cellphoneLayout.setVisibility(View.VISIBLE);
				} else {
				    pushSwitch.setOpened(false);
					cellphoneLayout.setVisibility(View.GONE);
				}
				// Re-runs the focus listeners so restored fields get valid or invalid marks
				// against the current lengths, and the keypad grid matches plate focus.
				refreshFocusHints();
			}

		}
	}

	/**
	 * startActivities puts MainActivity below a new AddCarActivity in one stack, so back from the
	 * new form returns to the main screen. onCreate finishes the recreated instance right after
	 * this.
	 */
	private void restartApp() {
		Intent intent = new Intent();
		intent.setClass(this, AddCarActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent homeIntent = new Intent(this, MainActivity.class);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivities(new Intent[] { homeIntent, intent });
	}

	private void loadProvinces() {
		// RefreshCallback holds the activity weakly, so the background load does not keep a closed
		// screen alive.
		new CityLoadTask(new RefreshCallback(this))
				.execute(new Void[0]);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the H5 entry flag in the saved state.
		outState.putBoolean("isFromH5", fromH5);
		super.onSaveInstanceState(outState);
	}

	private void bindListeners() {
		keyboardLayout.setOnMeasureCallback(keyboardMeasureCallback);

		// Must precede fillFromIntent, which reads provincePrefixes, and the keypad adapter needs
		// carNumberEdit from findViews.
		initProvinceData();

		// Length caps are the plate without its prefix, the full vehicle code, the full engine
		// number and 11 phone digits. City rules change only hints and minimum lengths, not these
		// caps.
		carNumberEdit.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(
				CarConfig.carNumberLength() - 1) });
		carCodeEdit.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(
				CarConfig.carCodeLength()) });
		engineEdit.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(
				CarConfig.principleEngineLength()) });
		cellphoneEdit.setFilters(new InputFilter[] { new android.text.InputFilter.LengthFilter(
				11) });

		carNumberEdit.addTextChangedListener(carNumberWatcher);
		carNumberEdit.setOnFocusChangeListener(carNumberFocusListener);

		carCodeEdit.addTextChangedListener(carCodeWatcher);
		carCodeEdit.setOnFocusChangeListener(carCodeFocusListener);

		engineEdit.addTextChangedListener(engineWatcher);
		engineEdit.setOnFocusChangeListener(engineFocusListener);

		cellphoneEdit.setOnFocusChangeListener(cellphoneFocusListener);

		// ADJUST_RESIZE resizes the layout when the soft keyboard opens, and keyboardLayout's
		// callback then hides or rearranges the footers. STATE_VISIBLE opens the keyboard on
		// entry.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// 判断是否是从H5页面跳转过来的,第二环节:设置传入的值
		if (fromH5) {
			fillFromIntent(getIntent());
		}

		// Arranges the footers once before any keyboard change is reported.
		FooterUtil.adjustFooters(getWindow().getDecorView(), scrollView, footerOne, footerTwo);

		pushSwitch.setOnStateChangedListener(new PushSwitchStateListener(this));
		// 默认开启推送
		pushSwitch.setOpened(true);
		cellphoneLayout.setVisibility(View.VISIBLE);
		// The phone defaults to the user's own number. Otherwise it defaults to the last number
		// submit saved from this form, and if neither exists it stays empty.
		String phoneNumber = UserManager.getUser().getPhone();
		if (!TextUtils.isEmpty(phoneNumber)) {
			cellphoneEdit.setText(phoneNumber);
		} else {
			String lastPhoneNumber = SPManager
					.getStringValue("last_add_car_cellphone", "");
			if (!TextUtils.isEmpty(lastPhoneNumber)) {
				cellphoneEdit.setText(lastPhoneNumber);
			}
		}
		
		// Resolves a city with the placeholder first character A, so lengths and hints exist
		// before anything is typed. With prefix P the key is PA; the plate watcher and
		// RefreshCallback later use the real plate.
		resetQueryCity("A");
		
	}

	/**
	 * Copies ConditionManager's provinces into a new list, which stays empty if there are none. It
	 * rebuilds the prefix array in the same order and binds a fresh keypad adapter limited to the
	 * prefix-less plate length. It runs again whenever the list is found empty and after city data
	 * loads.
	 */
	private void initProvinceData() {
		provinces = new ArrayList<Province>();
		// 默认加载初始化的省
		List<Province> initializedProvinces = ConditionManager.getProvinces2();
		if (initializedProvinces != null && initializedProvinces.size() > 0) {
			provinces.addAll(initializedProvinces);
		}
		// 获取简称数组
		provincePrefixes = new String[provinces.size()];
		for (int i = 0, count = provinces.size(); i < count; i++) {
			provincePrefixes[i] = provinces.get(i).getProvincePrefix();
		}

		// 构造车牌输入用的数字+字母适配器
		numberAdapter = new ChooseNumAdapter(this, carNumberEdit,
				CarConfig.carNumberLength() - 1, true);
		numberGrid.setAdapter(numberAdapter);
	}

	private void findViews() {
		// 1.标题设置
		TextView titleText = ((TextView) findViewById(R.id.tv_title));
		titleText.setText(MainApplication.getResString(R.string.add_car));

		cityPrefixText = (TextView) findViewById(R.id.tv_city);
		saveButton = (TextView) findViewById(R.id.tv_save_query);
		saveButton.setOnClickListener(this);
		carNumberEdit = (EditTextCheckable) findViewById(R.id.et_car_number);
		carCodeEdit = (EditTextCheckable) findViewById(R.id.et_car_code);
		engineEdit = (EditTextCheckable) findViewById(R.id.et_car_engine);
		focusEdit = (EditTextCheckable) findViewById(R.id.et);
		engineHelpButton = (ImageButton) findViewById(R.id.ib_carEngineHelp);
		carCodeHelpButton = (ImageButton) findViewById(R.id.ib_carCodeHelp);
		carCodeLayout = (LinearLayout) findViewById(R.id.ll_car_code);
		engineLayout = (LinearLayout) findViewById(R.id.ll_car_engine);

		citySelectLayout = (LinearLayout) findViewById(R.id.ll_city_select);
		citySelectLayout.setOnClickListener(this);

		numberGrid = (GridView) findViewById(R.id.gv_chooseNum);
		keyboardLayout = (ControlKeyboardLinearLayout) findViewById(R.id.layout_controlKeyboard);

		scrollView = (ScrollView) this.findViewById(R.id.sv_add_car);

		footerOne = (RelativeLayout) this.findViewById(R.id.rl_footer_1);
		footerTwo = (RelativeLayout) this.findViewById(R.id.rl_footer_2);
		emptyLayout = (LinearLayout) this.findViewById(R.id.ll_empty);

		carCodeHelpButton.setOnClickListener(this);
		engineHelpButton.setOnClickListener(this);
		
		cellphoneLayout = (LinearLayout)this.findViewById(R.id.ll_cellphone);
		pushSwitch = (SwitchView) findViewById(R.id.swt_push);
		cellphoneEdit = (EditTextCheckable) findViewById(R.id.et_cellphone);

	}

	@Override
	public void onClick(View view) {
		// Clicks that AppActionUtils.isFastClick reports as too quick are ignored entirely, before
		// any focus change or statistics event.
		if (AppActionUtils.isFastClick())
			return;
		// Taking focus away from the current field makes its focus listener mark it before the
		// action runs.
		focusEdit.requestFocus();

		switch (view.getId()) {
		case R.id.tv_save_query:
			StatisticsUtil
					.recordEvent(MainApplication
							.getResString(R.string.umeng_event_add_car_save_car));
			submit();
			break;
		case R.id.ib_back:
			// The on-screen back button takes the same path as the hardware back key: save a draft
			// and finish.
			this.handleKeyEvent((KeyEvent) null);
			break;
		case R.id.ll_city_select:
			numberGrid.setVisibility(View.GONE);
			// 主动收回键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS. The keypad grid is hidden too, so
			// neither covers the province dialog.
			imm.hideSoftInputFromWindow(carNumberEdit.getWindowToken(), 2);
			showProvinceDialog();

			break;

		case R.id.ib_carEngineHelp:
			StatisticsUtil
					.recordEvent(MainApplication
							.getResString(R.string.umeng_event_add_car_engine_help));
			DialogHelper.showImageDialog(this, R.drawable.img_common_xsz_engine_number);
			break;
		case R.id.ib_carCodeHelp:
			StatisticsUtil
					.recordEvent(MainApplication
							.getResString(R.string.umeng_event_add_car_code_help));
			DialogHelper.showImageDialog(this, R.drawable.img_common_xsz_car_code);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean handleKeyEvent(KeyEvent event) {
		// Does nothing once finishing has started. While a submission runs, the form is not copied
		// again, so the car being sent keeps its values; the car is still written to the draft
		// cache. Returns true so the key counts as handled.
		if (!this.isFinishing()) {
			if (!submitting) {
				collectFormToCar();
			}
			if (car != null) {
				new SaveCarCacheTask(car).execute();
			}
			finish();
		}
		return true;
	}

	/**
	 * 根据footersHidden隐藏底部栏或重新排列底部栏
	 */
	final void refreshFooter() {
		// footersHidden is set by KeyboardMeasureCallback when the soft keyboard opens or closes.
		if (footersHidden) {
			footerOne.setVisibility(View.GONE);
			footerTwo.setVisibility(View.GONE);
		} else {
			FooterUtil.adjustFooters(getWindow().getDecorView(), scrollView, footerOne, footerTwo);
		}

	}

	private boolean isLoggedIn() {
		// True only once a server token has been registered, which SubmitCarTask checks before
		// calling the add API.
		return SPManager.isTokenRegistered();
	}

	/**
	 * 重置城市
	 */
	final void resetQueryCity(String carNumber) {

		// An empty plate falls back to A, so a city is still looked up from the prefix alone; the
		// recursive call takes the other branch.
		if (TextUtils.isEmpty(carNumber)) {

			resetQueryCity("A");

		} else if (carNumber.length() >= 1) {

			// The city key is the shown province prefix plus the plate's first character. Example:
			// prefix P and plate B123 give PB.
			String cityCode = cityPrefixText.getText().toString();

			if (cityCode.length() >= 0) {

				selectedProvince = ConditionManager.findProvinceByPrefix(provinces,
						cityCode.charAt(0));

				City city = ConditionManager.findCityInProvince(selectedProvince, cityCode
						+ carNumber.charAt(0));
				// With no matching city, both extra fields are shown and the full configured
				// lengths become the minimums.
				if (city == null) {
					LogUtils.logWarnTagged(LOG_TAG, "resetQueryCity:city is null");
					showFullCodeHints();
				} else {
					// 根据当前缩写确定省Level,根据车牌确定城市Level
					applyCity(city);
				}
			}
		}
	}

	/**
	 * The hints and lengths set here are what the focus listeners and submit validation use. It
	 * does not re-run refreshFocusHints.
	 */
	private void showFullCodeHints() {
		carCodeLength = CarConfig.carCodeLength();
		engineLength = CarConfig.principleEngineLength();
		carCodeLayout.setVisibility(View.VISIBLE);
		engineLayout.setVisibility(View.VISIBLE);
		carCodeEdit.setHint(R.string.hint_car_entire_code);
		engineEdit.setHint(R.string.hint_car_entire_engine_number);
	}

	/**
	 * Order matters: applyCityRules needs selectedCity, updateFieldVisibility reads the lengths it
	 * writes, and refreshFocusHints re-marks fields against those lengths. Only the first
	 * character of the city's plate prefix, the province part, is shown.
	 */
	private void applyCity(City city) {
		this.selectedCity = city;
		cityPrefixText.setText(city.getCarNumberPrefix().substring(0, 1));
		applyCityRules();
		// 车架代码switch
		updateFieldVisibility();
		// focusListener刷新
		refreshFocusHints();
	}

	/**
	 * 刷新{@link #carCodeLength} & {@link #engineLength}<br>
	 * 考虑0,99, 只能为特定值
	 */
	private void applyCityRules() {
		// 99 is the fallback passed to castToInt and means the full value is asked for. Example: a
		// code length of 6 shows a hint naming 6 and sets carCodeLength to 6, while 0 sets it to 0
		// and the row gets hidden.
		int carCodeLen = CastUtils.castToInt(selectedCity.getCarCodeLen(),
				99);
		int carEngineLen = CastUtils.castToInt(selectedCity.getCarEngineLen(),
				99);
		if (carCodeLen == 0) {
			// 0 no need
			carCodeEdit.setHint(R.string.hint_car_code);
			carCodeLength = 0;
		} else if (carCodeLen == 99) {
			// 99 entire
			carCodeEdit.setHint(R.string.hint_car_entire_code);
			carCodeLength = CarConfig.carCodeLength();
		} else {
			carCodeEdit.setHint(getString(R.string.hint_car_code_count,
					String.valueOf(carCodeLen)));
			carCodeLength = carCodeLen;
		}
		if (carEngineLen == 0) {
			engineEdit.setHint(R.string.hint_car_engine_number);
			engineLength = 0;
		} else if (carEngineLen == 99) {
			engineEdit.setHint(R.string.hint_car_entire_engine_number);
			// For the engine, the full-length case requires at least 4 characters rather than the
			// configured full length. The value must stay non-zero or updateFieldVisibility would
			// hide the row.
			engineLength = 4;// 为0不满足条件
		} else {
			engineEdit.setHint(getString(
					R.string.hint_car_engine_number_count,
					String.valueOf(carEngineLen)));
			engineLength = carEngineLen;
		}
	}

	/**
	 * 控制手动填写车代码,车架号是否显示
	 */
	private void updateFieldVisibility() {
		// A length of 0 means the city needs no such value and hides its row; any other value
		// shows it. A hidden row keeps its text, and collectFormToCar still reads it.
		if (carCodeEdit != null && engineEdit != null) {
			if (carCodeLength == 0) {
				carCodeLayout.setVisibility(View.GONE);
			} else {
				carCodeLayout.setVisibility(View.VISIBLE);
			}
			if (engineLength == 0) {
				engineLayout.setVisibility(View.GONE);
			} else {
				engineLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 按当前焦点刷新车牌、发动机号、车架号输入框的状态
	 */
	private void refreshFocusHints() {
		// Calls each listener with the field's current focus, so an unfocused field is re-marked
		// against the current lengths and the keypad grid shows only while the plate has focus.
		// The phone field is not included.
		this.carNumberFocusListener.onFocusChange(carNumberEdit,
				carNumberEdit.hasFocus());
		this.engineFocusListener.onFocusChange(engineEdit,
				engineEdit.hasFocus());
		this.carCodeFocusListener.onFocusChange(carCodeEdit,
				carCodeEdit.hasFocus());
	}

	/**
	 * 弹出选择省份的对话框
	 */
	public AlertDialog showProvinceDialog() {

		// The dialog is shown before its content is set. Window attributes are applied after show,
		// then setContentView swaps in the province grid at full screen width along the bottom.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		Window window = alertDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();

		// 对话框的背景宽度设置
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = DisplayUtils.getScreenWidth(this);
		window.setAttributes(lp);

		View layout = LayoutInflater.from(this).inflate(
				R.layout.view_alertdialog_choose_provinces, null);
		provinceGrid = (GridView) layout.findViewById(R.id.gv);

		// 防止空指针
		if (provinces == null || provinces.size() == 0) {
			initProvinceData();
		}

		provinceAdapter = new ChooseProvinceAdapter(this, provinces,
				provinceCallback, alertDialog);
		provinceGrid.setAdapter(provinceAdapter);
		alertDialog.setContentView(layout);

		return alertDialog;

	}

	/**
	 * 选择省份后的回调
	 */
	ChooseProvinceAdapter.ChooseProvinceCallback provinceCallback = new ProvinceChosenCallback(this);

	final void focusCarNumber() {
		// Puts the cursor after the last plate character before toggling the keyboard.
		carNumberEdit.requestFocus();
		carNumberEdit.setSelection(carNumberEdit.getText().length());
		toggleKeyboard(this);
	}

	@Override
	public void toggleKeyboard(Activity activity) {
		((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE))
				.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/*
	 * H5页面直接跳转到添加车辆页面
	 */
	private void fillFromIntent(Intent bundle) {
		String carNumber = bundle.getStringExtra("carNumber");
		String engineCode = bundle.getStringExtra("engineCode");
		String sysCode = bundle.getStringExtra("carCode");
		if (!TextUtils.isEmpty(carNumber)) {
			// The first character is used only if it matches a known province prefix; it then goes
			// to cityPrefixText and the rest to the plate field. Example: extra PB123 with P among
			// the prefixes shows P and B123. With an unknown first character, both plate fields
			// stay unchanged.
			char[] carNumberCharArray = carNumber.toCharArray();
			String firstWord = String.valueOf(carNumberCharArray[0]).trim();
			boolean includedIn = false;
			if (carNumberCharArray.length > 0) {
				for (String provincePrefix : provincePrefixes) {
					if (provincePrefix.trim().equals(firstWord)) {
						includedIn = true;
						// 跳出循环
						break;
					}
				}
			}
			String numberAlphas = String.valueOf(carNumberCharArray, 1,
					carNumberCharArray.length - 1);

			if (includedIn) {
				cityPrefixText.setText(firstWord);
				carNumberEdit.setText(numberAlphas);
			}
		}
		// The vehicle code and engine number are filled whether or not the plate was accepted.
		if (!TextUtils.isEmpty(sysCode)) {
			carCodeEdit.setText(sysCode);
		}
		if (!TextUtils.isEmpty(engineCode)) {
			engineEdit.setText(engineCode);
		}
	}

	/**
	 * Minimum lengths the current city requires for vehicle code and engine number, where 0 means
	 * the value is not needed. applyCityRules or showFullCodeHints sets them; visibility, focus
	 * checks and submit validation read them.
	 */
	int carCodeLength = 0, engineLength = 0;

	TextWatcher carCodeWatcher = new CarCodeWatcher(this);

	/**
	 * True from SubmitCarTask.onPreExecute until handleResult. It blocks a second submit and stops
	 * handleKeyEvent from rewriting the car during a send.
	 */
	private boolean submitting = false;

	private void submit() {
		if (!submitting) {
			// The form is copied into car first, so validation sees the trimmed code and engine
			// values. The plate is checked without its prefix against carNumberMaxLength.
			collectFormToCar();
    		boolean isCorrectCarInput = FormValidator.validateEngineForm(carNumberEdit.getText().toString().trim(),carNumberMaxLength,
    					car.getCarcode(), carCodeLength, car.getEnginenumber(), engineLength, this);
			// 检验手机号
			if(isCorrectCarInput) {
  				String cellphone = cellphoneEdit.getText().toString().trim();
				// With push on, an invalid phone stops here with a toast, and a valid phone that
				// differs from the user's own is remembered as the next default. With push off,
				// the phone is not checked but is still stored on the car.
				if(pushSwitch.isOpened()) {
  					if(!CommonUtil.isMobileNumber(cellphone)) {
	  					ToastUtils.showShortRes(this, R.string.common_please_input_correct_phone_number);
						return;
  					} else if (!cellphone.equals(UserManager.getPhoneNumber())) {
						SPManager.putStringValue("last_add_car_cellphone", cellphone);
					}
  				}
  			}

			if (isCorrectCarInput) {
				saveButton.setText(MainApplication.getResString(R.string.activity_add_car_saving));
				// The button shows the saving text until handleResult restores it, or until this
				// offline branch restores it at once.
				if (NetWorkUtils.isNetworkAvailable(activity)) {
					new SubmitCarTask().execute();
				} else {
					ToastUtils.showShortRes(activity, R.string.network_ungelivable);
					saveButton.setText(MainApplication
							.getResString(R.string.activity_add_car_txt_save_query));
				}

			} 
		}
	}

	/**
	 * Rewrites every form value on car each call, leaving fields it does not set, such as a cached
	 * carId, untouched. The plate is prefix plus typed part, e.g. P and B123 give PB123. The add
	 * time is now, status is NOT_ADD, and noticeFlag is 1 with push open, else 0.
	 */
	private void collectFormToCar() {
		String carNumber = carNumberEdit.getText().toString().trim();
		String carCode = carCodeEdit.getText().toString().trim();
		String engineNumber = engineEdit.getText().toString().trim();
		String cellphoneNumber = cellphoneEdit.getText().toString().trim();
		String carType = CarTypeUtil.getCarType(1);
		String channel = AppActionUtils.getChannel();
		// 完整车牌号
		String carNumberTotal = cityPrefixText.getText().toString()
				+ carNumber;

		if (car == null) {
			car = new Car(); // 避免从缓存中获取车辆对象比null
		}
		car.setAddTime(DateUtils.formatCalendar(Calendar.getInstance(), DateUtils.DATE_TIME_FORMAT));
		car.setCartype(carType);
		car.setCarnumber(carNumberTotal);
		car.setCarcode(carCode);
		car.setEnginenumber(engineNumber);
		car.setChannel(channel);
		car.setCertificateStatus(VerifyStatus.NOT_ADD);
		car.setCarModel(CarModelSelectManager.genOtherCarModel());
		car.setNoticeFlag(pushSwitch.isOpened() ? "1" : "0");
		car.setPhoneNumber(cellphoneNumber);
		
	}
	
	/**
	 * Sends the activity's car field and reports back through handleResult on the main thread.
	 */
	class SubmitCarTask extends AsyncTask<Car, Integer, BaseResponse> {

		boolean networkOk = true;

		@Override
		protected BaseResponse doInBackground(Car... params) {

			// Without a registered token, this obtains one and registers the device first. A
			// failed registration sets networkOk to false and returns null, and handleResult
			// reports that as a network error before reading the response.
			if (!isLoggedIn()) {
				ServerTokenManager.initToken(activity);
				String token = ServerTokenManager.getToken();

				String deviceId = UserManager.getUser().getDeviceId();
				boolean isCorrectResponse = DeviceRegistrationApi.register(token,
						deviceId);
				if (!isCorrectResponse) {
					networkOk = false;
					return null;
				}
				// 检测无问题,存下token
				SPManager.setTokenRegistered(true, token);
			}
			BaseResponse baseResponseTemp = new BaseResponse();
			if (networkOk) {
				baseResponseTemp = AddCarApi.addCar(car);
			}

			return baseResponseTemp;
		}

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the background work starts.
			submitting = true;

		}

		@Override
		protected void onPostExecute(BaseResponse baseResponse) {
			handleResult(baseResponse);
		}

		protected void handleResult(BaseResponse response) {
			// Cleared first, so the form can be submitted again even when the screen is no longer
			// active.
			submitting = false;
			if (active) {
				saveButton.setText(MainApplication
						.getResString(R.string.activity_add_car_txt_save_query));

				// Outcomes in order: registration failure shows a network toast, code 4001 goes to
				// login, any code other than 1000 shows the server message, and 1000 is success.
				if (!networkOk) {
					ToastUtils.showShortRes(activity, R.string.network_ungelivable);
				} else if ("4001".equals(response.getCode())) {
					// 服务端token超时处理
					UserManager.goToLoginActivityByTokenTimeOut(AddCarActivity.this);
				} else if (!"1000".equals(response.getCode())) {
					String message = response.getMsg();
					ToastUtils.showShort(activity, message);
				} else {
					Map<String, Object> responseMap = response.getData();
					String carIdTemp = "";
					// A missing carId gives an empty id; the car is still stored under it.
					if(responseMap.get("carId") == null){
						carIdTemp = "";
					} else {
						carIdTemp = responseMap.get("carId").toString().trim();
					}
					final String carId = carIdTemp;
					String updateTimeTemp = "";
					if(responseMap.containsKey("updateTime")) {
						updateTimeTemp = (String) responseMap
								.get("updateTime");
					}
					final String updateTime = updateTimeTemp;
					
					// Compared against the string 1, so only a String value of 1 marks the car
					// correct.
					boolean isCorrect = "1".equals(responseMap.get("isCorrect"));
					// 服务器未返回更新时间时使用客户端时间
					car.setUpdateTime(TextUtils.isEmpty(updateTime) ? DateUtils.formatCalendar(Calendar.getInstance(), DateUtils.DATE_TIME_FORMAT) : updateTime);
					car.setCarId(carId);
					car.setCarCorrect(isCorrect);

					// Delete then add replaces any stored car with this id instead of storing it
					// twice.
					CarManager.deleteCar(carId);
					CarManager.addCar(car);
					
					// The draft is deleted only after a successful add.
					FileUtils.deleteTxtCacheFile(CAR_CACHE_FILE);

					List<Map<String, String>> resultArrayTemp = null;
					if (responseMap.containsKey("violationList")) {
						resultArrayTemp = (List<Map<String, String>>) responseMap
								.get("violationList");
					}
					final List<Map<String, String>> resultArray = resultArrayTemp;
					// Parsing errors are only logged and do not stop the screen change. The result
					// is stored under carId with the response code and message.
					try {
						List<Violation> violations = ViolationParser
								.parseViolations(resultArray);
						ViolationResult result = new ViolationResult();
						// 赋值对应关系
						result.setCarId(carId);
						result.setCode(response.getCode());
						result.setViolations(violations);
						result.setText(response.getMsg());
						ViolationResultManager.resetViolationListResultByCarId(
								carId, result);
					} catch (Exception e) {
						LogUtils.logError(e.getMessage());
					}

					// 从H5进入时,退出本界面
					if (fromH5) {
						// The caller receives result code 1015 and this screen closes.
						setResult(1015);
						finish();
					} else {
						// 跳转至违章列表
						Intent intent = new Intent(activity,
								ViolationListActivity.class);
						intent.putExtra("carId", carId);
						intent.putExtra("isFromAddCar", true);
						startActivity(intent);
						// 退出本界面
						AddCarActivity.this.finish();
					}
					// 发送添加车辆事件
					MyEvent event = new MyEvent();
					event.setTagStr("100017");
					EventBus.getDefault().post(event);
				}
			}
		}
	}

	private static class RefreshCallback implements CityLoadCallback {

		private WeakReference<AddCarActivity> activityRef = null;

		public RefreshCallback(AddCarActivity context) {
			activityRef = new WeakReference<AddCarActivity>(context);
		}

		@Override
		public void onCityLoaded() {
			// Does nothing if the activity has been collected or active is false. Otherwise it
			// rebuilds province data, then re-resolves the city from the current plate.
			AddCarActivity activity = activityRef.get();
			if (activity != null && activity.active) {
				activity.initProvinceData();
				activity.resetQueryCity(activity.carNumberEdit.getText()
						.toString());
			}
		}

	}

	// 在后台把填写中的车辆保存到缓存
	private static class SaveCarCacheTask extends AsyncTask<Void, Void, Void> {

		private Car car;

		public SaveCarCacheTask(Car car) {
			this.car = car;
		}

		@Override
		protected Void doInBackground(Void... params) {
			return saveCarCache(params);
		}

		/**
		 * Static, so it cannot reach the activity's gson and builds its own. A null car writes
		 * nothing.
		 */
		protected Void saveCarCache(Void... params) {
			if (car != null) {
				FileUtils.writeTxtCacheFile(CAR_CACHE_FILE, new Gson().toJson(car));
			}
			return null;
		}
	}

	/** 车牌号的监听方法 */
	TextWatcher carNumberWatcher = new CarNumberWatcher(this);

	View.OnFocusChangeListener carNumberFocusListener = new CarNumberFocusListener(this);

	View.OnFocusChangeListener carCodeFocusListener = new CarCodeFocusListener(this);
	
	TextWatcher engineWatcher = new EngineWatcher(this);

	View.OnFocusChangeListener engineFocusListener = new EngineFocusListener(this);
	
	View.OnFocusChangeListener cellphoneFocusListener = new CellphoneFocusListener(this);

	int selectedIndex = -1;
	ControlKeyboardLinearLayout.OnMeasureCallback keyboardMeasureCallback = new KeyboardMeasureCallback(this);

	@Override
	protected void onResume() {
		super.onResume();
		// Start and end page events are paired through onResume and onPause.
		StatisticsUtil.recordEvent(MainApplication.getResString(R.string.cxy_event_page_add_car_start));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsUtil.recordEvent(MainApplication.getResString(R.string.cxy_event_page_add_car_end));
	}

	/** 打开推送时显示手机号一栏，关闭时隐藏 */
	private static class PushSwitchStateListener implements SwitchView.OnStateChangedListener {
		private final AddCarActivity activity;

		PushSwitchStateListener(AddCarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void toggleToOn(View view) {
			((SwitchView) view).toggleSwitch(true);
			activity.cellphoneLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void toggleToOff(View view) {
			((SwitchView) view).toggleSwitch(false);
			activity.cellphoneLayout.setVisibility(View.GONE);
		}
	}

	/** 选中省份后显示其简称，按当前车牌重新确定城市，再回到车牌输入 */
	private static class ProvinceChosenCallback implements ChooseProvinceAdapter.ChooseProvinceCallback {
		private final AddCarActivity activity;

		ProvinceChosenCallback(AddCarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void callback(Province province) {
			activity.selectedProvince = province;
			activity.cityPrefixText.setText(province.getProvincePrefix());
			// Re-resolves the city with the new prefix and the current plate, then returns to
			// plate entry with the keyboard toggled.
			activity.resetQueryCity(activity.carNumberEdit.getText().toString());
			activity.focusCarNumber();
		}
	}

	/** 输入转为大写（车架号、发动机号） */
	private static class CarCodeWatcher implements TextWatcher {
		protected final AddCarActivity activity;

		CarCodeWatcher(AddCarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Locale.US keeps the mapping independent of the device locale. Replacing only when
			// the text differs matters because replace fires afterTextChanged again; the second
			// pass finds nothing to change and stops.
			String upper = s.toString().toUpperCase(Locale.US);
			if (!upper.equals(s.toString())) {
				s.replace(0, s.length(), upper);
			}
		}
	}

	private static class EngineWatcher extends CarCodeWatcher {
		EngineWatcher(AddCarActivity activity) {
			super(activity);
		}
	}

	/** 车牌转为大写；首字母变化时按新的城市代码重新确定城市 */
	private static class CarNumberWatcher extends CarCodeWatcher {
		/**
		 * First character seen at the last lookup. It starts as the zero char, so the first
		 * non-empty text triggers a lookup.
		 */
		private char lastFirst;

		CarNumberWatcher(AddCarActivity activity) {
			super(activity);
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			// Only a changed first character re-resolves the city: B123 to B1234 does nothing,
			// B123 to C123 looks up again. Clearing the field leaves lastFirst unchanged, so
			// typing the same first character again does no lookup.
			if (s.length() > 0 && s.charAt(0) != lastFirst) {
				lastFirst = s.charAt(0);
				activity.resetQueryCity(s.toString());
			}
		}
	}

	/**
	 * 失去焦点时按当前要求的长度标记对错（空值不标错，提交时再校验），再交给输入框自身的焦点处理显示图标
	 */
	private static class CarCodeFocusListener implements View.OnFocusChangeListener {
		protected final AddCarActivity activity;

		CarCodeFocusListener(AddCarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditTextCheckable edit = (EditTextCheckable) v;
			String text = edit.getText().toString().trim();
			if (!hasFocus) {
				// Empty counts as valid on blur. Example: with carCodeLength 6, 12345 is marked
				// invalid and 123456 valid.
				edit.setValid(text.length() == 0 || isValid(text));
			}
			// setValid runs first so EditTextCheckable's own focus handling shows the new state.
			edit.onFocusChange(v, hasFocus);
		}

		protected boolean isValid(String text) {
			// A length of 0 lets any text pass.
			return text.length() >= activity.carCodeLength;
		}
	}

	private static class EngineFocusListener extends CarCodeFocusListener {
		EngineFocusListener(AddCarActivity activity) {
			super(activity);
		}

		@Override
		protected boolean isValid(String text) {
			return text.length() >= activity.engineLength;
		}
	}

	/** 车牌获得焦点时显示数字键盘 */
	private static class CarNumberFocusListener extends CarCodeFocusListener {
		CarNumberFocusListener(AddCarActivity activity) {
			super(activity);
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The keypad grid is visible only while the plate field has focus.
			activity.numberGrid.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
			super.onFocusChange(v, hasFocus);
		}

		@Override
		protected boolean isValid(String text) {
			// The plate needs the full prefix-less length, so any shorter non-empty plate is
			// marked invalid.
			return text.length() >= activity.carNumberMaxLength;
		}
	}

	private static class CellphoneFocusListener extends CarCodeFocusListener {
		CellphoneFocusListener(AddCarActivity activity) {
			super(activity);
		}

		@Override
		protected boolean isValid(String text) {
			// Validity is the mobile-number format check rather than a length; empty still passes
			// on blur.
			return CommonUtil.isMobileNumber(text);
		}
	}

	/** 软键盘弹出时隐藏底部栏，收起时重新排列 */
	private static class KeyboardMeasureCallback implements ControlKeyboardLinearLayout.OnMeasureCallback {
		private final AddCarActivity activity;

		KeyboardMeasureCallback(AddCarActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onKeyboardChanged(boolean keyboardShown) {
			// The flag is stored before refreshFooter reads it.
			activity.footersHidden = keyboardShown;
			activity.refreshFooter();
		}
	}
}
