/*
 * Holds the Onet board as a row-major int grid of tile values, with EMPTY marking cleared cells,
 * plus a parallel array recording where each tile sat when resetPrevious last ran. New games are
 * filled with matching pairs and shuffled until findPair, which asks the DFS search for a
 * connecting path, finds at least one joinable pair. gravitate first turns the board to landscape.
 * It then moves tiles by packing rows, columns or diagonals, by rotating rings, or by shifting
 * them along a snake path, and turns the board back, carrying each tile's previous position along
 * with it.
 */
package com.cydazo.onetfruit;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;

public class OnetModel {
	/**
	 * Value of a cleared cell, also returned by getData for coordinates off the board.
	 */
	public final static int EMPTY = -1;

	public static final int GRAVITY_TOP = 4;
	public static final int GRAVITY_LEFT = 5;
	public static final int GRAVITY_TOP_LEFT = 6;
	public static final int GRAVITY_ROTATE_CW = 7;
	public static final int GRAVITY_TOP_RIGHT = 8;
	public static final int GRAVITY_ROTATE_CCW = 9;
	public static final int GRAVITY_BOTTOM_LEFT = 10;
	public static final int GRAVITY_ROTATE_CW_CCW = 11;
	public static final int GRAVITY_BOTTOM_RIGHT = 12;
	public static final int GRAVITY_ROTATE_CCW_CW = 13;
	public static final int GRAVITY_ZIGZAG_HORZ = 14;
	public static final int GRAVITY_SNAKE = 15;
	
	private DFSAlgorithm dfs = new DFSAlgorithm();

	private int mWidth, mHeight;
	private int[] mData;
	/**
	 * For each cell, the cell its current tile occupied at the last resetPrevious; every shuffle,
	 * pull and rotation moves it in step with mData.
	 */
	private Point[] mPrevious;

	OnetModel(int width, int height) {
		mWidth = width;
		mHeight = height;
		mData = new int[width * height];
		resetPrevious();
		newGame();
	}

	/**
	 * Adopts the given array as the board without filling or shuffling it; its length must be
	 * width * height.
	 */
	OnetModel(int width, int height, int[] data) {
		mWidth = width;
		mHeight = height;
		mData = data;
		resetPrevious();
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public boolean isPortrait() {
		// A square board counts as landscape.
		return mWidth < mHeight;
	}
	
	/**
	 * Turns the grid a quarter turn when the orientation differs: to portrait, (x, y) goes to
	 * (height - 1 - y, x), which is clockwise; to landscape, it goes to (y, width - 1 - x), the
	 * reverse. On a 4x2 board, (0,0) lands at (1,0) and (3,1) at (0,3) of the new 2x4 board.
	 */
	public void setPortrait(boolean portrait) {
		if (isPortrait() != portrait) {
			int data[] = new int[mWidth * mHeight];
			Point[] prevs = new Point[mWidth * mHeight];
			for (int y = 0; y < mHeight; y++) {
				for (int x = 0; x < mWidth; x++) {
					int nx = portrait ? mHeight - y - 1 : y;
					int ny = portrait ? x : mWidth - x - 1;
					// The new row width is the old height, hence the mHeight stride.
					data[nx + ny * mHeight] = getData(x, y);
					prevs[nx + ny * mHeight] = getPrevious(x, y);
				}
			}
			
			int tmp = mWidth;
			mWidth = mHeight;
			mHeight = tmp;
			mData = data;
			mPrevious = prevs;
		}
	}

	public void setData(int x, int y, int v) {
		mData[x + y * mWidth] = v;
	}

	/**
	 * Returns the backing array itself, so writes through it change the board.
	 */
	public int[] getData() {
		return mData;
	}

	public int getData(int x, int y) {
		return x < 0 || x >= mWidth || y < 0 || y >= mHeight ? EMPTY : mData[x + y * mWidth];
	}

	public void newGame() {
		// Lays values out in pairs 0,0,1,1,… and wraps after 35; a 144-cell board holds each of
		// the 36 values four times. Every value has an even count only when the cell count is
		// even.
		int n = 0, v = 0;
		for (int i = 0; i < mData.length; i++) {
			mData[i] = v;
			if (++n == 2) {
				v++;
				n = 0;
				if (v >= 36)
					v = 0;
			}
		}

		randomize();
	}
	
	public boolean isFinished() {
		for (int i = 0; i < mData.length; i++) {
			if (mData[i] != EMPTY)
				return false;
		}
		return true;
	}

	public void randomize() {
		// An empty board has nothing to shuffle and could never satisfy isPaired.
		if (isFinished())
			return;
		
		resetPrevious();

		// Swaps each tile with a randomly chosen non-empty cell, so empty cells stay where they
		// are, and repeats the whole shuffle until some pair can be joined.
		do {
			for (int i = 0; i < mData.length; i++) {
				if (mData[i] == EMPTY)
					continue;
				
				int r;
				do {
					r = (int) (Math.random() * mData.length);
				} while (mData[r] == EMPTY);
				
				int tmp = mData[i];
				mData[i] = mData[r];
				mData[r] = tmp;
				
				// Previous positions follow the swapped tiles.
				Point p = mPrevious[i];
				mPrevious[i] = mPrevious[r];
				mPrevious[r] = p;
			}
		} while (!isPaired());
	}
	
	protected boolean isPaired() {
		return findPair() != null;
	}

	/**
	 * The first pair in scan order that a line joins, as its two cells; null on an empty board or
	 * when there is none. Tries every same-valued pair in scan order, one DFS each.
	 */
	protected Point[] findPair() {
		if (isFinished())
			return null;

		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				// For each tile, look for a later tile with the same value
				// and check whether a path connects them
				final int src = getData(x, y);
				if (src == EMPTY)
					continue;
				int start = x + mWidth * y;
				// Only later cells in scan order are checked, so each pair is tested once.
				for (int i = start + 1; i < mWidth * mHeight; i++) {
					int px = i % mWidth;
					int py = i / mWidth;
					if (getData(px, py) != src)
						continue;

					SearchNode path = dfs.getNodeDFS(this, new Point(x, y), new Point(px, py));
					if (path != null)
						return new Point[] { new Point(x, y), new Point(px, py) };
				}
			}
		}

