/*
 * Shows one mail on its own screen by copying the "mailfrom", "maildate" and "mailcontent" extras
 * of its starting intent into three text views; a missing extra leaves its view empty.
 */
package bels.ubos.apps.uboscollect;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class Mail_File extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_file);
        ((TextView) findViewById(R.id.mail_from)).setText(getIntent().getStringExtra("mailfrom"));
        ((TextView) findViewById(R.id.mail_date)).setText(getIntent().getStringExtra("maildate"));
        ((TextView) findViewById(R.id.mail_content)).setText(getIntent().getStringExtra("mailcontent"));
    }
}
