/*
 * Shows daily weather forecasts in a RecyclerView. Each day's mutable viewType field picks one of
 * three card layouts, and taps switch between them. getItemViewType reads that field,
 * onCreateViewHolder inflates layout a for 1, b for 50 to 69 and c for 100 to 119, and
 * onBindViewHolder fills the chosen layout. A darker icon and text palette is used when the day's
 * icon name contains sunny, partly_cloudy or snow. The holder's click handlers rewrite viewType
 * and call notifyItemChanged, so the next bind uses the new layout. In layout c, positions 0 and 1
 * also get an hourly table of up to eight rows, shaded outside sun hours that are parsed once and
 * cached in the adapter's fields.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.media.GeneralUtils;
import app.settings.AppState;

import util.MiscUtils;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoWeatherActivity;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class WeatherGridAdapter extends RecyclerView.Adapter {
	/**
	 * The list is shared with the caller and written to: the click handlers change each item's
	 * viewType in place, so the caller's objects carry the current layout choice.
	 */
	private List<HotelInfoWeatherActivity.DayForecast> items;
	/**
	 * Static, so every constructor call overwrites it, and all adapters and getActivity use the
	 * activity passed most recently.
	 */
	public static Activity activity;
	/**
	 * Applied as the top margin of every card when a holder is created, not per bind.
	 */
	private int topMargin;
	/**
	 * Sun-hour window as dates on the current day: first from item 0's sunHours, second from item
	 * 1's. They are computed only while still null, so they keep their first parsed values for the
	 * adapter's lifetime. If parsing fails they stay null, which turns off the hourly shading and
	 * lets a later bind retry.
	 */
	private Date firstStart,firstEnd,secondStart,secondEnd;

	public WeatherGridAdapter(Activity activity, List<HotelInfoWeatherActivity.DayForecast> items, int topMargin) {
		this.items = items;
		this.activity = activity;
		this.topMargin = topMargin;
	}

	@Override
	public int getItemCount() { return this.items.size(); }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;

		// Type 1 selects layout a; 50 to 69 selects layout b; 100 to 119 selects layout c. The
		// offset inside a range holds the position set by a row tap, e.g. 53 and 103 for position
		// 3, while the range alone decides the layout.
		if (viewType == 1) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_grid_item_a, parent, false);
		} else if (viewType >= 50 && viewType < 70) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_grid_item_b, parent, false);
		} else if (viewType >= 100 && viewType < 120) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_grid_item_c, parent, false);
		} else {
			v = null;
		}
		return new WeatherViewHolder(v);
	}

	@Override
	public int getItemViewType(int position) {
		// The type comes from the item itself, so changing a day's viewType and notifying the
		// change makes RecyclerView create or reuse a holder of the new layout.
		return items.get(position).viewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		WeatherViewHolder viewHolder = (WeatherViewHolder) holder;
		HotelInfoWeatherActivity.DayForecast day = items.get(position);

		// Holders are reused across positions, so both optional views are hidden first and shown
		// again only when this item meets the conditions below.
		if (viewHolder.urlIcon != null) viewHolder.urlIcon.setVisibility(View.GONE);
		if (viewHolder.detailsLayout != null) viewHolder.detailsLayout.setVisibility(View.GONE);

		// A day with a link shows only the link icon on a white card; no forecast fields are
		// bound, and tapping it opens the link in onClick.
		if (viewHolder.urlIcon != null && items.get(position).link != null && !items.get(position).link.isEmpty()) {
			viewHolder.urlIcon.setVisibility(View.VISIBLE);
			viewHolder.card.setBackgroundColor(getActivity().getResources().getColor(R.color.color_white_true));
		} else if (day.icon == null) {
			// A day without an icon keeps only the temperature views hidden; nothing else is
			// bound.
			viewHolder.maxDayTemp.setVisibility(View.GONE);
			viewHolder.minDayTemp.setVisibility(View.GONE);
		} else {
			//weekDayName, dayNumber
			viewHolder.weekDayName.setText(day.weekday);
			viewHolder.dayNumber.setText(day.dayLabel);

			//dayIcon
			int resDayIcon;
			// The same substring test on icon recurs throughout the bind. When it matches, the
			// "_darkblue" drawable variant and colorPrimary2 text are used. For example, an icon
			// containing "snow" loads iconKey + "_darkblue". getIdentifier returns 0 when no
			// drawable has that name.
			if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
				resDayIcon = activity.getResources().getIdentifier(day.iconKey + "_darkblue", "drawable", activity.getPackageName());
				viewHolder.dayIcon.setImageResource(resDayIcon);

				MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.weekDayName);
				MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.dayNumber);

				viewHolder.sunIcon.setImageResource(R.drawable.w_sun_darkblue);
				viewHolder.crescentIcon.setImageResource(R.drawable.w_crescent_darkblue);
			} else {
				resDayIcon = activity.getResources().getIdentifier(day.iconKey, "drawable", activity.getPackageName());
				viewHolder.dayIcon.setImageResource(resDayIcon);
			}

			//maxDayTemp, minDayTemp
			viewHolder.maxDayTemp.setText(day.maxTemp);
			viewHolder.minDayTemp.setText(day.minTemp);

			// Background drawables are named from the icon plus a layout suffix, _1 for layout a,
			// _2 for b and _3 for c. For example, icon "sunny" in layout a gives w_sunny_1.
			if (day.viewType == 1) {
				String rowAImagePath = "w_" + day.icon + "_1";
				int resRowA = activity.getResources().getIdentifier(rowAImagePath, "drawable", activity.getPackageName());
				viewHolder.rowA.setBackgroundResource(resRowA);
			} else if (day.viewType >= 50 && day.viewType < 70) {
				String rowBImagePath = "w_" + day.icon + "_2";
				int resRowB = activity.getResources().getIdentifier(rowBImagePath, "drawable", activity.getPackageName());
				viewHolder.rowB.setBackgroundResource(resRowB);

				//wind, precipitation, commonDesc, sunHours, humidity, pressure
				viewHolder.wind.setText(day.wind);
				viewHolder.precipitation.setText(day.precipitation);
				viewHolder.commonDesc.setText(day.description);
				viewHolder.sunHours.setText(day.sunHours);
				viewHolder.humidity.setText(day.humidity);
				viewHolder.pressure.setText(day.pressure);

				// The built name contains day.icon, so this test gives the same result as the icon
				// test above.
				if (rowBImagePath.contains("sunny") || rowBImagePath.contains("partly_cloudy") || rowBImagePath.contains("snow")) {
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.commonDesc);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.commonDesc);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.sunHours);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.humidity);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.pressure);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.wind);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.precipitation);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, (TextView) viewHolder.itemView.findViewById(R.id.humidityWord));
					MiscUtils.setTextColorRes(R.color.colorPrimary2, (TextView) viewHolder.itemView.findViewById(R.id.pressureWord));

					viewHolder.sunIcon2.setImageResource(R.drawable.w_sun_darkblue);
					viewHolder.dropIcon.setImageResource(R.drawable.w_drop_darkblue);
					viewHolder.windDirection.setImageResource(R.drawable.w_wind_rotate_darkblue);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.detailsText);
				}
				// windDirection is applied as a rotation in degrees of the wind arrow image.
				viewHolder.windDirection.setRotation(day.windDirection);
			} else if (day.viewType >= 100 && day.viewType < 120) {
				viewHolder.windDirection.setRotation(day.windDirection);

				//wind, precipitation, commonDesc, sunHours, humidity, pressure
				viewHolder.wind.setText(day.wind);
				viewHolder.precipitation.setText(day.precipitation);
				viewHolder.commonDesc.setText(day.description);
				viewHolder.sunHours.setText(day.sunHours);
				viewHolder.humidity.setText(day.humidity);
				viewHolder.pressure.setText(day.pressure);
			}

			// The hourly table is filled only for the first day, and only when it has hours.
			// Making detailsLayout visible is also what makes its toggle clickable, since it
			// starts hidden on every bind.
			if (position == 0 && day!=null && day.hours!=null && !day.hours.isEmpty()) {
				if (viewHolder.detailsLayout != null) viewHolder.detailsLayout.setVisibility(View.VISIBLE);
				// The arrow may be missing from a layout, so it is set only when found.
				ImageView arrow = viewHolder.itemView.findViewById(R.id.arrow_down_2);
				if (day.viewType >= 100 && day.viewType < 120) {
					// sunHours is expected as "H:MM - H:MM". For example, "6:30 - 20:15" gives
					// firstStart at 06:30 today and firstEnd at 20:15 today. A missing dash or a
					// non-numeric part throws inside the try, and the fields stay null.
					if (firstStart == null || firstEnd == null) {
						try {
							String[] sh = day.sunHours.split("-");
							String[] sh1 = sh[0].trim().split(":");
							String[] sh2 = sh[1].trim().split(":");
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sh1[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(sh1[1]));
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							firstStart = cal.getTime();
							cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sh2[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(sh2[1]));
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							firstEnd = cal.getTime();
						} catch (Exception e) {
						}
					}
					if (arrow != null)
						arrow.setImageResource((day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) ? R.drawable.w_details_close_darkblue : R.drawable.w_details_close);

					String idString;
					String packageName = activity.getPackageName();
					TextView textView;
					int viewIndex, resId;
					ImageView imageView;
					boolean cont;
					Date potentialNull = null;
					Calendar cal;
					// Row i's cells are found by building the id name "hour_i_j" and resolving it
					// at runtime, so the layout must define ids in that pattern for every row and
					// column used.
					for (int i = 0; i < day.hours.size(); i++) {
						viewIndex = 0;
						for (String value : day.hours.get(i).values) {
							idString = "hour_" + i + "_" + viewIndex;
							resId = activity.getResources().getIdentifier(idString, "id", packageName);
							// Column 0 is an hour number, shown as text and also turned into
							// today's date at that hour. That date is kept for column 2's shading,
							// so column 0 must come first in values.
							if (viewIndex == 0) {
								cal = Calendar.getInstance();
								cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value));
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								potentialNull = cal.getTime();

								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);
							} else if (viewIndex == 1) {
								// Column 1 names a drawable; light days resolve the "_darkblue"
								// variant of that name instead.
								int resIcon = activity.getResources().getIdentifier(value, "drawable", packageName);
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									resIcon = activity.getResources().getIdentifier(value + "_darkblue", "drawable", packageName);
								}
								imageView = (ImageView) viewHolder.itemView.findViewById(resId);
								imageView.setImageResource(resIcon);
							} else if (viewIndex == 2) {
								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);

								// The cell is shaded when its hour lies before the window start or
								// after its end. With window 06:30 to 20:15, hour "21" gives
								// 21:00, which is after 20:15 and so shaded, while "12" is not.
								cont = (potentialNull != null && firstStart != null && firstEnd != null && (potentialNull.before(firstStart) || potentialNull.after(firstEnd)));
								if (cont) {
									viewHolder.itemView.findViewById(resId).setBackgroundResource(R.drawable.w_background_2);
									((TextView) viewHolder.itemView.findViewById(resId)).setTextColor(Color.WHITE);
								}
							} else if (viewIndex == 3) {
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									imageView = (ImageView) viewHolder.itemView.findViewById(resId);
									imageView.setImageResource(R.drawable.w_wind_rotate_darkblue);
								}
								// Column 3's value is parsed as rotation degrees for that cell's
								// view; on light days its image is also swapped to the dark wind
								// arrow.
								viewHolder.itemView.findViewById(resId).setRotation(Float.parseFloat(value));

							} else if (viewIndex != 5) {
								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);
							} else {
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									imageView = (ImageView) viewHolder.itemView.findViewById(resId);
									imageView.setImageResource(R.drawable.w_drop_darkblue);
								}
							}
							viewIndex++;
						}
						idString = "hour_" + i;
						resId = activity.getResources().getIdentifier(idString, "id", packageName);
						// The row container is made visible once its cells are filled.
						viewHolder.itemView.findViewById(resId).setVisibility(View.VISIBLE);
					}

					// the remaining hour rows are filled with the next day's hours, when a next day follows
					int tempI = day.hours.size();
					// The second window is parsed from item 1's sunHours. With only one item,
					// items.get(1) throws inside the try, and secondStart and secondEnd stay null.
					if (secondStart == null || secondEnd == null) {
						try {
							String[] sh = items.get(1).sunHours.split("-");
							String[] sh1 = sh[0].trim().split(":");
							String[] sh2 = sh[1].trim().split(":");
							cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sh1[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(sh1[1]));
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							secondStart = cal.getTime();
							cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sh2[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(sh2[1]));
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							secondEnd = cal.getTime();
						} catch (Exception e) {
						}
					}
					// Numbering continues at tempI and stops at row 7, giving eight rows in total.
					// For example, 5 hours for day 0 fill rows 0 to 4, then the first 3 hours of
					// day 1 fill rows 5 to 7. With no second day the list is empty. Icon choice
					// still follows day 0's icon.
					for (HotelInfoWeatherActivity.HourlyForecast hourlyForecast : items.size() > 1 && items.get(1).hours != null ? items.get(1).hours : Collections.<HotelInfoWeatherActivity.HourlyForecast>emptyList()) {
						if (tempI >= 8) break;
						viewIndex = 0;
						for (String value : hourlyForecast.values) {
							idString = "hour_" + tempI + "_" + viewIndex;
							resId = activity.getResources().getIdentifier(idString, "id", packageName);

							if (viewIndex == 0) {
								cal = Calendar.getInstance();
								cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value));
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								potentialNull = cal.getTime();

								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);
							} else if (viewIndex == 1) {
								int resIcon = activity.getResources().getIdentifier(value, "drawable", packageName);
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									resIcon = activity.getResources().getIdentifier(value + "_darkblue", "drawable", packageName);
								}
								imageView = (ImageView) viewHolder.itemView.findViewById(resId);
								imageView.setImageResource(resIcon);
							} else if (viewIndex == 2) {
								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);

								// Next-day hours are shaded against the second day's sun window.
								cont = (potentialNull != null && secondStart != null && secondEnd != null && (potentialNull.before(secondStart) || potentialNull.after(secondEnd)));
								if (cont) {
									viewHolder.itemView.findViewById(resId).setBackgroundResource(R.drawable.w_background_2);
									((TextView) viewHolder.itemView.findViewById(resId)).setTextColor(Color.WHITE);
								}
							} else if (viewIndex == 3) {
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									imageView = (ImageView) viewHolder.itemView.findViewById(resId);
									imageView.setImageResource(R.drawable.w_wind_rotate_darkblue);
								}
								viewHolder.itemView.findViewById(resId).setRotation(Float.parseFloat(value));
							} else if (viewIndex != 5) {
								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);
							} else {
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									imageView = (ImageView) viewHolder.itemView.findViewById(resId);
									imageView.setImageResource(R.drawable.w_drop_darkblue);
								}
							}
							viewIndex++;
						}
						idString = "hour_" + tempI;
						resId = activity.getResources().getIdentifier(idString, "id", packageName);
						viewHolder.itemView.findViewById(resId).setVisibility(View.VISIBLE);
						tempI++;
					}
				} else if (day.viewType >= 50 && day.viewType < 70) {
					if (arrow != null)
						arrow.setImageResource((day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) ? R.drawable.w_details_open_darkblue : R.drawable.w_details_open);
				}
			}

			// The second day fills its own table from row 0. It shares secondStart and secondEnd
			// with the first day's overflow rows, so whichever binds first sets them.
			if (position == 1 && day!=null && day.hours!=null && !day.hours.isEmpty()) {
				if (viewHolder.detailsLayout != null) viewHolder.detailsLayout.setVisibility(View.VISIBLE);
				ImageView arrow = viewHolder.itemView.findViewById(R.id.arrow_down_2);
				if (day.viewType >= 100 && day.viewType < 120) {
					if (secondStart == null || secondEnd == null) {
						try {
							String[] sh = day.sunHours.split("-");
							String[] sh1 = sh[0].trim().split(":");
							String[] sh2 = sh[1].trim().split(":");
							Calendar cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sh1[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(sh1[1]));
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							secondStart = cal.getTime();
							cal = Calendar.getInstance();
							cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(sh2[0]));
							cal.set(Calendar.MINUTE, Integer.parseInt(sh2[1]));
							cal.set(Calendar.SECOND, 0);
							cal.set(Calendar.MILLISECOND, 0);
							secondEnd = cal.getTime();
						} catch (Exception e) {
						}
					}
					if (arrow != null)
						arrow.setImageResource((day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) ? R.drawable.w_details_close_darkblue : R.drawable.w_details_close);

					String idString;
					String packageName = activity.getPackageName();
					TextView textView;
					int viewIndex, resId;
					ImageView imageView;
					boolean cont;
					Date potentialNull = null;
					Calendar cal;
					// Counts the rows filled so far; it is the next row index and, after the loop,
					// the first row to hide.
					int xxx=0;
					for (HotelInfoWeatherActivity.HourlyForecast hourlyForecast:day.hours) {
						viewIndex = 0;
						for (String value : hourlyForecast.values) {
							idString = "hour_" + xxx + "_" + viewIndex;
							resId = activity.getResources().getIdentifier(idString, "id", packageName);

							if (viewIndex == 0) {
								cal = Calendar.getInstance();
								cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(value));
								cal.set(Calendar.MINUTE, 0);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								potentialNull = cal.getTime();

								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);
							} else if (viewIndex == 1) {
								int resIcon = activity.getResources().getIdentifier(value, "drawable", packageName);
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									resIcon = activity.getResources().getIdentifier(value + "_darkblue", "drawable", packageName);
								}
								imageView = (ImageView) viewHolder.itemView.findViewById(resId);
								imageView.setImageResource(resIcon);
							} else if (viewIndex == 2) {
								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);

								cont = (potentialNull != null && secondStart != null && secondEnd != null && (potentialNull.before(secondStart) || potentialNull.after(secondEnd)));
								if (cont) {
									viewHolder.itemView.findViewById(resId).setBackgroundResource(R.drawable.w_background_2);
									((TextView) viewHolder.itemView.findViewById(resId)).setTextColor(Color.WHITE);
								}
							} else if (viewIndex == 3) {
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									imageView = (ImageView) viewHolder.itemView.findViewById(resId);
									imageView.setImageResource(R.drawable.w_wind_rotate_darkblue);
								}
								viewHolder.itemView.findViewById(resId).setRotation(Float.parseFloat(value));
							} else if (viewIndex != 5) {
								textView = (TextView) viewHolder.itemView.findViewById(resId);
								textView.setText(value);
							} else {
								if (day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) {
									imageView = (ImageView) viewHolder.itemView.findViewById(resId);
									imageView.setImageResource(R.drawable.w_drop_darkblue);
								}
							}
							viewIndex++;
						} // for each value in the line

						idString = "hour_" + xxx;
						resId = activity.getResources().getIdentifier(idString, "id", packageName);
						viewHolder.itemView.findViewById(resId).setVisibility(View.VISIBLE);
						xxx++;
					} // hourly forecast

					String hiddenRowId;
					// Rows after the last filled one are hidden up to row 7. For example, 6 hours
					// leaves hour_6 and hour_7 gone.
					for (int j=xxx;j<8;j++) {
						hiddenRowId = "hour_" + j;
						resId = activity.getResources().getIdentifier(hiddenRowId, "id", packageName);
						viewHolder.itemView.findViewById(resId).setVisibility(View.GONE);
					}
				} else if (day.viewType >= 50 && day.viewType < 70) {
					if (arrow != null)
						arrow.setImageResource((day.icon.contains("sunny") || day.icon.contains("partly_cloudy") || day.icon.contains("snow")) ? R.drawable.w_details_open_darkblue : R.drawable.w_details_open);
				}
			}

			// Layout c gets its background by loading the w_<icon>_3 drawable through Picasso,
			// fitted and center-cropped, into a new ImageView added to the card on each bind. rowC
			// is brought to the front so its content draws above that image.
			if (day.viewType >= 100 && day.viewType < 120) {
				String iconPath = "w_" + day.icon + "_3";
				int resIcon = activity.getResources().getIdentifier(iconPath, "drawable", activity.getPackageName());

				ImageView imageView = new ImageView(getActivity());
				RequestCreator request = Picasso.get().load(resIcon);
				request.fit();
				request.centerCrop();
				request.into(imageView);
				viewHolder.card.addView(imageView);
				viewHolder.rowC.bringToFront();

				if (iconPath.contains("sunny") || iconPath.contains("partly_cloudy") || iconPath.contains("snow")) {
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.commonDesc);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.commonDesc);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.sunHours);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.humidity);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.pressure);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.wind);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.precipitation);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, (TextView) viewHolder.itemView.findViewById(R.id.humidityWord));
					((TextView) viewHolder.itemView.findViewById(R.id.pressureWord)).setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));

					int viewId, i;
					String viewIdString;
					String packageName = activity.getPackageName();
					TextView textView;
					// On light days, columns 0, 4 and 6 of all eight rows are recolored. This
					// expects layout c to define hour_0 to hour_7 with those cells.
					for (i = 0; i < 8; i++) {
						viewIdString = "hour_" + i + "_0";
						viewId = activity.getResources().getIdentifier(viewIdString, "id", packageName);
						textView = (TextView) viewHolder.itemView.findViewById(viewId);
						textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
						viewIdString = "hour_" + i + "_4";
						viewId = activity.getResources().getIdentifier(viewIdString, "id", packageName);
						textView = (TextView) viewHolder.itemView.findViewById(viewId);
						textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
						viewIdString = "hour_" + i + "_6";
						viewId = activity.getResources().getIdentifier(viewIdString, "id", packageName);
						textView = (TextView) viewHolder.itemView.findViewById(viewId);
						textView.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary2));
					}

					viewHolder.sunIcon2.setImageResource(R.drawable.w_sun_darkblue);
					viewHolder.dropIcon.setImageResource(R.drawable.w_drop_darkblue);
					viewHolder.windDirection.setImageResource(R.drawable.w_wind_rotate_darkblue);
					MiscUtils.setTextColorRes(R.color.colorPrimary2, viewHolder.detailsText);
				}
			} // rowC
		}
	} // bindVH


	/**
	 * Looks up every field by id once. Fields whose id is absent from the inflated layout stay
	 * null, which is why the bind checks urlIcon, detailsLayout and the arrow before use. Row taps
	 * and details taps change the item's viewType differently.
	 */
	public class WeatherViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public CardView card;
		public LinearLayout rowA, rowB, rowC;
		public TextView weekDayName, dayNumber, maxDayTemp, minDayTemp, wind, precipitation, commonDesc, sunHours, humidity, pressure, detailsText;
		public ImageView dayIcon, windDirection, urlIcon, sunIcon, crescentIcon, sunIcon2, dropIcon;
		public LinearLayout detailsLayout;

		public WeatherViewHolder(final View itemView) {
			super(itemView);

			itemView.setOnClickListener(this);

			card = itemView.findViewById(R.id.weather_item);
			// The card's layout params are replaced with full width, content height and the
			// adapter's top margin.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, topMargin, 0, 0);
			card.setLayoutParams(params);

			rowA = itemView.findViewById(R.id.ll_a);
			rowB = itemView.findViewById(R.id.ll_b);
			rowC = itemView.findViewById(R.id.ll_c);
			weekDayName = itemView.findViewById(R.id.weekDayName);
			dayNumber = itemView.findViewById(R.id.dayNumber);
			dayIcon = itemView.findViewById(R.id.dayIcon);
			maxDayTemp = itemView.findViewById(R.id.maxDayTemp);
			minDayTemp = itemView.findViewById(R.id.minDayTemp);
			windDirection = itemView.findViewById(R.id.windDirection);
			wind = itemView.findViewById(R.id.wind);
			precipitation = itemView.findViewById(R.id.precipitation);
			commonDesc = itemView.findViewById(R.id.commonDesc);
			sunHours = itemView.findViewById(R.id.sunHours);
			humidity = itemView.findViewById(R.id.humidity);
			pressure = itemView.findViewById(R.id.pressure);
			urlIcon = itemView.findViewById(R.id.url);
			sunIcon = itemView.findViewById(R.id.w_sun_img);
			crescentIcon = itemView.findViewById(R.id.w_crescent_img);
			sunIcon2 = itemView.findViewById(R.id.w_sun_img_2);
			dropIcon = itemView.findViewById(R.id.w_drop_img);
			detailsText = itemView.findViewById(R.id.details_tx_2);
			detailsLayout = itemView.findViewById(R.id.details_ll_2);

			// The details tap toggles between layouts b and c and keeps the position offset: 100
			// to 119 goes down by 50 and 50 to 69 goes up by 50. For example, 53 becomes 103 and
			// back again. Types 1 and 4000 are ignored, and any other type becomes 0.
			if (detailsLayout != null) {
				detailsLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int adapterPosition = getAdapterPosition();
						if (items.get(adapterPosition).viewType == 1 || items.get(adapterPosition).viewType == 4000)
							return;

						int newCode = 0;

						if (items.get(adapterPosition).viewType >= 100 && items.get(adapterPosition).viewType < 120) {
							newCode = items.get(adapterPosition).viewType - 50;
						} else if (items.get(adapterPosition).viewType >= 50 && items.get(adapterPosition).viewType < 70) {
							newCode = items.get(adapterPosition).viewType + 50;
						}
						items.get(adapterPosition).viewType = newCode;
						notifyItemChanged(adapterPosition);
					}
				});
			}
		}

		@Override
		public void onClick(View view) {
			int adapterPosition = getAdapterPosition();

			// A link is followed only when the layout has a link icon and the item has a non-empty
			// link. Without mobile data a toast is shown instead. AppData.useEmbededBrowser
			// decides between WebActivity2, which gets the url as "key_url", and an ACTION_VIEW
			// intent on the parsed Uri.
			if (urlIcon != null && items.get(adapterPosition).link != null && !items.get(adapterPosition).link.isEmpty()) {
				if (AppState.isMobileDataConnected()) {
					Intent intent;
					if (AppData.useEmbededBrowser(items.get(adapterPosition).link)) {
						intent = new Intent(activity, WebActivity2.class);
						intent.putExtra("key_url", items.get(adapterPosition).link);
					} else {
						intent = new Intent(Intent.ACTION_VIEW, GeneralUtils.parseUri(items.get(adapterPosition).link));
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
				} else {
					AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));
				}
				return;
			}

			// A row tap moves a day along the cycle 1, then 50 plus its position, then back to 1.
			// From layout c it steps down to b first. For example, position 3 goes 1, 53, 1, while
			// 103 goes to 53. Any other type becomes 0.
			int newCode = 0;
			if (items.get(adapterPosition).viewType >= 100 && items.get(adapterPosition).viewType < 120) {
				newCode = items.get(adapterPosition).viewType - 50;
			} else if (items.get(adapterPosition).viewType >= 50 && items.get(adapterPosition).viewType < 70) {
				newCode = 1;
			} else if (items.get(adapterPosition).viewType == 1) {
				newCode = 50+adapterPosition;
			}

			items.get(adapterPosition).viewType = newCode;
			notifyItemChanged(adapterPosition);
		}
	}

	/**
	 * Returns the static activity, i.e. the one passed to the most recent constructor.
	 */
	public static Activity getActivity() { return activity; }
}
