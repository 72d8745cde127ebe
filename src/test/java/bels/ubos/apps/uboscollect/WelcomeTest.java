/*
 * Tests how the welcome screen sends sign-in details by mail through the GreenMail SMTP server. A
 * known address gets one mail holding the user's names, email and code, and the dialog's button
 * then opens UserAuthenticity. With SMTP stopped the app toasts a send error. Empty, malformed and
 * unknown addresses each give a toast, and no mail is sent.
 */
package bels.ubos.apps.uboscollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMailUtil;

import jakarta.mail.internet.MimeMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WelcomeTest extends StandInTest {
    @Test
    public void knownEmailGetsUserNameAndCodeByMail() throws Exception {
        Activity welcome = launchApp();
        ((EditText) welcome.findViewById(R.id.WelcomeEmailText)).setText("amina.okello@ubos.test");
        welcome.findViewById(R.id.welcomeBtn).performClick();

        // The lookup and sending run on other threads, so the test waits for the confirmation
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Blocks up to 15000 ms for one received message and returns false on timeout.
        assertTrue(server.smtp.waitForIncomingEmail(15000, 1));
        MimeMessage mail = server.smtp.getReceivedMessages()[0];
        assertEquals("amina.okello@ubos.test", mail.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(mail);
        // The body is the assertion message, so a failure prints what the mail said.
        assertTrue(body, body.contains("Amina Okello") && body.contains("amina.okello@ubos.test") && body.contains("K7Q2P9"));

        Dialog sent = ShadowDialog.getLatestDialog();
        sent.findViewById(R.id.sent_button).performClick();
        started(welcome, UserAuthenticity.class);
    }

    @Test
    public void mailThatCannotBeSentSaysSo() throws Exception {
        // Stopped before launch, so the SMTP connection fails, and the app must report the failed
        // send.
        server.smtp.stop();
        Activity welcome = launchApp();
        ((EditText) welcome.findViewById(R.id.WelcomeEmailText)).setText("amina.okello@ubos.test");
        welcome.findViewById(R.id.welcomeBtn).performClick();
        waitForToast("Error sending password try again");
    }

    @Test
    public void welcomeSaysWhatIsWrong() throws Exception {
        Activity welcome = launchApp();
        EditText email = welcome.findViewById(R.id.WelcomeEmailText);

        welcome.findViewById(R.id.welcomeBtn).performClick();
        // The empty and malformed cases are checked at once, so they are caught locally with no
        // request.
        assertEquals("Please enter Username in the field above", ShadowToast.getTextOfLatestToast());

        email.setText("amina.okello");
        welcome.findViewById(R.id.welcomeBtn).performClick();
        assertEquals("Invalid email address", ShadowToast.getTextOfLatestToast());

        email.setText("nobody@ubos.test");
        welcome.findViewById(R.id.welcomeBtn).performClick();
        // An unknown address gets the server's Error reply, so the toast arrives asynchronously,
        // and the mailbox stays empty.
        waitForToast("No account has that email address");
        assertEquals(0, server.smtp.getReceivedMessages().length);
    }
}
