/*
 * Stand-in for the app's servers, for its tests and the README's start on this machine: the web server's
 * capi2018/*.php pages (JDK HttpServer on 127.0.0.1 at the port of Url_linked's setting), answered from
 * capi2018.json beside this file, and the SMTP server (GreenMail at GMailSender's setting).
 */
package standin;

import bels.ubos.apps.uboscollect.GMailSender;
import bels.ubos.apps.uboscollect.Url_linked;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the users and mails arrays from the JSON file once, then starts an HTTP listener and an
 * SMTP server with one account, and close stops both. Each request body is split on "&" into a
 * decoded form map, and the page name after "/capi2018/" picks the reply built from those arrays.
 * An unknown page, or any JSONException or RuntimeException while replying, gives status 500 with
 * the exception text. UpdatePassword.php changes the user row in memory only, so the change lasts
 * for this object's life, and the synchronized reply keeps those changes in order. A form field
 * that was not sent is null, so find matches no row for it.
 */
public class StandInServer implements AutoCloseable {
    private final JSONArray users;
    private final JSONArray mails;
    private final HttpServer http;
    public final GreenMail smtp;

    public StandInServer() throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/standin/capi2018.json")), StandardCharsets.UTF_8));
        users = data.getJSONArray("users");
        mails = data.getJSONArray("mails");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(new Url_linked().web_location).getPort()), 0);
        http.createContext("/capi2018/", this::answer);
        http.start();
        smtp = new GreenMail(new ServerSetup(GMailSender.mailport, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("sender@mailer.example", "YOUR_MAIL_PASSWORD");
        smtp.start();
    }

    @Override
    public void close() {
        http.stop(0);
        smtp.stop();
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String page = exchange.getRequestURI().getPath().substring("/capi2018/".length());
        byte[] reply;
        try {
            reply = reply(page, form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
        } catch (JSONException | RuntimeException e) {
            reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, reply.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private synchronized String reply(String page, Map<String, String> form) throws JSONException {
        switch (page) {
            case "MainVerifier.php": {
                JSONObject user = find(users, "email", form.get("email"));
                if (user == null) {
                    return new JSONObject().put("Error", "No account has that email address").toString();
                }
                return new JSONObject().put("success", 1).put("username", user.getString("email"))
                        .put("usercode", user.getString("code")).put("realnames", user.getString("names")).toString();
            }
            case "NextVerifier.php": {
                JSONObject user = find(users, "email", form.get("username"));
                if (user == null || !user.getString("code").equals(form.get("code"))) {
                    return new JSONObject().put("failed", "Wrong user name or code").toString();
                }
                return new JSONObject().put("success", 1).put("FullNames", user.getString("names"))
                        .put("Phone", user.getString("phone")).put("Email", user.getString("email"))
                        .put("zipCode", user.getString("project")).put("ActiveStatus", user.getString("active"))
                        .put("Uid", user.getString("id")).toString();
            }
            case "UpdatePassword.php": {
                JSONObject user = find(users, "id", form.get("userid"));
                if (user == null) {
                    return new JSONObject().put("failed", "No such user").toString();
                }
                user.put("code", form.get("code")).put("active", 1);
                return new JSONObject().put("success", 1).put("Uid", user.getString("id")).toString();
            }
            case "listMail.php": {
                JSONArray list = new JSONArray();
                for (int i = 0; i < mails.length(); i++) {
                    JSONObject mail = mails.getJSONObject(i);
                    list.put(new JSONObject().put("MailID", mail.getInt("id")).put("MailFrom", mail.getString("from"))
                            .put("MailContent", mail.getString("content")).put("MailDate", mail.getString("date")));
                }
                return list.toString();
            }
            case "openMail.php": {
                JSONObject mail = find(mails, "id", form.get("mailid"));
                if (mail == null) {
                    return new JSONObject().put("failed", "No such mail").toString();
                }
                return new JSONObject().put("maildate", mail.getString("date")).put("mailfrom", mail.getString("from"))
                        .put("mailcontent", mail.getString("content")).put("success", 1).toString();
            }
            default:
                throw new IllegalArgumentException("no page " + page);
        }
    }

    private static JSONObject find(JSONArray rows, String key, String value) throws JSONException {
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
