/*
 * Shows one detection task's details and a menu of next screens chosen from the task's status,
 * team and payment flag. initData reads the task, CID and ClassId from the intent extras, fills
 * the header fields and builds menus; a click forwards the same values plus Team to the chosen
 * screen and closes this one.
 */
package com.evrebex.activity.xnjc;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseActivity;
import com.evrebex.activity.pdf.PDFViewActivity;
import com.evrebex.adapter.xnjc.XnjcTypeAdapter;
import com.evrebex.model.utils.MenuData;
import com.evrebex.model.utils.wjj.XNJCMBData;

import java.util.ArrayList;

public class XNJCTypeActivity extends BaseActivity{
    TextView titleText;//标题
    TextView serialNoText, typeText, brandText,modelText, heightText; //序列号, 机器类型
    ListView menuList;
    ArrayList<MenuData> menus;
    XnjcTypeAdapter menuAdapter;
    MenuData menu;
    XNJCMBData taskData;
    String cid, classId,team;
    Bundle extras;

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(R.id.title_text);
        serialNoText = (TextView) findViewById(R.id.jqxlh_tv);
        typeText = (TextView) findViewById(R.id.sblx_tv);
        brandText = (TextView) findViewById(R.id.pp_tv);
        modelText = (TextView) findViewById(R.id.xh_tv);
        heightText = (TextView) findViewById(R.id.dw_tv);
        menuList = (ListView) findViewById(R.id.lv);

    }

    @Override
    protected void initData() {
        extras = getIntent().getExtras();
        taskData = (XNJCMBData) extras.getSerializable("XNJCMBData");
        cid = extras.getString("CID");
        classId = extras.getString("ClassId");

        team = taskData.getTeam();//获取标号，用来显示是哪一队的
        titleText.setText(getString(R.string.label_xnjctype));
        serialNoText.setText(taskData.getJQXLH());
        typeText.setText(taskData.getEqType());

        brandText.setText(taskData.getBrand());
        modelText.setText(taskData.getModelNew());
        heightText.setText(taskData.getPHeight());
        menus = new ArrayList<>();
        // An empty DStatus leaves the menu empty. Otherwise it holds a check item when team is
        // "10" or "20", both opening JCItemActivity under different titles, then the photo item,
        // then the report item when allowed.
        if (!TextUtils.isEmpty(taskData.getDStatus())) {
            if (!TextUtils.isEmpty(team)){
                //根据team不同显示不同界面,team=10显示机查项检测。team=20显示上车项检测。
                if ("10".equals(team)){
                    menu = new MenuData();
                    menu.setMenuTitle(getString(R.string.label_jcx) + "检测");
                    menu.setActivityClass(JCItemActivity.class);
                    menus.add(menu);
                }
                if ("20".equals(team)){
                    menu = new MenuData();
                    menu.setMenuTitle(getString(R.string.label_scx) + "检测");
                    menu.setActivityClass(JCItemActivity.class);
                    menus.add(menu);
                }
            }

            // The photo item is added for any task with a non-empty DStatus, whatever its team.
            menu = new MenuData();
            menu.setMenuTitle(getString(R.string.label_jczp));
            menu.setActivityClass(JCZP_CameraActivity.class);
            menus.add(menu);

            // Example: team "10", DStatus "检测完成" and Paid "Y" give three items: check, photos,
            // report; an unpaid finished task gets only the first two.
            if ("检测完成".equals(taskData.getDStatus()) && "Y".equals(taskData.getPaid())) {
                menu = new MenuData();
                menu.setMenuTitle("魔估报告");
                menu.setActivityClass(PDFViewActivity.class);
                menus.add(menu);
            }
        }

        menuAdapter = new XnjcTypeAdapter(this, menus);
        menuList.setAdapter(menuAdapter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xnjctype);
        initViews();
        initData();
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Each target receives the task, CID and ClassId this screen was given, plus Team;
                // finishing here removes this screen from the back stack.
                Bundle bundle = new Bundle();
                bundle.putSerializable("XNJCMBData", taskData);
                bundle.putString("CID", cid);
                bundle.putString("ClassId", classId);
                bundle.putString("Team", team);
                navigateTo(menus.get(position).getActivityClass(), bundle);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the photo screen, this finishes on any back key event, not only key-down.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
