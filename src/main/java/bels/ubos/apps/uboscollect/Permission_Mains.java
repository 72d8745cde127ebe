/*
 * Shows the signed-in user: the "FullNames" extra goes into the names view, and the "zipCode"
 * extra goes into the project view. The open-mails button starts showMailNotifications.
 */
package bels.ubos.apps.uboscollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class Permission_Mains extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.permission_mains);
        TextView userNames = findViewById(R.id.user_names);
        TextView userProject = findViewById(R.id.user_project);
        userNames.setText(getIntent().getStringExtra("FullNames"));
        userProject.setText(getIntent().getStringExtra("zipCode"));
        findViewById(R.id.open_mails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permission_Mains.this is needed because a plain this inside the anonymous
                // listener would be the listener, not the activity.
                startActivity(new Intent(Permission_Mains.this, showMailNotifications.class));
            }
        });
    }
}
