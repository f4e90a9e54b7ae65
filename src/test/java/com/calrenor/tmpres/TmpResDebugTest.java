package com.calrenor.tmpres;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrenor.activity.*;
import com.calrenor.one.view.LuckyMainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TmpResDebugTest {
    @Test
    public void all() throws Exception {
        Activity a = Robolectric.buildActivity(LoginByMember.class).setup().get();
        for (Field f : R.layout.class.getFields()) {
            if (!f.getName().startsWith("sdk_") && !f.getName().startsWith("view_")) continue;
            View v = f.getName().startsWith("view_") ? LayoutInflater.from(a).inflate(f.getInt(null), new LinearLayout(a), true) : LayoutInflater.from(a).inflate(f.getInt(null), null);
            assertNotNull(f.getName(), v);
        }
        for (Field f : R.drawable.class.getFields()) {
            if (f.getName().startsWith("sdk_") || f.getName().startsWith("ball_"))
                assertNotNull(f.getName(), a.getResources().getDrawable(f.getInt(null)));
        }
        ApplicationInfo ai = a.getPackageManager().getApplicationInfo(a.getPackageName(), PackageManager.GET_META_DATA);
        System.out.println("META fb=" + ai.metaData.get("com.facebook.sdk.ApplicationId") + " gms=" + ai.metaData.get("com.google.android.gms.version") + " theme=" + ai.theme);
        System.out.println("TWKEY=" + a.getString(a.getResources().getIdentifier("com.twitter.sdk.android.CONSUMER_KEY", "string", a.getPackageName())));
        System.out.println("VK=" + a.getString(a.getResources().getIdentifier("com_vk_sdk_AppId", "integer", a.getPackageName())));

        a.findViewById(R.id.sdk_login_style_member_forget).performClick();
        System.out.println("FORGET -> " + shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        LuckyMainView lucky = new LuckyMainView(a);
        lucky.setData(Arrays.asList(1, 12, 23, 34, 45, 5), Arrays.asList(1, 12, 23, 34, 45, 6));
        System.out.println("LUCKY ok childCount=" + lucky.getChildCount());

        for (Class<? extends Activity> c : Arrays.asList(LoginByRegister.class, LoginByFindPassword.class, UserModifyActivity.class, PersonalSafeActivity.class)) {
            Activity x = Robolectric.buildActivity(c).setup().get();
            System.out.println("STARTED " + c.getSimpleName() + " finishing=" + x.isFinishing());
        }
        Activity m = Robolectric.buildActivity(UserModifyActivity.class).setup().get();
        ((LinearLayout) m.findViewById(R.id.sdk_member_modify_pw_old).getParent()).getChildAt(0).performClick();
        System.out.println("MODIFY back finishing=" + m.isFinishing());
        Activity g = Robolectric.buildActivity(PictureGalleryActivity.class, new Intent().putStringArrayListExtra("data", new ArrayList<>(Arrays.asList("/nonexistent.png")))).setup().get();
        System.out.println("GALLERY ok " + g.isFinishing());
    }
}
