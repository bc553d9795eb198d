/*
 * Home tab that lists displayed records for a configured class id and department code, with
 * swipe-to-delete and tap-to-open rows. loadData fetches on a worker thread and posts the reply to
 * messageHandler as what 1. The handler then builds a list adapter, shows an empty view, or opens
 * an error dialog. Deleting a row removes it locally and uploads a record with Display "N", whose
 * reply arrives as what 2; a "201" reply triggers a reload. On creation with network, an ad screen
 * may open after a delay as what 3, unless the session's banner flag is set.
 */
package com.evrebex.activity.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseFragment;
import com.evrebex.activity.common.AdActivity;
import com.evrebex.activity.xnjc.XNJCTypeActivity;
import com.evrebex.activity.xnjc.XNJC_RequirePayActivity;
import com.evrebex.adapter.common.BaseItemAdapter;
import com.evrebex.adapter.common.CommonViewHolder;
import com.evrebex.config.ApiConfig;
import com.evrebex.model.utils.wjj.NoDisplayData;
import com.evrebex.model.utils.wjj.XNJCMBData;
import com.evrebex.upload.DataUploader;
import com.evrebex.upload.RecordQuery;
import com.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class HomeFragment extends BaseFragment {

    FragmentActivity hostActivity;
    View rootView;
    TextView titleText;
    //轮播图
    ViewPager bannerPages;
    ArrayList<View> bannerViews;
    ViewGroup pointsContainer;

    /**
     * Read and written only on the main thread, by showMessageDialog and by its button and cancel
     * listeners.
     */
    boolean dialogShowing = false;

    /**
     * Advances the banner pager one page for each what 1 message, then reschedules itself every
     * 5000 ms. Once started, it keeps cycling for as long as its messages stay queued.
     */
    Handler slideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
                // Example with 3 pages: current 0 goes to 1, 1 goes to 2, and 2 wraps to 0 because
                // 2 + 1 equals the size.
                case 1:
                    //获取长度
                    int size = bannerViews.size();
                    //获取当前item的位置
                    int currentItem = bannerPages.getCurrentItem();
                    //下一个显示的位置,到末尾时回到第0位
                    int nextItem = (currentItem + 1 == size) ? 0 : currentItem + 1;
                    //设置到下一个位置
                    bannerPages.setCurrentItem(nextItem, true);
                    //延时五秒
                    sendEmptyMessageDelayed(1, 5000);
                    break;
            }
        }
    };
    //列表
    ListView listView;
    ArrayList<XNJCMBData> xnjcList;
    /**
     * Set once in initData and reused for the query, for the delete upload and in the bundle for
     * opened screens.
     */
    String classId, cid;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.title_text);
        bannerPages = (ViewPager) rootView.findViewById(R.id.bannerPages);
        pointsContainer = (ViewGroup) rootView.findViewById(R.id.viewPoints);
        listView = (ListView) rootView.findViewById(R.id.lv);

    }

    private void initData() {
        // Concatenating with "" turns the config value into text for the request.
        classId = ApiConfig.classId + "";
        cid = ApiConfig.deptCode;
        titleText.setText(getString(R.string.app_name));

    }

    private void loadData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This is a blocking call on a worker thread. The raw reply goes to the handler as
                // what 1.
                String res = RecordQuery.queryDisplayed(classId, cid, 1, getAuthToken());
                messageHandler.sendMessage(messageHandler.obtainMessage(1, res));
            }
        }).start();


    }

    /**
     * 消息处理――用于异步请求
     */
    Handler messageHandler = new Handler() {
        //类型标识:网络请求结果
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) return;   // the tab was left before the reply or the ad's delay came
            // Every what value is split the same way: the first part is the status and the second
            // the body. The what 3 payload is split but never read.
            String[] msgArr = msg.obj.toString().split("@#", -1);
            switch (msg.what) {
                case 1: {
                    // On "200", xnjcList is replaced with the parsed records. The adapter built
                    // below holds this new list, and the delete listener removes rows from it.
                    if ("200".equals(msgArr[0])) {
                        xnjcList = RecordQuery.parseRecordList(msgArr[1]);
                        if (xnjcList.size() != 0) {
                            // msg is hidden when there are rows. When the list is empty, msg is
                            // both made visible and registered as the ListView's empty view.
                            rootView.findViewById(R.id.msg).setVisibility(View.GONE);
                            // Each successful load builds a new adapter rather than updating the
                            // old one, so every reload rebinds all rows.
                            listView.setAdapter(new BaseItemAdapter<XNJCMBData>(hostActivity, xnjcList, R.layout.activity_xnjc_swipe_list_item) {
                                @Override
                                public void bindItem(final CommonViewHolder holder, final XNJCMBData item, final int position) {
                                    holder.setText(R.id.jqxlh_tv, item.getJQXLH());
                                    holder.setText(R.id.sblx_tv, item.getEqType());
                                    holder.setText(R.id.pp_tv, item.getBrand());
                                    holder.setText(R.id.xh_tv, item.getModelNew());

                                    // Working hours: an empty value or "-1" both display "不详". Any
                                    // other text is shown as is.
                                    if (!TextUtils.isEmpty(item.getWHoursNew())) {
                                        if ("-1".equals(item.getWHoursNew())) {
                                            holder.setText(R.id.gzxs_tv, "不详");
                                        } else {
                                            holder.setText(R.id.gzxs_tv, item.getWHoursNew());
                                        }
                                    } else {
                                        holder.setText(R.id.gzxs_tv, "不详");
                                    }
                                    holder.setText(R.id.ccsj_tv, item.getFTime());

                                    // The yg marker shows only when Estimated is exactly "Y". An
                                    // empty value or any other value hides it.
                                    if (!TextUtils.isEmpty(item.getEstimated())) {
                                        if ("Y".equals(item.getEstimated())) {
                                            holder.setVisible(R.id.yg, true);
                                        } else {
                                            holder.setVisible(R.id.yg, false);
                                        }
                                    } else {
                                        holder.setVisible(R.id.yg, false);
                                    }
                                    // The price row needs both a non-empty ListPrice and Paid "Y".
                                    // For example, ListPrice "12.5" with Paid "Y" shows "12.5万".
                                    if (TextUtils.isEmpty(item.getListPrice())) {
                                        holder.setVisible(R.id.lljg, false);
                                    } else {
                                        if ("Y".equals(item.getPaid())) {
                                            holder.setVisible(R.id.lljg, true);
                                            holder.setText(R.id.jg_tv, String.format("%s万", item.getListPrice()));
                                        } else {
                                            holder.setVisible(R.id.lljg, false);
                                        }
                                    }
                                    // With no Team, a DStatus of "检测完成" becomes "已支付" or "待支付"
                                    // depending on Paid, and any other DStatus is shown unchanged.
                                    // Team "10" or "20" builds a waiting label from the matching
                                    // string resource. Any other non-empty Team sets no status
                                    // text.
                                    if (TextUtils.isEmpty(item.getTeam())) {
                                        if ("检测完成".equals(item.getDStatus())) {
                                            if ("Y".equals(item.getPaid())) {
                                                holder.setText(R.id.status_tv, "已支付");
                                            } else {
                                                holder.setText(R.id.status_tv, "待支付");
                                            }
                                        } else {
                                            holder.setText(R.id.status_tv, item.getDStatus());
                                        }
                                    } else {
                                        if ("10".equals(item.getTeam())) {
                                            holder.setText(R.id.status_tv,
                                                    "待" + getString(R.string.label_jcx) + "检测");

                                        }
                                        if ("20".equals(item.getTeam())) {
                                            holder.setText(R.id.status_tv,
                                                    "待" + getString(R.string.label_scx) + "检测");

                                        }
                                    }
                                    //删除
                                    holder.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((SwipeMenuLayout) holder.getRootView()).c();
                                            // The row is removed and the list redrawn before the
                                            // server call, so the change appears at once. The
                                            // server's answer arrives later as what 2.
                                            xnjcList.remove(position);
                                            notifyDataSetChanged();
                                            final NoDisplayData data = new NoDisplayData();
                                            data.setDetectTID(item.getDetectTID());
                                            data.setCID(cid);
                                            data.setEqTypeNew(classId);
                                            // The upload carries the record's DetectTID, the same
                                            // CID and class id used for the query, and Display set
                                            // to "N".
                                            data.setDisplay("N");
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String res = DataUploader.uploadNoDisplay(data,
                                                            getAuthToken());
                                                    messageHandler.sendMessage(messageHandler
                                                            .obtainMessage(2, res));
                                                }
                                            }).start();

                                        }
                                    });
                                    //点击
                                    holder.setOnClickListener(R.id.ll, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("XNJCMBData", item);
                                            bundle.putString("CID", cid);
                                            bundle.putString("ClassId", classId);
                                            // Navigation follows the status logic: a "检测完成" record
                                            // that is not paid opens the payment screen, and every
                                            // other case opens XNJCTypeActivity. The bundle
                                            // carries the record plus CID and ClassId.
                                            if ("检测完成".equals(item.getDStatus())) {
                                                if ("Y".equals(item.getPaid())) {
                                                    navigateTo(XNJCTypeActivity.class, bundle);
                                                } else {
                                                    navigateTo(XNJC_RequirePayActivity.class, bundle);
                                                }
                                            } else {
                                                navigateTo(XNJCTypeActivity.class, bundle);
                                            }
                                        }
                                    });

                                }
                            });
                        } else {
                            rootView.findViewById(R.id.msg).setVisibility(View.VISIBLE);
                            listView.setEmptyView(rootView.findViewById(R.id.msg));
                        }
                    } else if (msgArr[1].indexOf("{") != -1) {
                        try {
                            JSONObject jsonObject = new JSONObject(msgArr[1]);
                            String mes = jsonObject.has("Message") ? jsonObject.getString("Message")
                                    : msgArr[1];
                            showMessageDialog(mes);
                        } catch (Exception e) {
                            showMessageDialog(e.getLocalizedMessage());
                        }
                    } else {
                        showMessageDialog(msgArr[1]);
                    }
                }
                break;
                case 2: {
                    // what 2 expects "201" from the Display upload. On that status the list is
                    // reloaded from the server; on any other status the body is shown in the
                    // dialog.
                    if ("201".equals(msgArr[0])) {
                        loadData();
                    } else {
                        showMessageDialog(msgArr[1]);
                    }
                }
                break;
                case 3: {
                    // Reached only while the fragment is still added, because of the check at the
                    // top of handleMessage.
                    navigateTo(AdActivity.class);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows at most one dialog at a time. While dialogShowing is true, later messages are dropped,
     * and the flag is cleared by the close button's handler or a cancel (back key, tap outside).
     */
    private void showMessageDialog(String content) {
        // The title is resolved before the guard, so it is computed even when an open dialog
        // causes the call to be dropped.
        String title = getString(R.string.msg_tishi);
        if (!dialogShowing) {
            dialogShowing = true;
            new AlertDialog.Builder(hostActivity).setTitle(title).setMessage(content)
                    .setNegativeButton(getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Log.i("Dialog", "====点击了==");
                            dialogShowing = false;
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    }).show();
        }
    }

    /**
     * Opens the ad screen about 2 s after the call, via what 3 on the main thread, unless the tab
     * has been left by then. If the sleep is interrupted, no ad is shown.
     */
    private void loadDelayedAd() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                    messageHandler.sendMessage(messageHandler.obtainMessage(3, "200@#222"));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached once here. The dialogs, the adapter and navigation all use this reference.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews();
        initData();
        // Without network, the initial load and the ad are skipped and a toast is shown. onStart,
        // which runs next, still calls loadData with no network check.
        if (!isNetworkAvailable()) {
            showLongToast(getString(R.string.error_msg_reqnonetwork));
        } else {
            loadData();
            // The ad is scheduled only from here, not from onStart, so coming back to a started
            // tab does not schedule it again.
            if (!getSession().getBanner()) {
                loadDelayedAd();
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the list is fetched again whenever the tab
        // becomes visible. On first display it runs after the load made in onCreateView.
        loadData();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
