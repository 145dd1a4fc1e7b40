/*
 * Runs the bus map screen, with a navigation drawer, a route selector spinner and a Google map. In
 * onCreate the route code comes from saved state, then from the last used route in settings, then
 * from the "code" intent extra, and each later source overrides the earlier one. DataProvider
 * sends its results back through the BusServiceInterface callbacks, which pass them to the map
 * controller once the map is ready. While the activity is resumed, a Timer asks for vehicle
 * positions every 10 s on the UI thread. User actions from the spinner and map come in through the
 * UserControlInterface callbacks, which change the route, open the stop list or toggle favorites.
 */
package me.pelvivio.kirovbus.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import me.pelvivio.kirovbus.DataProvider;
import me.pelvivio.kirovbus.R;
import me.pelvivio.kirovbus.SettingsManager;
import me.pelvivio.kirovbus.interfaces.BusServiceInterface;
import me.pelvivio.kirovbus.interfaces.MapInterface;
import me.pelvivio.kirovbus.interfaces.UserControlInterface;
import me.pelvivio.kirovbus.maps.MapControllerGoogle;
import me.pelvivio.kirovbus.models.PtStop;
import me.pelvivio.kirovbus.models.Route;
import me.pelvivio.kirovbus.models.SchemeRoute;
import me.pelvivio.kirovbus.models.StopPredict;
import me.pelvivio.kirovbus.models.VehicleLoc;
import me.pelvivio.kirovbus.providers.CdsVyatkaUtil;
import me.pelvivio.kirovbus.views.RouteSelectorSpinner;

