/*
 * Checks app launch through the manifest's launcher activity. With a network, WelcomeLayout opens
 * with its button visible and no dialog. With no active network, a dialog appears whose OK button
 * closes it and opens UserAuthenticity.
 */
package bels.ubos.apps.uboscollect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends StandInTest {
    @Test
    public void launcherOpensTheWelcomeScreen() throws Exception {
        Activity welcome = launchApp();
        assertTrue(welcome instanceof WelcomeLayout);
        assertTrue(welcome.findViewById(R.id.welcomeBtn).isShown());
        // No dialog may show at start while the default network is present.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutNetworkTheDialogLeadsToSignIn() throws Exception {
        // Robolectric's ConnectivityManager then reports no active network; this must happen
        // before launch, since the dialog is already showing once setup returns.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Activity welcome = launchApp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        started(welcome, UserAuthenticity.class);
    }
}
