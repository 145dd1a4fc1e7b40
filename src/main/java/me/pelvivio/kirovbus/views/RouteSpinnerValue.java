package me.pelvivio.kirovbus.views;

/**
 * One row of the route selector: the route code, its label and whether it is a favourite.
 */
public class RouteSpinnerValue {
	private String code;
	private String text;
	private boolean favorite;

	public RouteSpinnerValue(String code, String text, boolean favorite) {
		this.code = code;
		this.text = text;
		this.favorite = favorite;
	}

	public String getCode() {
		return code;
	}

	public boolean getFavorite() {
		return favorite;
	}

	@Override
	public String toString() {
		return text;
	}
}