@SuppressWarnings("ConstantConditions")
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BusServiceInterface, UserControlInterface {

    /**
     * Polling period in milliseconds; each schedule call fires the first vehicle request after
     * 1000 ms and then repeats every 10000 ms.
     */
    private static final long BUSES_REQUEST_INTERVAL = 10000;

    /**
     * Built with this activity as its callback target, so route lines, buses and stops come back
     * through onRouteLines, onRouteBusList and onBusStops.
     */
    private DataProvider dataProvider;
    private SettingsManager settingsManager;
    /**
     * Stays null until getMapAsync delivers the map, so every use checks for null, and data that
     * arrives earlier is ignored by the callbacks.
     */
    private MapInterface mapInterface;

    /**
     * Recreated in onResume and onRouteNumChanged, and cancelled and cleared in onPause.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Default route code, replaced in onCreate by saved state, the settings value and the intent
     * extra, each later source winning.
     */
    private String code = "1001";
    /**
     * True between onResume and onPause; decides whether a route change restarts polling or makes
     * a single request, and whether setupMap turns on the location layer.
     */
    private boolean running;

    private RouteSelectorSpinner spinner;
    /**
     * City the spinner was last filled for; onResume compares it with settings to rebuild the
     * spinner when the active city has changed.
     */
    private String activeCityId = null;

    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nav_draw);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Drawers menu
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Navigation menu
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Log.i("MainActivity", "onCreate - begin");

        checkPermissions();

        // The restored code is kept only when no SettingsManager instance is returned, because the
        // settings value below overwrites it.
        if (savedInstanceState != null) {
            Log.i("MainActivity", "restore state");
            code = savedInstanceState.getString("code");
        } else {
            Log.i("MainActivity", "clean start");
            if (!isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), R.string.no_internet_available, Toast.LENGTH_LONG).show();
            }
        }

        // Get the last used route.
        settingsManager = SettingsManager.getInstance(getApplicationContext());
        if (settingsManager != null) {
            code = settingsManager.getLastUsedRouteCode();
            activeCityId = settingsManager.getActiveCityId(getApplicationContext());
        }

        // If activity started with a route code - select this route
        Intent intent = getIntent();
        String intCode = intent.getStringExtra("code");
        // An explicit route passed in the intent overrides both saved state and settings.
        if (intCode != null) {
            code = intCode;
        }

        // Created before setupSpinner, since the spinner gets this activity as its listener and
        // onRouteNumChanged calls dataProvider.
        dataProvider = new DataProvider(getApplicationContext(), this);
        setupSpinner();

        // Getting the MapController
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment)
                .getChildFragmentManager()
                .findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Runs after onCreate has returned; setupMap then applies zoom buttons, the
                // location layer and the traffic setting to the new controller.
                mapInterface = new MapControllerGoogle(googleMap, getApplicationContext(), MainActivity.this);
                setupMap();
            }
        });

        Log.i("MainActivity", "onCreate - success");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("MainActivity", "onStop - begin");
        if (settingsManager != null) {
            // Saving here lets the next launch start on the route that was last shown.
            settingsManager.setLastUsedRouteCode(code);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i("MainActivity", "onPause - begin");

        // The timer is cleared as well as cancelled, so onRouteNumChanged takes its single-request
        // path while paused.
        running = false;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mapInterface != null) {
            mapInterface.showMyLocation(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i("MainActivity", "onResume - begin");

        running = true;

        // Getting Current Location
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                // Tries the GPS fix first and falls back to the network fix; a missing permission
                // raises SecurityException, which leaves location null.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException se) {
            Log.i("MainActivity", "onCreate: Unable to request location, no permission");
        }

        // Stays empty when no fix is known, and carries the keys lat, lon, prov and accuracy when
        // one is.
        Map<String, String> locMap = new HashMap<>();
        if (location != null) {
            locMap.put("lat", Double.toString(location.getLatitude()));
            locMap.put("lon", Double.toString(location.getLongitude()));
            locMap.put("prov", location.getProvider());
            locMap.put("accuracy", Double.toString(location.getAccuracy()));
        }

        CdsVyatkaUtil.getInstance(getApplicationContext()).updateUrls(locMap);

        // Polling restarts on every resume, and the first request comes 1 s later.
        mTimer = new Timer();
        mTimerTask = new GetVehiclesTimerTask();
        mTimer.schedule(mTimerTask, 1000, BUSES_REQUEST_INTERVAL);

        if (mapInterface != null) {
            mapInterface.showMyLocation(true);
        }

        // The spinner is rebuilt only when a city was known before and settings now name a
        // different one.
        if (settingsManager != null && activeCityId != null && !activeCityId.equals(settingsManager.getActiveCityId(getApplicationContext()))) {
            activeCityId = settingsManager.getActiveCityId(getApplicationContext());
            setupSpinner();
        }

        // Runs on every resume so the drawer item and map follow a traffic setting changed
        // elsewhere.
        setupTrafficButton();
    }

    @Override
    @SuppressWarnings("NullableProblems")
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i("MainActivity", "onSaveInstanceState - begin");
        savedInstanceState.putString("code", code);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void setupSpinner() {
        // Routes of the active city, favorites first
        List<Route> rt = settingsManager.getRouteListInActiveCity(getApplicationContext());

        Set<String> favoriteRouteNumbers = SettingsManager.getInstance(getApplicationContext()).getFavoriteRoutes();
        List<Route> favorites = new ArrayList<>();
        List<Route> others = new ArrayList<>();

        for (int i = 0; i < rt.size(); ++i) {
            if (favoriteRouteNumbers.contains(rt.get(i).getCode())) {
                favorites.add(rt.get(i));
            } else {
                others.add(rt.get(i));
            }
        }
        List<Route> entries = new ArrayList<>();
        entries.addAll(favorites);
        entries.addAll(others);

        // Search for the current selected route
        boolean routeFound = false;
        for (Route r : entries) {
            if (r.getCode().equals(this.code)) {
                routeFound = true;
                break;
            }
        }

        Set<String> favorite_nums = settingsManager.getFavoriteRoutes();
        Spinner spinner = this.findViewById(R.id.routes_dd_spinner);
        // The spinner wrapper is built once, and later calls only replace its values, for example
        // after a favorite is toggled.
        if (this.spinner == null) {
            this.spinner = new RouteSelectorSpinner(spinner, entries, favorite_nums, this);
        } else {
            this.spinner.setValues(entries, favorite_nums);
        }

        // When the current route is not in this city, the user is told and no item is selected by
        // code.
        if (!routeFound) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_route_in_city), Toast.LENGTH_LONG).show();
        } else {
            this.spinner.selectSpinnerItemByValue(this.code);
        }
    }

    /**
     * Called from the map-ready callback; the location layer is enabled only if onResume has
     * already run, since onResume could not do it while the map was missing.
     */
    private void setupMap() {
        if (mapInterface != null) {
            mapInterface.setZoomButtons(true);

            if (running) {
                mapInterface.showMyLocation(true);
            }

            mapInterface.toggleTraffic(settingsManager.getTrafficLayer());
        }
    }

    private void setupTrafficButton() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        Menu menu = navigationView.getMenu();

        final boolean trafficLayer = settingsManager.getTrafficLayer();

        MenuItem trafficLayerMenu = menu.findItem(R.id.nav_traffic_layer);
        // Tying checkable to the flag makes the item show a check only while the traffic layer is
        // on.
        trafficLayerMenu.setCheckable(trafficLayer);
        trafficLayerMenu.setChecked(trafficLayer);

        if (mapInterface != null) {
            mapInterface.toggleTraffic(trafficLayer);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            // Opens the general preferences fragment directly, without the header list.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName() );
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true );
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.action_about) {
            Intent intent = new Intent(this, NewAboutActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRouteLines(SchemeRoute route) {
        if (mapInterface != null) {
            mapInterface.setRoute(route);
        }
    }

    @Override
    public void onRouteBusList(List<VehicleLoc> vehicleLocList) {
        if (mapInterface != null) {
            mapInterface.setBusList(vehicleLocList);
        }
    }

    @Override
    public void onBusStops(List<PtStop> ptStopList) {
        if (mapInterface != null) {
            mapInterface.setStops(ptStopList);
        }
    }

    @Override
    public void onStopPrediction(StopPredict stopPredict) {
        // do nothing in MainActivity
    }

    @Override
    public void onRouteNumChanged(String code) {
        Log.i("MainActivity", "onRouteNumChanged - begin, code: " + code);

        this.code = code;
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mapInterface != null) {
            mapInterface.invalidateData();
        }

        dataProvider.getRouteDetails(code, activeCityId);

        if (!running) {
            dataProvider.getVehicles(code, activeCityId);
        } else {
            mTimer = new Timer();
            mTimerTask = new GetVehiclesTimerTask();
            mTimer.schedule(mTimerTask, 1000, BUSES_REQUEST_INTERVAL);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onStopSelected(List<String> stopCodes) {
        Intent intent = new Intent(this, StopListActivity.class);
        // Passed as a String[] under "stopCodes", which StopListActivity reads.
        intent.putExtra("stopCodes", stopCodes.toArray(new String[0]));
        startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onToggleRouteFavorite(String routeNum) {
        Set<String> favorites = settingsManager.getFavoriteRoutes();
        if (favorites.contains(routeNum)) {
            settingsManager.removeFavoriteRoute(routeNum);
        } else {
            settingsManager.addFavoriteRoute(routeNum);
        }
        // Rebuilding the spinner moves the route between the favorites group and the rest.
        this.setupSpinner();
    }

    @Override
    public void onLocationChanged() {
        // do nothing in MainActivity
    }

    @Override
    public void onZoomChanged(float zoomValue) {
        // do nothing in MainActivity
    }

    /**
     * Runs on the Timer's background thread and posts each request to the UI thread. It reads code
     * and activeCityId at every tick, so it always uses the current route and city.
     */
    class GetVehiclesTimerTask extends TimerTask {
        GetVehiclesTimerTask (){
            Log.i("GetVehiclesTimerTask", "Task created: " + this);
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    Log.i("GetVehiclesTimerTask", "Task executing: " + GetVehiclesTimerTask.this);
                    dataProvider.getVehicles(code, activeCityId);
                }
            });
        }
    }

    /**
     * False when there is no active network; used only to show a warning on a clean start.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkPermissions() {
        // On API levels below 23 nothing is requested, since location permission is then granted
        // at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED) {
                Log.i("MainActivity", "Permissions already granted");
                return;
            }

            String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(permissions, REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only logs the result; location is read again in the next onResume, which picks up a
        // granted permission.
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            if (permissions.length == 1 &&
                    permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i("MainActivity", "onRequestPermissionsResult: location granted");
            }
        } else {
            Log.i("MainActivity", "onRequestPermissionsResult: Permission was denied. Display an error message.");
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.GeneralPreferenceFragment.class.getName() );
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true );
            startActivity(intent);
        } else if (id == R.id.nav_menu_about) {
            Intent intent = new Intent(this, NewAboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_traffic_layer && mapInterface != null) {
            boolean trafficLayer = !settingsManager.getTrafficLayer();
            settingsManager.setTrafficLayer(trafficLayer);
            mapInterface.toggleTraffic(trafficLayer);
            item.setCheckable(trafficLayer);
            item.setChecked(trafficLayer);
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