		return null;
	}

	/**
	 * Works in landscape coordinates whatever the current orientation and turns the board back
	 * afterwards; an unknown code moves no tiles but still resets previous positions.
	 */
	public void gravitate(int gravity) {
		resetPrevious();
		boolean lastPortrait = isPortrait();
		setPortrait(false); 

		// Bounds are inclusive, since pull and pullFromStart compare with <=.
		Rect b = new Rect(0, 0, mWidth - 1, mHeight - 1);
		switch (gravity) {
		case GRAVITY_TOP:
			pull(0, -1, b);
			break;
		case GRAVITY_LEFT:
			pull(-1, 0, b);
			break;
		case GRAVITY_TOP_LEFT:
			pull(-1, -1, b);
			break;
		case GRAVITY_ROTATE_CW:
			rotate(true, true);
			break;
		case GRAVITY_TOP_RIGHT:
			pull(1, -1, b);
			break;
		case GRAVITY_ROTATE_CCW:
			rotate(false, false);
			break;
		case GRAVITY_BOTTOM_LEFT:
			pull(-1, 1, b);
			break;
		case GRAVITY_ROTATE_CW_CCW:
			rotate(true, false);
			break;
		case GRAVITY_BOTTOM_RIGHT:
			pull(1, 1, b);
			break;
		case GRAVITY_ROTATE_CCW_CW:
			rotate(false, true);
			break;
		case GRAVITY_ZIGZAG_HORZ:
			zigzagHorizontal();
			break;
		case GRAVITY_SNAKE:
			snake();
			break;
		}

		setPortrait(lastPortrait); 
	}

	/**
	 * A nonzero dx packs every row toward the side dx points at, and a nonzero dy packs every
	 * column. With both set, each step is diagonal and walks start from both the leading column
	 * and the leading row, so the corner diagonal is walked twice and the second pass moves
	 * nothing.
	 */
	private void pull(int dx, int dy, Rect b) {
		if (dx != 0) {
			for (int y = b.top; y <= b.bottom; y++)
				pullFromStart(dx < 0 ? b.left : b.right, y, dx, dy, b);
		}
		if (dy != 0) {
			for (int x = b.left; x <= b.right; x++)
				pullFromStart(x, dy < 0 ? b.top : b.bottom, dx, dy, b);
		}
	}

	/**
	 * Walks away from the edge cell (x, y) with a write cursor (fx, fy) that stays on the edge
	 * side of the read position. With dx = -1, a row E,A,E,B becomes A,B,E,E: A moves from column
	 * 1 to 0 and B from 3 to 1.
	 */
	private void pullFromStart(int x, int y, int dx, int dy, Rect b) {
		int fx = x, fy = y;
		while (x >= b.left && x <= b.right && y >= b.top && y <= b.bottom) {
			if (getData(x, y) == EMPTY) {
				x -= dx;
				y -= dy;
				continue;
			}
			
			// A tile already at the cursor stays put; otherwise it is moved and its old cell
			// cleared.
			if (x != fx || y != fy) {
				setData(fx, fy, getData(x, y));
				setData(x, y, EMPTY);
				setPrevious(fx, fy, getPrevious(x, y));
			}
			fx -= dx;
			fy -= dy;
			x -= dx;
			y -= dy;
		}
	}

	private void rotate(boolean cw1, boolean cw2) {
		// Number of full rings; each ring spans at least two rows and two columns.
		final int max = Math.min(mWidth, mHeight) / 2;
		for (int r = 0; r < max; r++) {
			ArrayList<Point> ps = circlePoints(r);
			// circlePoints lists a ring clockwise, and the shift below moves each tile one step
			// back along the list, which is counterclockwise; reversing the list makes the move
			// clockwise. Even rings follow cw1 and odd rings cw2.
			if (r % 2 == 0 ? cw1 : cw2) {
				for (int i = 0; i < ps.size() / 2; i++) {
					Point tmp = ps.get(i);
					ps.set(i, ps.get(ps.size() - i - 1));
					ps.set(ps.size() - i - 1, tmp);
				}
			}
			
			// The first tile is held aside because its cell is overwritten first; it lands in the
			// last cell, closing the cycle.
			Point first = ps.get(0);
			int data = getData(first.x, first.y);
			Point prev = getPrevious(first.x, first.y);
			for (int i = 0; i < ps.size() - 1; i++) {
				Point p1 = ps.get(i), p2 = ps.get(i + 1);
				setData(p1.x, p1.y, getData(p2.x, p2.y));
				setPrevious(p1.x, p1.y, getPrevious(p2.x, p2.y));
			}
			Point p = ps.get(ps.size() - 1);
			setData(p.x, p.y, data);
			setPrevious(p.x, p.y, prev);
		}
	}
	
	/**
	 * Builds one continuous path: the top row left to right, then, from the right, each column
	 * pair down the right column and up the left one over rows 1 onward. On a 4x3 board it runs
	 * (0,0)…(3,0), (3,1), (3,2), (2,2), (2,1), (1,1), (1,2), (0,2), (0,1); it covers every cell
	 * only when the width is even.
	 */
	private void snake() {
		ArrayList<Point> points = new ArrayList<Point>();
		for (int i = 0; i < mWidth; i++)
			points.add(new Point(i, 0));
		
		// Walk the remaining rows column pair by column pair, down one and up the next
		for (int i = mWidth - 2; i >= 0; i -= 2) {
			for (int j = 1; j < mHeight; j++)
				points.add(new Point(i + 1, j));
			for (int j = mHeight - 1; j >= 1; j--)
				points.add(new Point(i, j));
		}
		
		// Reversing before the shift moves each tile one step forward along the path, and the tile
		// at the path's end wraps to the top-left cell.
		reversePoints(points);
		rotatePoints(points);
	}

	/**
	 * Cyclic shift: each listed cell takes the tile of the next one, and the last cell takes the
	 * first's.
	 */
	private void rotatePoints(ArrayList<Point> points) {
		Point first = points.get(0);
		int data = getData(first.x, first.y);
		Point prev = getPrevious(first.x, first.y);
		for (int i = 0; i < points.size() - 1; i++) {
			Point p1 = points.get(i), p2 = points.get(i + 1);
			setData(p1.x, p1.y, getData(p2.x, p2.y));
			setPrevious(p1.x, p1.y, getPrevious(p2.x, p2.y));
		}
		Point p = points.get(points.size() - 1);
		setData(p.x, p.y, data);
		setPrevious(p.x, p.y, prev);
	}

	private void reversePoints(ArrayList<Point> points) {
		for (int i = 0; i < points.size() / 2; i++) {
			Point tmp = points.get(i);
			points.set(i, points.get(points.size() - i - 1));
			points.set(points.size() - i - 1, tmp);
		}
	}

	/**
	 * Packs even-indexed rows to the left and odd-indexed rows to the right, one single-row Rect
	 * at a time.
	 */
	private void zigzagHorizontal() {
		Rect b = new Rect(0, 0, mWidth - 1, 0);
		for (int i = 0; i < mWidth; i += 2) {
			b.top = b.bottom = i;
			pull(-1, 0, b);
		}
		for (int i = 1; i < mWidth; i += 2) {
			b.top = b.bottom = i;
			pull(1, 0, b);
		}
	}

	/**
	 * Lists ring r clockwise from its top-left corner (r, r): top edge, right edge, bottom edge,
	 * then left edge, with each corner listed once. For r = 0, a 6x4 board gives 16 cells: 6 + 2 +
	 * 6 + 2.
	 */
	private ArrayList<Point> circlePoints(int r) {
		ArrayList<Point> ps = new ArrayList<Point>();
		for (int i = r; i < mWidth - r; i++)
			ps.add(new Point(i, r));
		for (int i = r + 1; i < mHeight - r - 1; i++)
			ps.add(new Point(mWidth - r - 1, i));
		for (int i = mWidth - r - 1; i >= r; i--)
			ps.add(new Point(i, mHeight - r - 1));
		for (int i = mHeight - r - 2; i > r; i--)
			ps.add(new Point(r, i));
		return ps;
	}

	/**
	 * Makes every cell its own previous position; it runs at the start of each shuffle and gravity
	 * so later moves are recorded from there.
	 */
	private void resetPrevious() {
		mPrevious = new Point[mWidth * mHeight];
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++)
				setPrevious(x, y, new Point(x, y));
		}
	}
	
	public Point getPrevious(int x, int y) {
		return mPrevious[x + mWidth * y];
	}

	public void setPrevious(int x, int y, Point p) {
		mPrevious[x + mWidth * y] = p;
	}
}
