/*
 * Builds toasts that show text in a custom inflated layout instead of the platform's default toast
 * view. The static makeText inflates the layout, styles its message view and sets gravity and
 * duration, and setText later rewrites that same message view. Toasts created any other way have
 * no such view, so setText rejects them.
 */
package app.common;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrebex.R;

public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    /**
     * Inflates with a null parent because the view becomes the toast's own root. The text size of
     * 18 is in scaled pixels, the TextView default unit, and CENTER_VERTICAL with zero offsets
     * places the toast mid-screen vertically.
     */
    public static CustomToast makeText(Context context, CharSequence text,
                                       int duration) {
        CustomToast result = new CustomToast(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_toast, null);
        TextView tv = (TextView) v.findViewById(R.id.tips_msg);
        tv.setTextSize(18);
        tv.setText(text);
        result.setView(v);
        result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        result.setDuration(duration);
        return result;
    }

    @Override
    public void setText(CharSequence s) {
        // Both checks throw instead of failing quietly: a toast built with the constructor alone
        // has no view, and a view from another layout has no tips_msg child.
        if (getView() == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) getView().findViewById(R.id.tips_msg);
        if (tv == null) {
            throw new RuntimeException(
                    "This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
