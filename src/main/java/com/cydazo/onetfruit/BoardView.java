/*
 * Draws an OnetModel as a grid of square cells centred in the view, turns touches into board
 * coordinates for a listener, and marks the selected tile, a hinted pair and a briefly shown
 * joining line. The model, selection, hint and path are set from outside, and each setter calls
 * invalidate so onDraw repaints with the new state. Both the drawing and the touch mapping place
 * cells through cellSize and centerOf, so they always agree. A joining line clears itself through
 * a runnable that the view posts with a delay.
 */
package com.cydazo.onetfruit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the board, one plain tile of its value's own colour with its number on it, inside a ring
 * of cells just outside the board that joining lines may pass through.
 */
public class BoardView extends View {
	/**
	 * Called only with cells inside the board, from 0 to width - 1 and height - 1, and never with
	 * ring cells.
	 */
	public interface OnTileTouchListener {
		void onTileTouched(int x, int y);
	}

	/**
	 * How long a joining line stays drawn, in milliseconds, before mClearPath removes it.
	 */
	private static final int PATH_MILLIS = 300;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnetModel mModel;
	private OnTileTouchListener mListener;
	private Point mSelected;
	/**
	 * isMarked reads both entries, so a non-null hint must hold at least two points.
	 */
	private Point[] mHint;
	/**
	 * The line's last node; onDraw follows mPrevious back from it to the first cell.
	 */
	private SearchNode mPath;
	/**
	 * Posted by showPath, this clears the line and redraws, which hides the line once PATH_MILLIS
	 * has passed.
	 */
	private final Runnable mClearPath = new Runnable() {
		public void run() {
			mPath = null;
			invalidate();
		}
	};

	public BoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setModel(OnetModel model) {
		mModel = model;
		invalidate();
	}

	public void setOnTileTouchListener(OnTileTouchListener listener) {
		mListener = listener;
	}

	public void setSelected(Point selected) {
		mSelected = selected;
		invalidate();
	}

	public void setHint(Point[] hint) {
		mHint = hint;
		invalidate();
	}

	/**
	 * Shows the joining line briefly.
	 */
	public void showPath(SearchNode path) {
		mPath = path;
		// Drops the pending clear of an earlier line, so a new line gets its full time and does
		// not vanish when the older timer fires.
		removeCallbacks(mClearPath);
		postDelayed(mClearPath, PATH_MILLIS);
		invalidate();
	}

	private float cellSize() {
		// Adds 2 to each dimension for the ring on both sides and takes the smaller fit. Example:
		// a 16 x 9 board in a 1000 x 500 view gives min(1000 / 18, 500 / 11) = min(55.6, 45.5) =
		// 45.5.
		return Math.min(getWidth() / (mModel.getWidth() + 2f), getHeight() / (mModel.getHeight() + 2f));
	}

	/**
	 * Where the centre of cell (x, y) is drawn; -1 and the width or height are the outside ring.
	 */
	PointF centerOf(int x, int y) {
		float size = cellSize();
		// The leftover space is split evenly on both sides, so the grid, ring included, is
		// centred.
		float left = (getWidth() - size * (mModel.getWidth() + 2)) / 2;
		float top = (getHeight() - size * (mModel.getHeight() + 2)) / 2;
		// Adding 1 skips the ring column and 0.5 reaches the middle of the cell. Example: with
		// size 50 and left 0, cell 0 is centred at 75 and ring cell -1 at 25.
		return new PointF(left + size * (x + 1.5f), top + size * (y + 1.5f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN selects a tile. Other actions are still consumed with true, so the view
		// keeps receiving the gesture.
		if (mModel == null || event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		float size = cellSize();
		PointF origin = centerOf(0, 0);
		// Rounding the offset from cell (0, 0)'s centre gives the nearest cell. With size 50 and
		// origin 75, a touch at 99 gives round(0.48) = 0 and a touch at 101 gives round(0.52) = 1.
		int x = Math.round((event.getX() - origin.x) / size);
		int y = Math.round((event.getY() - origin.y) / size);
		if (mListener != null && x >= 0 && y >= 0 && x < mModel.getWidth() && y < mModel.getHeight())
			mListener.onTileTouched(x, y);
		return true;
	}

	private boolean isMarked(int x, int y) {
		if (mSelected != null && mSelected.x == x && mSelected.y == y)
			return true;
		return mHint != null && (mHint[0].equals(x, y) || mHint[1].equals(x, y));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mModel == null)
			return;
		float half = cellSize() / 2;
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(half);
		for (int y = 0; y < mModel.getHeight(); y++) {
			for (int x = 0; x < mModel.getWidth(); x++) {
				int value = mModel.getData(x, y);
				if (value == OnetModel.EMPTY)
					continue;
				PointF c = centerOf(x, y);
				mPaint.setStyle(Paint.Style.FILL);
				// Hue goes up 10 degrees per value, and even values are brighter than odd ones.
				// Example: value 3 gives hue 30 at brightness 0.6.
				mPaint.setColor(Color.HSVToColor(new float[] { value * 10, 0.7f, value % 2 == 0 ? 0.9f : 0.6f }));
				// The one-pixel inset leaves a gap between neighbouring tiles.
				canvas.drawRect(c.x - half + 1, c.y - half + 1, c.x + half - 1, c.y + half - 1, mPaint);
				mPaint.setColor(Color.BLACK);
				// Shows value + 1, so value 0 reads "1". Lowering the baseline by a third of half
				// a cell roughly centres the digits.
				canvas.drawText(String.valueOf(value + 1), c.x, c.y + half / 3, mPaint);
				if (isMarked(x, y)) {
					mPaint.setStyle(Paint.Style.STROKE);
					mPaint.setStrokeWidth(4);
					mPaint.setColor(Color.WHITE);
					canvas.drawRect(c.x - half + 2, c.y - half + 2, c.x + half - 2, c.y + half - 2, mPaint);
				}
			}
		}
		mPaint.setColor(Color.YELLOW);
		mPaint.setStrokeWidth(6);
		// Each pass joins a node's centre to the centre of the node before it, and ring cells at
		// -1 or at the width or height are placed by centerOf. The loop stops at the first cell,
		// which has no previous node.
		for (SearchNode n = mPath; n != null && n.mPrevious != null; n = n.mPrevious) {
			PointF a = centerOf(n.mPoint.x, n.mPoint.y), b = centerOf(n.mPrevious.mPoint.x, n.mPrevious.mPoint.y);
			canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
		}
	}
}
