package de.rennemex.mlfbase.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The A-Z index beside a list: touching a letter moves the list to the first row of that
 * letter, as the list's SectionIndexer adapter finds it.
 */
public class LexiconTableSidebar extends View {
    public static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;

    public LexiconTableSidebar(Context context) {
        this(context, null);
    }

    public LexiconTableSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /** The letter at a height of the bar. */
    public char letterAt(float y) {
        int index = (int) (y / Math.max(1, getHeight()) * LETTERS.length);
        return LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
    }

    /** Moves the list to the first row of the letter; false when no row starts with it. */
    public boolean selectLetter(char letter) {
        if (listView == null) {
            return false;
        }
        ListAdapter adapter = listView.getAdapter();
        if (!(adapter instanceof SectionIndexer)) {
            return false;
        }
        int position = ((SectionIndexer) adapter).getPositionForSection(letter);
        if (position < 0) {
            return false;
        }
        listView.setSelection(position);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            selectLetter(letterAt(event.getY()));
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, step * (i + 1), paint);
        }
    }
}
