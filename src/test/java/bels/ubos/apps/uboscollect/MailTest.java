/*
 * Checks the mail list screen against the mail data the test server holds. The list fills
 * asynchronously, each row shows sender, date and a preview, and drawing rows starts no new Volley
 * request threads. Tapping a row opens Mail_File with the full text. A second test feeds non-JSON
 * text straight to the parser and expects the failure toast.
 */
package bels.ubos.apps.uboscollect;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MailTest extends StandInTest {
    static final String LONG_MAIL = "The census questionnaire has changed: section C now asks for the number of rooms in each dwelling,"
            + " and section D for the main source of drinking water.";

    /**
     * Overloads the base class's text(Activity, int) to read a view inside a list row.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts live Volley NetworkDispatcher threads; each started request queue adds its own
     * dispatchers, so a rise means a new queue.
     */
    static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void listShowsEachMailAndATapOpensItWhole() throws Exception {
        Activity mails = Robolectric.buildActivity(showMailNotifications.class).setup().get();
        ListView list = mails.findViewById(R.id.mail_listview);
        // The adapter is set only after download and parsing finish on other threads, so the test
        // polls the main looper until it appears.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        View shortMail = list.getAdapter().getView(0, null, list);
        // Counted after the first row is drawn; drawing the second row must leave the count
        // unchanged.
        long threads = requestThreads();
        assertEquals("Field Office", text(shortMail, R.id.headText));
        assertEquals("2026-12-01 08:30", text(shortMail, R.id.dateText));
        assertEquals("Please send the November forms by Friday.......", text(shortMail, R.id.contentText));

        View longMail = list.getAdapter().getView(1, null, list);
        assertEquals("Data Team", text(longMail, R.id.headText));
        // The long mail's preview is its first 80 characters followed by six dots.
        assertEquals(LONG_MAIL.substring(0, 80) + "......", text(longMail, R.id.contentText));
        assertEquals("a row drawn again starts no more request threads", threads, requestThreads());

        longMail.performClick();
        // started polls until the tap has led to an intent and checks that it opens Mail_File.
        Activity mail = Robolectric.buildActivity(Mail_File.class, started(mails, Mail_File.class)).setup().get();
        assertEquals("Data Team", text(mail, R.id.mail_from));
        assertEquals("2026-12-03 14:05", text(mail, R.id.mail_date));
        assertEquals(LONG_MAIL, text(mail, R.id.mail_content));
    }

    @Test
    public void textThatIsNoMailListIsUnableToLoad() throws Exception {
        Activity mails = Robolectric.buildActivity(showMailNotifications.class).setup().get();
        // Passes HTML straight to the parser, skipping the download, to reach its failure path.
        new mailDataPaser(mails, (ListView) mails.findViewById(R.id.mail_listview), "<html>Not Found</html>").execute();
        waitForToast("Unable to load");
    }
}
