/*
 * Fetches live vehicle positions, route schemes and arrival forecasts for a city and hands the
 * parsed results to a BusServiceInterface listener. Vehicle and route-scheme requests go through
 * one Volley queue, and their response callbacks parse JSON and call the listener. Forecasts are
 * fetched on a background thread that runs one PredictionRequest per stop code on a second queue,
 * joins them and posts the merged result to the UI thread. URL patterns, the Referer value and
 * each city's base URL come from the shared CdsVyatkaUtil instance. Network errors are only
 * logged, while parse errors still let the listener receive whatever was parsed before the
 * failure.
 */
package me.pelvivio.kirovbus;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import me.pelvivio.kirovbus.interfaces.BusServiceInterface;
import me.pelvivio.kirovbus.models.BusPrediction;
import me.pelvivio.kirovbus.models.CoordPair;
import me.pelvivio.kirovbus.models.PtStop;
import me.pelvivio.kirovbus.models.SchemeRoute;
import me.pelvivio.kirovbus.models.StopPredict;
import me.pelvivio.kirovbus.models.VehicleLoc;
import me.pelvivio.kirovbus.providers.CdsVyatkaUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataProvider {

    private BusServiceInterface listener;
    private CdsVyatkaUtil cdsUtil;
    private RequestQueue queue;
    /**
     * Used only by PredictionRequest, so forecast requests are dispatched apart from the vehicle
     * and scheme requests on queue.
     */
    private RequestQueue predictQueue;
    /**
     * Stops from the latest route scheme, replaced with a new list at the start of each
     * setRouteResp call.
     */
    private List<PtStop> mStops;

    public DataProvider(Context context, BusServiceInterface listener) {
        this.listener = listener;
        cdsUtil = CdsVyatkaUtil.getInstance(context);
        queue = Volley.newRequestQueue(context);
        predictQueue = Volley.newRequestQueue(context);
    }

    /**
     * Получить переданные в приложение данные о ТС маршрута
     *
     * @param routeCode код маршрута
     * @param cityId    id модели города
     */
    public void getVehicles(final String routeCode, final String cityId) {
        // cityId is first mapped to the city's base URL, which setBuses then puts into the
        // vehicles URL pattern.
        setBuses(routeCode, cdsUtil.getCityUrlById(cityId));
    }

    /**
     * Получить информацию о маршруте
     *
     * @param routeCode код маршрута
     * @param cityId id города
     */
    public void getRouteDetails(final String routeCode, final String cityId) {
        setRoute(routeCode, cdsUtil.getCityUrlById(cityId));
    }

    /**
     * Получить прогноз прибытия транспорта на остановки
     *
     * @param stopPointCodes список кодов ОП
     * @param cityId         id города
     */
    public void getStopPrediction(final List<String> stopPointCodes, final String cityId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // This runs on the new thread because stopPredict blocks until every stop's
                // request returns. The listener must be an Activity, since the result is posted
                // back by casting it and calling runOnUiThread.
                final StopPredict predict = stopPredict(stopPointCodes, cdsUtil.getCityUrlById(cityId));
                // передать полученные данные в UI-поток
                ((Activity) listener).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStopPrediction(predict);
                    }
                });
            }
        };

        // A plain thread is started per call and no handle is kept, so overlapping calls each
        // deliver their own result.
        new Thread(runnable).start();
    }

    /**
     * Собирает прогнозы по каждому переданному коду ОП
     */
    private StopPredict stopPredict(List<String> stopPointCodes, String cityUrl) {
        // Starts from all requested codes. Predictions and caption are set only if every future
        // completes; otherwise the result comes back without them.
        StopPredict result = new StopPredict(stopPointCodes);
        List<StopPredict> repliesList = new ArrayList<>();
        List<BusPrediction> repliesResult = new ArrayList<>();

        try {
            // At most ten PredictionRequest calls block at once; with more codes, the rest wait in
            // the pool's queue.
            ExecutorService pool = Executors.newFixedThreadPool(10);
            List<Future<StopPredict>> futures = new ArrayList<>();

            for (int i = 0; i < stopPointCodes.size(); i++) {
                futures.add(pool.submit(new PredictionRequest(stopPointCodes.get(i), cityUrl, cdsUtil.getUrlPrediction(), predictQueue)));
            }

            // Joining in submission order keeps predictions in the order of stopPointCodes, e.g.
            // codes [A, B] give A's predictions then B's. One failing future sends the whole join
            // into the catch.
            for (Future<StopPredict> future : futures) {
                repliesList.add(future.get());
            }

            pool.shutdownNow();

            for (StopPredict reply : repliesList) {
                repliesResult.addAll(reply.getPredictions());
            }

            // The caption comes from the first stop's reply. With an empty code list nothing is
            // joined, and the caption stays as the constructor left it.
            if (!repliesList.isEmpty()) {
                result.setCaption(repliesList.get(0).getCaption());
            }

            result.setPredictions(repliesResult);
        } catch (ExecutionException | InterruptedException e) {
            Log.e("DataProvider", "setRouteResp", e);
        }
        return result;
    }

    private void setBuses(String routeCode, String cityUrl) {
        // The pattern takes the city URL first, then the route code.
        final String url = String.format(cdsUtil.getUrlBuses(), cityUrl, routeCode);

        final StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("DataProvider", "setBuses RESPONSE: " + response);
                        setBusesResp(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged, so a failed request produces no onRouteBusList
                        // call.
                        Log.i("DataProvider", "setBuses FAILED: " + error.toString());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries the Referer value from CdsVyatkaUtil as its only added
                // header.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", cdsUtil.getUrlReferer());
                return headers;
            }
        };

        queue.add(request);
    }

    private void setRoute(String routeCode, String cityUrl) {
        // Same argument order as the vehicles URL: city URL, then route code.
        final String url = String.format(cdsUtil.getUrlScheme(), cityUrl, routeCode);

        final StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("DataProvider", "setRoute RESPONSE: " + response);
                        setRouteResp(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure neither onBusStops nor onRouteLines is called.
                        Log.i("DataProvider", "setRoute FAILED: " + error.toString());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Referer", cdsUtil.getUrlReferer());
                return headers;
            }
        };

        queue.add(request);
    }

    /**
     * Парсинг данных о станциях и лини маршрута
     */
    private void setRouteResp(String response) {
        mStops = new ArrayList<>();
        SchemeRoute routeMap = new SchemeRoute();

        try {
            JSONObject route = new JSONObject(response);
            JSONArray stops = route.getJSONArray("stops");
            for (int i = 0; i < stops.length(); i++) {
                PtStop pts = new PtStop();
                // The stop is added before its fields are read, so a bad field leaves a partly
                // filled stop at the end of the list and ends the loop.
                mStops.add(pts);
                // The numeric id is stored as text, e.g. 42 becomes "42".
                pts.setCode(Integer.toString(stops.getJSONObject(i).getInt("id")));
                pts.setName(stops.getJSONObject(i).getString("name"));
                pts.setLat(stops.getJSONObject(i).getDouble("lat"));
                pts.setLon(stops.getJSONObject(i).getDouble("lng"));
            }
            // Path points become the route line. A failure in the stops array skips this loop and
            // gives an empty line.
            JSONArray coords = route.getJSONArray("path");
            for (int i = 0; i < coords.length(); i++) {
                CoordPair coordPair = new CoordPair();
                routeMap.getCoordinates().add(coordPair);
                coordPair.setLat(coords.getJSONObject(i).getDouble("lat"));
                coordPair.setLon(coords.getJSONObject(i).getDouble("lng"));

            }
        } catch (Exception ex) {
            Log.e("DataProvider", "setRouteResp", ex);
        }
        // Both callbacks fire even after a parse error, with the lists built up to that point.
        listener.onBusStops(mStops);
        listener.onRouteLines(routeMap);
    }

    private void setBusesResp(String response) {
        List<VehicleLoc> vehicleList = new ArrayList<>();

        try {
            JSONArray v = new JSONArray(response);
            for (int i = 0; i < v.length(); i++) {

                JSONObject o = v.getJSONObject(i);
                double lat = o.getDouble("lat");
                double lon = o.getDouble("lng");
                // angle is in radians and is converted to degrees, e.g. 1.5708 gives about 90.
                double bearing = (o.getDouble("angle") * 180 / Math.PI);
                String vehicleName = o.getString("gn");
                // Speed is truncated toward zero, e.g. 34.7 becomes "34".
                String speed = Integer.toString((int) o.getDouble("speed"));
                String dateStr = o.getString("date");
                // Keeps the first space and everything after it. With no space, indexOf gives -1
                // and substring throws, so only the vehicles parsed so far are passed on.
                String time = dateStr.substring(dateStr.indexOf(' '));
                String driverNo = o.getString("number");
                // Only a low value of exactly 1 sets the stairs flag.
                boolean stairs = o.getInt("low") == 1;

                vehicleList.add(new VehicleLoc(lat, lon, bearing, vehicleName, "", driverNo, speed, time, stairs));
            }
            Log.i("setBusesResp", "setBusesResp");
        } catch (Exception ex) {
            Log.e("DataProvider", "setBusesResp", ex);
        }

        listener.onRouteBusList(vehicleList);
    }

    /**
     * Список маршрутов в городе
     */
    public void getRouteList() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                routeList();
            }
        };

        // Returns at once; routeList runs and blocks on the new thread, and no listener callback
        // follows.
        new Thread(runnable).start();
    }

    private String routeList() {
        List<StopPredict> repliesList = new ArrayList<>();
        List<BusPrediction> repliesResult = new ArrayList<>();
        try {
            ExecutorService pool = Executors.newFixedThreadPool(10);
            List<Future<String>> futures = new ArrayList<>();

            // A single RouteListRequest goes to the pool, and get below waits for its page fetch
            // to finish.
            futures.add(pool.submit(new RouteListRequest()));

            for (Future<String> future : futures) {
                String result = future.get();
            }

            pool.shutdownNow();

            for (StopPredict reply : repliesList) {
                repliesResult.addAll(reply.getPredictions());
            }
        } catch (ExecutionException | InterruptedException e) {
        }
        return "";
    }
}
