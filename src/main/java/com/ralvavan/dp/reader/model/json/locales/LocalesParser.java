package com.ralvavan.dp.reader.model.json.locales;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralvavan.framework.utils.FileUtils2;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class LocalesParser
{
	private static final String TAG = "JSONLocalesParser";

	/**
	 * Create a LocalesModel object from a filepath.
	 * 
	 * @param filepath
	 *            The filepath of the json file.
	 * @return The matching LocalesModel, <code>null</code> if an error occurred while reading file.
	 */
	public static LocalesModel parseFile(String filepath)
	{
		LocalesModel localesModel = null;
		BufferedReader reader = null;
		try
		{
			// Returns null instead of throwing when the file is missing or reading fails; Gson
			// also returns null for an empty file.
			reader = new BufferedReader(new FileReader(filepath));
			// The JSON uses single-letter member names, which map to fields through the
			// @SerializedName annotations on LocalesModel.
			localesModel = new Gson().fromJson(reader, LocalesModel.class);
		}
		catch (FileNotFoundException e)
		{
			Log.w(TAG, "parseFile::File not found : " + filepath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JsonParseException e)
		{
			Log.w(TAG, "parseFile::Malformed JSON : " + filepath);
		}
		finally
		{
			FileUtils2.close(reader);
		}

		return localesModel;
	}
}
