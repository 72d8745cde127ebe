/*
 * Recovers a user's login details by email. The activity first checks connectivity and shows a
 * network dialog if no network is connected. A valid email is POSTed to the MainVerifier endpoint,
 * and on success the returned username, code and real names go into shared fields.
 * SendPasswordtoMail then mails them through SendEmails on a blocking worker thread. On success, a
 * confirmation dialog leads to UserAuthenticity.
 */
package bels.ubos.apps.uboscollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class WelcomeLayout extends AppCompatActivity {
    TextView txv_link;
    Button submitBtn;
    private RequestQueue requestQueue;
    private StringRequest request;
    Url_linked webcon = new Url_linked();
    String logUrl = webcon.web_location+"capi2018/MainVerifier.php";
    /**
     * Written by the response handler and read by SendPasswordtoMail, so they must be set before
     * that task is executed.
     */
    public String stringEmail, stringUsername, stringeUserCode, stringRealNames;
    /**
     * One Dialog shared by environment_checker and load_sentDialog; each call replaces its content
     * view.
     */
    public Dialog alertDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        // The dialog must exist before handle_network_connections, because environment_checker
        // uses it straight away.
        alertDialog = new Dialog(WelcomeLayout.this);
        handle_network_connections();
        txv_link = findViewById(R.id.have_authentication_label);
        submitBtn = findViewById(R.id.welcomeBtn);
        final EditText userText = findViewById(R.id.WelcomeEmailText);
        requestQueue = Volley.newRequestQueue(this);
        txv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),UserAuthenticity.class));

            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isEmpty(userText)){
                    Toast.makeText(WelcomeLayout.this, "Please enter Username in the field above", Toast.LENGTH_SHORT).show();
                }else{
                    if(validateEmailAddress(userText.getText().toString())){
                        request = new StringRequest(Request.Method.POST, logUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response);
                                    // Any reply with a "success" key is treated as a match.
                                    // Otherwise the server's "Error" text is shown; if that key is
                                    // absent, getString throws and the catch only logs it.
                                    if(jsonObject.has("success")){
                                        stringUsername =  jsonObject.getString("username");
                                        stringeUserCode =  jsonObject.getString("usercode");
                                        stringRealNames =  jsonObject.getString("realnames");
                                        // Taken from the input field rather than the reply, so the
                                        // mail goes to the address the user typed.
                                        stringEmail = userText.getText().toString();
                                        new SendPasswordtoMail().execute();
                                    }else{
                                        String stringMessage = jsonObject.getString("Error");
                                        Toast.makeText(WelcomeLayout.this, stringMessage, Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Only timeout and no-connection errors show a message; other
                                // failures produce none.
                                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                                    Toast.makeText(WelcomeLayout.this, "Error, network timed out, could not connect to the Ubos-collect servers", Toast.LENGTH_LONG).show();
                                }
                            }
                        }){

                            protected Map<String, String>getParams() throws AuthFailureError {
                                Map<String, String>params = new HashMap<String, String>();
                                params.put("email",userText.getText().toString());
                                return params;
                            }

                        };
                        requestQueue.add(request);
                    }else{
                        Toast.makeText(WelcomeLayout.this, "Invalid email address", Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });
    }
    /**
     * Same pattern as in UserAuthenticity: at least three characters before "@" and a final label
     * of 2 to 4 letters, checked without regard to case.
     */
    private boolean validateEmailAddress(String emailAddress) {
        final Matcher emailMatcher = Pattern.compile("^[\\w\\-]([\\.\\w])+[\\w]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE).matcher(emailAddress);
        return emailMatcher.matches();
    }
    private boolean isEmpty(EditText userText) {
        return userText.getText().toString().trim().length() <= 0;
    }
    /**
     * Only shows the dialog when no network is connected; with a connection, the screen continues
     * without a prompt.
     */
    void handle_network_connections(){
        if(!checkInternetConnection(WelcomeLayout.this)){
            environment_checker();
        }
    }
    /**
     * Returns true at the first network entry whose state is CONNECTED. A null manager, a null
     * array or no connected entry gives false. With Wi-Fi disconnected and mobile connected, the
     * loop reaches the mobile entry and returns true.
     */
    public boolean checkInternetConnection(Context g) {

        ConnectivityManager con_manager
                = (ConnectivityManager) g
                .getSystemService(
                        Context.CONNECTIVITY_SERVICE);

        if (con_manager == null) {
            return false;
        }

        NetworkInfo[] mobileAndWifi
                = con_manager.getAllNetworkInfo();
        if (mobileAndWifi != null) {
            for (int i = 0; i < mobileAndWifi.length;
                 i++) {

                if (mobileAndWifi[i].getState()
                        == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Confirming the network error closes the dialog and moves on to UserAuthenticity, not back to
     * this screen.
     */
    void environment_checker(){
        alertDialog.setTitle("Network Error");
        alertDialog.setContentView(R.layout.netdialog);
        Button dialog_ok = alertDialog.findViewById(R.id.dialog_ok);
        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(getApplicationContext(),UserAuthenticity.class));
            }
        });
        alertDialog.show();
    }
    /**
     * Shown after the mail is sent; its button also leads to UserAuthenticity.
     */
    void load_sentDialog(){
        alertDialog.setContentView(R.layout.sent_mail_dialog);
        alertDialog.setTitle("Confirmation email");
        Button sent_button = alertDialog.findViewById(R.id.sent_button);
        sent_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(getApplicationContext(),UserAuthenticity.class));
            }
        });
        alertDialog.show();
    }
    /**
     * Runs SendEmails off the UI thread and reports the outcome back on it.
     */
    class SendPasswordtoMail extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if(aBoolean){
                load_sentDialog();
            }else{
                Toast.makeText(getApplicationContext(), "Error sending password try again", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // success becomes true only if SendEmails returns without throwing; any exception is
            // swallowed, and the result is a toast instead of the dialog.
            boolean success = false;
            try{
                SendEmails(stringEmail, stringUsername, stringeUserCode,stringRealNames);
                success = true;
            }catch (Exception e){

            }
            return success;
        }
    }
    /**
     * Sends an HTML mail with the username and code to userMail. The mail work runs on a separate
     * thread, and join makes this method wait for it, so it returns only after the attempt
     * finishes.
     */
    void SendEmails(final String userMail, final String thisUser, final String thisCode, final String realNames) throws Exception {
        // A one-element array lets the inner thread hand its exception back, since a captured
        // local cannot be reassigned from the anonymous class.
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(){
            public void run(){
                GMailSender sender = new GMailSender("sender@mailer.example", "YOUR_MAIL_PASSWORD");

                try{
                    String salutation = "<i>Hello "+realNames+" </i><br>";
                    String body = "Your user name is "+thisUser+" and your Code is <b><font color=red>"+thisCode+"</font></b><br>";
                    String closing = "<b>Please use the information to log into your app. thank you </b><br>";
                    sender.sendMail("Ubos-collect Password recovery",
                            salutation+body+closing,
                            "sender@mailer.example",
                            userMail,"");
                }catch (Exception e){
                    e.printStackTrace();
                    failure[0] = e;
                }
            }
        };
        thread.start();
        thread.join();
        // Rethrowing here turns a failure inside the thread into a failure of this call, which
        // sets doInBackground's result to false.
        if(failure[0] != null){
            throw failure[0];
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so default key handling is
        // skipped on this screen.
        return false;
    }

}
