/*
 * Shows a list of icon-and-label items in a popup window placed near an anchor view, with an
 * optional title bar and a hide button sized by style. Callers create the menu, add items through
 * addItem or its resource and tint variants, set an item click listener, and then call
 * showCentered or showLeftAligned; both throw if no items were added. Each show measures the
 * labels to size the popup, applies the window style, builds a new grid adapter over the shared
 * items list and places the window. On dismiss, the anchor icon is reset to the dark or white menu
 * icon unless restoreIconOnDismiss is cleared.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;
import java.util.List;

public class HotelPopupMenu {

	/**
	 * Called from the grid's click handler with the tapped item and its row view.
	 */
	public interface ItemClickListener {
		public boolean onItemClick2(MenuItem2 menuItem, View view);
	}

	/**
	 * Popup width in pixels; each show call overwrites it before applyPopupStyle reads it.
	 */
	public int width = 240;
	/**
	 * Label size; style sets it, and a show call that caps the width lowers it to 13, a value that
	 * then stays for later shows as well.
	 */
	public float textSize = 15.0f;
	public int maxLines = 1;
	/**
	 * Styles 0, 1 and 2 choose larger text, hide button and icon padding in that order; any other
	 * value keeps the style 0 text and button sizes but not its margins.
	 */
	public int style = 0;
	public int textColor = Color.rgb(255, 255, 255);
	public final float density;
	public final int screenWidth;
	public final Context context;
	public final LayoutInflater inflater;

	public PopupWindow popupWindow;
	public View rootView;
	public List<MenuItem2> items;
	public MenuItemAdapter adapter;
	public GridView gridView;
	public TextView titleView;
	public ImageView hideButton;
	public RelativeLayout titleLayout;
	public ItemClickListener itemClickListener;
	public final ImageView anchorIcon;
	/**
	 * do we change the icon back to normal when the popup closes?
	 */
	public boolean restoreIconOnDismiss;
	/**
	 * Which menu icon do we use?
	 */
	public boolean useDarkIcon;

	public HotelPopupMenu(Context context, int style, boolean hideTitle, int layoutId, ImageView anchorIcon) {
		this.style = style;
		this.anchorIcon = anchorIcon;

		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		screenWidth = dm.widthPixels;

		this.items = new ArrayList<MenuItem2>();
		this.popupWindow = new PopupWindow(context);
		this.restoreIconOnDismiss = true;
		this.useDarkIcon = true;
		// Does nothing without an anchor or when restoreIconOnDismiss is false; otherwise
		// useDarkIcon picks which icon is put back.
		this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (anchorIcon != null) {
					if (restoreIconOnDismiss) {
						anchorIcon.setTag("menu_icon");
						if (useDarkIcon) {
							anchorIcon.setImageResource(R.drawable.menu_icon);
						} else {
							anchorIcon.setImageResource(R.drawable.menu_icon_white_p);
						}
					}
				}
			}
		});

		// The layout must contain the items grid, the title, the hide button and the title layout
		// ids, because they are used below without null checks.
		this.rootView = inflater.inflate(layoutId, null);
		this.gridView = (GridView)rootView.findViewById(R.id.items);
		this.titleView = (TextView)rootView.findViewById(R.id.settingsTitle);
		this.hideButton = (ImageView)rootView.findViewById(R.id.hideSettingsButton);
		this.titleLayout = (RelativeLayout)rootView.findViewById(R.id.settingsTitleLayout);
		this.popupWindow.setContentView(rootView);

		if (layoutId == R.layout.layout_toolbar_grey_popup_menu) {
			this.textColor = Color.rgb(9, 18, 58);
		}

		// Sizes by style: 0 gives 15 sp text and a 30 dp button, 1 gives 19 and 40, and 2 gives 21
		// and 50; at density 2, a style 1 button is 80 px square.
		int buttonSize = 30;
		if (this.style == 1) {
			this.textSize = 19.0f;
			buttonSize = 40;
		} else if (this.style == 2) {
			this.textSize = 21.0f;
			buttonSize = 50;
		}
		this.titleView.setTextSize(this.textSize);

		ViewGroup.MarginLayoutParams hideBtnMarg = (ViewGroup.MarginLayoutParams)this.hideButton.getLayoutParams();
		hideBtnMarg.width = (int)(buttonSize * this.density);
		hideBtnMarg.height = hideBtnMarg.width;
		if (this.style == 0) {
			hideBtnMarg.rightMargin = (int)(5 * density);
			ViewGroup.MarginLayoutParams titleLayoutMarg = (ViewGroup.MarginLayoutParams)this.titleLayout.getLayoutParams();
			titleLayoutMarg.bottomMargin = (int)(10 * density);
		}

		if (hideTitle) {
			this.titleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts the icon's dp sizes to pixels once, here, so the adapter and the show math use them
	 * directly. Padding grows 4 dp per style step; for example, style 1 at density 2 gives (14 +
	 * 4) * 2 = 36 px. Items are appended in order, and the click handler maps the grid position
	 * back to this list.
	 */
	public MenuItem2 addItem(int itemId, String label, Drawable icon, int iconWidth, int iconHeight, int backgroundRes) {
		MenuItem2 menuItem = new MenuItem2();
		menuItem.itemId = itemId;
		menuItem.label = label;
		menuItem.icon = icon;
		menuItem.iconWidth = (int)(iconWidth * this.density);
		menuItem.iconHeight = (int)(iconHeight * this.density);
		menuItem.backgroundRes = backgroundRes;
		menuItem.iconPadding = (int)((14 + 4 * this.style) * this.density);

		this.items.add(menuItem);
		return menuItem;
	}

	/**
	 * colorRes is stored as iconTint; the adapter treats 0 as the default grey tint and a negative
	 * value as no tint.
	 */
	public MenuItem2 addItemWithTint(int itemId, String label, Drawable icon, int width, int height, int backgroundRes, int colorRes) {
		MenuItem2 mi = this.addItem(itemId, label, icon, width, height, backgroundRes);
		mi.iconTint = colorRes;
		return mi;
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public void setItemIcon(int itemId, int newIconResource) {
		for (MenuItem2 item : this.items) {
			if (item.itemId == itemId) {
				item.icon = context.getResources().getDrawable(newIconResource);
				break;
			}
		}
	}

	/**
	 * @param anchor view below which the popup is shown
	 * @param width 0 to fit icon and text, else the text width is widened by half
	 * @param increase 1 to limit the popup to 70% of the screen width when width is 0
	 * @param bgDrawable popup background drawable
	 */
	public void showCentered(View anchor, int width, int increase, int bgDrawable) {
		// A null anchor is reported with the same no-items message.
		if (this.items.size() == 0 || anchor == null) {
			throw new IllegalStateException("No items to display");
		}

		int[] anchorPos = new int[2];
		anchor.getLocationOnScreen(anchorPos);
		Rect anchorRect = new Rect(anchorPos[0], anchorPos[1],
				anchorPos[0] + anchor.getWidth(),
				anchorPos[1] + anchor.getHeight());

		this.rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		this.rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int yPos = anchorRect.bottom;

		// Finds the widest icon and the widest label in pixels, measuring labels at the current
		// textSize scaled by density.
		Paint paint = new Paint();
		paint.setTextSize(this.textSize * this.density);
		int maxIconWidth = 0;
		int maxTextWidth = 0;
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).iconWidth > maxIconWidth) {
				maxIconWidth = this.items.get(i).iconWidth;
			}
			int tw = (int)paint.measureText(this.items.get(i).label);
			if (tw > maxTextWidth) {
				maxTextWidth = tw;
			}
		}

		int menuWidth;
		// Example at density 2 with a widest label of 100 px: width 0 gives 108 + 100 = 208 px,
		// and any other width gives 150 px. The width argument only selects the formula; its value
		// is never used as a size.
		if (width == 0) {
			menuWidth = (int)(54 * this.density) + maxTextWidth;
		} else {
			menuWidth = (int)(maxTextWidth * 1.5f);
		}

		// The cap applies only when width is 0 and increase is 1. On a 1080 px screen, a 900 px
		// menu becomes 756 px, and labels switch to 13 sp with up to 3 lines so that long text
		// wraps. The fields keep these values for later shows.
		if (width == 0 && increase == 1) {
			if (screenWidth * 0.7f < menuWidth) {
				menuWidth = (int)(screenWidth * 0.7f);
				this.maxLines = 3;
				this.textSize = 13f;
			}
		}

		// Adds the widest icon; for example, 208 + 80 = 288 px.
		this.width = maxIconWidth + (int)(menuWidth * 1.0f);
		applyPopupStyle(bgDrawable);
		// applyPopupStyle must run first, because popupWindow.getWidth returns the width it sets.
		// With a 200 px anchor at x 100 and a 288 px popup, the popup starts at 200 - 144 = 56.
		int xPos = anchorRect.centerX() - this.popupWindow.getWidth() / 2;

		// A new adapter on each show picks up items added since the last show, and clicks map the
		// grid position straight back into items.
		this.adapter = new MenuItemAdapter(this.context, this.items);
		this.gridView.setAdapter(adapter);
		this.gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick2(items.get(position), v);
				}
			}
		});
		// The popup's top edge sits on the anchor's bottom edge, in screen coordinates.
		this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Sizes the popup the same way as showCentered, but pins it to the left screen edge and raises
	 * it from the anchor's bottom by an estimated list height instead of placing it below the
	 * anchor.
	 */
	public void showLeftAligned(View anchor, int width, int increase, int bgDrawable) {
		if (this.items.size() == 0 || anchor == null) {
			throw new IllegalStateException("No items to display");
		}

		int[] anchorPos = new int[2];
		anchor.getLocationOnScreen(anchorPos);
		Rect anchorRect = new Rect(anchorPos[0], anchorPos[1],
				anchorPos[0] + anchor.getWidth(),
				anchorPos[1] + anchor.getHeight());

		this.rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT
		));
		this.rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int yPos = anchorRect.bottom;

		Paint paint = new Paint();
		paint.setTextSize(this.textSize * this.density);
		int maxIconWidth = 0;
		int maxTextWidth = 0;
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).iconWidth > maxIconWidth) {
				maxIconWidth = this.items.get(i).iconWidth;
			}
			int tw = (int)paint.measureText(this.items.get(i).label);
			if (tw > maxTextWidth) {
				maxTextWidth = tw;
			}
		}

		int menuWidth;
		if (width == 0) {
			menuWidth = (int)(54 * this.density) + maxTextWidth;
		} else {
			menuWidth = (int)(maxTextWidth * 1.5f);
		}

		if (width == 0 && increase == 1) {
			if (screenWidth * 0.7f < menuWidth) {
				menuWidth = (int)(screenWidth * 0.7f);
				this.maxLines = 3;
				this.textSize = 13f;
			}
		}

		this.width = maxIconWidth + (int)(menuWidth * 1.0f);
		applyPopupStyle(bgDrawable);

		this.adapter = new MenuItemAdapter(this.context, this.items);
		this.gridView.setAdapter(adapter);
		this.gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick2(items.get(position), v);
				}
			}
		});
		// place the popup above the anchor's bottom edge
		int h = this.items.size() * this.items.get(0).iconHeight - 0;
		int paddings = width == 2 ? (int)(1.5f * this.density) : 0;
		this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, yPos - h - paddings - (int)(this.density * this.items.size()));
	}

	/**
	 * Resolves the label from a string resource and the icon from a drawable resource, then adds
	 * the item as addItem does.
	 */
	public MenuItem2 addStringItem(int itemId, int titleResource, int iconResource, int width, int height, int backgroundRes) {
		return this.addIconResItem(itemId, this.context.getString(titleResource), iconResource, width, height, backgroundRes);
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public MenuItem2 addIconResItem(int itemId, String title, int iconResource, int width, int height, int backgroundRes) {
		return this.addItem(itemId, title, context.getResources().getDrawable(iconResource), width, height, backgroundRes);
	}

	@SuppressLint("UseCompatLoadingForDrawables")
	public final void applyPopupStyle(int bgDrawable) {

		this.popupWindow.setWidth(this.width);
		this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.popupWindow.setTouchable(true);
		this.popupWindow.setFocusable(true);
		this.popupWindow.setOutsideTouchable(true);

		this.popupWindow.setAnimationStyle(android.R.style.Animation_Translucent);
		this.popupWindow.setBackgroundDrawable(this.context.getResources().getDrawable(bgDrawable));
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.itemClickListener = listener;
	}

	/**
	 * Recycles rows by keeping the looked-up views in a ViewHolder stored as the row's tag.
	 */
	public class MenuItemAdapter extends ArrayAdapter<MenuItem2> {
		public MenuItemAdapter(Context context, List<MenuItem2> items) {
			super(context, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.map_hotels_popup_menu_item, null);
				holder = new ViewHolder();
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.item);
				holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
				holder.labelView = (TextView)convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			MenuItem2 item = this.getItem(position);

			// A background resource of 0 or less falls back to transparent white.
			if (item.backgroundRes > 0) {
				holder.itemLayout.setBackgroundResource(item.backgroundRes);
			} else {
				holder.itemLayout.setBackgroundResource(R.color.color_white_transparent);
			}

			if (item.icon != null) {
				ViewGroup.MarginLayoutParams marg = (ViewGroup.MarginLayoutParams)holder.iconView.getLayoutParams();
				// An icon size of 0 or less leaves the icon's current layout size unchanged.
				if (item.iconWidth > 0) {
					marg.width = item.iconWidth;
				}

				if (item.iconHeight > 0) {
					marg.height = item.iconHeight;
				}

				holder.iconView.setImageDrawable(item.icon);
				holder.iconView.setPadding(item.iconPadding, item.iconPadding, item.iconPadding, item.iconPadding);
				holder.iconView.setVisibility(View.VISIBLE);
				// Tinting is applied only on API 21 and up. iconTint 0 means the default light
				// grey drawn over the icon's shape (SRC_IN), a positive value is a color resource
				// multiplied with the icon, and a negative value removes any filter.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (item.iconTint == 0) {
						holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.color_light_gray), PorterDuff.Mode.SRC_IN);
					} else if (item.iconTint > 0) {
						holder.iconView.setColorFilter(ContextCompat.getColor(context, item.iconTint), PorterDuff.Mode.MULTIPLY);
					} else {
						holder.iconView.clearColorFilter();
					}
				}
			} else {
				holder.iconView.setVisibility(View.GONE);
			}

			// textSize and maxLines are read from the menu at bind time, so a width cap made in
			// the show call reaches every row.
			holder.labelView.setTextSize(textSize);
			holder.labelView.setMaxLines(maxLines);
			holder.labelView.setText(item.label);
			holder.labelView.setTextColor(textColor);
			return convertView;
		}
	}

	public static class ViewHolder {
		public LinearLayout itemLayout;
		public ImageView iconView;
		public TextView labelView;
	}

	/**
	 * @param useDarkIcon Which menu icon do we use? menu_icon (true) OR menu_icon_white_p (false).
	 */
	public void setUseDarkIcon(boolean useDarkIcon) {
		this.useDarkIcon = useDarkIcon;
	}
}
