package com.ralvavan.dp.reader.model.json.paneling;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Declared abstract and holds only the static parseFile, so it is never instantiated directly.
 */
public abstract class PanelingParser
{
	private static final String TAG = "JSONPanelingParser";

	/**
	 * Create a PanelingModel object from a filepath.
	 * 
	 * @param filepath
	 *            The filepath of the json file.
	 * @return The matching PanelingModel, <code>null</code> if an error occurred while reading file.
	 */
	public static PanelingModel parseFile(String filepath)
	{
		PanelingModel panelingModel = null;
		try
		{
			// A missing file or a read failure yields null instead of an exception; an empty file
			// also gives null.
			BufferedReader reader = new BufferedReader(new FileReader(filepath));
			try
			{
				// Single-letter JSON members map through @SerializedName on the model classes.
				panelingModel = new Gson().fromJson(reader, PanelingModel.class);
			}
			finally
			{
				reader.close();
			}
		}
		catch (JsonParseException e)
		{
			Log.w(TAG, "parseFile::Invalid JSON : " + filepath);
		}
		catch (FileNotFoundException e)
		{
			Log.w(TAG, "parseFile::File not found : " + filepath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return panelingModel;
	}
}
