/*
 * Runs the wallet tab. loadWalletInfo fetches income statistics with UserDataApi on a worker
 * thread and posts the "code@#body" reply to the handler as what 1, which fills the income,
 * amount, balance and frozen views. The submit button opens a confirmation dialog, checks that the
 * entered amount is at least 5, and sends a withdrawal request on another thread, whose reply
 * arrives as what 2 and is reported in an alert. The wallet data is requested from both
 * onCreateView and onStart, and alerts pass through a one-at-a-time flag.
 */
package com.evrebex.activity.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrebex.R;
import com.evrebex.activity.base.BaseFragment;
import com.evrebex.model.user.SRTJData;
import com.evrebex.model.user.TXData;
import com.evrebex.net.user.UserDataApi;

import java.util.ArrayList;

public class WalletFragment extends BaseFragment {

    TextView titleView;

    TextView incomeView;

    EditText amountInput;

    /**
     * Balance and frozen amounts are shown in EditText views, filled from the reply.
     */
    EditText balanceView;

    EditText frozenView;

    Button submitButton;

    /**
     * Captured in onCreate; it is the context for every dialog here.
     */
    FragmentActivity hostActivity;

    View rootView;

    /**
     * Created during field initialisation with no looper given, so replies run on the thread that
     * built the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Runs before the isAdded check, so the progress dialog is dismissed even if the tab
            // was left.
            WalletFragment.this.dismissProgress();
            if (!isAdded()) return;   // the tab was left before the reply came

            //返回的消息在msg.obj中的格式为："code@#body"
            final String res = msg.obj.toString();
            // The -1 limit keeps empty trailing parts. For example, "201@#" yields ["201", ""].
            final String[] results = res.split("@#", -1);

            switch (msg.what) {
                case 1:
                    if("200".equals(results[0])){
                        /**
                         * 获取收入统计数据并加载到相应的控件
                         */
                        ArrayList<SRTJData> srtjDatas = UserDataApi.parseSRTJData(results[1]);
                        // Every record overwrites the same four views, so with two records only
                        // the second one stays visible.
                        if(srtjDatas.size()!=0){
                            for(SRTJData srtj : srtjDatas){
                                WalletFragment.this.incomeView.setText(srtj.getIncome());
                                // Pre-fills the amount field that the submit button later reads.
                                WalletFragment.this.amountInput.setText(srtj.getDPI());
                                WalletFragment.this.balanceView.setText(srtj.getBalance());
                                WalletFragment.this.frozenView.setText(srtj.getFrozen());
                            }
                        }
                    }else{
                        showAlert(results[1]);
                    }
                    break;
                case 2:
                    if("201".equals(results[0])){//提交成功，本模块仅提示申请是否提交成功
                        showAlert("亲，您的提现申请提交成功，请耐心等待审核通过，稍后款项会汇入指定账户");
                    }else{
                        showAlert(results[1]);
                    }
                    break;
            }
        }
    };

    /**
     * One alert at a time. Further alerts are dropped until the close button or a cancel (back key,
     * tap outside) resets the flag.
     */
    boolean dialogShowing = false;
    /**
     * The handler checks isAdded before it reaches this method, so handler-driven alerts come only
     * while the fragment is attached.
     */
    private void showAlert(String message){
        final String msgtishi = this.getString(R.string.msg_tishi);
        if (dialogShowing == false) {
            dialogShowing = true;
            new AlertDialog.Builder(hostActivity).setTitle(msgtishi)
                    .setMessage(message)
                    .setNegativeButton(WalletFragment.this.getString(R.string.msg_dlgGB), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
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

    public static WalletFragment newInstance() {
        return new WalletFragment();
    }

    private void bindViews() {
        titleView = (TextView) rootView.findViewById(R.id.title_text);
        incomeView = (TextView) rootView.findViewById(R.id.srtj);
        amountInput = (EditText) rootView.findViewById(R.id.edt_tx);
        balanceView = (EditText) rootView.findViewById(R.id.edt_jy);
        frozenView = (EditText) rootView.findViewById(R.id.edt_dj);
        submitButton = (Button) rootView.findViewById(R.id.btn_tj);
    }

    /**
     * 设置标题和提现按钮
     */
    private void setupViews() {
        // The button asks for confirmation first; only the positive button sends anything.
        titleView.setText(getString(R.string.menu_bottom_qianbao));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msgtishi = WalletFragment.this.getString(R.string.msg_tishi);
                new AlertDialog.Builder(hostActivity).setTitle(msgtishi)
                        .setMessage("亲，是否确定提现？")
                        .setNegativeButton(WalletFragment.this.getString(R.string.msg_dlgCancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setPositiveButton(WalletFragment.this.getString(R.string.msg_dlgOk), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimmed, so " 10 " is parsed and sent as "10".
                                String amount = amountInput.getText().toString().trim();
                                double value;
                                try {
                                    value = Double.parseDouble(amount);
                                } catch (NumberFormatException e) {
                                    // Empty or non-numeric input becomes 0, which falls into the
                                    // below-5 branch.
                                    value = 0;
                                }
                                // Only the minimum is checked: 5 and 7 both pass, while 4.99 shows
                                // the alert.
                                if(value<5){
                                    showAlert("亲，提现金额不足，满5元及5的倍数可以提现，目前无法提现");
                                }else{
                                    final TXData data = new TXData();
                                    // The trimmed text is sent, not the parsed number, so "05"
                                    // goes out as "05".
                                    data.setAmount(amount);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //调用api提交提现申请
                                            String res = UserDataApi.uploadTxData(data, getAuthToken());
                                            // what 2 marks a withdrawal reply; only the code "201"
                                            // counts as success.
                                            handler.sendMessage(handler.obtainMessage(2,res));
                                        }
                                    }).start();
                                }

                            }
                        })
                        .show();
            }
        });
    }

    private void loadWalletInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //调用api请求钱包信息
                String res = UserDataApi.requestIncome(getAuthToken());
                // what 1 marks the wallet-statistics reply.
                handler.sendMessage(handler.obtainMessage(1,res));
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is valid here because the fragment is attached before onCreate.
        hostActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The views must be bound before setupViews adds the click listener.
        rootView = inflater.inflate(R.layout.fragment_qianbao, container, false);

        bindViews();

        setupViews();

        // This request and the one in onStart both run on first display.
        loadWalletInfo();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads each time the fragment starts, so returning to the tab refreshes the figures.
        loadWalletInfo();
    }
}
