package com.cydazo.onetfruit;

import android.graphics.Point;

/**
 * Finds the line that joins two tiles: from cell to neighbouring cell through empty cells, with at
 * most two turns, also through the ring of cells just outside the board.
 */
public class DFSAlgorithm {
	private static final int MAX_TURNS = 2;
	private static final int[] DX = { 1, 0, -1, 0 };
	private static final int[] DY = { 0, 1, 0, -1 };

	/**
	 * The last step of the joining line, at to, or null when no line joins the two cells.
	 */
	public SearchNode getNodeDFS(OnetModel model, Point from, Point to) {
		return search(model, new SearchNode(from, null), to, -1, 0);
	}

	private SearchNode search(OnetModel model, SearchNode node, Point to, int direction, int turns) {
		for (int d = 0; d < DX.length; d++) {
			// Going straight back can never help a line with this few turns.
			if (direction != -1 && d == (direction + 2) % 4)
				continue;
			int t = direction == -1 || d == direction ? turns : turns + 1;
			if (t > MAX_TURNS)
				continue;
			Point p = new Point(node.mPoint.x + DX[d], node.mPoint.y + DY[d]);
			if (p.equals(to))
				return new SearchNode(p, node);
			if (p.x < -1 || p.y < -1 || p.x > model.getWidth() || p.y > model.getHeight()
					|| model.getData(p.x, p.y) != OnetModel.EMPTY)
				continue;
			// With no turn left, only a line that heads straight for the target can reach it.
			if (t == MAX_TURNS && !(DX[d] == 0 ? p.x == to.x && Integer.signum(to.y - p.y) == DY[d]
					: p.y == to.y && Integer.signum(to.x - p.x) == DX[d]))
				continue;
			SearchNode found = search(model, new SearchNode(p, node), to, d, t);
			if (found != null)
				return found;
		}
		return null;
	}
}
