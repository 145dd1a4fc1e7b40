/*
 * Adapter for a route spinner. The closed spinner shows only the route label, and each dropdown
 * row also shows a star, filled or empty by the favourite flag. Tapping a star sends that row's
 * route code to the OnSubClick listener given at construction. Both view methods reuse recycled
 * rows through a ViewHolder stored in the view tag.
 */
package me.pelvivio.kirovbus.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.pelvivio.kirovbus.R;

public class RouteSelectorAdapter extends ArrayAdapter<RouteSpinnerValue> {
	private final Context context;
	/**
	 * May be null, in which case star taps do nothing.
	 */
	private final OnSubClick subClickListener;
	private Drawable iconStarFilled;
	private Drawable iconStarEmpty;

	public RouteSelectorAdapter(Context context, List<RouteSpinnerValue> values, OnSubClick subClickListener) {
		super(context, R.layout.route_select_item, values.toArray(new RouteSpinnerValue[values.size()]));
		this.context = context;
		this.subClickListener = subClickListener;
		// Both stars are loaded and tinted with the primary colour once here, then shared by every
		// dropdown row; SRC_ATOP keeps each drawable's shape but paints it in that colour.
		iconStarFilled = getContext().getResources().getDrawable(R.drawable.ic_star_filled);
		iconStarFilled.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
		iconStarEmpty = getContext().getResources().getDrawable(R.drawable.ic_star_empty);
		iconStarEmpty.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
		// The dropdown uses the same row layout as the closed spinner.
		setDropDownViewResource(R.layout.route_select_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position).toString();

		ViewHolder holder;

		// A row is inflated only when no recycled view is given; the holder in the tag lets later
		// binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.route_select_item, parent, false);
			holder.textView = convertView.findViewById(R.id.label);
			holder.imageView = convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(item);
		// INVISIBLE, unlike GONE, keeps the icon's space in the closed view's layout.
		holder.imageView.setVisibility(View.INVISIBLE);

		return convertView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		String item = getItem(position).toString();

		ViewHolder holder;

		// Both view methods inflate the same layout and tag it with the same holder type, so a
		// recycled view from either binds here.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.route_select_item, parent, false);
			holder.textView = convertView.findViewById(R.id.label);
			holder.imageView = convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(item);

		holder.imageView.setImageResource(R.drawable.ic_t_bus);
		// A new listener is attached on every bind, so a recycled row reports the code of the
		// position it now shows.
		holder.imageView.setOnClickListener(new ClickListener(getItem(position).getCode()));

		if (getItem(position).getFavorite()) {
			holder.imageView.setImageDrawable(iconStarFilled);
		} else {
			holder.imageView.setImageDrawable(iconStarEmpty);
		}

		return convertView;
	}

	/**
	 * Captures one route code per bind and forwards it on click.
	 */
	private class ClickListener implements View.OnClickListener {
		private String code;

		public ClickListener(String code) {
			this.code = code;
		}

		@Override
		public void onClick(View view) {
			if (null != subClickListener) {
				subClickListener.onSubClick(code);
			}
		}
	}

	public interface OnSubClick {
		void onSubClick(String code);
	}


	private static class ViewHolder {
		TextView textView;
		ImageView imageView;
	}
}
