package bels.ubos.apps.uboscollect;

public class Url_linked {
    // where the web server is, ending in "/"; a setting: -Duboscollect.web_location=http://host:port/
    public String web_location = System.getProperty("uboscollect.web_location", "http://localhost:8018/");
}
