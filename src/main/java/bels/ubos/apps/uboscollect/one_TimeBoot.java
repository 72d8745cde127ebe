/*
 * Screen for setting a user's password once. It reads the user's details from the launching
 * intent, and when the two entered passwords match it POSTs the user id and new password to the
 * UpdatePassword endpoint through a Volley queue. A JSON reply whose first key is "success" opens
 * Permission_Mains and passes on the zip code, name, phone and email; any other reply leaves the
 * screen as it is. Mismatched entries are caught locally before any request is sent.
 */
package bels.ubos.apps.uboscollect;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class one_TimeBoot extends AppCompatActivity {
    Button btn_submit;
    EditText pss1,pss2;
    private RequestQueue requestQueue;
    /**
     * Copied from the launching intent and forwarded unchanged to Permission_Mains after a
     * successful update.
     */
    String zipfileName,uzName,uzPhone,uzEmail;
    int uzId;
    private StringRequest request;
    Url_linked webcon = new Url_linked();
    /**
     * Built once at construction from the shared base location, so the endpoint stays fixed for
     * the activity's lifetime.
     */
    String logUrl = webcon.web_location+ "capi2018/UpdatePassword.php";
    public Dialog alertDialog;
    public String stringEmail, stringProject, stringePhone,stringErrMsg,stringFullname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.one_time_boot);

        //find reusable widgets
        btn_submit = findViewById(R.id.chngPsswd);
        pss1 = findViewById(R.id.Pass1);
        pss2 = findViewById(R.id.pass2);
        //instantiate Volley
        requestQueue = Volley.newRequestQueue(this);

        //get data from the previous intent
        zipfileName = getIntent().getStringExtra("zipCode");
        uzName = getIntent().getStringExtra("FullNames");
        uzPhone = getIntent().getStringExtra("Phone");
        uzEmail = getIntent().getStringExtra("Email");
        // The AlluzerId extra must hold a decimal integer string; a missing or non-numeric value
        // makes parseInt throw and onCreate fail.
        uzId = Integer.parseInt(getIntent().getStringExtra("AlluzerId"));

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exact string comparison, so two empty fields count as matching and are still
                // sent.
                if (pss2.getText().toString().equals(pss1.getText().toString())) {
                    request = new StringRequest(Request.Method.POST, logUrl, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Only the first key name decides success; any other reply does
                            // nothing and gives the user no feedback.
                            if (jsonObject.names().get(0).equals("success"))
                            {
                                Intent launchAPPs = new Intent(one_TimeBoot.this,Permission_Mains.class);
                                launchAPPs.putExtra("zipCode",zipfileName);
                                launchAPPs.putExtra("FullNames",uzName);
                                launchAPPs.putExtra("Phone",uzPhone);
                                launchAPPs.putExtra("Email",uzEmail);
                                startActivity(launchAPPs);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Other Volley errors, such as server or auth failures, fall through
                        // without any message.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "Error, network timed out, could not connect to the Ubos-collect servers", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("userid",String.valueOf(uzId));
                        map.put("code",pss2.getText().toString());

                        return map;
                    }
                };

                requestQueue.add(request);
                } else
                            Toast.makeText(getApplicationContext(),"passwords do not match", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
