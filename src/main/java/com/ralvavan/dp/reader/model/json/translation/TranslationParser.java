package com.ralvavan.dp.reader.model.json.translation;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TranslationParser
{
	private static final String TAG = "JSONTranslationParser";

	/**
	 * Create a TranslationModel object from a filepath.
	 * 
	 * @param filepath
	 *            The filepath of the json file.
	 * @return The matching TranslationModel, <code>null</code> if an error occurred while reading file.
	 */
	public static TranslationModel parseFile(String filepath)
	{
		TranslationModel textModel = null;
		// A null path returns null without touching the file system. The if guards the whole try
		// block.
		if(filepath != null)
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(filepath));
			GsonBuilder gb = new GsonBuilder();
			// TranslationSpread has no no-arg constructor, and its bubbles use plain member names.
			// Spreads therefore go through this custom deserializer.
			gb.registerTypeAdapter(TranslationSpread.class, new TranslationSpreadDeserializer());
			try
			{
				textModel = gb.create().fromJson(reader, TranslationModel.class);
			}
			finally
			{
				reader.close();
			}
		}
		catch (FileNotFoundException e)
		{
			Log.w(TAG, "parseFile::File not found : " + filepath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RuntimeException e)
		{
			textModel = null;
			Log.w(TAG, "parseFile::Could not parse file : " + filepath, e);
		}

		return textModel;
	}
}
