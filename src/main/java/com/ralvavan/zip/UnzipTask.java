/*
 * Extracts a ZIP archive as a background Task, reports progress as the percentage of bytes
 * written, and turns a failure into a specific exception. extract checks free external storage
 * against the archive size, then calls unzipFile. A false result leads to a second space check at
 * 50 MiB (52,428,800 bytes), which chooses between NoSpaceAvailableException and UnzipIOException.
 * unzipFile normally writes into a sibling _tmp directory and renames it to the target at the end,
 * so a partial result is not left at the target; with inPlace it writes straight into the target.
 */
package com.ralvavan.zip;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.ralvavan.exceptions.NoSpaceAvailableException;
import com.ralvavan.exceptions.UnzipIOException;
import com.ralvavan.framework.R;
import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class UnzipTask extends Task
{

	private int entryCount = 0;
	private long totalBytes = 0;
	private boolean deleteZip;
	private String zipPath;
	private String targetPath;
	private boolean inPlace;
	private Context context;

	@Override
	protected Object process(Object obj) throws IOException
	{
		// The task argument is cast to String[], but extract works from the paths given to the
		// constructor.
		return extract((String[]) obj);
	}

	public UnzipTask(Context context, String zipPath, String targetPath, boolean deleteZip, boolean inPlace)
	{
		this.context = context;
		this.zipPath = zipPath;
		this.targetPath = targetPath;
		this.deleteZip = deleteZip;
		this.inPlace = inPlace;
	}

	protected String extract(String[] params) throws IOException
	{
		// With either path null, nothing is extracted and the task completes with null.
		if ((zipPath != null) && (targetPath != null))
		{
			// Check if we can fit the ZIP file in the SDCard
			// Get the size of the file
			File zipFile = new File(zipPath);
			long zipSize = zipFile.length();
			if (!hasEnoughSpace(zipSize))
				throw new NoSpaceAvailableException(context);

			// Unzip the zip package to App file system.
			boolean unzipped;
			try
			{
				unzipped = unzipFile(zipPath, targetPath, deleteZip, inPlace);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
			if (!unzipped)
			{
				if (!hasEnoughSpace(50 * 1024 * 1024))
					throw new NoSpaceAvailableException(context);
				else
					throw new UnzipIOException(context);
			}
		}
		return null;
	}

	private boolean hasEnoughSpace(long required)
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes are the block size times the available blocks; the test is strict, so having
		// exactly the required amount counts as too little.
		long availableMemory = stat.getBlockSize() * availableBlocks;
		if (availableMemory > required)
			return true;
		else
			return false;
	}

	public boolean unzipFile(String zipFilePath, String targetUnzipPath, boolean deleteZip, boolean inPlace)
			throws IOException
	{
		long t1 = SystemClock.uptimeMillis();
		boolean hasError = false;

		/*
		 * De-compress the ZIP file to targetPath, using java.util.zip.ZipFile
		 */
		ZipFile zipFile = null;
		try
		{
			zipFile = new ZipFile(zipFilePath);
			// A first pass sums the uncompressed entry sizes into totalBytes, which is the
			// denominator for the progress percentage.
			this.entryCount = zipFile.size();
			this.totalBytes = 0;
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements())
			{
				ZipEntry entry = entries.nextElement();
				totalBytes += entry.getSize();
			}
			String targetPath = null;
			// CALCULATE TARGET EXTRACT PATH DIRECTORY AND CREATE IT
			if (targetUnzipPath == null)
			{
				if (zipFilePath.lastIndexOf(".") != -1)
				{
					targetPath = zipFilePath.substring(0, zipFilePath.lastIndexOf("."));
				}
				else
				{
					targetPath = zipFilePath + "_extr";
				}
			}
			else
			{
				targetPath = targetUnzipPath;
			}

			File targetDir = new File(targetPath);
			String tmpPath = targetPath + "_tmp";
			File tmpDir = new File(tmpPath);

			File outpuDir;
			if (inPlace)
			{
				outpuDir = targetDir;
			}
			else
			{
				outpuDir = tmpDir;
			}

			// Any old _tmp and target directories are deleted first, so a run that is not in place
			// starts from an empty temporary directory.
			if (!inPlace)
			{
				// remove tmpDir if it exists
				if (tmpDir.exists())
				{
					publishProgress(new SimpleProgress(
							context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0));
					FileUtils2.deleteDirectory(tmpPath); // Delete the directory
				}

				// mkdir creates only the last path element, so the target's parent must exist or
				// this throws.
				if (!tmpDir.mkdir())
				{
					throw new RuntimeException("Can't create directory: " + tmpDir);
				}

				// remove targetDir if it exists
				if (targetDir.exists())
				{
					publishProgress(new SimpleProgress(
							context.getString(R.string.afutils_unzip_task_progress_rm_old), "", 0));
					FileUtils2.deleteDirectory(targetPath); // Delete the directory
				}
			}

			File file = new File(outpuDir.getAbsolutePath(), ".nomedia");
			try
			{
				file.createNewFile();
			}
			catch (IOException e)
			{
				Log.w("UnzipTask", e.toString());
				Log.w("UnzipTask", "Failed creating .nomedia file");
			}

			publishProgress(new SimpleProgress(context.getString(R.string.afutils_unzip_task_progress_unziping), "",
					0));
			int bytesCopied = 0;
			float percent = 0;
			float saveddecimal = 0;

			entries = zipFile.entries();
			while (entries.hasMoreElements() && !isCancelled() && !hasError)
			{
				ZipEntry entry = entries.nextElement();
				File dstFile = new File(outpuDir.getAbsolutePath(), entry.getName());
				// An entry whose canonical path escapes the output directory, such as ../x, stops
				// extraction and makes the method return false.
				if (!isInsideDirectory(outpuDir, dstFile))
				{
					Log.w("UnzipTask", "Zip entry outside of target directory: " + entry.getName());
					hasError = true;
					break;
				}
				if (entry.isDirectory())
				{
					// An existing directory is deleted with its contents and then recreated;
					// because mkdir needs the parent, directory entries must come after their
					// parents' entries.
					if (dstFile.exists())
					{
						FileUtils.deleteDirectory(dstFile);
					}
					if (!dstFile.mkdir())
					{
						throw new RuntimeException("Can't create directory: " + dstFile);
					}
				}
				else
				{
					// File entries of size 0 or of unknown size (-1) are not written.
					if (entry.getSize() > 0)
					{
						if (!dstFile.getParentFile().exists())
						{
							if (!dstFile.getParentFile().mkdirs())
							{
								throw new RuntimeException("Can't create directories: " + dstFile);
							}
						}
						// Determine BUFFERSIZE
						int BUFFERSIZE = 8192;
						// Buffer size follows entry size: above 512 KiB it is 16 KiB, below 4 KiB
						// it is 4 KiB, otherwise 8 KiB, so a 1 MiB entry gets 16384. The copy loop
						// still reads 4096 bytes at a time.
						long uncompressedSize = entry.getSize();
						if (uncompressedSize != -1)
						{
							if (uncompressedSize > 524288)
							{ // if > .5M
								BUFFERSIZE = 0x4000; // 16KB buffer
							}
							else if (uncompressedSize < 4096)
							{
								BUFFERSIZE = 0x1000; // 4KB buffer
							}
						}

						BufferedInputStream inr = new BufferedInputStream(zipFile.getInputStream(entry),
								BUFFERSIZE);
						BufferedOutputStream fos;
						try
						{
							fos = new BufferedOutputStream(new FileOutputStream(dstFile), BUFFERSIZE);
						}
						catch (IOException e)
						{
							inr.close();
							throw e;
						}
						try
						{
							byte[] buf = new byte[4096];
							while (!isCancelled())
							{
								int read = inr.read(buf);
								if (-1 == read)
								{
									break;
								}
								fos.write(buf, 0, read);
								// publishing the progress....
								bytesCopied += read;
								percent = ((float) bytesCopied / (float) totalBytes) * 100;
								// Progress is published after a gain of at least 2 points: with a
								// totalBytes of 1,000,000 that is roughly every 20,000 bytes.
								if (percent >= saveddecimal + 2)
								{
									saveddecimal = percent;
									publishProgress(new SimpleProgress(null, "", (int) percent));
								}
							}
						}
						catch (Exception ex)
						{
							// A read or write failure marks the archive as failed; the outer loop
							// stops at its next check, and finally still closes both streams.
							ex.printStackTrace();							
							hasError = true;
						}
						finally
						{
							fos.flush();
							fos.close();
							inr.close();
							
						}
					}					
				}
			}			
			if (!inPlace)
			{
				// A failed rename counts as an error, which triggers the deletion below.
				if (!tmpDir.renameTo(targetDir))
					hasError = true;
			}
			publishProgress(new SimpleProgress(context.getString(R.string.afutils_unzip_task_progress_done),
					entryCount + " / " + entryCount, 100));
			zipFile.close();

			if (isCancelled() || hasError)
			{
				if (Debug.LOGENABLED)
				{
					Log.e("UnzipTask", "Error Occured while unzipping : " + zipFilePath);
				}
				this.entryCount = 0;
				// With inPlace, a failed or cancelled run leaves whatever was already written in
				// the target.
				if (!inPlace){
					FileUtils2.deleteDirectory(tmpPath); // Delete the directory
					FileUtils2.deleteDirectory(targetPath); // Delete the directory
				}
			}

			// deleteZip removes the archive whatever the outcome.
			if (deleteZip)
			{
				new File(zipFilePath).delete(); // Delete the ZIP file
			}
			long t2 = SystemClock.uptimeMillis();
			float time = (t2 - t1) / 1000f;
			if (Debug.LOGENABLED)
				Log.e("UnzipTask", "Time : " + time);

		}
		catch (ZipException e)
		{
			// A ZipException, such as an unreadable archive, yields false; other IOExceptions
			// propagate to extract.
			e.printStackTrace();
			hasError = true;
		}
		finally
		{
			if (zipFile != null)
				zipFile.close();
		}
		return !hasError;
	}

	private static boolean isInsideDirectory(File dir, File candidate) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = candidate.getCanonicalPath();
		return path.equals(base) || path.startsWith(base + File.separator);
	}

	/**
	 * Returns the path given to the constructor, not one derived inside unzipFile.
	 */
	public String getTargetPath()
	{
		return targetPath;
	}
}
