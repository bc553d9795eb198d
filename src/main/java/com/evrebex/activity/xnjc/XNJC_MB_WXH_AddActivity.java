/*
 * Collects the details of one machine in a form, tracks the device position with the AMap SDK, and
 * submits the record on a background thread. onCreate inflates the layout, binds the views in
 * initViews, starts the MapView, and then runs initData, which reads the launching extras and
 * fills the spinners. Worker threads for the brand list and for the submit post their replies to
 * messageHandler as what 2 and what 1. Each reply text is split on "@#" into a status code and a
 * body. Spinner listeners, the check box and location callbacks write String fields that
 * validateForm and submitForm read later; on a 201 reply the filled XNJCMBData goes to
 * JCItemActivity and this screen finishes.
 */
package com.evrebex.activity.xnjc;

import app.common.Validator;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.api.client.AssetDataLoader;
import com.evrebex.api.client.BrandModelLoader;
import com.evrebex.upload.RecordQuery;
import com.evrebex.model.utils.CommonData;
import com.evrebex.model.utils.wjj.PP1Data;
import com.evrebex.model.utils.wjj.SBLXData;
import com.evrebex.model.utils.wjj.XNJCMBData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import view.BrandItem;
import view.EditTextListView;

/**
 * Acts as the map's LocationSource, passing fixes to the map's position marker, and as the
 * location client's listener that receives those fixes.
 */
