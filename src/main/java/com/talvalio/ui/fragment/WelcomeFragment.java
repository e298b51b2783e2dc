/*
 * One page of the welcome pager. newInstance stores a drawable id and a last-page flag in the
 * arguments, and onCreate reads them back. onActivityCreated shows the start and add-car buttons
 * only on the last page, wires both to WelcomeActivity.finishWelcome (true only for add-car), and
 * decodes the image. The decoded bitmap is kept in a field so onDestroy can recycle it.
 */
package com.talvalio.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.talvalio.MainApplication;
import com.talvalio.R;
import com.talvalio.base.BaseFragment;
import com.talvalio.ui.activity.WelcomeActivity;

import java.io.InputStream;

/**
 * 欢迎页子页面
 */

public class WelcomeFragment extends BaseFragment {
    @DrawableRes
    private int imageId;
    private boolean isLast; //是否最后一页
    private ImageView imageView;
    private ImageButton startButton;
    private ImageButton addCarButton;
    /**
     * Kept in a field only so onDestroy can free it.
     */
    private Bitmap bitmap;

    public static WelcomeFragment newInstance(@DrawableRes int imgId, boolean isLast) {
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle bundle = new Bundle(2);
        bundle.putInt("imgId", imgId);
        bundle.putBoolean("isLast", isLast);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, imageId stays 0 and isLast stays false; opening resource 0 then
        // throws inside loadImage, where it is caught and leaves the page blank.
        if (bundle != null && bundle.containsKey("imgId")) {
            imageId = bundle.getInt("imgId");
            isLast = bundle.getBoolean("isLast");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
        imageView = (ImageView) rootView.findViewById(R.id.iv);
        startButton = (ImageButton) rootView.findViewById(R.id.btn_start);
        addCarButton = (ImageButton) rootView.findViewById(R.id.btn_add_car);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLast) {
            startButton.setVisibility(View.VISIBLE);
            addCarButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.GONE);
            addCarButton.setVisibility(View.GONE);
        }
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WelcomeActivity activity = (WelcomeActivity) getActivity();
                // Assumes the host is a WelcomeActivity; the shared listener tells the two buttons
                // apart only by view id.
                activity.finishWelcome(v.getId() == R.id.btn_add_car);
            }
        };
        startButton.setOnClickListener(listener);
        addCarButton.setOnClickListener(listener);
        loadImage(imageView, imageId);
    }

    private void loadImage(ImageView imageView, int imageId) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // RGB_565 takes 2 bytes per pixel instead of 4, so a 1080x1920 image needs about 4 MB
            // instead of 8 MB.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            // The raw resource is decoded directly, with no scaling for screen density.
            InputStream is = getResources().openRawResource(imageId);
            // 获取资源图片
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            imageView.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getPageKey() {
        return MainApplication.loadString(R.string.event_cxyapp_p_welcome_sub);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check against null and isRecycled prevents recycling twice, and clearing the field
        // releases the reference.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
