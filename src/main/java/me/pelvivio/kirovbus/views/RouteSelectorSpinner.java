/*
 * Links a spinner to route data. Routes become RouteSpinnerValue entries, labelled by the first
 * character of their code and flagged as favourites when that code is in the given set. These
 * entries go into a RouteSelectorAdapter that reports back here. Selection changes and star taps
 * are forwarded to UserControlInterface as route codes.
 */
package me.pelvivio.kirovbus.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.pelvivio.kirovbus.interfaces.UserControlInterface;
import me.pelvivio.kirovbus.models.Route;

public class RouteSelectorSpinner implements AdapterView.OnItemSelectedListener, RouteSelectorAdapter.OnSubClick {

	/*
	* Constructor-related
	* */

	private AdapterView spinner;
	/**
	 * Receives route changes and favourite toggles.
	 */
	private UserControlInterface userControlInterface;


	public RouteSelectorSpinner(AdapterView spinner, List<Route> routes, Set<String> favoriteCodes,
	                            UserControlInterface userControlInterface) {
		this.spinner = spinner;
		this.userControlInterface = userControlInterface;
		// The adapter is installed before this object registers as the selection listener.
		setValues(routes, favoriteCodes);
		this.spinner.setOnItemSelectedListener(this);
	}

	/**
	 * Each call builds a new adapter and replaces the spinner's items. For example, a route
	 * numbered "14" whose code starts with '1' becomes "14 авт.", and one whose code starts with
	 * '3' becomes "14 (пригородный)".
	 */
	public void setValues(List<Route> routes, Set<String> favoriteCodes) {
		List<RouteSpinnerValue> values = new ArrayList<>();

		for (Route route : routes) {
			String text;

			// The first character of the route code tells the transport kind
			switch (route.getCode().charAt(0)) {
				case '1':
					text = route.getNumber() + " авт.";
					break;
				case '2':
					text = route.getNumber() + " авт. (Кирово-Чепецк)";
					break;
				case '5':
					text = route.getNumber() + " тролл.";
					break;
				case '3':
					text = route.getNumber() + " (пригородный)";
					break;
				// Any other prefix gets a "---" label; an empty code throws at charAt.
				default:
					text = "---";
			}

			boolean favorite = favoriteCodes.contains(route.getCode());
			values.add(new RouteSpinnerValue(route.getCode(), text, favorite));
		}
		RouteSelectorAdapter adapter = new RouteSelectorAdapter(this.spinner.getContext(), values, this);
		this.spinner.setAdapter(adapter);
	}

	public void selectSpinnerItemByValue(String value) {
		ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();

		// Scans linearly and selects the first entry whose code matches; when nothing matches, the
		// selection is left unchanged.
		for (int position = 0; position < adapter.getCount(); position++) {
			if (((RouteSpinnerValue) adapter.getItem(position)).getCode().equals(value)) {
				spinner.setSelection(position);
				return;
			}
		}
	}

	/*
	* OnItemSelectedListener
	* */

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// Forwards the route code, not the label shown.
		String route = ((RouteSpinnerValue) adapterView.getItemAtPosition(position)).getCode();
		userControlInterface.onRouteNumChanged(route);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

	@Override
	public void onSubClick(String code) {
		// Only forwards the code; the stars change only when setValues is called again with an
		// updated favourite set.
		userControlInterface.onToggleRouteFavorite(code);
	}
}
