/*
 * Signs a user in by email and code. onCreate wires two click handlers, and the login button
 * validates the form and POSTs the username and code to the NextVerifier endpoint through a Volley
 * queue. A successful JSON reply fills the shared profile fields, and then open_account_screen
 * reads them after a delay to pick the next activity. The other link opens WelcomeLayout instead.
 */
package bels.ubos.apps.uboscollect;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAuthenticity extends AppCompatActivity {
    TextView prob_log;
    Button loginBtn;
    private RequestQueue requestQueue;
    private StringRequest request;
    Url_linked webcon = new Url_linked();
    /**
     * Built once per instance from the shared base location plus this endpoint path.
     */
    String logUrl = webcon.web_location+"capi2018/NextVerifier.php";
    public Dialog alertDialog;
    /**
     * Profile values copied from a successful reply; open_account_screen reads them later, so they
     * must be set before it runs.
     */
    public  String stringFullname, stringePhone, stringEmail,stringErrMsg, stringProject;
    /**
     * Parsed from the reply's "ActiveStatus" and "Uid" strings; ActiveState 0 selects the one-time
     * setup path.
     */
    int ActiveState,uzId;
    private boolean validateEmailAddress(String emailAddress) {
        final Matcher emailMatcher = Pattern.compile("^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(emailAddress);
        return emailMatcher.matches();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_authenticity);
        getSupportActionBar().hide();
        requestQueue = Volley.newRequestQueue(this);
        final EditText usernameText = findViewById(R.id.input_name);
        final EditText usercodeText = findViewById(R.id.input_cod);

        prob_log = findViewById(R.id.trouble_signing_in);
        loginBtn = findViewById(R.id.btn_signup);

        prob_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserAuthenticity.this,WelcomeLayout.class));
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // isEmpty trims first, so a field holding only spaces counts as empty.
              if(isEmpty(usernameText) || isEmpty(usercodeText)){
                  Toast.makeText(UserAuthenticity.this, "Please enter Username in the field above", Toast.LENGTH_SHORT).show();
              }else{
                  if(validateEmailAddress(usernameText.getText().toString())){
                      request = new StringRequest(Request.Method.POST, logUrl, new Response.Listener<String>() {
                          @Override
                          public void onResponse(String response) {
                              JSONObject jsonObject = null;
                              try {
                                  jsonObject = new JSONObject(response);
                                  // Any reply that has a "success" key counts as a login, whatever
                                  // its value. If one of the profile keys read next is missing,
                                  // getString throws and the catch below only logs it, so the user
                                  // sees no message.
                                  if(jsonObject.has("success")){
                                      stringFullname =  jsonObject.getString("FullNames");
                                      stringePhone = jsonObject.getString("Phone");
                                      stringEmail = jsonObject.getString("Email");
                                      stringProject = jsonObject.getString("zipCode");
                                      String stringStatus = jsonObject.getString("ActiveStatus");
                                      String stringUzerId = jsonObject.getString("Uid");
                                      // Both numbers arrive as strings and are parsed here;
                                      // ActiveState then chooses the branch in
                                      // open_account_screen.
                                      ActiveState = Integer.parseInt(stringStatus);
                                      uzId = Integer.parseInt(stringUzerId);
                                      // This is the only caller, so AuthStatus is always 1 when
                                      // open_account_screen runs.
                                      int AuthStatus = 1;
                                      open_account_screen(AuthStatus,ActiveState);
                                  }else{
                                      Toast.makeText(UserAuthenticity.this, "Invalid username or password, please re-enter and try again.", Toast.LENGTH_SHORT).show();
                                  }

                              } catch (JSONException e) {
                                  e.printStackTrace();
                              }
                          }
                      }, new Response.ErrorListener() {
                          @Override
                          public void onErrorResponse(VolleyError error) {
                              // Only timeouts and missing connections get a message; any other
                              // Volley error ends the attempt silently.
                              if(error instanceof TimeoutError || error instanceof NoConnectionError){
                                  Toast.makeText(UserAuthenticity.this, "Error, network timed out, could not connect to the Ubos-collect servers", Toast.LENGTH_LONG).show();
                              }

                          }
                      }){

                          // Volley calls this when it builds the request body, so the field text
                          // is read at send time as form fields "username" and "code".
                          protected Map<String, String>getParams() throws AuthFailureError {
                              Map<String, String>params = new HashMap<String, String>();
                              params.put("username", usernameText.getText().toString());
                              params.put("code",usercodeText.getText().toString());
                              return params;
                          }

                      };
                      requestQueue.add(request);
                  }else{
                      Toast.makeText(UserAuthenticity.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                  }


              }

            }
        });
    }
    void load_networkDialog(){
        alertDialog.setTitle("Network Error");
        alertDialog.setContentView(R.layout.netdialog);
        Button dialog_ok = alertDialog.findViewById(R.id.dialog_ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }
    /**
     * Returns true for a blank field or one holding only whitespace, since length is measured
     * after trim.
     */
    private boolean isEmpty(EditText fullnamesText) {
        return fullnamesText.getText().toString().trim().length() <= 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key and skips the superclass, so the activity's default key
        // handling, including the back key's, does not run.
        return false;
    }
    /**
     * Shows an indeterminate progress dialog, then routes after 3000 ms. The parameter ActiveState
     * shadows the field, but both hold the same value from the single caller.
     */
    void open_account_screen(final int AuthStatus, final int ActiveState){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Authenticating.....");
        progressDialog.setTitle("Authenticating");
        progressDialog.setIndeterminate(true);
        progressDialog.show();

        // inactive accounts go through the one-time setup, active ones straight to the permissions screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(AuthStatus == 1){
                    if(ActiveState == 0){
                        Intent confirm = new Intent(UserAuthenticity.this, one_TimeBoot.class);
                        // The project name from the reply's "zipCode" gets ".zip" appended, so
                        // "P12" becomes "P12.zip".
                        confirm.putExtra("zipCode", (stringProject+".zip"));
                        confirm.putExtra("FullNames", stringFullname);
                        confirm.putExtra("Phone", stringePhone);
                        confirm.putExtra("Email", stringEmail);
                        // Only the setup path receives the user id, as a string; Permission_Mains
                        // gets the four profile extras without it.
                        confirm.putExtra("AlluzerId", String.valueOf(uzId));
                        startActivity(confirm);
                    }else{
                        Intent confirm = new Intent(UserAuthenticity.this,Permission_Mains.class);
                        confirm.putExtra("zipCode", (stringProject+".zip"));
                        confirm.putExtra("FullNames", stringFullname);
                        confirm.putExtra("Phone", stringePhone);
                        confirm.putExtra("Email", stringEmail);
                        startActivity(confirm);
                    }
                }

                // The dialog is dismissed only after startActivity, so it stays on screen for the
                // full delay.
                progressDialog.dismiss();
            }
        },3000);
    }


}
