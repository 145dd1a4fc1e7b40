/*
 * Downloads the mobile page with Jsoup, finds the first body script whose text contains the
 * marshdata[1][ assignment and prints each semicolon-separated statement to standard output.
 * call() returns an empty string in every case, including on failure.
 */
package me.pelvivio.kirovbus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RouteListRequest implements Callable<String> {

    public RouteListRequest() {
    }

    @Override
    public String call() {
        String result = "";
        List<String> routes = new ArrayList<>();

        try {
            // The system property kirovbus.mobile points the page elsewhere.
            final String url = System.getProperty("kirovbus.mobile", "http://m.cdsvyatka.com");

            Document doc = Jsoup.connect(url).get();
            Element body = doc.select("body").first();
            Elements scripts = body.getElementsByTag("script");
            Element marshdata = null;
            for (Element e : scripts) {
                // The search stops at the first matching script; if none matches, nothing is
                // printed.
                if (e.data().contains("marshdata[1][")) {
                    marshdata = e;
                    break;
                }
            }
            if (marshdata != null) {
                String script = marshdata.data();
                String[] splitScript = script.split(";");
                for (String commandStr : splitScript) {
                    System.out.println(commandStr);
                }
            }
        } catch (Exception e) {
            // Network and parse errors are printed and swallowed.
            System.out.println(e);
        }
        return result;
    }
}
