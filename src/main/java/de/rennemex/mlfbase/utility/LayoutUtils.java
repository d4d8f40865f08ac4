/*
 * Static helpers that change a view's margins or padding in place, where -1 for any side keeps
 * that side's current value. setTopMargin goes through setMargins, and setUnscaledPadding
 * multiplies values by the app's scale first.
 */
package de.rennemex.mlfbase.utility;

import android.view.View;
import android.view.ViewGroup;

import de.rennemex.mlfbase.App;

public class LayoutUtils {

	public static void setTopMargin(View view, int topmargin) {
		setMargins(view, -1, topmargin, -1, -1);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		// Views whose layout params aren't margin params, or are null, are left unchanged.
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			marginLayoutParams.setMargins(left == -1 ? marginLayoutParams.leftMargin : left,
				top == -1 ? marginLayoutParams.topMargin : top,
				right == -1 ? marginLayoutParams.rightMargin : right,
				bottom == -1 ? marginLayoutParams.bottomMargin : bottom);
			// The params object is edited in place, so a layout pass is requested to apply the new
			// margins.
			view.requestLayout();
		}
	}

	public static void setPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(left == -1 ? view.getPaddingLeft() : left,
			top == -1 ? view.getPaddingTop() : top,
			right == -1 ? view.getPaddingRight() : right,
			bottom == -1 ? view.getPaddingBottom() : bottom);
	}

	public static void setUnscaledPadding(View view, int left, int top, int right, int bottom) {
		// Scaled values are truncated by the int cast, e.g. 3 at scale 2.75 gives 8.
		view.setPadding(left == -1 ? view.getPaddingLeft() : (int) (left * App.getInstance().scale),
			top == -1 ? view.getPaddingTop() : (int) (top * App.getInstance().scale),
			right == -1 ? view.getPaddingRight() : (int) (right * App.getInstance().scale),
			bottom == -1 ? view.getPaddingBottom() : (int) (bottom * App.getInstance().scale));
	}

}
