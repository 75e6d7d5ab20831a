/*
 * Holds the id, label, icon and style values of one menu entry.
 */
package app.filter;

import android.graphics.drawable.Drawable;

public class MenuItem2 {
	
	public int itemId;
	public String label;
	public Drawable icon;
	public int iconWidth;
	public int iconHeight;
	public int backgroundRes;
	public int iconPadding;
	public int iconTint;
	
}
