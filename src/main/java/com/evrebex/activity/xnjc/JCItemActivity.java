/*
 * Builds an inspection form at runtime from the asset c1.json, filtered by team, then checks and
 * uploads the user's choices. Each top-level group gets a header with a help button, a radio group
 * of options, and a checkbox block for each option that has detail entries. Every widget is
 * recorded in radioButtons or checkBoxes with a ';'-joined tag, and submit uses those tags to
 * validate each group and turn selections into KeyValue pairs. The upload runs on a worker thread
 * and posts its result to resultHandler, which opens either this screen again for the next team or
 * the payment screen, or else shows an error dialog. onCreate must call initViews before initData
 * and loadItems, because both write into the views found there.
 */
package com.evrebex.activity.xnjc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.activity.webview.WebViewActivity;
import com.evrebex.upload.JsonArrayLoader;
import com.evrebex.upload.DataUploader;
import com.evrebex.model.utils.DataAdd;
import com.evrebex.model.utils.KeyValue;
import com.evrebex.model.utils.wjj.XNJCMBData;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测项目
 */
public class JCItemActivity extends BaseActivity {

    // 顶部
    TextView titleText;
    /**
     * These header views are looked up in initViews and filled from mbData in initData, so they
     * are null until initViews has run.
     */
    TextView jqxlhText;
    TextView eqTypeText;
    TextView brandText;
    TextView modelText;
    TextView heightText;

    // 布局
    LinearLayout container;
    /**
     * loadItems reassigns both layouts for every group, so they only ever refer to the last block
     * built.
     */
    LinearLayout dropdownLayout;
    LinearLayout detailLayout;

    // 统一对象
    RadioGroup radioGroup;  // 检修项目
    /**
     * Like checkBox below, this holds only the most recently created widget; the lists hold all of
     * them.
     */
    RadioButton radioButton;
    CheckBox checkBox;      // 部件
    /**
     * Both lists keep every widget of every group in creation order. submit matches entries to
     * each other by the first tag part, the group ID.
     */
    List<CheckBox> checkBoxes = new ArrayList<>();
    List<RadioButton> radioButtons = new ArrayList<>();

    // 页面传入的值
    Bundle intentExtras;
    /**
     * Read from the intent extras in initData, then overwritten by resultHandler with the Team
     * value from a successful upload.
     */
    String team;
    String title;
    String cid;
    String classId;

    XNJCMBData mbData;
    ArrayList<KeyValue> keyValueList;   // 上传的值
    Button submitButton;
    Bundle nextBundle;

    /**
     * 调取Json读取工具类，按照组别动态加载检测项目
     */
    private void loadItems() {
        try {
            // Each group must carry AClassDesc, ID and Dropdowns; each dropdown needs BClassDESC
            // and detail2; each detail2 entry needs ColumnID and CClassDESC. A missing key throws
            // JSONException, which ends the loop early.
            JSONArray jsonListA = JsonArrayLoader.load(new InputStreamReader(getAssets().open("c1.json")), team);
            JSONObject jsonObjA;
            for (int a = 0; a < jsonListA.length(); a++) {
                jsonObjA = (JSONObject) jsonListA.get(a);
                TextView textA = new TextView(this);
                // Copied into finals so that each help button's listener keeps its own group's
                // description and ID.
                final String classDesc = jsonObjA.getString("AClassDesc"); // 存入字符串Bundle
                final String id = jsonObjA.getString("ID");
                LinearLayout.LayoutParams ll0 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, // 宽度
                        LinearLayout.LayoutParams.WRAP_CONTENT); // 高度

                // 部件的标题栏
                RelativeLayout relativeLayout = new RelativeLayout(JCItemActivity.this);
                relativeLayout.setLayoutParams(ll0);
                relativeLayout.setBackgroundColor(Color.rgb(255,88,9));
                //部件标题
                RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, // 宽度
                        RelativeLayout.LayoutParams.WRAP_CONTENT); // 高度
                // The title sits at the left edge and the help button below at the right.
                rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
                rl1.addRule(RelativeLayout.CENTER_VERTICAL);
                rl1.setMargins(2,5,0,5);
                textA.setLayoutParams(rl1);
                textA.setText(jsonObjA.getString("AClassDesc"));
                textA.setTextColor(getResources().getColor(R.color.white));
                textA.setTextSize(18);
                relativeLayout.addView(textA);
                // 按钮
                ImageButton imageButton = new ImageButton(this);
                imageButton.setTag(a);
                imageButton.setBackgroundResource(R.mipmap.wenhao);
                imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);// ”适中“
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("MSG", classDesc);
                        bundle.putString("ID", id);

