/*
 * Stand-in for the ORMMA ad renderer's video player, which is not served here: it plays nothing
 * and keeps the durations that the ad code clears.
 */
package mobi.cyleren.org.ormma.controller.util;

import java.util.ArrayList;

public class OrmmaPlayer {
	public ArrayList<Integer> duration_played = new ArrayList<Integer>();
}
