package com.cydazo.onetfruit;

import android.graphics.Point;

/**
 * One step of a joining line: its cell and the step before it (null on the first cell).
 */
public class SearchNode {
	public final Point mPoint;
	public final SearchNode mPrevious;

	SearchNode(Point point, SearchNode previous) {
		mPoint = point;
		mPrevious = previous;
	}
}
