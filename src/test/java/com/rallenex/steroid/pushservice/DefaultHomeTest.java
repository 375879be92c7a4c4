/*
 * Plays a device where another app is the default home screen. The first launcher start goes only
 * to the walkthrough. The second prompts with DefaultDialog, whose button opens the system home
 * chooser and starts OverlayPanel as a banner. The banner's view hides itself after a timeout and
 * the service stops itself.
 */
package com.rallenex.steroid.pushservice;

import static com.android.launcher3.LauncherTestSupport.installActivity;
import static com.android.launcher3.LauncherTestSupport.openLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.steroid.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DefaultHomeTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void withAnotherDefaultHomeThePromptsOkOpensTheChooserAndTheBannerLeavesByItself() {
        installActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.other.home", "com.other.home.Home");
        // Overlay drawing is granted up front, as the banner is shown through the window manager.
        ShadowSettings.setCanDrawOverlays(true);

        openLauncher();
        // On the first start only the walkthrough opens; no default-home prompt follows it.
        assertTrue(shadowOf(mApp).getNextStartedActivity().getComponent().getClassName().endsWith("WalkthroughActivity"));
        assertNull(shadowOf(mApp).getNextStartedActivity());
        openLauncher();
        Intent prompt = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DefaultDialog.class.getName(), prompt.getComponent().getClassName());

        DefaultDialog dialog = Robolectric.buildActivity(DefaultDialog.class, prompt).setup().get();
        // Clears the services started so far, so the next started service is the one the button
        // starts.
        shadowOf(mApp).clearStartedServices();
        dialog.findViewById(R.id.set_as_default).performClick();
        assertTrue(dialog.isFinishing());
        Intent chooser = shadowOf(mApp).getNextStartedActivity();
        assertTrue(chooser.hasCategory(Intent.CATEGORY_HOME));
        // With no component, the system chooser lists every home app instead of the launcher
        // naming one.
        assertNull(chooser.getComponent());
        Intent banner = shadowOf(mApp).getNextStartedService();
        assertEquals(OverlayPanel.ACTION_OVERLAY_PANEL, banner.getAction());

        // Called with the Application context, the started intent carries FLAG_ACTIVITY_NEW_TASK,
        // which Android needs to start an activity from outside an activity.
        DefaultHome.getInstance().handleLauncherAppSetting(mApp);
        assertTrue((shadowOf(mApp).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // The banner intent runs the service as the system would; its view is the last one added
        // to the window manager.
        ServiceController<OverlayPanel> panel = Robolectric.buildService(OverlayPanel.class, banner).create().startCommand(0, 1);
        WindowManager windowManager = (WindowManager) panel.get().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        View shown = views.get(views.size() - 1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        // Eleven seconds of main looper time are enough for the banner to hide itself and for the
        // service to stop.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(View.GONE, shown.getVisibility());
        assertTrue(shadowOf(panel.get()).isStoppedBySelf());
    }
}
