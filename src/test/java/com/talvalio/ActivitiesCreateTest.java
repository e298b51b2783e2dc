package com.talvalio;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.talvalio.tencent.model.ThirdUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/** Every activity the manifest declares can be created, started and resumed, with its layout. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesCreateTest {

    @Test
    public void everyDeclaredActivityComesUp() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.talvalio", PackageManager.GET_ACTIVITIES);
        List<String> failed = new ArrayList<>();
        for (ActivityInfo activity : info.activities) {
            Intent intent = new Intent().setClassName("com.talvalio", activity.name);
            // the extras their callers always give
            if (activity.name.endsWith(".ChatActivity")) intent.putExtra("userId", "m1");
            if (activity.name.endsWith(".AboutUsActivity")) intent.putExtra("currentFragment", 4);
            if (activity.name.endsWith(".BindPhoneActivity")) { ThirdUser user = new ThirdUser(); user.setAvatar(""); intent.putExtra("USER_INFO", user); }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(activity.name);
                Robolectric.buildActivity(type, intent).setup();
            } catch (Throwable t) {
                StringWriter trace = new StringWriter();
                t.printStackTrace(new PrintWriter(trace));
                String[] lines = trace.toString().split("\n");
                StringBuilder head = new StringBuilder(activity.name);
                for (int i = 0; i < Math.min(lines.length, 12); i++) head.append("\n  ").append(lines[i]);
                failed.add(head.toString());
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
