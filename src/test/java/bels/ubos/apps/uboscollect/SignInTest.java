/*
 * Walks the sign-in screen through its outcomes against the test server's users. An active user
 * reaches Permission_Mains showing names and project. An inactive user goes to one_TimeBoot, must
 * type the same new password twice, and can then sign in with it as an active user. Bad input
 * yields specific toasts. afterAuthenticating pins down the delay between the progress dialog and
 * the next screen.
 */
package bels.ubos.apps.uboscollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends StandInTest {
    /**
     * Reused for several attempts on one activity; each click reads whatever the two fields hold
     * then.
     */
    static void signIn(Activity signIn, String email, String code) {
        ((EditText) signIn.findViewById(R.id.input_name)).setText(email);
        ((EditText) signIn.findViewById(R.id.input_cod)).setText(code);
        signIn.findViewById(R.id.btn_signup).performClick();
    }

    /** What the sign-in screen opens once "Authenticating" has shown for its 3 s, and not before. */
    static Intent afterAuthenticating(Activity signIn, Class<? extends Activity> screen) throws Exception {
        // The request runs on another thread, so the test waits for the progress dialog, whose
        // showing starts the delay being measured.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        // idleFor advances the paused main looper's clock and runs what falls due: at 2900 ms
        // nothing may have started, and after 100 ms more, 3000 ms in all, started must find the
        // intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(signIn).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return started(signIn, screen);
    }

    @Test
    public void activeUserReachesTheSignedInScreen() throws Exception {
        Activity signIn = Robolectric.buildActivity(UserAuthenticity.class).setup().get();
        signIn(signIn, "amina.okello@ubos.test", "K7Q2P9");
        Intent next = afterAuthenticating(signIn, Permission_Mains.class);

        Activity signedIn = Robolectric.buildActivity(Permission_Mains.class, next).setup().get();
        assertEquals("Amina Okello", text(signedIn, R.id.user_names));
        // The project view shows the server's project value, here a .zip file name, passed as the
        // zipCode extra.
        assertEquals("census-kampala.zip", text(signedIn, R.id.user_project));
        signedIn.findViewById(R.id.open_mails).performClick();
        // Only the intent is checked; the mail screen itself is not built.
        started(signedIn, showMailNotifications.class);
    }

    @Test
    public void inactiveUserSetsOwnPasswordThenSignsInAsActive() throws Exception {
        Activity signIn = Robolectric.buildActivity(UserAuthenticity.class).setup().get();
        signIn(signIn, "john.mugisha@ubos.test", "T4M8X1");
        // An inactive account is sent to one_TimeBoot instead of Permission_Mains.
        Activity firstBoot = Robolectric.buildActivity(one_TimeBoot.class, afterAuthenticating(signIn, one_TimeBoot.class)).setup().get();

        EditText pass1 = firstBoot.findViewById(R.id.Pass1);
        EditText pass2 = firstBoot.findViewById(R.id.pass2);
        pass1.setText("river-stone-7");
        pass2.setText("river-stone-8");
        firstBoot.findViewById(R.id.chngPsswd).performClick();
        // Checked at once, so the mismatch is caught inside the click handler before any request.
        assertEquals("passwords do not match", ShadowToast.getTextOfLatestToast());

        pass2.setText("river-stone-7");
        firstBoot.findViewById(R.id.chngPsswd).performClick();
        // Matching passwords go to the server's UpdatePassword page, which stores the new code and
        // marks the user active.
        Activity signedIn = Robolectric.buildActivity(Permission_Mains.class, started(firstBoot, Permission_Mains.class)).setup().get();
        assertEquals("John Mugisha", text(signedIn, R.id.user_names));
        assertEquals("farm-survey-gulu.zip", text(signedIn, R.id.user_project));

        Activity again = Robolectric.buildActivity(UserAuthenticity.class).setup().get();
        // The new password now works as the code, and the user goes straight to Permission_Mains.
        signIn(again, "john.mugisha@ubos.test", "river-stone-7");
        afterAuthenticating(again, Permission_Mains.class);
    }

    @Test
    public void signInSaysWhatIsWrong() throws Exception {
        Activity signIn = Robolectric.buildActivity(UserAuthenticity.class).setup().get();
        signIn(signIn, "amina.okello@ubos.test", "");
        // An empty code field is rejected locally with this toast, before any request.
        assertEquals("Please enter Username in the field above", ShadowToast.getTextOfLatestToast());

        signIn(signIn, "amina.okello", "K7Q2P9");
        // An address without a domain is rejected locally as well.
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());

        signIn(signIn, "amina.okello@ubos.test", "T4M8X1");
        // A well-formed address with the wrong code is rejected by the server, so the toast
        // arrives asynchronously, and no progress dialog is ever shown.
        waitForToast("Invalid username or password, please re-enter and try again.");
        assertNull(ShadowDialog.getLatestDialog());

        signIn.findViewById(R.id.trouble_signing_in).performClick();
        started(signIn, WelcomeLayout.class);
    }
}
