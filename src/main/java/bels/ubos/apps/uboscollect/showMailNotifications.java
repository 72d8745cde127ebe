/*
 * Shows a mail list: after loading the mail_view layout, it hands the list view and the listMail
 * endpoint URL to a new mailDownloader and executes it.
 */
package bels.ubos.apps.uboscollect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

public class showMailNotifications extends AppCompatActivity {
Url_linked webcon = new Url_linked();
String httpsUrl = webcon.web_location+"capi2018/listMail.php";
@Override
protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mail_view);
    ListView mailLV = findViewById(R.id.mail_listview);

    new mailDownloader(showMailNotifications.this,mailLV,httpsUrl).execute();

}
}
