/*
 * Progress dialog that replaces the standard look with a custom layout, cannot be cancelled by the
 * back key or by touching outside, and wraps its window to the content size. A message set before
 * the dialog is created is held and applied once the layout exists.
 */
package app.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrebex.R;

public class LoadingDialog extends ProgressDialog {
    TextView messageView;
    CharSequence message;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    private void initView() {
        // 不可通过后退键取消
        this.setCancelable(false);
        // 不可点击周围退出
        this.setCanceledOnTouchOutside(false);

        // 自定义的进度条布局
        this.setContentView(R.layout.customprogressdialog_loading);
        messageView = (TextView) findViewById(R.id.id_tv_loadingmsg);

        // The window defaults to a wider size, so both dimensions are reset to WRAP_CONTENT so it
        // only takes the space its layout needs.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(lp);

        // Applies any message that setMessage stored before messageView existed.
        if(message!=null) {
            setMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();

    }

    @Override
    public void setMessage(CharSequence message) {
        if(messageView!=null)
            messageView.setText(message);
        else
            this.message = message;
    }
}
