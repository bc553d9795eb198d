/*
 * Shows a confirmation dialog that closes the whole app. Confirming finishes every activity
 * tracked by ActivityStack and then ends the process. Cancelling only dismisses the dialog.
 */
package app.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.evrebex.app.ActivityStack;

public class ExitDialog {
    Context context;

    /**
     * 咨询退出程序方法
     */
    public ExitDialog(Context context) {
        this.context = context;
    }

    public void showExitDialog() {
        // The Context must be able to host a dialog, normally an Activity, because the builder
        // uses it to create the window.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);// 退出程序
        builder.setMessage("确认退出应用吗");
        builder.setTitle("温馨提示");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("确认",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tracked activities are finished before the process ends, so they close
                        // in order rather than disappearing with the process.
                        ActivityStack.getInstance().finishAllActivities();
                        dialog.dismiss();
                        // This ends the JVM. The dialog is dismissed first so its window is not
                        // left attached while the process shuts down.
                        System.exit(0);
                        android.os.Process
                                .killProcess(android.os.Process.myPid());
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
