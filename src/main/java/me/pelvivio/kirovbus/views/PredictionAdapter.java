/*
 * Shows bus arrival predictions as list rows, each with the caption, ETA and next stop as text and
 * an icon picked by transport type. Rows are built only by getView, which reads predictions from
 * the list kept in this adapter.
 */
package me.pelvivio.kirovbus.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.pelvivio.kirovbus.R;
import me.pelvivio.kirovbus.models.BusPrediction;

public class PredictionAdapter extends ArrayAdapter<BusPrediction> {
	private final Context context;
	private final List<BusPrediction> values;

	public PredictionAdapter(Context context, List<BusPrediction> values) {
		// The superclass counts items from an array copy of the list, while getView indexes the
		// list kept in values, so the two must stay in step or positions will not match.
		super(context, R.layout.row_predict, values.toArray(new BusPrediction[values.size()]));
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; the parent is passed with attachToRoot false so
		// layout params come from it without adding the row.
		View rowView = inflater.inflate(R.layout.row_predict, parent, false);
		TextView textView = rowView.findViewById(R.id.label);
		ImageView imageView = rowView.findViewById(R.id.icon);
		// Builds two lines: a caption "12" with ETA "5 мин" gives "12 - 5 мин", and the next stop
		// follows on a second line.
		textView.setText(values.get(position).getCaption() +
				" - " + values.get(position).getEta() +
				"\nв сторону " + values.get(position).getNextStop());

		// City and local buses share the bus icon; other types keep whatever icon the row layout
		// defines.
		switch (values.get(position).getType()) {
			case CITYBUS:
			case LOCALBUS:
				imageView.setImageResource(R.drawable.ic_t_bus);
				break;
			case TROLLEYBUS:
				imageView.setImageResource(R.drawable.ic_t_trolley);
				break;
		}

		return rowView;
	}
}
