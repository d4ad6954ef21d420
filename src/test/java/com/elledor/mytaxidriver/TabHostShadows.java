package com.elledor.mytaxidriver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Robolectric host MainActivity's tabs (TabSpec.setContent(Intent)) as a device does; registered in
 * robolectric.properties. Robolectric's own TabHost/TabSpec/TabActivity/ActivityGroup shadows fake the tabs and never
 * start the intent's activity, its package manager can't answer the SDK-sandbox check that ActivityThread makes when
 * LocalActivityManager starts a child, and ShadowActivity.getParent() doesn't return the real parent.
 */
public class TabHostShadows {
    @Implements(android.widget.TabHost.class)
    public static class Host extends ShadowViewGroup {}

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class Spec {}

    @Implements(android.app.TabActivity.class)
    public static class TabAct extends ShadowActivity {}

    @Implements(android.app.ActivityGroup.class)
    public static class Group extends ShadowActivity {}

    @Implements(Activity.class)
    public static class Act extends ShadowActivity {
        @RealObject Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            // When the shadow knows no parent, this falls back to the framework's own mParent
            // field.
            return parent != null ? parent : ReflectionHelpers.getField(real, "mParent");
        }
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SandboxAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false, so starting a tab's child never takes the SDK-sandbox path.
            return false;
        }
    }
}
