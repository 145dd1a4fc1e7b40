/*
 * Fetches URL patterns, a route list and a city list from the app server as three separate GET
 * requests on one Volley queue. Each request parses its reply in its response listener and hands
 * the result to the given PelvivioMeResponse. Failures are only logged and the callback is not
 * called, except that a URL reply that cannot be parsed still yields an empty map. The three calls
 * do not depend on each other and may complete in any order.
 */
package me.pelvivio.kirovbus.providers;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.pelvivio.kirovbus.models.City;
import me.pelvivio.kirovbus.models.Route;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the app's own server. It fetches URL patterns, routes and cities with Volley and
 * reports results to a PelvivioMeResponse.
 */
public class PelvivioMe {
    // The app server's address; the system property kirovbus.appserver points it elsewhere.
    private final static String DELLINME = System.getProperty("kirovbus.appserver", "https://appserver.example/homesrv/newkirovbus/");
    /**
     * The base must end in a slash, since each endpoint name is appended to it directly.
     */
    private final static String DELLINME_ROUTES = DELLINME + "routelist";
    private final static String DELLINME_CITIES = DELLINME + "citylist";
    private final static String DELLINME_LINKS = DELLINME + "links";
    private RequestQueue reqQueue;

    public PelvivioMe(Context context) {
        // Each instance creates its own request queue; CdsVyatkaUtil keeps one instance for all
        // updates.
        reqQueue = Volley.newRequestQueue(context);
    }

    /**
     * A null callback returns before any request is made, since the result would have nowhere to
     * go.
     */
    public void getUrls(final PelvivioMeResponse callback, final Map<String, String> params) {
        if (callback == null) {
            return;
        }


        String URL = DELLINME_LINKS;
        // Each entry becomes key=value followed by an ampersand, and the last ampersand is cut, so
        // {city=kirov, v=2} gives links?city=kirov&v=2, in the map's iteration order. Keys and
        // values are appended as given, without URL encoding.
        if ((params != null) && !params.isEmpty()) {
            URL += "?";
            for (Map.Entry<String, String> entry : params.entrySet()) {
                URL += entry.getKey() + "=" + entry.getValue() + "&";
            }
            if (URL.endsWith("&")) {
                URL = URL.substring(0, URL.length() - 1);
            }
        }

        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("PelvivioMe", "getUrls RESPONSE: " + response);

                        Map<String, String> urlsMap = setUrlsResp(response);
                        // Called even when parsing failed; the map is then empty, which
                        // CdsVyatkaUtil ignores.
                        callback.onURLSUpdate(urlsMap);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network and HTTP errors are only logged, and no callback runs.
                        Log.i("PelvivioMe", "getUrls FAILED: " + error.toString());
                    }
                });
        // Volley runs the request on its own threads and posts the listeners to the main thread.
        reqQueue.add(request);
    }

    /**
     * The four named reads come first and throw if any key is missing, so an incomplete reply
     * gives an empty map rather than a partial one.
     */
    private Map<String, String> setUrlsResp(String response) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject urlsResp = new JSONObject(response);
            String buses, scheme, prediction, referer;
            buses = urlsResp.getString("buses");
            scheme = urlsResp.getString("scheme");
            prediction = urlsResp.getString("prediction");
            referer = urlsResp.getString("referer");

            // Copies every key, including any beyond the four checked above, so extra server
            // entries also reach CdsVyatkaUtil.
            Iterator<String> iterator = urlsResp.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, urlsResp.getString(key));
            }

            Log.i("PelvivioMe", "setUrlsResp: " + buses + " :: " + scheme + " :: " + prediction + " :: " + referer);
        } catch (Exception e) {
        }
        return map;
    }

    public void getRouteList(final PelvivioMeResponse callback) {
        if (callback == null) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, DELLINME_ROUTES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("PelvivioMe", "getRouteList RESPONSE: " + response);

                        try {
                            JSONObject responseJSONObject = new JSONObject(response);
                            // A reply without a routes key is ignored, and no callback runs.
                            if (responseJSONObject.has("routes")) {
                                List<Route> routes = new ArrayList<>();
                                // A routes value that is not an array throws ClassCastException,
                                // which is caught below.
                                JSONArray routesJSONArray = (JSONArray) responseJSONObject.get("routes");
                                Gson gson = new Gson();
                                for (int i = 0; i < routesJSONArray.length(); i++) {
                                    // getString(i) gives each element's JSON text, which Gson then
                                    // maps onto Route. One bad element throws and drops the whole
                                    // list, so no partial list is passed on.
                                    Route route = gson.fromJson(routesJSONArray.getString(i), Route.class);
                                    routes.add(route);
                                }
                                // May pass an empty list when the array is empty; CdsVyatkaUtil
                                // skips that case.
                                callback.onRouteListUpdate(routes);
                            }
                        } catch (Exception e) {
                            Log.i("PelvivioMe", "error while parsing route list", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("PelvivioMe", "getRouteList FAILED: " + error.toString());
                    }
                });
        reqQueue.add(request);
    }

    public void getCityList(final PelvivioMeResponse callback) {
        if (callback == null) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.GET, DELLINME_CITIES,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("PelvivioMe", "getCityList RESPONSE: " + response);

                        try {
                            JSONObject responseJSONObject = new JSONObject(response);
                            // Same parsing as the route list, read from the cities key into City
                            // objects; a missing key means no callback.
                            if (responseJSONObject.has("cities")) {
                                List<City> cities = new ArrayList<>();
                                JSONArray citiesJSONArray = (JSONArray) responseJSONObject.get("cities");
                                Gson gson = new Gson();
                                for (int i = 0; i < citiesJSONArray.length(); i++) {
                                    // A bad element aborts the loop, so a partial city list is
                                    // never reported.
                                    City city = gson.fromJson(citiesJSONArray.getString(i), City.class);
                                    cities.add(city);
                                }
                                callback.onCityListUpdate(cities);
                            }
                        } catch (Exception e) {
                            Log.i("PelvivioMe", "error while parsing city list", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("PelvivioMe", "getCityList FAILED: " + error.toString());
                    }
                });
        reqQueue.add(request);
    }

    /**
     * Receives results from PelvivioMe. Each method is called only after a successful request and
     * parse.
     */
    public interface PelvivioMeResponse {

        void onRouteListUpdate(List<Route> response);

        /**
         * Receives an empty map, not null, when the URL reply cannot be parsed.
         */
        void onURLSUpdate(Map<String, String> response);

        void onCityListUpdate(List<City> response);
    }
}
