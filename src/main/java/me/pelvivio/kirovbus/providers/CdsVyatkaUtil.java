/*
 * Keeps one shared set of API URL patterns, a route list and a city list, starting from built-in
 * defaults. The constructor fills the four URL patterns and restores the route list from saved
 * JSON, while cities and URL patterns start from built-in values. updateUrls asks PelvivioMe for
 * fresh data, and the three callbacks below replace the in-memory values and write them back to
 * preferences. Readers get whatever the fields hold at the moment of the call, so results change
 * once a callback has run.
 */
package me.pelvivio.kirovbus.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pelvivio.kirovbus.models.City;
import me.pelvivio.kirovbus.models.Route;
import me.pelvivio.kirovbus.models.TransportType;

/**
 * Process-wide holder of the API URL patterns and the route and city lists. It takes PelvivioMe
 * callbacks and saves updates to private SharedPreferences named after this class.
 */
public class CdsVyatkaUtil implements PelvivioMe.PelvivioMeResponse {

    /**
     * Read without locking on the fast path in getInstance; volatile makes a newly built instance
     * fully visible to other threads.
     */
    private static volatile CdsVyatkaUtil instance;

    /**
     * The context given on the first getInstance call; it is reused for preferences and for the
     * PelvivioMe queue.
     */
    private Context context;
    // One client for all updates, so its request queue and threads are made once.
    private PelvivioMe pelvivioMe;

    /**
     * Keyed by buses, scheme, prediction and referer, and replaced as a whole by onURLSUpdate.
     */
    private Map<String, String> urlsMap;
    /**
     * Both lists start from the built-in data, so they are filled before any server data arrives;
     * the constructor then reassigns routelist.
     */
    private List<Route> routelist = getHardcodedRoutes();
    private List<City> citylist = getHardcodedCities();


    /**
     * Each pattern has two %s placeholders to be filled by the caller.
     */
    // The transport server; the system property kirovbus.transport points it elsewhere.
    private final String DEF_REFERER = System.getProperty("kirovbus.transport", "https://cdsvyatka.com");
    /**
     * All three defaults are built on DEF_REFERER, so the system property moves every endpoint
     * together.
     */
    private final String DEF_BUSES_PATTERN_URL = DEF_REFERER + "/api/%s/map/route/%s/transport";
    private final String DEF_SCHEME_PATTERN_URL = DEF_REFERER + "/api/%s/map/route/%s/path";
    private final String DEF_PREDICTION_PATTERN_URL = DEF_REFERER + "/api/%s/prediction/%s";


    private CdsVyatkaUtil(Context context) {
        // These keys must match the getters below and the four keys PelvivioMe requires in the
        // server reply.
        urlsMap = new HashMap<>();
        urlsMap.put("buses", DEF_BUSES_PATTERN_URL);
        urlsMap.put("scheme", DEF_SCHEME_PATTERN_URL);
        urlsMap.put("prediction", DEF_PREDICTION_PATTERN_URL);
        urlsMap.put("referer", DEF_REFERER);


        //load routelist from shared preferences
        this.context = context;
        // Uses the same preference file name the callbacks write to, so data saved by them is
        // found here on the next start.
        SharedPreferences pref = context.getSharedPreferences(CdsVyatkaUtil.class.getName(), Context.MODE_PRIVATE);
        // On first run there no existing routelist, set it from hardcoded
        if (pref.getString("routelist", null) != null) {
            // The TypeToken keeps the element type ArrayList<Route> at runtime, so Gson builds
            // Route objects rather than generic maps.
            routelist = new Gson().fromJson(pref.getString("routelist", ""), new TypeToken<ArrayList<Route>>() {
            }.getType());
        } else {
            routelist = getHardcodedRoutes();
        }

    }