                        // The help screen gets the group's description under "MSG" and its ID
                        // under "ID"; the tag set on the button above is not used here.
                        navigateTo(WebViewActivity.class,bundle);
                    }
                });
                // 设置参数
                RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, // 宽度
                        RelativeLayout.LayoutParams.WRAP_CONTENT); // 高度
                rl2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                rl2.addRule(RelativeLayout.CENTER_VERTICAL);
                rl2.setMargins(0, 5, 5, 5);
                imageButton.setLayoutParams(rl2);
                relativeLayout.addView(imageButton);
                container.addView(relativeLayout);

                // 单选
                JSONArray jsonListB = jsonObjA.getJSONArray("Dropdowns");
                dropdownLayout = new LinearLayout(JCItemActivity.this);
                dropdownLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams layoutParams1 = new  LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, // 宽度
                        LinearLayout.LayoutParams.WRAP_CONTENT); // 高度
                dropdownLayout.setLayoutParams(layoutParams1);
                dropdownLayout.setBackgroundColor(Color.rgb(222,255,172)); // BackgroundColor
                radioGroup = new RadioGroup(JCItemActivity.this);
                // Options are mutually exclusive only inside this one RadioGroup, so each group
                // gets exactly one choice.
                radioGroup.setTag(jsonObjA.getString("ID"));
                for (int b = 0; b < jsonListB.length(); b++) {
                    JSONObject jsonObjB = (JSONObject) jsonListB.get(b);
                    radioButton = new RadioButton(this);
                    // Tag format is "groupID;groupDesc;optionText", for example "A1;Brakes;故障".
                    // None of the parts may contain ';' themselves, because submit splits on it
                    // and uses parts 0 and 1.
                    radioButton.setTag(jsonObjA.getString("ID") + ";" + jsonObjA.getString("AClassDesc") + ";" + jsonObjB.getString("BClassDESC"));
                    radioButton.setText(jsonObjB.getString("BClassDESC"));
                    radioButton.setTextSize(16);
                    radioGroup.addView(radioButton);
                    radioButtons.add(radioButton);
                }
                dropdownLayout.addView(radioGroup);
                container.addView(dropdownLayout);

                // 循环遍历子项目中的"detail2"
                for (int b = 0; b < jsonListB.length(); b++) {
                    // 子项目二级
                    JSONObject jsonObjB = (JSONObject) jsonListB.get(b);
                    JSONArray jsonListC = jsonObjB.getJSONArray("detail2");
                    Log.d("Check", "长度" + jsonListC.length());
                    // An option with an empty detail2 list adds no block at all.
                    if (jsonListC.length() == 0) {
                        continue;
                    }

                    detailLayout = new LinearLayout(JCItemActivity.this);
                    detailLayout.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams layoutParams2 = new  LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, // 宽度
                            LinearLayout.LayoutParams.WRAP_CONTENT); // 高度
                    detailLayout.setLayoutParams(layoutParams2);
                    detailLayout.setPadding(50, 0, 0, 0);
                    detailLayout.setBackgroundColor(Color.rgb(221,221,255)); // BackgroundColor
                    TextView textB = new TextView(JCItemActivity.this);
                    textB.setText("故障选项\n     请在勾选故障时选择下列选项");
                    textB.setTextColor(Color.RED);
                    textB.setTextSize(16);

                    detailLayout.addView(textB);
                    // 复选框
                    for (int c = 0; c < jsonListC.length(); c++) {
                        JSONObject jsonObjC = (JSONObject) jsonListC.get(c);
                        checkBox = new CheckBox(this);
                        // Tag is "groupID;ColumnID". The group ID ties the box to its radio group
                        // for validation, and ColumnID becomes the uploaded field name.
                        checkBox.setTag(jsonObjA.getString("ID") + ";" + jsonObjC.getString("ColumnID"));
                        checkBox.setText(jsonObjC.getString("CClassDESC"));
                        checkBox.setTextSize(16);
                        detailLayout.addView(checkBox);
                        checkBoxes.add(checkBox);
                        Log.d("Check", jsonObjC.getString("CClassDESC"));
                    }
                    container.addView(detailLayout);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     *  二次验证
     */
    private void submit(){
        // The outer loop visits every radio button, so each group is checked once for each of its
        // options. The inner loop looks for the checked option that shares this button's group ID.
        for(RadioButton button:radioButtons){
            String[] button_tag = button.getTag().toString().split(";");
            Boolean radioChecked = false;
            for(RadioButton rb: radioButtons){
                String[] radioButton_tag= rb.getTag().toString().split(";");
                // The break at the end of this branch stops at the first checked option of the
                // group, which the RadioGroup makes the only one.
                if((button_tag[0].equals(radioButton_tag[0])) && rb.isChecked()==true){
                    radioChecked = true;
                    // If the checked option's text is "故障", at least one checkbox of the same
                    // group must be ticked. For any other option, none may be ticked. Example: in
                    // group A1 with boxes "A1;C5" and "A1;C6", choosing 故障 with neither ticked is
                    // rejected, and choosing another option with C5 ticked is rejected too.
                    if("故障".equals(rb.getText())){
                        Boolean case_checked = false;
                        for(CheckBox cb: checkBoxes){
                            String[] checkBox_tag= cb.getTag().toString().split(";");
                            if((radioButton_tag[0].equals(checkBox_tag[0])) && cb.isChecked()==true){
                                case_checked = true;
                                break;
                            }
                        }
                        if(!case_checked){
                            // Any failed check shows a toast naming the group's description and
                            // returns, so nothing is uploaded.
                            showLongToast(radioButton_tag[1] + "选择了故障，那么故障项至少选一项");
                            return;
                        }
                    }else{
                        Boolean case_checked = false;
                        for(CheckBox cb: checkBoxes){
                            String[] checkBox_tag= cb.getTag().toString().split(";");
                            if((radioButton_tag[0].equals(checkBox_tag[0])) && cb.isChecked()==true){
                                case_checked = true;
                                break;
                            }
                        }

                        if(case_checked){
                            showLongToast(radioButton_tag[1] + "选择了非故障项，那么故障项就不应选择");
                            return;
                        }
                    }
                    break;
                }
            }
            if(radioChecked){
                continue;
            }
            // This is reached only when no option of the group is checked. The toast names the
            // group taken from the visiting button's tag.
            showLongToast(button_tag[1] + "必须选一项");
            return;
        }

        // Validation has passed at this point, and keyValueList is rebuilt from scratch. Each
        // checked option adds one entry keyed by its group ID, with the option text as its value.
        keyValueList = new ArrayList<>();
        for(RadioButton rb: radioButtons){
            if(rb.isChecked()){
                String[] radioButton_tag= rb.getTag().toString().split(";");
                KeyValue kv = new KeyValue();
                kv.setField(radioButton_tag[0]);
                kv.setValue(rb.getText().toString());
                keyValueList.add(kv);
            }
        }

        // Every checkbox produces an entry, ticked or not, so the upload lists all columns.
        // Example: C5 ticked and C6 not gives (C5, "Y") and (C6, "N").
        for(CheckBox cb: checkBoxes){
            if(cb.isChecked()){
                String[] checkBox_tag= cb.getTag().toString().split(";");
                KeyValue kv = new KeyValue();
                kv.setField(checkBox_tag[1]);
                kv.setValue("Y");
                keyValueList.add(kv);
            }else{
                String[] checkBox_tag= cb.getTag().toString().split(";");
                KeyValue kv = new KeyValue();
                kv.setField(checkBox_tag[1]);
                kv.setValue("N");
                keyValueList.add(kv);
            }
        }

        final DataAdd dataAdd = new DataAdd();
        dataAdd.setDetectTID(mbData.getDetectTID());
        // ClassID comes from mbData's new equipment type, not from the classId extra.
        dataAdd.setClassID(mbData.getEqTypeNew());
        dataAdd.setTeam(mbData.getTeam());
        dataAdd.setCID(cid);
        dataAdd.setKeyandvalue(keyValueList);
        showProgress(getString(R.string.msg_submit));
        // The button stays disabled until the result arrives, which blocks a second submit. Only
        // the failure branch of resultHandler enables it again.
        submitButton.setEnabled(false);

        // The upload is kept off the main thread. Its result string goes to resultHandler as
        // message what=1, and the handler then works on the widgets from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultString = DataUploader.uploadDataAdd(dataAdd, getAuthToken());
                resultHandler.sendMessage(resultHandler.obtainMessage(1,resultString));
            }
        }).start();
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        jqxlhText = (TextView) findViewById(R.id.jqxlh_tv);
        eqTypeText = (TextView) findViewById(R.id.sblx_tv);
        brandText = (TextView) findViewById(R.id.pp_tv);
        modelText = (TextView) findViewById(R.id.xh_tv);
        heightText = (TextView) findViewById(R.id.dw_tv);
        submitButton = (Button) findViewById(R.id.btn_tj);
        container = (LinearLayout) findViewById(R.id.ll0);
    }

    @Override
    protected void initData() {
        // The starting intent must carry extras with an XNJCMBData entry, because both are
        // dereferenced below without a check.
        intentExtras = getIntent().getExtras();
        mbData = (XNJCMBData) intentExtras.getSerializable("XNJCMBData");
        team = intentExtras.getString("Team");
        cid = intentExtras.getString("CID");
        classId = intentExtras.getString("ClassId");

        // Any team value other than "10" or "20" leaves title null.
        if ("10".equals(team)) {
            title = getString(R.string.label_jcx);
        }
        if ("20".equals(team)) {
            title = getString(R.string.label_scx);
        }
        titleText.setText(title);
        jqxlhText.setText(mbData.getJQXLH());
        eqTypeText.setText(mbData.getEqType());
        brandText.setText(mbData.getBrand());
        modelText.setText(mbData.getModelNew());
        heightText.setText(mbData.getPHeight());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnjcitem);
        initViews();
        initData();
        loadItems();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isNetworkAvailable reports no network, only a toast is shown and submit is
                // not called.
                if(!isNetworkAvailable()){
                    showShortToast(getString(R.string.error_msg_reqnonetwork));
                }else{
                    submit();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Nulling the lists and clearing the container drops the references to the widgets that
        // loadItems created.
        if (checkBoxes != null) {
            checkBoxes = null;
        }
        if (radioButtons != null) {
            radioButtons = null;
        }
        container.removeAllViews();
        nextBundle = null;
        intentExtras = null;
        super.onDestroy();
    }

    /**
     * The Handler is created during construction, on the main thread, so handleMessage runs there
     * and may touch views.
     */
    Handler resultHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissProgress();
            // The upload result is expected as "code@#body". resultInfo[1] is read in both
            // branches, so the string must contain "@#".
            String[] resultInfo = msg.obj.toString().split("@#");
            switch (msg.what) {
                case 1:
                    // On a code of "201", the body is parsed as JSON. A non-empty Team opens this
                    // screen again for that team; an empty one takes Amount and opens the payment
                    // screen. Either way this activity finishes.
                    if ("201".equals(resultInfo[0])) {
                        showShortToast(getString(R.string.msg_submit_success));
                        JSONObject resultJson;
                        try {
                            resultJson = new JSONObject(resultInfo[1]);
                            team = resultJson.getString("Team");
                            if (!TextUtils.isEmpty(team)) {
                                mbData.setTeam(team);
                                // mbData is updated before it is put into the bundle, so the next
                                // screen shows the new team and status.
                                mbData.setDStatus("待第" + team + "组检测");
                                nextBundle = new Bundle();
                                nextBundle.putSerializable("XNJCMBData", mbData);
                                nextBundle.putString("CID", cid);
                                nextBundle.putString("Team", team);
                                nextBundle.putString("ClassId", classId);

                                // "Title" is set only for teams "10" and "20", using the same
                                // labels that initData picks.
                                if (team.equals("10")) {
                                    nextBundle.putString("Title", getString(R.string.label_jcx));
                                }
                                if (team.equals("20")) {
                                    nextBundle.putString("Title", getString(R.string.label_scx));
                                }

                                navigateTo(JCItemActivity.class, nextBundle);
                                finish();
                            } else {
                                mbData.setAmount(resultJson.getString("Amount"));
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("XNJCMBData", mbData);
                                bundle.putString("CID", cid);
                                bundle.putString("ClassId", classId);
                                navigateTo(XNJC_RequirePayActivity.class,bundle);
                                finish();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // On failure the button is enabled again so the user can retry. The dialog
                        // shows the returned code and message, and its close button only dismisses
                        // it.
                        submitButton.setEnabled(true);
                        String msgDesc = resultInfo[1];
                        String msgTitle = getString(R.string.msg_jinggao);
                        String msgText = getString(R.string.msg_submit_failure)
                                + "\n" + getString(R.string.msg_failure_code) + "：" + resultInfo[0]
                                + "\n" + getString(R.string.msg_failure_info) + "：" + msgDesc;
                        new AlertDialog.Builder(JCItemActivity.this).setTitle(msgTitle).setMessage(msgText)
                                .setNegativeButton(getString(R.string.msg_dlgGB),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
