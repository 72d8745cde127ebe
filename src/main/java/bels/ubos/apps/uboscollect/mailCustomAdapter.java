/*
 * Adapts a list of mailProperties to rows of a ListView, showing the sender, date and preview text
 * for each. Tapping a row POSTs that mail's id to the openMail endpoint. A reply flagged as
 * successful opens Mail_File with the full date, sender and content. The request queue is created
 * on first use in getView, and handle_clicks depends on it.
 */
package bels.ubos.apps.uboscollect;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class mailCustomAdapter extends BaseAdapter {
    Context c;
    /**
     * The list passed in by the caller; the adapter uses it as given, and position indexes into
     * it.
     */
    ArrayList<mailProperties> mailcontent;
    LayoutInflater layoutInflater;
    private RequestQueue requestQueue;
    private StringRequest request;
    Url_linked webcon = new Url_linked();
    String logUrlm = webcon.web_location+"capi2018/openMail.php";
    public mailCustomAdapter(Context c, ArrayList<mailProperties> mailcontent) {
        this.c = c;
        this.mailcontent = mailcontent;
        layoutInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mailcontent.size();
    }

    @Override
    public Object getItem(int position) {
        return mailcontent.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the mail's server id, not its position.
        return mailcontent.get(position).getMailID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row view when one is offered and inflates a new one only if none is
        // given.
        if(convertView == null){
            convertView = layoutInflater.inflate(R.layout.mail_layout,parent,false);
        }
        // Created lazily here because handle_clicks adds to requestQueue, and any tap on a row
        // comes after that row's getView.
        if(requestQueue == null){
            requestQueue = Volley.newRequestQueue(c);
        }
        TextView headText = convertView.findViewById(R.id.headText);
        TextView dateText = convertView.findViewById(R.id.dateText);
        TextView contentText = convertView.findViewById(R.id.contentText);


        headText.setText(mailcontent.get(position).getMailFrom());
        dateText.setText(mailcontent.get(position).getMailDate());
        contentText.setText(mailcontent.get(position).getMailContent());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mail id is read at click time from the captured position.
                int msId = mailcontent.get(position).getMailID();
                handle_clicks(msId);
            }
        });
        return convertView;
    }
    public void handle_clicks(final int msId){
        // Each call replaces the shared request field; earlier requests already in the queue still
        // run.
        request = new StringRequest(Request.Method.POST, logUrlm, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    // the server marks success by the fourth key of the response
                    if(jsonObject.names().get(3).equals("success")){
                        String maildate = jsonObject.getString("maildate");
                        String mailfrom = jsonObject.getString("mailfrom");
                        String mailcontent = jsonObject.getString("mailcontent");
                        // The extras carry the full content from this reply, not the truncated
                        // preview shown in the row.
                        Intent cons = new Intent(c, Mail_File.class);
                        cons.putExtra("maildate",maildate);
                        cons.putExtra("mailfrom",mailfrom);
                        cons.putExtra("mailcontent",mailcontent);
                        c.startActivity(cons);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // Only timeout and no-connection errors raise a toast; other errors are ignored.
               if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toast.makeText(c, "Error, network timed out, could not connect to the Ubos-collect servers", Toast.LENGTH_LONG).show();
                }

            }
        }){

            protected Map<String, String>getParams() throws AuthFailureError {
                Map<String, String>params = new HashMap<String, String>();
                // The id is sent as a decimal string form field, so 42 becomes "42".
                params.put("mailid", String.valueOf(msId));
                return params;
            }

        };
        requestQueue.add(request);
    }
}
