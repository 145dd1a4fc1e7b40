/*
 * Fetches the arrival forecast for one stop code and turns it into a StopPredict; DataProvider
 * runs one of these per code on a thread pool. call() queues a Volley JSON-array request on the
 * shared queue, then blocks on a RequestFuture until the response or error arrives, so it has to
 * run on a worker thread.
 */
package me.pelvivio.kirovbus;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import me.pelvivio.kirovbus.models.BusPrediction;
import me.pelvivio.kirovbus.models.StopPredict;
import me.pelvivio.kirovbus.models.TransportType;

import org.json.JSONArray;

public class PredictionRequest implements Callable<StopPredict> {

    private String code;
    private String cityUrl;
    private String urlPattern;
    private RequestQueue queue;

    public PredictionRequest(String code, String cityUrl, String urlPattern, RequestQueue queue) {
        this.code = code;
        this.cityUrl = cityUrl;
        this.urlPattern = urlPattern;
        this.queue = queue;
    }

    @Override
    public StopPredict call() {
        // The result always names just this code. Predictions stay unset if building the URL or
        // parsing a field throws.
        StopPredict result = new StopPredict(Collections.singletonList(code));
        List<BusPrediction> busPredictions = new ArrayList<>();

        try {
            // urlPattern is CdsVyatkaUtil's prediction link: for cityUrl "x" and code "123" it
            // gives .../api/x/prediction/123.
            final String url = String.format(urlPattern, cityUrl, code);
            RequestFuture<JSONArray> future = RequestFuture.newFuture();
            JsonArrayRequest request = new JsonArrayRequest(url, future, future);
            queue.add(request);

            try {
                // Waits with no timeout. A Volley error surfaces as ExecutionException and leaves
                // an empty prediction list.
                JSONArray response = future.get();
                for (int i = 0; i < response.length(); i++) {
                    String vehicleName = response.getJSONObject(i).getString("number");
                    // For example, minutes 7 becomes "7 мин".
                    String minutes = Integer.toString(response.getJSONObject(i).getInt("minutes")) + " мин";
                    String startStop = response.getJSONObject(i).getString("next_stop_name");
                    String gn = response.getJSONObject(i).getString("gn");
                    int routeId = response.getJSONObject(i).getInt("route_id");
                    // The transport type is chosen from route_id alone.
                    busPredictions.add(new BusPrediction(vehicleName, minutes, startStop, gn, routeId, TransportType.getTypeByCode(routeId)));
                }
            } catch (InterruptedException | ExecutionException e) {
            }
            result.setPredictions(busPredictions);
        } catch (Exception e) {
            // A JSON field missing from any element lands here and skips setPredictions, so
            // entries parsed before it are dropped too.
            System.out.println(e);
        }
        return result;
    }
}