public class XNJC_MB_WXH_AddActivity extends BaseActivity implements
		AMapLocationListener, LocationSource {

	private MapView mapView;
	private AMap map;
	/**
	 * Set by activate and cleared by deactivate; onLocationChanged forwards fixes only while it is
	 * non-null.
	 */
	private OnLocationChangedListener locationChangedListener;
	/**
	 * Created lazily in activate so repeated activation reuses one client; deactivate destroys it
	 * and sets it to null, so the next activate builds a fresh one.
	 */
	private AMapLocationClient locationClient;
	private AMapLocationClientOption locationOption;

	TableLayout table;
	Button submitButton;
	TextView titleText, brandText;
	EditText customerNameEdit, customerPhoneEdit, serialNoEdit, workHoursEdit,
			manufactureTimeEdit, heightEdit, locationEdit, modelEdit,
			powerEdit;
	Spinner typeSpinner, inspectionPlaceSpinner, pscgxSpinner, pscsySpinner,
			sbztwgSpinner;
	CheckBox estimatedCheck;
	AssetDataLoader dataLoader;
	BrandModelLoader brandRequester;
	XNJCMBData xnjcMbData;
	Bundle extras;
	/**
	 * Form state; the spinner-backed values stay null until their spinner reports a selection, and
	 * validateForm treats null as empty.
	 */
	String cid, classId, customerName, customerPhone, serialNo,
			equipmentClassId, equipmentClassDesc, brand, brandDesc, model,
			workHours, manufactureTime, team, height, inspectionPlace,
			pscgxItem, pscsyItem, sbztwgItem, location = "", power;
	/**
	 * Submitted as the estimated flag; estimatedListener keeps it in step with the check box, and
	 * it holds N until the box is checked.
	 */
	String estimated = "N";
	/**
	 * Body of the brand-list reply; it stays null until a 200 reply arrives and is parsed again
	 * each time the brand picker opens.
	 */
	String brandListJson;
	BrandItem selectedBrand;

	/**
	 * Replies from worker threads arrive here on the main thread, and the progress dialog is
	 * dismissed first for either request.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgress();
			// The limit of -1 keeps trailing empty fields, so a body after the separator always
			// occupies element 1.
			String[] responseStrings = msg.obj.toString().split("@#", -1);
			switch (msg.what) {
			// Submit reply: 201 means the record was created, and the JSON body carries DetectTID
			// and Team.
			case 1:
				if ("201".equals(responseStrings[0])) {
					try {
						JSONObject resultJsonObject = new JSONObject(
								responseStrings[1]);
						xnjcMbData.setDetectTID(resultJsonObject
								.getString("DetectTID"));
						team = resultJsonObject.getString("Team");
						xnjcMbData.setTeam(team);
						xnjcMbData.setEqType(equipmentClassDesc);
						xnjcMbData.setBrand(brandDesc);
						// Status text is the returned team number placed between fixed literals.
						xnjcMbData.setDStatus("待第" + team + "组检测");
						Bundle bundle = new Bundle();
						bundle.putSerializable("XNJCMBData", xnjcMbData);
						// The Team forwarded to the next screen is the fixed string "10"; the team
						// returned by the server is stored only on xnjcMbData.
						bundle.putString("Team", "10"); // 组别
						bundle.putString("Title",
								getString(R.string.label_jcx));
						bundle.putString("CID", cid);
						bundle.putString("ClassId", classId);
						navigateTo(JCItemActivity.class, bundle);
						// Finishing removes this form from the back stack, so going back from the
						// next screen does not reopen a submitted form.
						finish();

					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					try {
						// Any other status re-enables submit so the user can retry; a JSON Message
						// field is shown when present, otherwise the raw body is shown.
						submitButton.setEnabled(true);
						JSONObject resultJsonObject = new JSONObject(
								responseStrings[1]);
						if (resultJsonObject.has("Message")) {
							String errMsg = resultJsonObject
									.getString("Message");
							showAlert(errMsg, false,
									XNJC_MB_WXH_AddActivity.this);
						} else {
							showAlert(responseStrings[1], false,
									XNJC_MB_WXH_AddActivity.this);
						}
					} catch (Exception e) {
						showShortToast(e.getLocalizedMessage());
					}
				}
				break;
			// Brand-list reply: only status 200 is cached for the picker; any other status shows
			// the body as a toast.
			case 2:
				if ("200".equals(responseStrings[0])) {
					brandListJson = responseStrings[1];
				} else {
					showShortToast(responseStrings[1]);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Selects the first adapter item whose trimmed toString equals the trimmed value; with no
	 * match the current selection is left unchanged. value must not be null.
	 */
	private static void setSpinnerValue(Spinner spinner, String value) {

		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (value.trim().equals(
					spinner.getAdapter().getItem(i).toString().trim())) {
				spinner.setSelection(i, true);
				break;
			}
		}
	}

	/**
	 * Styles the user-position marker and registers this activity as the location source;
	 * my-location is enabled last, after the source is set.
	 */
	private void initMap() {
		MyLocationStyle locationStyle = new MyLocationStyle();
		locationStyle
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.mipmap.location_marker));
		locationStyle.strokeColor(Color.BLACK);
		locationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		locationStyle.strokeWidth(1.0f);
		map.setMyLocationStyle(locationStyle);
		map.moveCamera(CameraUpdateFactory.zoomTo(18));
		map.setLocationSource(this);
		// The built-in locate button is hidden; positioning runs only through activate and
		// deactivate.
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.setMyLocationEnabled(true);
	}

	/**
	 * Shows progress on the main thread, then fetches on a worker thread because network calls may
	 * not run on the main thread; the reply returns as message 2.
	 */
	private void loadBrandData() {
		showProgress(getString(R.string.msg_loaddata));
		new Thread(new Runnable() {
			@Override
			public void run() {
				String responseString = brandRequester
						.fetchBrandModels(getAuthToken());
				messageHandler.sendMessage(messageHandler.obtainMessage(2,
						responseString));
			}
		}).start();
	}

	/**
	 * Fills the type spinner from the asset loader; its listener records both the class id and the
	 * description of the selected item, and submitForm sends the id.
	 */
	private void loadTypeSpinner() {
		try {
			ArrayList<SBLXData> data = dataLoader.loadSblxList();
			ArrayAdapter<SBLXData> dataAdapter = new ArrayAdapter<SBLXData>(
					this, android.R.layout.simple_spinner_item, data);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(dataAdapter);
			typeSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							equipmentClassId = ((SBLXData) typeSpinner
									.getSelectedItem()).getItemClassId();
							equipmentClassDesc = ((SBLXData) typeSpinner
									.getSelectedItem()).getItemClassDesc();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each click rebuilds the picker's item list from the cached brandListJson and starts the
	 * picker with request code 1, which onActivityResult matches.
	 */
	private void setBrandClickListener() {
		brandText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent(XNJC_MB_WXH_AddActivity.this,
							EditTextListView.class);
					// Static fields on EditTextListView carry the target view and the items to the
					// picker, so both must be set before startActivityForResult.
					EditTextListView.targetView = brandText;
					ArrayList<PP1Data> data = brandRequester
							.loadBrands(brandListJson);
					EditTextListView.items = new ArrayList<BrandItem>();
					for (PP1Data pp : data) {
						BrandItem bi = new BrandItem();
						bi.setName(pp.getBrand());
						bi.setValue(pp.getBrandValue());
						EditTextListView.items.add(bi);
					}
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Loads the inspection places from an asset list; only the DESC0 text of the chosen item is
	 * kept, not its position.
	 */
	private void loadInspectionPlaceSpinner() {
		try {
			ArrayList<CommonData> data = dataLoader
					.loadCommonList("jccd.json");
			ArrayAdapter<CommonData> dataAdapter = new ArrayAdapter<CommonData>(
					this, android.R.layout.simple_spinner_item, data);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			inspectionPlaceSpinner.setAdapter(dataAdapter);
			inspectionPlaceSpinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							inspectionPlace = ((CommonData) inspectionPlaceSpinner
									.getSelectedItem()).getDESC0();
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Uses the same pattern as loadInspectionPlaceSpinner with a different asset file; the
	 * listener is a field defined below.
	 */
	private void loadPscgxSpinner() {
		try {
			ArrayList<CommonData> data = dataLoader
					.loadCommonList("pscgx.json");
			ArrayAdapter<CommonData> dataAdapter = new ArrayAdapter<CommonData>(
					this, android.R.layout.simple_spinner_item, data);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pscgxSpinner.setAdapter(dataAdapter);
			pscgxSpinner.setOnItemSelectedListener(pscgxListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadPscsySpinner() {
		try {
			ArrayList<CommonData> data = dataLoader
					.loadCommonList("pscsy.json");
			ArrayAdapter<CommonData> dataAdapter = new ArrayAdapter<CommonData>(
					this, android.R.layout.simple_spinner_item, data);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			pscsySpinner.setAdapter(dataAdapter);
			pscsySpinner.setOnItemSelectedListener(pscsyListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadSbztwgSpinner() {
		try {
			ArrayList<CommonData> data = dataLoader
					.loadCommonList("sbztwg.json");
			ArrayAdapter<CommonData> dataAdapter = new ArrayAdapter<CommonData>(
					this, android.R.layout.simple_spinner_item, data);
			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sbztwgSpinner.setAdapter(dataAdapter);
			sbztwgSpinner.setOnItemSelectedListener(sbztwgListener);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each of the three listener fields copies the DESC0 of its spinner's selected item into its
	 * String field, which validateForm requires to be non-empty.
	 */
	private AdapterView.OnItemSelectedListener pscgxListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			pscgxItem = ((CommonData) pscgxSpinner.getSelectedItem()).getDESC0();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener pscsyListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			pscsyItem = ((CommonData) pscsySpinner.getSelectedItem()).getDESC0();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	private AdapterView.OnItemSelectedListener sbztwgListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			sbztwgItem = ((CommonData) sbztwgSpinner.getSelectedItem())
					.getDESC0();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Reads the box's own state, which matches isChecked, and maps it to Y or N.
	 */
	private CompoundButton.OnCheckedChangeListener estimatedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (estimatedCheck.isChecked()) {
				estimated = "Y";
			} else {
				estimated = "N";
			}
		}
	};

	/**
	 * Copies the text fields into the String fields first, because submitForm uses these copies.
	 * It then checks the rules in a fixed order and toasts only the first failure. The phone is
	 * optional but must pass isValidPhone when given. The manufacture time has no separate empty
	 * check and relies on isValidYear. The customer name and serial number are not checked.
	 */
	private boolean validateForm() {

		boolean boolResult = false;

		customerName = customerNameEdit.getText().toString().trim();
		customerPhone = customerPhoneEdit.getText().toString().trim();
		serialNo = serialNoEdit.getText().toString().trim();
		workHours = workHoursEdit.getText().toString().trim();
		manufactureTime = manufactureTimeEdit.getText().toString().trim();
		model = modelEdit.getText().toString().trim();
		height = heightEdit.getText().toString().trim();
		power = powerEdit.getText().toString().trim();

		if (!TextUtils.isEmpty(customerPhone)
				&& !Validator.isValidPhone(customerPhone)) {
			showShortToast(getString(R.string.error_msg_correct_khsj));
		} else if (TextUtils.isEmpty(brand)) {
			showShortToast(getString(R.string.error_msg_no_pp));
		} else if (TextUtils.isEmpty(model)) {
			showShortToast(getString(R.string.error_msg_no_xh1));
		} else if (TextUtils.isEmpty(height)) {
			showShortToast(getString(R.string.error_msg_no_dw));
		} else if (TextUtils.isEmpty(power)) {
			showShortToast(getString(R.string.error_msg_no_gl));
		} else if (TextUtils.isEmpty(workHours)) {
			showShortToast(getString(R.string.error_msg_no_gzxs));
		} else if (!Validator.isValidYear(manufactureTime)) {
			showShortToast(getString(R.string.error_msg_correct_ccsj));
		} else if (TextUtils.isEmpty(inspectionPlace)) {
			showShortToast(getString(R.string.error_msg_no_jccd));
		} else if (TextUtils.isEmpty(pscgxItem)) {
			showShortToast(getString(R.string.error_msg_no_pscgx));
		} else if (TextUtils.isEmpty(pscsyItem)) {
			showShortToast(getString(R.string.error_msg_no_pscsy));
		} else if (TextUtils.isEmpty(sbztwgItem)) {
			showShortToast(getString(R.string.error_msg_no_sbztwg));
		} else {
			boolResult = true;
		}
		return boolResult;
	}

	/**
	 * Builds a new XNJCMBData from the validated strings. Submit is disabled before the worker
	 * starts, so another tap cannot send a second request while one is pending; messageHandler
	 * re-enables it only on a non-201 reply.
	 */
	private void submitForm() {
		if (validateForm()) {
			xnjcMbData = new XNJCMBData();
			xnjcMbData.setCustName(customerName);
			xnjcMbData.setCustMobile(customerPhone);
			xnjcMbData.setJQXLH(serialNo);
			xnjcMbData.setEqTypeNew(equipmentClassId);
			xnjcMbData.setBrandNew(brand);
			xnjcMbData.setModelNew(model);
			xnjcMbData.setFTime(manufactureTime);
			// The power value and the four spinner selections travel in the generic OtherInfo
			// slots in this fixed order.
			xnjcMbData.setOtherInfo(power);
			xnjcMbData.setWHoursNew(workHours);
			xnjcMbData.setOtherInfo1(inspectionPlace);
			xnjcMbData.setOtherInfo2(pscgxItem);
			xnjcMbData.setOtherInfo3(pscsyItem);
			xnjcMbData.setOtherInfo4(sbztwgItem);
			xnjcMbData.setPHeight(height);
			xnjcMbData.setEstimated(estimated);
			xnjcMbData.setCID(cid);
			// The province;city;district;address string built in onLocationChanged, or empty if no
			// fix has arrived.
			xnjcMbData.setLocation(location);
			showProgress(getString(R.string.msg_submit));
			submitButton.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String responseStr = RecordQuery.submitXnjcmb(xnjcMbData,
							getAuthToken());
					messageHandler.sendMessage(messageHandler.obtainMessage(1,
							responseStr));
				}
			}).start();
		}
	}

	/**
	 * Binds fields to layout ids; this must run before mapView.onCreate and initData, which use
	 * these references.
	 */
	@Override
	protected void initViews() {
		titleText = (TextView) findViewById(R.id.title_text);
		table = (TableLayout) findViewById(R.id.tl);
		customerNameEdit = (EditText) findViewById(R.id.edt_khmc);
		customerPhoneEdit = (EditText) findViewById(R.id.edt_khsj);
		serialNoEdit = (EditText) findViewById(R.id.edt_jqxlh);
		typeSpinner = (Spinner) findViewById(R.id.sp_sblx);
		brandText = (TextView) findViewById(R.id.sp_pp);
		modelEdit = (EditText) findViewById(R.id.edt_xh);
		heightEdit = (EditText) findViewById(R.id.edt_dw);
		powerEdit = (EditText) findViewById(R.id.edt_gl);
		inspectionPlaceSpinner = (Spinner) findViewById(R.id.sp_jccd);
		workHoursEdit = (EditText) findViewById(R.id.edt_gzxs);
		manufactureTimeEdit = (EditText) findViewById(R.id.edt_ccsj);
		estimatedCheck = (CheckBox) findViewById(R.id.chk_yugu);
		submitButton = (Button) findViewById(R.id.btn_tj);
		mapView = (MapView) findViewById(R.id.map);
		locationEdit = (EditText) findViewById(R.id.edt_jcdd);
		pscgxSpinner = (Spinner) findViewById(R.id.sp_pscgx);
		pscsySpinner = (Spinner) findViewById(R.id.sp_pscsy);
		sbztwgSpinner = (Spinner) findViewById(R.id.sp_sbztwg);
	}

	/**
	 * Called by the map once this activity is its location source; starts high-accuracy
	 * positioning with this activity as the listener.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			locationOption = new AMapLocationClientOption();
			locationClient.setLocationListener(this);
			locationOption
					.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		}
	}

	@Override
	protected void initData() {
		// Expects CID, ClassId, PP and PPDESC extras; PP is the brand value that is submitted, and
		// PPDESC is only the displayed text.
		extras = getIntent().getExtras();
		cid = extras.getString("CID");
		classId = extras.getString("ClassId");
		brand = extras.getString("PP");
		brandDesc = extras.getString("PPDESC");
		brandText.setText(brandDesc);
		titleText.setText(getString(R.string.label_xnjcinfoadd));

		dataLoader = new AssetDataLoader(this);
		brandRequester = new BrandModelLoader(this);

		// The map is fetched once, and initMap registers this activity as its location source.
		if (map == null) {
			map = mapView.getMap();
			initMap();
		}
		// A touch on the table moves focus from the edit fields to the table; returning false lets
		// the touch continue to its children.
		table.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				table.setFocusable(true);
				table.setFocusableInTouchMode(true);
				table.requestFocus();
				return false;
			}
		});
		// The brand fetch runs in the background while the spinners below fill synchronously.
		loadBrandData();
		loadTypeSpinner();
		// Locks the type spinner to a fixed item matched by its text; its listener records the
		// class id and description of whichever item ends up selected.
		setSpinnerValue(typeSpinner, "挖掘机");
		typeSpinner.setEnabled(false);
		setBrandClickListener();
		loadInspectionPlaceSpinner();
		loadPscgxSpinner();
		loadPscsySpinner();
		loadSbztwgSpinner();
		estimatedCheck.setOnCheckedChangeListener(estimatedListener);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before validation, so an offline tap never reaches
				// submitForm.
				if (!isNetworkAvailable()) {
					showLongToast(getString(R.string.error_msg_reqnonetwork));
				} else {
					submitForm();
				}
			}
		});
	}

	/**
	 * Stops and destroys the client and drops the map's listener; onPause also calls this, so
	 * positioning stops whenever the screen leaves the foreground.
	 */
	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with a code other than 8 are ignored; for request 1, a non-null item replaces
		// brand and brandDesc, which validation and the success path read later. The label text is
		// not set here.
		if (resultCode == 8) {
			selectedBrand = (BrandItem) data.getSerializableExtra("pp");
			switch (requestCode) {
			case 1:
				if (selectedBrand != null) {
					brand = selectedBrand.getValue();
					brandDesc = selectedBrand.getName();
				}
				break;
			}

		}
	}

	/**
	 * Forwards successful fixes to the map and rebuilds location from the non-empty parts joined
	 * by semicolons. For example, province A, city B, no district and no address give "A;B;",
	 * which the trailing trim turns into "A;B".
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (locationChangedListener != null && aLocation != null) {
			if (aLocation != null && aLocation.getErrorCode() == 0) {
				locationChangedListener.onLocationChanged(aLocation);
				locationEdit.setText(aLocation.getAddress());

				if (!TextUtils.isEmpty(aLocation.getProvince())) {
					location = aLocation.getProvince() + ";";
				}
				if (!TextUtils.isEmpty(aLocation.getCity())) {
					location = location + aLocation.getCity() + ";";
				}
				if (!TextUtils.isEmpty(aLocation.getDistrict())) {
					location = location + aLocation.getDistrict() + ";";
				}
				if (!TextUtils.isEmpty(aLocation.getAddress())) {
					location = location + aLocation.getAddress();
				}
				if (!TextUtils.isEmpty(location) && location.endsWith(";")) {
					location = location
							.substring(0, location.length() - 1);
				}
			} else {
				// On a failed fix, the SDK error code and info are shown as a toast and location
				// is left unchanged.
				showShortToast("定位失败," + aLocation.getErrorCode() + ": "
						+ aLocation.getErrorInfo());
			}
		}
	}

	/**
	 * Order matters: the views are bound before the MapView receives onCreate, and initData needs
	 * both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xnjc_wxh_mb_add);
		initViews();
		mapView.onCreate(savedInstanceState);
		initData();
	}

	/**
	 * Each lifecycle call of the activity is forwarded to the MapView, which needs it to manage
	 * its own resources.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Back finishes the screen directly without setting a result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Pausing the map and then deactivating stops location updates while the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * The map's state is saved into the same bundle as the layout state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle layoutState) {
		super.onSaveInstanceState(layoutState);
		mapView.onSaveInstanceState(layoutState);
	}

}
