/*
 * Runs the message tab. loadMessages calls MessageApi on a worker thread and posts its
 * "code@#body" reply to the handler as what 1. On the thread that built the fragment, the handler
 * parses the list and binds a swipe list, or shows a hint when the list is empty. Each delete
 * button removes the row locally and sends a hide request on another thread, posted back as what
 * 2; both outcomes reload the list from the server. Messages are requested from onCreateView when
 * the network is up and again from onStart, and alerts pass through a one-at-a-time flag.
 */
package com.evrebex.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseFragment;
import com.evrebex.adapter.common.BaseItemAdapter;
import com.evrebex.adapter.common.CommonViewHolder;
import com.evrebex.model.message.MsgData;
import com.evrebex.model.message.NoDispMsgData;
import com.evrebex.net.message.MessageApi;
import com.evrebex.upload.DataUploader;
import com.swipemenulib.SwipeMenuLayout;

import java.util.ArrayList;

public class MessageFragment extends BaseFragment {

    TextView titleView;

    ListView listView;

    /**
     * Replaced on each successful list reply; delete buttons remove entries from this same list,
     * which backs the adapter.
     */
    ArrayList<MsgData> messages;

    /**
     * Captured in onCreate; it is used as the context for the adapter and the alerts.
     */
    FragmentActivity hostActivity;

    /**
     * Inflated in onCreateView; bindViews and the handler look up views in it.
     */
    View rootView;

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    /**
     * Needs rootView to be inflated first.
     */
    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_text);
        listView = (ListView) rootView.findViewById(R.id.lv);
    }

    private void setupTitle() {
        titleView.setText(getString(R.string.menu_bottom_msg));
    }

    /**
     * The request blocks on a new thread, and the reply reaches the UI only through the handler.
     */
    private void loadMessages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = MessageApi.requestMessages(MessageFragment.this.getAuthToken());
                // what 1 marks a message-list reply.
                handler.sendMessage(handler.obtainMessage(1,body));
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor during field initialisation, so it delivers on the
     * looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Called for both reply kinds before the reply is parsed.
            MessageFragment.this.dismissProgress();

            //返回的消息在msg.obj中的格式为："code@#body"
            final String res = msg.obj.toString();
            // A limit of -1 keeps trailing empty strings. For example, "200@#" splits into ["200",
            // ""], so results[1] is an empty body.
            final String[] results = res.split("@#", -1);

            switch (msg.what) {
                case 1:
                    // Only the code "200" counts as success for the list request; any other code
                    // shows the body as an alert.
                    if("200".equals(results[0])){
                        messages = MessageApi.parseMessages(results[1]);
                        //解析出消息并加载到listview，消息列表为空时显示提示信息
                        if(MessageFragment.this.messages.size()!=0){
                            //隐藏提示文字
                            MessageFragment.this.rootView.findViewById(R.id.msg).setVisibility(View.GONE);
                            // Each row uses the swipe layout, and its delete button is wired per
                            // row inside bindItem.
                            MessageFragment.this.listView.setAdapter(new BaseItemAdapter<MsgData>(MessageFragment.this.hostActivity, messages, R.layout.activity_message_swipe_list_item) {
                                @Override
                                public void bindItem(final CommonViewHolder holder, final MsgData item, final int position) {
                                    holder.setText(R.id.content, item.getDirection());//消息内容
                                    holder.setText(R.id.contime, item.getJPTime());//消息内容中的时间
                                    //删除消息并将信息状态改为不显示
                                    holder.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((SwipeMenuLayout) holder.getRootView()).c();
                                            // The row is removed and the list redrawn at once,
                                            // before the server answers the hide request.
                                            MessageFragment.this.messages.remove(position);
                                            notifyDataSetChanged();
                                            /**
                                             * 对于指定的消息信息call设置其状态为不显示
                                             * 数据由id表示
                                             */
                                            final NoDispMsgData data = new NoDispMsgData();
                                            // Only the message id is set on the request object.
                                            data.setID(item.getID());
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //调用api设置消息不显示
                                                    String res = DataUploader.uploadNoDispMsg(data,MessageFragment.this.getAuthToken());
                                                    // what 2 marks a reply to the hide request.
                                                    handler.sendMessage(handler.obtainMessage(2,res));
                                                }
                                            }).start();
                                        }
                                    });
                                }
                            });

                        }else{
                            //显示提示文字
                            MessageFragment.this.rootView.findViewById(R.id.msg).setVisibility(View.VISIBLE);
                            // Setting the hint as the empty view lets the list show it whenever
                            // its adapter has no rows.
                            MessageFragment.this.listView.setEmptyView(MessageFragment.this.rootView.findViewById(R.id.msg));
                        }
                    }else{
                        showAlert(results[1]);
                    }
                    break;
                case 2:
                    // The hide call reports success with 201, not 200. Either way the list is
                    // reloaded so the server's state replaces the local removal.
                    if("201".equals(results[0])){
                        MessageFragment.this.loadMessages();//重新加载消息信息，对于刚才删除的消息应为不显示状态
                    }else{
                        // On failure the alert is shown and the list is still reloaded, so the
                        // locally removed row comes back if the server kept it.
                        showAlert(results[1]);
                        MessageFragment.this.loadMessages();
                    }
                    break;
            }
        }
    };

    /**
     * Only one alert is open at a time. Alerts that arrive while one is shown are dropped, not
     * queued, and the close button or a cancel (back key, tap outside) clears the flag.
     */
    boolean dialogShowing = false;
    /**
     * Alerts use hostActivity as their context.
     */
    private void showAlert(String message){
        if (!isAdded()) return;   // the tab was left before the reply came
        final String msgtishi = this.getString(R.string.msg_tishi);
        if (dialogShowing == false) {
            dialogShowing = true;
            new AlertDialog.Builder(hostActivity).setTitle(msgtishi)
                    .setMessage(message)
                    .setNegativeButton(MessageFragment.this.getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Log.i("Dialog", "====点击了==");
                            dialogShowing = false;
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialogShowing = false;
                        }
                    })
                    .show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message, container, false);

        bindViews();

        setupTitle();

        // With no network this shows only a toast and sends no request.
        if (!isNetworkAvailable()) {
            showLongToast(getString(R.string.error_msg_reqnonetwork));
        } else {
            loadMessages();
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

        // Runs after onCreateView with no network check, so the first display sends two list
        // requests.
        loadMessages();

    }

}
