package de.rennemex.mlfbase.utility;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class TextViewLinkHandler extends LinkMovementMethod {
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only finger-up events are handled here. All other actions keep the default link
        // behaviour.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // Padding is removed and scroll is added to turn view coordinates into layout coordinates.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);
        if (link.length != 0) {

            // Only links starting with "http" in any case go to onLinkClick. Other schemes use the
            // default handling. Touches that miss a link are consumed.
            if (link[0].getURL().toLowerCase().startsWith("http")) {
                onLinkClick(link[0].getURL());
            } else {
                return super.onTouchEvent(widget, buffer, event);
            }
        }

        return true;
    }

    public abstract void onLinkClick(String url);
}
