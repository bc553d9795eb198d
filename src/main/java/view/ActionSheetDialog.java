/*
 * Bottom sheet menu built on a plain Dialog: builder() inflates the layout and sets up the window,
 * addSheetItem queues entries, and show() turns the queued entries into text rows and displays the
 * dialog. builder() must run first, because setCancelable, setCanceledOnTouchOutside and show all
 * use the dialog it creates. Each row reports its 1-based position to its listener and then closes
 * the dialog; the cancel text only closes it.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrebex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项菜单，最后一项为取消
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private LinearLayout contentLayout;
    private TextView cancelText;
    /**
     * Created by the first addSheetItem call; stays null when no item is added.
     */
    private List<SheetItem> sheetItems;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Each call inflates a new layout and creates a new Dialog; the cancel listener reads the
     * dialog field when clicked, so it dismisses the dialog that builder last created.
     */
    public ActionSheetDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_content);
        cancelText = (TextView) view.findViewById(R.id.txt_cancel);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 定义Dialog布局和参数
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // A transparent window background lets the inflated layout's own background show through.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Gravity LEFT|BOTTOM with x and y at 0 pins the sheet to the bottom-left corner, and
        // MATCH_PARENT width then stretches it across the screen.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * @param strItem  条目名称
     * @param color    条目字体颜色
     * @param listener 点击回调，参数为条目序号(从1开始)
     */
    public ActionSheetDialog addSheetItem(String strItem, ActionSheetColor color,
                                          ActionSheetListener listener) {
        // Items can be added before or after builder(); they are only turned into views when
        // show() runs.
        if (sheetItems == null) {
            sheetItems = new ArrayList<SheetItem>();
        }
        sheetItems.add(new SheetItem(strItem, color, listener));
        return this;
    }

    /**
     * 设置条目布局
     */
    private void setSheetItems() {
        // With no items only the cancel text shows.
        if (sheetItems == null || sheetItems.size() <= 0) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // i runs from 1 so that index, copied into a final for the listener, is the 1-based
        // position: the third item added reports 3.
        for (int i = 1; i <= sheetItems.size(); i++) {
            final int index = i;
            SheetItem sheetItem = sheetItems.get(i - 1);
            final ActionSheetListener listener = sheetItem.listener;

            TextView textView = new TextView(context);
            textView.setText(sheetItem.name);
            textView.setTextSize(18);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(Color.WHITE);
            // Color.parseColor takes the enum's hex string, so every item needs a color constant;
            // a null color throws here when show() runs.
            textView.setTextColor(Color.parseColor(sheetItem.color.getName()));
            // Row height is 45dp turned into pixels with rounding: at density 2.0, 45 * 2 + 0.5 =
            // 90.5, which the int cast makes 90 px.
            textView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density + 0.5f)));

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, so it still sees the dialog showing.
                    listener.onClick(index);
                    dialog.dismiss();
                }
            });
            contentLayout.addView(textView);
        }
    }

    public void show() {
        // Rows are added to contentLayout every time show runs, so calling show twice after one
        // builder() adds the items a second time.
        setSheetItems();
        dialog.show();
    }

    public interface ActionSheetListener {
        void onClick(int which);
    }

    /**
     * An inner, non-static class, so each item keeps a reference to the ActionSheetDialog that
     * created it.
     */
    public class SheetItem {
        String name;
        ActionSheetListener listener;
        ActionSheetColor color;

        public SheetItem(String name, ActionSheetColor color,
                         ActionSheetListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }

    /**
     * Each constant carries the color string that setSheetItems hands to Color.parseColor.
     */
    public enum ActionSheetColor {
        Blue("#037BFF");

        private String name;

        private ActionSheetColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
