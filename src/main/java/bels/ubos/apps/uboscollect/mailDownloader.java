/*
 * Fetches the mail list over HTTP off the main thread and hands it to the parser. doInBackground
 * reads the whole response at urlAddress as UTF-8 text. onPostExecute then runs on the main thread
 * and either shows a toast or starts a mailDataPaser task with the same context and list view. An
 * AsyncTask runs once, so each download needs a new instance.
 */
package bels.ubos.apps.uboscollect;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class mailDownloader extends AsyncTask<Void, Void, String> {

    Context c;
    ListView lv;
    String urlAddress;

    public mailDownloader(Context c, ListView lv, String urlAddress) {
        this.c = c;
        this.lv = lv;
        this.urlAddress = urlAddress;
    }

    @Override
    protected String doInBackground(Void... voids) {
        return downloadData();
    }

    @Override
    protected void onPostExecute(String jsonData) {
        super.onPostExecute(jsonData);

        // Null comes only from an IOException in downloadData; an empty body still goes on to the
        // parser.
        if(jsonData == null){
            Toast.makeText(c, "Unable to download mail", Toast.LENGTH_SHORT).show();
        }else{
            new mailDataPaser(c, lv, jsonData).execute();
        }
    }

    private String downloadData() {
        try {
            // A plain GET; an error status of 400 or more makes getInputStream throw, so it also
            // ends as null.
            HttpURLConnection con = (HttpURLConnection) new URL(urlAddress).openConnection();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder jsonData = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // readLine strips line endings, so each line gets "\n" back, and the text always
                // ends in a newline.
                jsonData.append(line).append("\n");
            }
            br.close();
            con.disconnect();
            return jsonData.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
