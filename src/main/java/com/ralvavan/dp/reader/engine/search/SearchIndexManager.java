/*
 * Manages the single search index database that holds pages and their text for many issues, keyed
 * by issue id. Callers open and close it through a reference count. They then either import a
 * whole issue database by attaching it and copying its rows, or add pages and text one at a time.
 * An Indexed row per issue marks it as known, and search only queries issues that have one. Page
 * holds display data, Text holds location data and TextContent holds the full-text rows; Text and
 * TextContent are linked by sharing a rowid.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class SearchIndexManager
{
	private CentralizedIndexHelper helper;
	private SQLiteDatabase database;
	/**
	 * Process-wide instance. The directory passed to the first getInstance call fixes the database
	 * location, and later arguments are ignored.
	 */
	private static SearchIndexManager instance;
	/**
	 * Counts unmatched open calls, so the shared connection is opened once and closed only by the
	 * last close.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	private SearchIndexManager(Context context, String dbDirectory)
	{
		helper = new CentralizedIndexHelper(context, dbDirectory);
	}

	public synchronized static SearchIndexManager getInstance(Context context, String dbDirectory)
	{
		if (instance == null)
		{
			instance = new SearchIndexManager(context, dbDirectory);
		}
		return instance;
	}

	public synchronized void open()
	{
		if (openCount.incrementAndGet() == 1)
		{
			database = helper.getWritableDatabase();
			if (database != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					// On Android 4.1 and later an fts4aux table over TextContent is created to
					// expose the indexed terms.
					database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(TextContent);");
				}
			}
		}
	}

	public synchronized void close()
	{
		if (openCount.decrementAndGet() == 0)
		{
			database.close();
		}
	}

	public void importIssue(String issueFile, String issueId_cti)
	{
		// Only the second underscore-separated part is kept as the issue id, so abc_123 or
		// abc_123_x both become 123. Ids without an underscore pass through unchanged.
		String[] split = issueId_cti.split("_");
		if (split.length >= 2)
		{
			issueId_cti = split[1];
		}
		Cursor cursor = queryIndexed(issueId_cti);
		if (cursor == null)
		{
			return;
		}

		boolean attached = false;
		boolean inTransaction = false;
		try
		{
			// An existing Indexed row means the issue is already imported, so nothing is copied;
			// the finally block still closes the cursor.
			if (cursor.getCount() > 1 || cursor.moveToFirst())
			{
				return;
			}

			database.execSQL("attach Database ? as issueDB", new String[] { issueFile });
			attached = true;
			// The Indexed row and all copied rows commit together. If any statement throws, the
			// finally block ends the transaction without marking it successful, which rolls
			// everything back, and then detaches issueDB.
			database.beginTransaction();
			inTransaction = true;

			insertIndexed(issueId_cti);

			boolean pageNameColExist = false;
			// Reading at most one row is enough to learn the column names; getColumnIndex returns
			// -1 when the issue's Page table lacks PageName.
			Cursor pragmaCursor = database.rawQuery("SELECT * FROM IssueDB.Page LIMIT 0,1", null);
			if (pragmaCursor.getColumnIndex("PageName") >= 0)
			{
				pageNameColExist = true;
			}
			pragmaCursor.close();

			Cursor textCursor = database.rawQuery("SELECT * FROM Text", null);
			// Text row count taken before the Text insert below; it becomes the rowid offset for
			// TextContent.
			int textRowCount = textCursor.getCount();
			textCursor.close();

			if (pageNameColExist)
			{
				// Each page Path is built as ArticleId/LayoutCode/SpreadId/PageId, for example
				// 12/A/3/1, the format that readResult splits apart again.
				database
						.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PageName, PreviewPath FROM issueDB.Page",
								new Object[] { issueId_cti });
			}
			else // no PageName column: the page ID is used as name
			{
				database
						.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ID, PreviewPath FROM issueDB.Page",
								new Object[] { issueId_cti });
			}

			database
					.execSQL("INSERT INTO Text(IssueId, Path, PdfPath, IndexInPdf, RootPath, RootIssueId) SELECT ?, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PdfPath, IndexInPdf, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ? FROM issueDB.Page",
							new Object[] { issueId_cti, issueId_cti });

			// The TextContent rowid is the earlier Text count plus the issue page rowid, so 40
			// existing rows and page rowid 3 give 43. Search depends on this when it joins
			// Text.rowid to TextContent.rowid.
			database
					.execSQL("INSERT INTO TextContent(rowid, content) SELECT ("
							+ textRowCount
							+ " + Page.rowid), content FROM issueDB.PageContent JOIN issueDB.Page ON Page.rowid=PageContent.rowid");
			// The issue is marked complete inside the transaction, so a failed import leaves no
			// Indexed row at all.
			setIndexComplete(issueId_cti, 1);
			database.setTransactionSuccessful();
			database.endTransaction();
			inTransaction = false;
			// The detach runs only after the transaction has ended. Clearing the flag stops the
			// finally block from detaching a second time.
			database.execSQL("detach Database issueDB");
			attached = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (inTransaction)
			{
				database.endTransaction();
			}
			if (attached)
			{
				try
				{
					database.execSQL("detach Database issueDB");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * Inserts a page and its text in one transaction. The text is skipped when the issue's Indexed
	 * row could not be found or created. Errors are printed, and the transaction is then rolled
	 * back.
	 */
	public synchronized void addPageAndText(String issueId, String path, String pdfPath, int indexInPdf,
			String previewPath, String pageName, String rootPath, String pageContent)
	{
		if (TextUtils.isEmpty(issueId))
		{
			return;
		}
		database.beginTransaction();
		try
		{
			long pageId = insertPage(issueId, path, previewPath, pageName);
			if (pageId > -1)
			{
				insertText(issueId, path, pdfPath, indexInPdf, rootPath, pageContent);
			}

			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Adds a page to the search DB. Its text is inserted separately.
	 */
	public void addPage(String issueId, String path, String previewPath, String pageName)
	{
		if (TextUtils.isEmpty(issueId))
		{
			return;
		}
		database.beginTransaction();
		try
		{
			insertPage(issueId, path, previewPath, pageName);

			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Text is added only for an issue that already has an Indexed row; otherwise the transaction
	 * commits with no change.
	 */
	public void addText(String issueId, String path, String pdfPath, int indexInPdf, String rootPath,
			String content)
	{
		if (TextUtils.isEmpty(issueId))
		{
			return;
		}
		database.beginTransaction();
		Cursor cursor = null;
		try
		{
			cursor = queryIndexed(issueId);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					insertText(issueId, path, pdfPath, indexInPdf, rootPath, content);
				}
			}

			database.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
			database.endTransaction();
		}
	}

	/**
	 * Finds or creates the issue's Indexed row and returns its rowid, then inserts the Page row.
	 * It returns -1 when the Indexed insert fails or no cursor comes back. The Page insert's own
	 * result is not checked.
	 */
	private long insertPage(String issueId, String path, String previewPath, String pageName)
	{
		long indexId;
		Cursor cursor = queryIndexed(issueId);
		if (cursor != null)
		{
			if (!cursor.moveToFirst())
			{
				indexId = insertIndexed(issueId);
			}
			else
			{
				indexId = (long) cursor.getInt(0);
			}

			if (indexId > -1)
			{
				ContentValues values = new ContentValues();
				values.put("IssueId", issueId);
				values.put("Path", path);
				values.put("PageName", pageName);
				values.put("PreviewPath", previewPath);
				database.insert("Page", null, values);
			}

			cursor.close();
		}
		else
		{
			indexId = -1;
		}

		return indexId;
	}

	private void insertText(String issueId, String path, String pdfPath, int indexInPdf, String rootPath,
			String pageContent)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("IssueId", issueId);
		contentValues.put("Path", path);
		contentValues.put("PdfPath", pdfPath);
		contentValues.put("IndexInPdf", Integer.valueOf(indexInPdf));
		contentValues.put("RootPath", rootPath);
		contentValues.put("RootIssueId", issueId);

		// This rowid is reused as the TextContent rowid, keeping both tables aligned for the
		// search join; a failed Text insert yields -1 here.
		long rowid = database.insert("Text", null, contentValues);

		ContentValues values = new ContentValues();
		values.put("rowid", Long.valueOf(rowid));
		values.put("Content", pageContent);

		database.insert("TextContent", null, values);
	}

	/**
	 * Searches the text of an indexed issue; results contained in searchResultsWithDuplicateArticle are left out.
	 */
	public synchronized List<SearchResult> search(String issueId, String searchTerm,
			List<SearchResult> searchResultsWithDuplicateArticle, AVEDocument document)
	{

		// The TreeSet orders results by article id, then page name, and keeps only one result for
		// each such pair.
		Set<SearchResult> searchResultSet = new TreeSet<SearchResult>();

		Cursor cursor = queryIndexed(issueId);
		if (cursor != null)
		{
			// only an indexed issue is searched
			if (cursor.moveToFirst() && cursor.getInt(0) > -1)
			{
				// The subquery picks this issue's Text rows that match the prefix term, joins them
				// to Page through RootIssueId and RootPath, and groups by PreviewPath so one row
				// per preview survives. The outer query keeps those rows when they also match the
				// term with asterisks on both sides; parameters bind in that order.
				String query = "SELECT Text.RootPath, Text.IndexInPdf, Text.PdfPath, Text2.PreviewPath, Text2.PageName, snippet(TextContent,'<b><font color=\"#73cdff\">','</font></b>'), Text.RootIssueId FROM Text JOIN TextContent ON Text.rowid=TextContent.rowid JOIN(SELECT Page.PreviewPath AS PreviewPath, Page.PageName AS PageName, Text.rowid AS id FROM Text JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path JOIN TextContent ON Text.rowid=TextContent.rowid WHERE Text.IssueId=? AND TextContent MATCH ? GROUP BY Page.PreviewPath) AS Text2 ON Text.rowid=Text2.id WHERE TextContent MATCH ? ORDER BY Text2.PreviewPath";
				Cursor result = database.rawQuery(query,
						new String[] { issueId, searchTerm + "*", "*" + searchTerm + "*" });
				if (result != null)
				{
					while (result.moveToNext())
					{
						SearchResult searchResult = readResult(result, searchTerm, searchResultsWithDuplicateArticle,
								document);
						if (searchResult != null)
						{
							searchResultSet.add(searchResult);
						}
					}
					result.close();
				}
			}
			cursor.close();
		}

		return new ArrayList<SearchResult>(searchResultSet);

	}

	/**
	 * Maps one cursor row to a SearchResult. It returns null when the given list already holds an
	 * equal result, meaning the same term, article and issue.
	 */
	private SearchResult readResult(Cursor cursor, String searchTerm,
			List<SearchResult> searchResultsWithDuplicateArticle, AVEDocument document)
	{
		SearchResult searchResult = new SearchResult();

		// RootPath has four slash-separated parts, so 12/A/3/1 gives article 12, layout A, spread
		// 3 and page 1. Fewer parts or ids that are not numeric throw.
		String[] splitPath = cursor.getString(0).split("/");

		searchResult.setSearchTerm(searchTerm);
		searchResult.setArticleId(Integer.parseInt(splitPath[0]));
		searchResult.setLayoutCode(splitPath[1]);
		searchResult.setSpreadId(Integer.parseInt(splitPath[2]));
		searchResult.setPageId(Integer.parseInt(splitPath[3]));
		searchResult.setIndexInPdf(cursor.getInt(1));
		searchResult.setPdfPath(cursor.getString(2));
		if (!TextUtils.isEmpty(cursor.getString(3)))
		{
			// Preview paths are relative to the document folder; an empty one becomes the empty
			// string rather than null.
			searchResult.setPreviewPath(document.getDocumentPath() + File.separator + cursor.getString(3));
		}
		else
		{
			searchResult.setPreviewPath("");
		}
		searchResult.setSnippet(cursor.getString(5));
		searchResult.setPageName(cursor.getString(4));
		searchResult.setIssueId(cursor.getString(6));
		if (searchResultsWithDuplicateArticle != null && searchResultsWithDuplicateArticle.contains(searchResult))
		{
			return null;
		}
		return searchResult;
	}

	public synchronized boolean isOpen()
	{
		return database != null && database.isOpen();
	}

	/**
	 * Returns rowid, IssueId and IndexComplete of the issue's Indexed rows. The caller must close
	 * the cursor.
	 */
	public Cursor queryIndexed(String issueId)
	{
		return database.rawQuery(
				"SELECT rowid, IssueId, IndexComplete FROM Indexed WHERE IssueId=?",
				new String[] { issueId });
	}

	/**
	 * New issues start with IndexComplete set to 0. The method returns the new rowid, or -1 when
	 * the insert fails.
	 */
	public synchronized long insertIndexed(String issueId)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("IndexComplete", Integer.valueOf(0));
		contentValues.put("IssueId", issueId);
		return database.insert("Indexed", null, contentValues);
	}

	public synchronized boolean removeIndexed(String issueId)
	{
		// Only the row whose IssueId equals the given id is removed.
		return database.delete("Indexed", "IssueId=?", new String[] { issueId }) > 0;
	}

	/**
	 * Returns true when at least one Indexed row for the issue was updated; importIssue passes 1
	 * once copying is done.
	 */
	public synchronized boolean setIndexComplete(String issueId, int success)
	{
		ContentValues contentValues = new ContentValues();
		contentValues.put("IndexComplete", Integer.valueOf(success));

		return database.update("Indexed", contentValues, "IssueId=?", new String[] { issueId }) > 0;
	}

	/**
	 * Returns every Page.Path stored for the issue in cursor order, or an empty list when there
	 * are none.
	 */
	public List<String> getPagePaths(String issueId)
	{
		List<String> pagePaths = new ArrayList<String>();
		String query = "SELECT Page.Path FROM Page WHERE Page.IssueId=?";
		Cursor cursor = database.rawQuery(query, new String[] { issueId });
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				while (cursor.getCount() > 0 && cursor.moveToNext())
				{
					pagePaths.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
		return pagePaths;
	}

}
