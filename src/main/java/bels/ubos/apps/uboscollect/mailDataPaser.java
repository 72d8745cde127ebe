/*
 * Parses a JSON array of mail records in the background and binds the result to a ListView.
 * onPreExecute shows a progress dialog, and doInBackground fills mailcontent through parseData.
 * onPostExecute dismisses the dialog and then either reports failure or installs a
 * mailCustomAdapter over the list.
 */
package bels.ubos.apps.uboscollect;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mailDataPaser extends AsyncTask<Void, Void, Integer> {

    Context c;
    ListView lv;
    String jsonData;
    ProgressDialog pd;

    /**
     * Filled by parseData on the worker thread and handed to the adapter on the UI thread only
     * after parsing returns 1.
     */
    ArrayList<mailProperties> mailcontent = new ArrayList<>();

    public mailDataPaser(Context c, ListView lv, String jsonData) {
        this.c = c;
        this.lv = lv;
        this.jsonData = jsonData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(c);
        pd.setTitle("Loading");
        pd.setMessage("Loading mail ...");
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return parseData();
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        pd.dismiss();

        // A result of 0 means the JSON failed to parse or a record lacked a key; no adapter is set
        // then, so the list view is left as it was.
        if(result == 0){
            Toast.makeText(c, "Unable to load", Toast.LENGTH_SHORT).show();
        }else{
            mailCustomAdapter customAdapter = new mailCustomAdapter(c,mailcontent);
            lv.setAdapter(customAdapter);
        }

    }

    /**
     * Returns 1 after every element is read, and 0 on the first JSONException. An empty array
     * returns 1 and yields an adapter with no rows.
     */
    public int parseData() {
        try {
            JSONArray ja = new JSONArray(jsonData);
            JSONObject jo = null;
            // Cleared first so that running the parse again does not append duplicates.
            mailcontent.clear();
            mailProperties properties = null;

            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);

                int MailID = jo.getInt("MailID");
                String MailFrom = jo.getString("MailFrom");
                String MailContent = jo.getString("MailContent");
                String MailDate = jo.getString("MailDate");

                // list preview: at most the first 80 characters
                String content_string = (MailContent.length() > 80 ? MailContent.substring(0,80) : MailContent)+"......";

                properties = new mailProperties();

                properties.setMailID(MailID);
                properties.setMailFrom(MailFrom);
                properties.setMailContent(content_string);
                properties.setMailDate(MailDate);

                mailcontent.add(properties);
            }
            return 1;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
