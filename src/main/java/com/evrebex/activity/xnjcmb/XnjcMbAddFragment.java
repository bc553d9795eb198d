/*
 * Collects the details of one machine for a new inspection record, submits them, and opens the
 * inspection-item screen with the record the server creates. Brand and model data come from a
 * background fetch whose reply is kept as raw text in dataJson; the brand and model pickers build
 * their lists from that text. The Handler receives both background replies: "what" 1 is the submit
 * result and 2 is the brand/model data. The map supplies the location text that is sent with the
 * record. A session flag picks whether the form or the map layout is shown.
 */
package com.evrebex.activity.xnjcmb;

import app.common.Validator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import com.evrebex.activity.base.BaseFragment;
import com.evrebex.activity.xnjc.JCItemActivity;
import com.evrebex.activity.xnjc.XNJC_MB_WXH_AddActivity;
import com.evrebex.api.client.AssetDataLoader;
import com.evrebex.api.client.BrandModelLoader;
import com.evrebex.upload.RecordQuery;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.CommonData;
import com.evrebex.model.utils.wjj.PP1Data;
import com.evrebex.model.utils.wjj.SBLXData;
import com.evrebex.model.utils.wjj.XH1Data;
import com.evrebex.model.utils.wjj.XNJCMBData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import view.BrandItem;
import view.EditTextListView;

/**
 * Fragment that also acts as the map's location source, so the map calls activate/deactivate and
 * fixes arrive through onLocationChanged.
 */
public class XnjcMbAddFragment extends BaseFragment implements AMapLocationListener, LocationSource {
    View rootView;
    TextView titleText;
    TableLayout tableLayout;

    EditText custNameEdit; // 客户名称
    EditText custPhoneEdit; // 客户电话
    EditText serialEdit; // 整机序列号
    Spinner sblxSpinner; // 设备类型
    TextView brandText; // 品牌
    TextView modelText; // 型号
    EditText heightEdit; // 吨位
    Spinner jccdSpinner; // 检测场地
    EditText workHoursEdit; // 工作小时
    EditText manufactureEdit; // 出厂时间
    CheckBox estimatedCheckBox; // 是否出厂估计
    EditText locationEdit;
    Spinner pscgxSpinner;
    Spinner usageSpinner;
    Spinner statusSpinner;
    Button submitButton;
    String eqTypeId; // 设备类型Id
    String eqTypeDesc; // 设备类型
    String brandId; // 品牌Id
    String brandDesc; // 品牌
    String modelName; // 型号
    String custName; // 客户姓名
    String custPhone; // 客户电话
    String serialNo; // 整机序列号
    String workHours; // 工作小时
    String manufactureTime; // 出厂时间
    String team;
    String height; // 吨位
    String cid;
    String classId;
    /**
     * Starts empty so a submit before any location fix sends an empty string; onLocationChanged
     * overwrites it.
     */
    String location = "";

    Button confirmButton; // 开启定位按钮
    LinearLayout normalLayout;
    RelativeLayout mapLayout;
    /**
     * Sent as-is in the record; estimatedListener keeps it at "Y" or "N" to match the checkbox.
     */
    String estimated = "N"; // 是否出厂估计
    /**
     * This and the three values below are filled by spinner listeners from each item's getDESC0()
     * and checked as required by validateInput.
     */
    String jccdValue; // 检测场地值
    String pscgxValue;
    String pscsyValue;
    String statusValue;
    /**
     * Raw body of the brand/model reply; it stays null until handler case 2 gets a "200" reply,
     * and both pickers parse it on every open.
     */
    String dataJson;
    TextView modelTipText;

    BrandItem selectedPickerItem;
    AssetDataLoader dataLoader;
    BrandModelLoader brandRequester;
    /**
     * Created fresh by each valid submit and filled further in handler case 1 with the server's
     * IDs before it is passed on.
     */
    XNJCMBData xnjcData; // 用来将数据传给下个体检项的Activity
    /** 地图相关 **/
    private MapView mapView;
    private AMap aMap;
    private AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClientOption locationOption;

