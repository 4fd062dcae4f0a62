/*
 * Tests the game's rules with no activity. line() builds a board from text rows and asks
 * DFSAlgorithm for a path between the two 'a' tiles. turns() walks that path back through
 * mPrevious and counts its changes of direction. The other tests check gravity, turning the board
 * and GameState.fromJson against exact arrays.
 */
package com.cydazo.onetfruit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The rules that play rests on: the joining line, gravity, turning the board and reading a saved
 * game.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static final int E = OnetModel.EMPTY;

	/** A board from rows of text: 'a' the tiles to join, '#' other tiles, '.' empty cells. */
	private static SearchNode line(String... rows) {
		int width = rows[0].length();
		int[] data = new int[width * rows.length];
		ArrayList<Point> ends = new ArrayList<Point>();
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < width; x++) {
				char c = rows[y].charAt(x);
				// Tiles to join get 1 and all others 9, so only the two ends match.
				data[x + y * width] = c == '.' ? E : c == 'a' ? 1 : 9;
				if (c == 'a')
					ends.add(new Point(x, y));
			}
		// The first two 'a' cells in row order are the ends. With fewer than two, get throws.
		return new DFSAlgorithm().getNodeDFS(new OnetModel(width, rows.length, data), ends.get(0), ends.get(1));
	}

	private static int turns(SearchNode end) {
		int turns = 0;
		Point last = null;
		for (SearchNode n = end; n.mPrevious != null; n = n.mPrevious) {
			Point step = new Point(n.mPoint.x - n.mPrevious.mPoint.x, n.mPoint.y - n.mPrevious.mPoint.y);
			// Every step must move one cell to a side neighbour, never diagonally.
			assertEquals(1, Math.abs(step.x) + Math.abs(step.y));
			// A turn is counted where a step differs from the step after it, so straight runs add
			// nothing.
			if (last != null && !last.equals(step))
				turns++;
			last = step;
		}
		return turns;
	}

	@Test
	public void aLineJoinsThroughEmptyCellsWithAtMostTwoTurns() {
		assertEquals(0, turns(line("a..a")));
		assertEquals(1, turns(line("#####", "#a..#", "###a#", "#####")));
		assertEquals(2, turns(line("#####", "#a.##", "##.##", "##.a#", "#####")));
		// The only way through needs three turns, so no path is found.
		assertNull(line("######", "#a.###", "##.###", "##...#", "####.#", "####a#", "######"));
		assertNull(line("#####", "#a#a#", "#####"));

		// In a one-row board the '#' splits the ends, so the line leaves the board above or below
		// and comes back, which takes two turns.
		SearchNode around = line("a#a");
		assertEquals(2, turns(around));
		assertNotEquals(0, around.mPrevious.mPoint.y);
	}

	@Test
	public void gravityMovesTheTilesInLandscapeTerms() {
		OnetModel row = new OnetModel(4, 1, new int[] { E, 1, E, 2 });
		row.gravitate(OnetModel.GRAVITY_LEFT);
		assertArrayEquals(new int[] { 1, 2, E, E }, row.getData());

		OnetModel square = new OnetModel(3, 3, new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 });
		square.gravitate(OnetModel.GRAVITY_ROTATE_CW);
		// GRAVITY_ROTATE_CW moves each tile one cell clockwise round the ring while the centre 4
		// stays: 0 1 2 / 3 4 5 / 6 7 8 becomes 3 0 1 / 6 4 2 / 7 8 5.
		assertArrayEquals(new int[] { 3, 0, 1, 6, 4, 2, 7, 8, 5 }, square.getData());
		// Level 1 gravity leaves the board as it was.
		square.gravitate(1);
		assertArrayEquals(new int[] { 3, 0, 1, 6, 4, 2, 7, 8, 5 }, square.getData());

		// A portrait board is turned to landscape for the move: its landscape top is its right.
		OnetModel portrait = new OnetModel(2, 3, new int[] { 1, E, 2, E, E, 3 });
		portrait.gravitate(OnetModel.GRAVITY_TOP);
		assertArrayEquals(new int[] { E, 1, E, 2, E, 3 }, portrait.getData());
	}

	@Test
	public void turningTheBoardToPortraitAndBackKeepsEveryTile() {
		OnetModel model = new OnetModel(3, 2, new int[] { 0, 1, 2, 3, 4, 5 });
		model.setPortrait(true);
		assertEquals(2, model.getWidth());
		assertEquals(2, model.getData(1, 2));
		// Portrait turns the 3x2 board into one 2 wide and 3 high. getData(1, 2) is 2, the
		// landscape top-right tile.
		assertArrayEquals(new int[] { 3, 0, 4, 1, 5, 2 }, model.getData());
		model.setPortrait(false);
		assertArrayEquals(new int[] { 0, 1, 2, 3, 4, 5 }, model.getData());
	}

	@Test
	public void fromJsonGivesNullForWhatIsNotASavedGame() {
		assertNull(GameState.fromJson(null));
		assertNull(GameState.fromJson("not json"));
		assertNull(GameState.fromJson("{}"));
		// A data array shorter than width times height is rejected as well.
		assertNull(GameState.fromJson("{\"width\":2,\"height\":1,\"data\":[1],\"score\":0,\"level\":1}"));
	}
}
