/*
 * Shows bus predictions in a list, and tapping a row opens MainActivity with that row's route code
 * as the "code" extra. setData must run before taps do anything, since it supplies both the
 * adapter and the list used to look up each tapped row.
 */
package me.pelvivio.kirovbus.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import me.pelvivio.kirovbus.R;
import me.pelvivio.kirovbus.activities.MainActivity;
import me.pelvivio.kirovbus.models.BusPrediction;
import me.pelvivio.kirovbus.views.PredictionAdapter;

public class StopPredictFragment extends ListFragment {
    private List<BusPrediction> data = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Ignores taps that come before setData or at positions past the stored list.
        if (data == null || data.size() <= position) {
            return;
        }
        // The prediction's code is an int, so it is sent to MainActivity as a String extra.
        String routeNum = Integer.toString(data.get(position).getCode());

        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.putExtra("code", routeNum);
        startActivity(intent);
    }

    public void setData(List<BusPrediction> data) {
        this.data = data;
        this.setListAdapter(new PredictionAdapter(getActivity(), data));
        // data must be non-null here; an empty list shows the no-routes text instead of rows.
        if (data.isEmpty()) {
            this.setEmptyText(getString(R.string.no_routes_predict));
        }
    }
}