    FragmentActivity hostActivity;

    /**
     * Guards showAlert so overlapping replies never stack dialogs; both dialog callbacks reset it.
     */
    boolean dialogShowing = false;

    /**
     * Selects the first adapter item whose trimmed toString() equals the trimmed value; with no
     * match the current selection is left as it is.
     */
    private static void selectSpinnerItem(Spinner spinner, String value) {
        SpinnerAdapter adapter = spinner.getAdapter();
        int n = adapter.getCount();
        for (int i = 0; i < n; i++) {
            if (value.trim().equals(adapter.getItem(i).toString().trim())) {
                spinner.setSelection(i, true);
                break;
            }
        }
    }

    /**
     * The listener captures the brandId argument, which hides the field of the same name, so it is
     * bound again on each brand pick to use the newest brand. Until a brand is picked, modelText
     * has no listener.
     */
    private void bindModelPicker(final String brandId) {
        modelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(brandId)) {
                    showShortToast(getString(R.string.error_msg_no_first_select_sblx_pp));
                } else {
                    try {
                        // The picker's list and target view are passed through static fields on
                        // EditTextListView, so they must be set before the activity starts.
                        Intent intent = new Intent(hostActivity, EditTextListView.class);
                        EditTextListView.targetView = modelText;
                        // Model entries carry the model's PHeight as their value; onActivityResult
                        // request 2 uses it to fill and lock the height field.
                        ArrayList<XH1Data> models = brandRequester.loadModels(brandId, dataJson);
                        EditTextListView.items = new ArrayList<>();
                        for (XH1Data model : models) {
                            BrandItem bi = new BrandItem();
                            bi.setName(model.getModel());
                            bi.setValue(model.getPHeight());
                            EditTextListView.items.add(bi);
                        }
                        // Request code 2 tells onActivityResult this result is a model, not a
                        // brand.
                        startActivityForResult(intent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Created with the constructing thread's looper, so replies posted from the worker threads are
     * handled there and can touch views. Each message is "status@#body".
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both replies end a progress dialog, so it is dismissed before either branch runs.
            dismissProgress();
            // Example: "201@#{...}" becomes ["201", "{...}"]. The limit of -1 keeps trailing empty
            // parts, so an empty body still gives a second element.
            String[] msgStr = msg.obj.toString().split("@#", -1);
            switch (msg.what) {
                case 1:
                    // Only "201" counts as a successful submit; any other status goes to the error
                    // branch.
                    if ("201".equals(msgStr[0])) {
                        try {
                            JSONObject obj = new JSONObject(msgStr[1]);

                            xnjcData.setDetectTID(obj.getString("DetectTID"));

                            team = obj.getString("Team");
                            xnjcData.setTeam(team);
                            xnjcData.setEqType(eqTypeDesc);
                            xnjcData.setBrand(brandDesc);
                            // The status text is built from the team the server assigned, so it
                            // must come after team is read.
                            xnjcData.setDStatus("待第"+team+"组检测");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("XNJCMBData", xnjcData);
                            bundle.putString("Team", team);
                            bundle.putString("CID", cid);
                            bundle.putString("ClassId", classId);

                            // On success the submit button stays disabled because the screen moves
                            // on to the inspection items.
                            navigateTo(JCItemActivity.class, bundle);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // Re-enabled so the user can correct the input and submit again after
                            // a refused request.
                            submitButton.setEnabled(true);
                            JSONObject obj = new JSONObject(msgStr[1]);
                            // The body is shown as-is when it is JSON without a "Message" key;
                            // when it is not JSON at all, the parse error's message is shown.
                            if(obj.has("Message")){
                                showAlert(obj.getString("Message"));
                            } else showAlert(msgStr[1]);

                        } catch (Exception e) {
                            showAlert(e.getLocalizedMessage());
                        }
                    }
                    break;
                case 2:
                    // Only "200" stores the data; on failure dataJson keeps its previous value and
                    // the text is shown to the user.
                    if ("200".equals(msgStr[0])) {
                        dataJson = msgStr[1];
                    } else  showAlert(msgStr[1]);
                    break;
            }
        }
    };

    /**
     * Only one alert is shown at a time. The flag is cleared when the close button is tapped or the
     * dialog is cancelled (back key, tap outside).
     */
    private void showAlert(String text){
        if (!isAdded()) return;   // the tab was left before the reply came
        String title = getString(R.string.msg_tishi);
        if(!dialogShowing) {
            dialogShowing = true;
            new AlertDialog.Builder(hostActivity)
                    .setTitle(title)
                    .setMessage(text)
                    .setNegativeButton(getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i("Dialog", "====点击了==");
                            dialogShowing = false;
                            dialog.dismiss();
                        }

                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    }).show();
        }
    }


    /**
     * Takes no arguments; all state is built in onCreate and onCreateView.
     */
    public static XnjcMbAddFragment newInstance() {
        return new XnjcMbAddFragment();
    }

    /**
     * Must run before initViews, which uses every one of these views.
     */
    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        tableLayout = (TableLayout) rootView.findViewById(R.id.tl);
        custNameEdit = (EditText) rootView.findViewById(R.id.edt_khmc);
        custPhoneEdit = (EditText) rootView.findViewById(R.id.edt_khsj);
        serialEdit = (EditText) rootView.findViewById(R.id.edt_jqxlh);
        sblxSpinner = (Spinner) rootView.findViewById(R.id.sp_sblx);
        brandText = (TextView) rootView.findViewById(R.id.sp_pp);
        modelText = (TextView) rootView.findViewById(R.id.sp_xh);
        heightEdit = (EditText) rootView.findViewById(R.id.edt_dw);
        jccdSpinner = (Spinner) rootView.findViewById(R.id.sp_jccd);
        workHoursEdit = (EditText) rootView.findViewById(R.id.edt_gzxs);
        manufactureEdit = (EditText) rootView.findViewById(R.id.edt_ccsj);
        estimatedCheckBox = (CheckBox) rootView.findViewById(R.id.chk_yugu);
        submitButton = (Button) rootView.findViewById(R.id.btn_tj);
        mapView = (MapView) rootView.findViewById(R.id.map);
        locationEdit = (EditText) rootView.findViewById(R.id.edt_jcdd);
        pscgxSpinner = (Spinner) rootView.findViewById(R.id.sp_pscgx);
        usageSpinner = (Spinner) rootView.findViewById(R.id.sp_pscsy);
        statusSpinner = (Spinner) rootView.findViewById(R.id.sp_sbztwg);

        modelTipText = (TextView) rootView.findViewById(R.id.sp_xh_ts);

        normalLayout = (LinearLayout) rootView.findViewById(R.id.ll);
        mapLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
        confirmButton = (Button) rootView.findViewById(R.id.btn_qr);
    }

    private void initViews() {
        // Appending "" turns ApiConfig.classId into a String for the bundles and the record.
        classId = ApiConfig.classId + "";
        cid = ApiConfig.deptCode;
        titleText.setText(getString(R.string.label_xnjcinfoadd));
        dataLoader = new AssetDataLoader(hostActivity);
        brandRequester = new BrandModelLoader(hostActivity);

        // getMap is called only once, so the style and location source in initMap are set only
        // once.
        if (aMap == null) {
            aMap = mapView.getMap();
            initMap();
        }

        // The session flag persists the user's choice: once confirmButton has set it, later views
        // of this fragment open straight onto the map layout.
        if(getSession().getGujia()) {
            normalLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
        } else {
            normalLayout.setVisibility(View.VISIBLE);
            mapLayout.setVisibility(View.GONE);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSession().setGujia(true);

                normalLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);
            }
        });

        // 点击界面消除编辑框的焦点
        tableLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                tableLayout.setFocusable(true);
                tableLayout.setFocusableInTouchMode(true);
                tableLayout.requestFocus();
                // Returning false lets the touch carry on to the children after the table has
                // taken focus away from the edit boxes.
                return false;
            }
        });

        // Started before the pickers are wired so the brand data has as long as possible to
        // arrive; until then dataJson is null.
        loadData();
        initSblxSpinner();
        // The equipment type is fixed to the entry matching this literal and the spinner is
        // locked, so eqTypeId and eqTypeDesc always come from that entry once it is selected.
        selectSpinnerItem(sblxSpinner, "挖掘机");
        sblxSpinner.setEnabled(false);
        initBrandPicker();
        initJccdSpinner();
        initPscgxSpinner();
        initPscsySpinner();
        initStatusSpinner();
        estimatedCheckBox.setOnCheckedChangeListener(estimatedListener);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No request is started offline; submit also validates before disabling the
                // button.
                if (!isNetworkAvailable()) {
                    showLongToast(getString(R.string.error_msg_reqnonetwork));
                } else {
                    submit();
                }
            }
        });

        modelTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-model screen needs a brand, so the tip does nothing but show a toast
                // until a brand is picked.
                if (TextUtils.isEmpty(brandId)) {
                    showShortToast("亲，品牌必选，并确保型号确实没有");
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("CID", cid);
                    bundle.putString("ClassId", classId);
                    bundle.putString("PP", brandId);
                    bundle.putString("PPDESC", brandDesc);
                    navigateTo(XNJC_MB_WXH_AddActivity.class, bundle);
                }
            }
        });
    }

    private void initMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18)); // 设置默认焦距，用以放大地图
        // The map calls activate on this fragment once the location layer is enabled below, which
        // starts the location client.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
    }

    /**
     * The network call runs off the main thread; its reply goes back through the handler as "what"
     * 2, where the progress dialog is dismissed.
     */
    private void loadData() {
        showProgress(getString(R.string.msg_loaddata));
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = BrandModelLoader.fetchBrandModels(getAuthToken());
                handler.sendMessage(handler.obtainMessage(2,response));
            }
        }).start();
    }

    /**
     * A failure to load the list is only logged, and the spinner then has no adapter.
     */
    private void initSblxSpinner() {
        try {
            ArrayList<SBLXData> list = dataLoader.loadSblxList();
            ArrayAdapter<SBLXData> adapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sblxSpinner.setAdapter(adapter);
            sblxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Android reports the initial selection once the spinner is laid out, so the
                    // type fields are filled without the user touching the locked spinner.
                    eqTypeId = ((SBLXData) sblxSpinner.getSelectedItem()).getItemClassId();
                    eqTypeDesc = ((SBLXData) sblxSpinner.getSelectedItem()).getItemClassDesc();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picking a new brand goes through onActivityResult request 1, which binds the model picker to
     * that brand.
     */
    private void initBrandPicker() {
        brandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The model is cleared before the brand changes so that a model from the
                    // previous brand cannot be submitted with the new one.
                    modelText.setText("");
                    modelName = "";
                    Intent intent = new Intent(hostActivity, EditTextListView.class);
                    EditTextListView.targetView = brandText;
                    ArrayList<PP1Data> brands = brandRequester.loadBrands(dataJson);
                    EditTextListView.items = new ArrayList<>();
                    for (PP1Data pp1Data : brands) {
                        BrandItem bi = new BrandItem();
                        bi.setName(pp1Data.getBrand());
                        bi.setValue(pp1Data.getBrandValue());
                        EditTextListView.items.add(bi);
                    }
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initJccdSpinner() {
        try {
            // Same pattern as the three spinners below: items are read from a named list by
            // dataLoader, and the selected item's getDESC0() is stored.
            ArrayList<CommonData> list = dataLoader.loadCommonList("jccd.json");
            ArrayAdapter<CommonData> adapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            jccdSpinner.setAdapter(adapter);
            jccdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    jccdValue = ((CommonData) jccdSpinner.getSelectedItem()).getDESC0();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPscgxSpinner() {
        try {
            ArrayList<CommonData> list = dataLoader.loadCommonList("pscgx.json");
            ArrayAdapter<CommonData> adapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            pscgxSpinner.setAdapter(adapter);
            pscgxSpinner.setOnItemSelectedListener(pscgxListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPscsySpinner() {
        try {
            ArrayList<CommonData> list = dataLoader.loadCommonList("pscsy.json");
            ArrayAdapter<CommonData> adapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            usageSpinner.setAdapter(adapter);
            usageSpinner.setOnItemSelectedListener(pscsyListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initStatusSpinner() {
        try {
            ArrayList<CommonData> list = dataLoader.loadCommonList("sbztwg.json");
            ArrayAdapter<CommonData> adapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            statusSpinner.setAdapter(adapter);
            statusSpinner.setOnItemSelectedListener(statusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads and trims every text field into the member fields that submit later copies, then
     * checks them in a fixed order. Only the first failure is shown as a toast, and true is
     * returned only when every check passes.
     */
    private boolean validateInput() {
        boolean result = false;

        custName = custNameEdit.getText().toString().trim();
        custPhone = custPhoneEdit.getText().toString().trim();
        serialNo = serialEdit.getText().toString().trim();
        workHours = workHoursEdit.getText().toString().trim();
        manufactureTime = manufactureEdit.getText().toString().trim();
        height = heightEdit.getText().toString().trim();

        // The phone number is optional; it is checked only when something was entered.
        if(!TextUtils.isEmpty(custPhone) && !Validator.isValidPhone(custPhone)) {
            showShortToast(getString(R.string.error_msg_correct_khsj));
        } else if(TextUtils.isEmpty(brandId)) {
            showShortToast(getString(R.string.error_msg_no_pp));
        } else if(TextUtils.isEmpty(modelName)) {
            showShortToast(getString(R.string.error_msg_no_xh));
        } else if(TextUtils.isEmpty(height)) {
            showShortToast(getString(R.string.error_msg_no_dw));
        } else if(TextUtils.isEmpty(workHours)) {
            showShortToast(getString(R.string.error_msg_no_gzxs));
        } else if(!Validator.isValidYear(manufactureTime)) {
            showShortToast(getString(R.string.error_msg_correct_ccsj));
        } else if(TextUtils.isEmpty(jccdValue)) {
            showShortToast(getString(R.string.error_msg_no_jccd));
        } else if(TextUtils.isEmpty(pscgxValue)) {
            showShortToast(getString(R.string.error_msg_no_pscgx));
        } else if(TextUtils.isEmpty(pscsyValue)) {
            showShortToast(getString(R.string.error_msg_no_pscsy));
        } else if(TextUtils.isEmpty(statusValue)) {
            showShortToast(getString(R.string.error_msg_no_sbztwg));
        } else result = true;

        return result;
    }

    /**
     * Everything the record needs is copied from the fields just set by validateInput, so that
     * call must come first.
     */
    private void submit() {
        if (validateInput()) {
            xnjcData = new XNJCMBData();
            xnjcData.setCustName(custName);
            xnjcData.setCustMobile(custPhone);
            xnjcData.setJQXLH(serialNo);
            xnjcData.setEqTypeNew(eqTypeId);//设备类型
            xnjcData.setBrandNew(brandId);//品牌
            xnjcData.setModelNew(modelName);//型号
            xnjcData.setFTime(manufactureTime);//出厂时间
            xnjcData.setWHoursNew(workHours);//工作小时
            xnjcData.setOtherInfo1(jccdValue);//检测场地
            xnjcData.setOtherInfo2(pscgxValue);
            xnjcData.setOtherInfo3(pscsyValue);
            xnjcData.setOtherInfo4(statusValue);
            xnjcData.setPHeight(height);
            xnjcData.setEstimated(estimated);
            xnjcData.setCID(cid);
            xnjcData.setLocation(location);

            showProgress(getString(R.string.msg_submit));
            // Disabled before the thread starts so a second tap cannot send the same record twice;
            // handler case 1 enables it again only on failure.
            submitButton.setEnabled(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String result = RecordQuery.submitXnjcmb(xnjcData, getAuthToken());
                    handler.sendMessage(handler.obtainMessage(1, result));
                }
            }).start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached here because the click listeners and the location client need a Context.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_xnjc_mb_add, container, false);
        bindViews();
        // The MapView gets its lifecycle calls from this fragment; onCreate must reach it before
        // initViews calls getMap.
        mapView.onCreate(savedInstanceState);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // The listener is non-null only between activate and deactivate, so fixes that arrive
        // after onPause are ignored.
        if (locationChangedListener != null && aMapLocation != null) {
            // An error code of 0 marks a usable fix; any other code is shown with the library's
            // error text.
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                locationChangedListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                locationEdit.setText(aMapLocation.getAddress());

                // Builds "province;city;district;address" and skips empty parts. Example: province
                // "P", city "C", empty district and address gives "P;C;", and the trim below turns
                // it into "P;C".
                if(!TextUtils.isEmpty(aMapLocation.getProvince())){
                    location = aMapLocation.getProvince() + ";";
                }
                if(!TextUtils.isEmpty(aMapLocation.getCity())){
                    location += aMapLocation.getCity() + ";";
                }
                if(!TextUtils.isEmpty(aMapLocation.getDistrict())){
                    location += aMapLocation.getDistrict() + ";";
                }

                if(!TextUtils.isEmpty(aMapLocation.getAddress())){
                    location += aMapLocation.getAddress();
                }

                if(!TextUtils.isEmpty(location) && location.endsWith(";")) {
                    location = location.substring(0, location.length() -1);
                }

            } else {
                showShortToast("定位失败," + aMapLocation.getErrorCode() + ": "
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and frees the location client whenever the fragment pauses, so no fixes arrive in
        // the background.
        deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Called by the map; the client is built only once per activation, and deactivate discards it,
     * so a later activate builds a new one.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationChangedListener = listener;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(hostActivity);
            locationOption = new AMapLocationClientOption();
            // 设置定位监听
            locationClient.setLocationListener(this);
            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);

            locationClient.startLocation();// 开始定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Cleared first so that a fix still on its way is dropped by onLocationChanged.
        locationChangedListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    /**
     * These listeners are field initialisers, so they exist before the init methods attach them.
     */
    private AdapterView.OnItemSelectedListener pscgxListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            pscgxValue = ((CommonData) pscgxSpinner.getSelectedItem()).getDESC0();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener pscsyListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            pscsyValue = ((CommonData) usageSpinner.getSelectedItem()).getDESC0();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private AdapterView.OnItemSelectedListener statusListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            statusValue = ((CommonData) statusSpinner.getSelectedItem()).getDESC0();
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private CompoundButton.OnCheckedChangeListener estimatedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the checkbox instead of isChecked; both give the same state here.
            if(estimatedCheckBox.isChecked()) {
                estimated = "Y";
            } else estimated = "N";
        }
    };

    /**
     * 数据接收回调
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 8 is what this fragment expects from the picker when an item was chosen; any
        // other result leaves every selection as it was. The item is read from the "pp" extra.
        if (resultCode == 8) {
            selectedPickerItem = (BrandItem) intent.getSerializableExtra("pp");
            switch (requestCode) {
                case 1: // 品牌回调
                    if (selectedPickerItem != null) {
                        brandId = selectedPickerItem.getValue();
                        brandDesc = selectedPickerItem.getName();
                        // Binds the model picker again with the new brand, because the old
                        // listener still holds the earlier brand.
                        bindModelPicker(brandId);
                    }
                    break;
                case 2:
                    if(selectedPickerItem != null){
                        // The model's name, not its value, is what gets submitted.
                        modelName = selectedPickerItem.getName();
                        // The picker's value is the model's PHeight. When it is empty or the text
                        // "null" the user must type the height; otherwise it is filled in and
                        // locked. Example: value "21.5" gives a disabled height field showing
                        // 21.5.
                        if(TextUtils.isEmpty(selectedPickerItem.getValue())
                                || "null".equals(selectedPickerItem.getValue())) {
                            heightEdit.setEnabled(true);
                        } else {
                            heightEdit.setText(selectedPickerItem.getValue());
                            heightEdit.setEnabled(false);
                        }
                    }

                    break;
            }
        }
    }
}
