/*
 * makeText builds a plain Toast, not a CustomToast. Its view is inflated from the custom_toast
 * layout, with the message placed in the tvToastContent text view. The constructor only passes the
 * context through.
 */
package com.drarinor.applib.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.applib.R;

public class CustomToast extends Toast {
    public CustomToast(Context context) {
        super(context);
    }
    public static Toast makeText(Context context, CharSequence msg, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent, the inflated root gets no layout params from a container, and the
        // Toast shows it as its view.
        View v = inflate.inflate(R.layout.custom_toast,null);
        TextView tvContent = (TextView) v.findViewById(R.id.tvToastContent);
        tvContent.setText(msg);
        toast.setView(v);

        toast.setDuration(duration);

        return toast;
    }
}
