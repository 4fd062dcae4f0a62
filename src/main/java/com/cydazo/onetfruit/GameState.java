package com.cydazo.onetfruit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A saved game: the board's size and tiles, the score and the level, kept as JSON.
 */
public class GameState {
	public final int mWidth, mHeight;
	public final int[] mData;
	public final int mScore, mLevel;

	GameState(OnetModel model, int score, int level) {
		this(model.getWidth(), model.getHeight(), model.getData().clone(), score, level);
	}

	private GameState(int width, int height, int[] data, int score, int level) {
		mWidth = width;
		mHeight = height;
		mData = data;
		mScore = score;
		mLevel = level;
	}

	public OnetModel toModel() {
		return new OnetModel(mWidth, mHeight, mData);
	}

	public String toJson() {
		try {
			JSONArray data = new JSONArray();
			for (int v : mData)
				data.put(v);
			return new JSONObject().put("width", mWidth).put("height", mHeight).put("data", data)
					.put("score", mScore).put("level", mLevel).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The saved game, or null for null or for text that is not a saved game.
	 */
	public static GameState fromJson(String json) {
		if (json == null)
			return null;
		try {
			JSONObject o = new JSONObject(json);
			int width = o.getInt("width"), height = o.getInt("height");
			JSONArray array = o.getJSONArray("data");
			if (width <= 0 || height <= 0 || array.length() != width * height)
				return null;
			int[] data = new int[array.length()];
			for (int i = 0; i < data.length; i++)
				data[i] = array.getInt(i);
			return new GameState(width, height, data, o.getInt("score"), o.getInt("level"));
		} catch (JSONException e) {
			return null;
		}
	}
}
