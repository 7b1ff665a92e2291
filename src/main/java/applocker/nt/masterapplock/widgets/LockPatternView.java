/*
 * Collects a drawn pattern on a 3x3 grid. onTouchEvent maps each touch point, batched history
 * included, to an unvisited dot through detectCell and appends it to the ordered pattern list; on
 * finger-up it hands a copy to the OnPatternListener. onDraw reads the same list to join the
 * chosen dots and colours them by displayMode. A new touch clears the list but keeps displayMode
 * until setDisplayMode or clearPattern resets it, which LockPatternViewPattern does on the first
 * dot of a new pattern.
 */
package applocker.nt.masterapplock.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots. Dragging a finger over the dots builds a pattern, joined by a line that is
 * drawn in the right colour, or in red once the pattern is shown as wrong.
 */
public class LockPatternView extends View {
    /**
     * Cells in the order they were touched. No cell appears twice, because detectCell skips cells
     * that are already here.
     */
    private final List<Cell> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private int lineColorRight = 0xFFFFFFFF;
    private boolean enableInput = true;
    private boolean tactileFeedbackEnabled;
    private float touchX, touchY;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public static class Cell {
        private final int row, column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternDetected(List<Cell> pattern);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setLineColorRight(int lineColorRight) {
        this.lineColorRight = lineColorRight;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void clearPattern() {
        pattern.clear();
        setDisplayMode(DisplayMode.Correct);
    }

    public void enableInput() {
        enableInput = true;
    }

    public void disableInput() {
        enableInput = false;
    }

    public boolean isEnableInput() {
        return enableInput;
    }

    private float centerX(int column) {
        // Column centres sit at 1/6, 3/6 and 5/6 of the inner width: for a 300-pixel width with no
        // padding, column 1 is at 300 * 3 / 6 = 150.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * (column * 2 + 1) / 6f;
    }

    private float centerY(int row) {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * (row * 2 + 1) / 6f;
    }

    private float dotRadius() {
        // Also used as the line stroke width in onDraw, so lines are as thick as a dot's radius.
        return Math.min(getWidth(), getHeight()) / 24f;
    }

    /**
     * The dot within a third of a cell of the point and not in the pattern yet, or null.
     */
    private Cell detectCell(float x, float y) {
        // In a 900-pixel square view the dots are 300 apart and the hit radius is 100, which
        // leaves gaps between dots. A stroke crossing a gap adds nothing, and dots lying between
        // two chosen ones are never filled in.
        float hitRadius = Math.min(getWidth(), getHeight()) / 9f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Cells already in the pattern are skipped, so passing back over a dot neither
                // repeats it nor stops the search.
                if (Math.hypot(x - centerX(column), y - centerY(row)) < hitRadius && !contains(row, column)) {
                    return new Cell(row, column);
                }
            }
        }
        return null;
    }

    private boolean contains(int row, int column) {
        for (Cell cell : pattern) {
            if (cell.row == row && cell.column == column) {
                return true;
            }
        }
        return false;
    }

    private void addCellAt(float x, float y) {
        Cell cell = detectCell(x, y);
        if (cell != null) {
            pattern.add(cell);
            if (tactileFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
            // The start callback fires on the first added dot, not on ACTION_DOWN. A touch that
            // lands between dots reports the start only once the finger reaches a dot.
            if (pattern.size() == 1 && onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableInput || !isEnabled()) {
            // Returning false declines the whole gesture, so no later move or up events reach this
            // view.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch drops the previous pattern but keeps displayMode until the listener
                // resets it.
                pattern.clear();
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are checked in order, so a fast swipe still picks up
                // dots it crossed between two move events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                addCellAt(touchX, touchY);
                // A touch that never reached a dot reports nothing. Otherwise the listener gets a
                // copy, since the next ACTION_DOWN clears this list.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(new ArrayList<>(pattern));
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Wrong mode uses a fixed colour; Correct mode uses the colour from setLineColorRight.
        int lineColor = displayMode == DisplayMode.Wrong ? 0xFFFF5252 : lineColorRight;
        paint.setStrokeWidth(dotRadius());
        paint.setColor(lineColor);
        // Segments join consecutive cells, so a one-dot pattern draws no line. Dots are drawn
        // afterwards, on top of the lines.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                paint.setColor(contains(row, column) ? lineColor : 0xFFBDBDBD);
                canvas.drawCircle(centerX(column), centerY(row), dotRadius(), paint);
            }
        }
    }
}
