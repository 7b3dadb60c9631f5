package com.ralvavan.dp.kioskwidgets.clippings;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All clippings live as one JSON array in ".clippingPersistance" inside the given folder. Every
 * save rewrites the whole file.
 */
public class ClippingDao
{

	/**
	 * Try to add a clipping in the json on the device
	 * 
	 * @param context
	 *            Application context
	 * @param item
	 *            the clipping to add
	 * @param folderName
	 *            path to clippings
	 * @return if it's a success
	 */
	public static boolean addClipping(Context context, ClippingItem item, String folderName)
	{

		// The full list is loaded and rewritten to append one item. The method always returns
		// true, whatever happened during the write.
		List<ClippingItem> clippings = loadClippings(context, folderName);

		clippings.add(item);

		String json = new Gson().toJson(clippings);
		writeFile(folderName + File.separator + ".clippingPersistance", context, json);
		return true;
	}

	/**
	 * Try to save all clippings in the json on the device
	 * 
	 * @param context
	 *            Application context
	 * @param clippings
	 *            the clippings to write
	 * @param folderName
	 *            path to clippings
	 * @return if it's a success
	 */
	public static boolean saveClippings(Context context, List<ClippingItem> clippings, String folderName)
	{

		String json = new Gson().toJson(clippings);
		writeFile(folderName + File.separator + ".clippingPersistance", context, json);
		return true;
	}

	/**
	 * Ensure we have a json to write, if not create the json
	 * 
	 * @param context
	 * @param folderName
	 */
	public static void ensureStorage(Context context, String folderName)
	{

		// clippings folder

		File folder = new File(folderName);

		if (!folder.exists() || !folder.isDirectory())
			folder.mkdirs();

		File clippings = new File(folderName + File.separator + ".clippingPersistance");

		// A new file is seeded with "[]" so later reads parse to an empty list instead of nothing.
		if (!clippings.exists() || clippings.isDirectory())
		{
			try
			{
				clippings.createNewFile();
				String json = new Gson().toJson(new ArrayList<ClippingItem>());
				writeFile(folderName + File.separator + ".clippingPersistance", context, json);

			}
			catch (IOException e1)
			{
				Log.e("clippingDAO", "Create Gson File Failed!");
			}
		}
	}

	/**
	 * Write file on the disk
	 * 
	 * @param folderName
	 *            path where we have the file
	 * @param context
	 * @param body
	 */
	private static void writeFile(String folderName, Context context, String body)
	{

		try
		{
			File f = new File(folderName);
			if (!f.exists())
				f.createNewFile();

			// Passing false truncates the file, so it only ever holds the latest JSON. Any
			// exception is printed and swallowed, so callers cannot detect a failed write.
			FileOutputStream outputStream = new FileOutputStream(f, false);

			try
			{
				outputStream.write(body.getBytes());
			}
			finally
			{
				outputStream.close();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Load clippings from the json in the device
	 * 
	 * @param context
	 *            application context
	 * @param folderName
	 *            path where our file is
	 * @return clippingItem List
	 */
	public static List<ClippingItem> loadClippings(Context context, String folderName)
	{

		// Storage is ensured first so the file normally exists before it is read.
		ensureStorage(context, folderName);

		StringBuilder text = new StringBuilder();
		InputStreamReader isr = null;
		try
		{
			File file = new File(folderName + File.separator + ".clippingPersistance");
			if (file.exists())
			{
				FileInputStream fis = new FileInputStream(file);
				isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);
				String line;
				while ((line = br.readLine()) != null)
				{
					// Lines are joined without separators, which keeps the JSON valid because line
					// breaks only occur as whitespace between tokens.
					text.append(line);
				}
			}
			if (isr != null)
				isr.close();

		}
		catch (FileNotFoundException e)
		{

		}
		catch (IOException e)
		{

		}

		String json = text.toString();
		// Parsing into a raw List yields one map per element. An empty file gives null, which
		// becomes an empty list below.
		List<Map<String, Object>> items = new Gson().fromJson(json, List.class);

		List<ClippingItem> clippings = new ArrayList<ClippingItem>();

		if (items == null)
		{
			clippings = new ArrayList<ClippingItem>();
		}
		else
		{
			for (Map<String, Object> options : items)
			{

				if (options != null)
				{
					// createFromMap may return null for an unknown "_fileType" or for a clip with
					// no "_filePath", and such nulls are skipped.
					ClippingItem clip = ClippingItem.createFromMap(options);
					if (clip != null)
						clippings.add(clip);
				}
			}
		}

		return clippings;
	}

	/**
	 * Remove a clipping from the json
	 * 
	 * @param context
	 *            application context
	 * @param clippingItem
	 *            clipping to remove
	 * @param filePath
	 *            path to clippings
	 */
	public static void removeClipping(Context context, ClippingItem clippingItem, String filePath)
	{
		// Matching uses equals, so every stored item equal to the given one is removed, duplicates
		// included.
		List<ClippingItem> clippingItems = loadClippings(context, filePath);
		List<ClippingItem> toRemove = new ArrayList<ClippingItem>();
		for (ClippingItem item : clippingItems)
		{
			if (item.equals(clippingItem))
			{
				toRemove.add(item);
			}
		}
		clippingItems.removeAll(toRemove);
		saveClippings(context, clippingItems, filePath);
		toRemove.clear();
	}

}
