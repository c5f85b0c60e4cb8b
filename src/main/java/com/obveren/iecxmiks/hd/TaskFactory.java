/*
 * Builds the shape tasks from the letters.json asset. Each array entry gives a name and a list of
 * piece target positions, and each image is found by reflection on R.drawable using a name derived
 * from the task name. The result maps each name to its Task, and a later entry with the same name
 * replaces an earlier one. A missing asset, bad JSON or a missing drawable ends in a
 * RuntimeException.
 */
package com.obveren.iecxmiks.hd;

import android.content.Context;
import android.graphics.Point;

import com.obveren.iecxmiks.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFactory {
    private static final String PART_SUFFIX = "_part_";
    private static final String OUTLINE_SUFFIX = "_outline";
    /**
     * Multiplier for the JSON coordinates; at 1.0 they are used unchanged.
     */
    private static final float FACTOR = 1.0f;

	private Context mContext;

	public TaskFactory(Context context) {
		mContext = context;
	}

	public Map<String, Task> createTasks() {
		try {
			InputStream is = mContext.getAssets().open("letters.json");
			Map<String, Task> result = new HashMap<String, Task>();
			JSONArray tasks = new JSONArray(readText(is));

			for (int i = 0; i < tasks.length(); i++) {
				JSONObject taskObj = tasks.getJSONObject(i);
				Task task = createTask(taskObj);

				result.put(task.getName(), task);
			}

			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private Task createTask(JSONObject taskObj) throws JSONException {
		String name = taskObj.getString("name");
		Task result = new Task();
	
		result.setName(name);
		result.setImageResource(getDrawableId(name));
		// The outline drawable is the task name plus "_outline", and the finished image uses the
		// bare name.
		result.setOutlineResource(getDrawableId(name + OUTLINE_SUFFIX));
		result.setPieces(createPieces(taskObj));
	
		return result;
	}

	private List<PieceData> createPieces(JSONObject taskObj) throws JSONException {
		List<PieceData> result = new ArrayList<PieceData>();
		String name = taskObj.getString("name");
		JSONArray pieces = taskObj.getJSONArray("pieces");
	
		for (int i = 0; i < pieces.length(); i++) {
			JSONArray piece = pieces.getJSONArray(i);
			// Piece images are numbered from 1 in array order: the second piece of a task named
			// "sq" uses drawable "sq_part_2".
			int resource = getDrawableId(name + PART_SUFFIX + (i + 1));
			// Each piece entry is a two-number array, x then y, giving the piece's target
			// position.
			Point destPosition = new Point((int) (piece.getInt(0) * FACTOR), (int) (piece.getInt(1) * FACTOR));
	
			result.add(new PieceData(resource, destPosition));
		}
	
		return result;
	}

	private int getDrawableId(String name) {
		try {
			return R.drawable.class.getField(name).getInt(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies in 1 KB chunks and decodes with the platform default charset. An IOException ends the
	 * copy, and what was read so far is returned.
	 */
	private String readText(InputStream inputStream) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte buf[] = new byte[1024];
		int len;

		try {

			while ((len = inputStream.read(buf)) != -1) {
				outputStream.write(buf, 0, len);
			}

			outputStream.close();
			inputStream.close();
		} catch (IOException e) {
		}

		return outputStream.toString();
	}
}
