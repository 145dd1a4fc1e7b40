/*
 * Stores and reads user settings (last route, favourites, traffic-layer flag) in the private
 * kirovBusPrefs preferences file, behind one process-wide instance. The first getInstance call
 * creates it from the given Context, and later calls return it whatever context is passed. City
 * and route lists come from CdsVyatkaUtil. The active city id is read from the default shared
 * preferences, a separate store from kirovBusPrefs. Writes use apply, so they update memory at
 * once and reach disk in the background.
 */
package me.pelvivio.kirovbus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.pelvivio.kirovbus.models.City;
import me.pelvivio.kirovbus.models.Route;
import me.pelvivio.kirovbus.providers.CdsVyatkaUtil;

public class SettingsManager {

    private final SharedPreferences settings;
    private static final String PREFS_NAME = "kirovBusPrefs";
    private static volatile SettingsManager instance;

    private static final String PREF_LAST_USED_CODE = "lastUsedCode";
    private static final String PREF_FAVORITE_ROUTES = "favoriteRoutes";
    private static final String PREF_ACTIVE_CITY = "active_city";
    private static final String PREF_TRAFFIC_LAYER = "traffic_layer";
    private static final String PREF_LAST_LAT = "last_lat";
    private static final String PREF_LAST_LNG = "last_lng";

    /**
     * The volatile field makes the finished instance visible to other threads once it is assigned.
     */
    public static synchronized SettingsManager getInstance(Context context) {
        SettingsManager localInstance = instance;

        if (localInstance == null) {
            synchronized (SettingsManager.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new SettingsManager(context);
                }
            }
        }
        return localInstance;
    }

    private SettingsManager(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Последний использованный маршрут
     */
    public String getLastUsedRouteCode() {
        // Falls back to route code "1001" when nothing was saved.
        return settings.getString(PREF_LAST_USED_CODE, "1001");
    }

    /**
     * Непосредственно установить последний использованный маршрут
     */
    public void setLastUsedRouteCode(String value) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_LAST_USED_CODE, value);
        editor.apply();
    }

    /**
     * Избранные маршруты
     */
    public Set<String> getFavoriteRoutes() {
        Set<String> favorites = settings.getStringSet(PREF_FAVORITE_ROUTES, new HashSet<String>());
        // Returns a copy because the set from getStringSet must not be modified, so callers may
        // change the result freely.
        return new HashSet<>(favorites);
    }

    /**
     * Добавление маршрута в избранное
     */
    public void addFavoriteRoute(String routeCode) {
        SharedPreferences.Editor editor = settings.edit();
        // The stored set must not be changed in place, so a fresh copy is edited and written.
        // Adding a code that is already a favourite leaves the set as it was.
        Set<String> favoriteRoutes = new HashSet<>(settings.getStringSet(PREF_FAVORITE_ROUTES, new HashSet<String>()));
        favoriteRoutes.add(routeCode);
        editor.putStringSet(PREF_FAVORITE_ROUTES, favoriteRoutes);
        editor.apply();
    }

    /**
     * Удаление маршрута в избранном по RouteCode
     */
    public void removeFavoriteRoute(String routeCode) {
        SharedPreferences.Editor editor = settings.edit();
        Set<String> favoriteRoutes = new HashSet<>(settings.getStringSet(PREF_FAVORITE_ROUTES, new HashSet<String>()));
        // Removing an absent code still rewrites the same set.
        favoriteRoutes.remove(routeCode);
        editor.putStringSet(PREF_FAVORITE_ROUTES, favoriteRoutes);
        editor.apply();
    }

    public void clearFavoriteRoutes() {
        SharedPreferences.Editor editor = settings.edit();
        // Writes an empty set instead of removing the key; getFavoriteRoutes returns an empty set
        // either way.
        editor.putStringSet(PREF_FAVORITE_ROUTES, new HashSet<String>());
        editor.apply();
    }

    /**
     * Список доступных городов
     */
    public List<City> getCityList(Context context) {
        // A new ArrayList is built, so changes by the caller do not touch CdsVyatkaUtil's list.
        return new ArrayList<>(CdsVyatkaUtil.getInstance(context).getCityList());
    }

    /**
     * @return id выбранного города в приложении
     */
    public String getActiveCityId(Context context) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the default preferences, not settings, and defaults to city "1".
        return p.getString(PREF_ACTIVE_CITY, "1");
    }

    public void setTrafficLayer(boolean isTrafficLayered) {
        settings.edit().putBoolean(PREF_TRAFFIC_LAYER, isTrafficLayered).apply();
    }

    public boolean getTrafficLayer() {
        return settings.getBoolean(PREF_TRAFFIC_LAYER, false);
    }

    /**
     * @return список маршрутов активного города
     */
    public List<Route> getRouteListInActiveCity(Context context) {
        CdsVyatkaUtil cdsVyatkaUtil = CdsVyatkaUtil.getInstance(context);
        String activeCityId = getActiveCityId(context);
        List<Route> rl = cdsVyatkaUtil.getRouteList();
        List<Route> result = new ArrayList<>();
        try {
            for (Route r : rl) {
                // Parsed for each route, e.g. "1" gives 1 and keeps routes whose city id equals 1.
                Long id = Long.parseLong(activeCityId);
                if (r.getCity().getId().equals(id)) {
                    result.add(r);
                }
            }
        } catch (Exception e) {
            // A non-numeric city id, or a route with no city, lands here and returns the full
            // unfiltered list.
            return rl;
        }
        return result;
    }
}