    /**
     * Double-checked locking: the local copy avoids a second volatile read, and the inner check
     * stops two threads from each building an instance. Context arguments after the first
     * successful call are ignored.
     */
    public static synchronized CdsVyatkaUtil getInstance(Context context) {
        CdsVyatkaUtil localInstance = instance;
        if (localInstance == null) {
            synchronized (CdsVyatkaUtil.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new CdsVyatkaUtil(context);
                }
            }
        }
        return localInstance;
    }


    /**
     * Starts three independent requests. Their callbacks can arrive in any order, and a failed
     * request simply never calls back, leaving the old value in place; params only go into the
     * links query.
     */
    public void updateUrls(final Map<String, String> params) {
        if (pelvivioMe == null) {
            // Created on first use, so the Volley queue is built only when an update is first
            // asked for, and is then reused.
            pelvivioMe = new PelvivioMe(context);
        }
        pelvivioMe.getUrls(this, params);
        pelvivioMe.getRouteList(this);
        pelvivioMe.getCityList(this);
    }

    /**
     * Returns saved adress for buses in the form<br/>
     * "https://cdsvyatka.com/api/%s/map/route/%s/transport"
     *
     * @return Routes adress
     */
    public String getUrlBuses() {
        // Returned unformatted, with both %s placeholders still in place.
        return urlsMap.get("buses");
    }


    /**
     * Returns saved adress for schemes in the form<br/>
     * "https://cdsvyatka.com/api/%s/map/route/%s/path"
     *
     * @return Routes adress
     */
    public String getUrlScheme() {
        return urlsMap.get("scheme");
    }

    /**
     * Returns saved adress for predictions in the form<br/>
     * "https://cdsvyatka.com/api/%s/prediction/%s"
     *
     * @return Prediction adress
     */
    public String getUrlPrediction() {
        return urlsMap.get("prediction");
    }


    /**
     * Returns saved string for referer
     *
     * @return Referer adress string
     */
    public String getUrlReferer() {
        return urlsMap.get("referer");
    }

    /**
     * Returns the live list, not a copy; after onRouteListUpdate it is the very list built by
     * PelvivioMe.
     */
    public List<Route> getRouteList() {
        return routelist;
    }

    public List<City> getCityList() {
        return citylist;
    }

    /**
     * Linear search comparing the string form of each city's id with cityID; the first match's URL
     * name is returned, or null when no city matches.
     */
    public String getCityUrlById(String cityID) {
        for (City city : citylist) {
            if (city.getId().toString().equals(cityID)) {
                return city.getUrlName();
            }
        }
        return null;
    }

    /**
     * Fallback data used until a non-empty server list arrives. Each code is the type's thousands
     * group followed by the route number padded to three digits, matching
     * TransportType.getTypeByCode: trolleybus 7 is 5007 and local bus 101 is 3101.
     */
    private static List<Route> getHardcodedRoutes() {
        List<City> cities = getHardcodedCities();
        List<Route> routes = new ArrayList<Route>();
        // Index 0 of getHardcodedCities is the city with id 1; every route up to the last
        // trolleybus belongs to it.
        routes.add(new Route(TransportType.CITYBUS, "1", "1001", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "2", "1002", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "3", "1003", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "5", "1005", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "9", "1009", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "10", "1010", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "11", "1011", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "12", "1012", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "14", "1014", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "15", "1015", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "16", "1016", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "17", "1017", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "19", "1019", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "20", "1020", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "21", "1021", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "22", "1022", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "23", "1023", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "26", "1026", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "33", "1033", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "37", "1037", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "38", "1038", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "39", "1039", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "44", "1044", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "46", "1046", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "50", "1050", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "51", "1051", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "52", "1052", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "53", "1053", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "54", "1054", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "61", "1061", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "67", "1067", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "70", "1070", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "74", "1074", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "84", "1084", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "87", "1087", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "88", "1088", cities.get(0)));
        routes.add(new Route(TransportType.CITYBUS, "90", "1090", cities.get(0)));
        // Local bus codes use group 3.
        routes.add(new Route(TransportType.LOCALBUS, "101", "3101", cities.get(0)));
        routes.add(new Route(TransportType.LOCALBUS, "104", "3104", cities.get(0)));
        routes.add(new Route(TransportType.LOCALBUS, "116", "3116", cities.get(0)));
        routes.add(new Route(TransportType.LOCALBUS, "117", "3117", cities.get(0)));
        routes.add(new Route(TransportType.LOCALBUS, "129", "3129", cities.get(0)));
        routes.add(new Route(TransportType.LOCALBUS, "136", "3136", cities.get(0)));
        routes.add(new Route(TransportType.LOCALBUS, "143", "3143", cities.get(0)));
        routes.add(new Route(TransportType.LOCALBUS, "146", "3146", cities.get(0)));
        // Trolleybus numbers repeat city bus numbers such as 1, 3, 5 and 14, but the codes differ
        // by group, 5001 against 1001.
        routes.add(new Route(TransportType.TROLLEYBUS, "1", "5001", cities.get(0)));
        routes.add(new Route(TransportType.TROLLEYBUS, "3", "5003", cities.get(0)));
        routes.add(new Route(TransportType.TROLLEYBUS, "4", "5004", cities.get(0)));
        routes.add(new Route(TransportType.TROLLEYBUS, "5", "5005", cities.get(0)));
        routes.add(new Route(TransportType.TROLLEYBUS, "7", "5007", cities.get(0)));
        routes.add(new Route(TransportType.TROLLEYBUS, "8", "5008", cities.get(0)));
        routes.add(new Route(TransportType.TROLLEYBUS, "14", "5014", cities.get(0)));

        // From here on, routes belong to index 1, the city with id 2. Codes such as 1001 repeat
        // those of the first city, so a code alone does not pick out one route.
        routes.add(new Route(TransportType.CITYBUS, "1", "1001", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "3", "1003", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "15", "1015", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "18", "1018", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "19", "1019", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "33", "1033", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "38", "1038", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "46", "1046", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "54", "1054", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "102", "1102", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "105", "1105", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "109", "1109", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "111", "1111", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "124", "1124", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "125", "1125", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "126", "1126", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "127", "1127", cities.get(1)));
        routes.add(new Route(TransportType.CITYBUS, "128", "1128", cities.get(1)));

        return routes;
    }

    /**
     * Each call builds new City objects, so the cities held by getHardcodedRoutes are different
     * instances from those in citylist, and reference comparison between them fails.
     */
    private static List<City> getHardcodedCities() {
        List<City> cities = new ArrayList<City>();
        cities.add(new City(1L, "Киров", "kirov"));
        cities.add(new City(2L, "Сыктывкар", "syktyvkar"));
        return cities;
    }

    @Override
    public void onRouteListUpdate(List<Route> list) {
        // Stops an empty server reply from wiping the stored list; the current list stays in use.
        if ((list == null) || list.isEmpty()) {//empty route lists are ignored
            return;
        }
        // Swapped before saving, so readers see the new list at once while apply writes to disk in
        // the background.
        this.routelist = list;
        // Stored as JSON under routelist, the key the constructor reads on the next start.
        String jsonroutes = (new Gson()).toJson(list);
        SharedPreferences pref = context.getSharedPreferences(CdsVyatkaUtil.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("routelist", jsonroutes);
        edit.apply();

    }

    @Override
    public void onCityListUpdate(List<City> list) {
        if ((list == null) || list.isEmpty()) {//empty city lists are ignored
            return;
        }
        // Saved under citylist; the constructor reads only routelist, so after a restart cities
        // start again from the two built-in entries.
        this.citylist = list;
        String jsoncities = (new Gson()).toJson(list);
        SharedPreferences pref = context.getSharedPreferences(CdsVyatkaUtil.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("citylist", jsoncities);
        edit.apply();
    }

    @Override
    public void onURLSUpdate(Map<String, String> map) {
        // PelvivioMe also sends an empty map when it cannot parse the reply, so a bad reply leaves
        // the current patterns in place.
        if ((map == null) || map.isEmpty()) {//empty URL maps are ignored
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(CdsVyatkaUtil.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();


        // Each pattern is saved under its own key as a plain string, with no JSON wrapping.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            edit.putString(entry.getKey(), entry.getValue());
        }
        // The whole map is replaced, so only the server's keys remain. Maps from PelvivioMe always
        // hold buses, scheme, prediction and referer.
        this.urlsMap = map;

        // apply updates the in-memory preferences at once and writes to disk asynchronously, with
        // no result to check.
        edit.apply();
    }
}
