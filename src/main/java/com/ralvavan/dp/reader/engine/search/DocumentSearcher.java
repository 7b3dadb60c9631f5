/*
 * Runs full-text searches against one document's own SQLite search database and turns each
 * matching page into a SearchResult. open and close are reference counted: only the first open
 * opens the file and only the last close closes it. Every open therefore needs a matching close,
 * and search must run between them. Each row's position is resolved through the document, and a
 * row is dropped when the document cannot supply its article page.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.PageBitmapUtils;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.model.locations.NoLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class DocumentSearcher
{
	private Context context;
	private AVEDocument document;

	private SQLiteDatabase database;
	/**
	 * Number of unmatched open calls; all of them share the single database field.
	 */
	private AtomicInteger openCount = new AtomicInteger();

	public DocumentSearcher(Context context, AVEDocument document)
	{
		this.context = context;
		this.document = document;
	}

	public void open()
	{
		if (openCount.incrementAndGet() == 1)
		{
			database = SQLiteDatabase.openDatabase(document.getSearchDbPath(), null,
					SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			if (database != null)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					// On Android 4.1 and later an fts4aux table over PageContent is created, which
					// exposes the index's term list.
					database.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS __terms USING fts4aux(PageContent);");
				}
			}
		}
	}

	public void close()
	{
		if (openCount.decrementAndGet() == 0)
		{
			database.close();
		}
	}

	/**
	 * Walks the cursor once and closes it afterwards; the column order follows the SELECT in
	 * search.
	 */
	protected List<SearchResult> processCursor(String query, Cursor cursor)
	{
		List<SearchResult> massageResult = new ArrayList<SearchResult>();
		while (cursor.moveToNext())
		{
			// ID, ArticleId, LayoutCode, SpreadId, PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, snippet
			String id = cursor.getString(0);
			SearchResult searchResult = new SearchResult();
			searchResult.searchTerm = query;
			// Columns 1, 3 and 4 are ArticleId, SpreadId and PageId. The document maps this
			// position to a NoLocation whose section, spread and page fill the result.
			PagePositionLocation currentPageLocation = new PagePositionLocation(null, cursor.getInt(1),
					cursor.getInt(3), cursor.getInt(4));
			NoLocation noLocation;
			noLocation = (NoLocation) document
					.resolveLocation((Location2) currentPageLocation);
			searchResult.articleId = noLocation.getNumSection();
			searchResult.layoutCode = cursor.getString(2);
			searchResult.spreadId = noLocation.getNumSpread();
			searchResult.pageId = noLocation.getNumPage();
			searchResult.indexInPdf = cursor.getInt(5);
			if (!TextUtils.isEmpty(cursor.getString(6)))
			{
				// Stored paths are relative to the document folder, so a PdfPath of p/1.pdf
				// becomes documentPath/p/1.pdf. An empty path leaves the field null.
				searchResult.pdfPath = document.getDocumentPath() + "/" + cursor.getString(6);
			}

			if (!TextUtils.isEmpty(cursor.getString(7)))
			{
				searchResult.previewPath = document.getDocumentPath() + "/" + cursor.getString(7);
			}

			searchResult.snippet = cursor.getString(9);

			if (document.getArticlePage(context, noLocation.getNumSection(), noLocation.getNumSpread()) != null)
			{
				searchResult.pageName = PageBitmapUtils.getPageLabelAt(
						document.getArticlePage(context, noLocation.getNumSection(), noLocation.getNumSpread()),
						noLocation.getNumPage());
				if (TextUtils.isEmpty(searchResult.pageName))
				{ // no page label: the page ID + 1 is used instead
					// For example, ID "4" gives the name "5"; an ID that is not numeric would
					// throw NumberFormatException.
					searchResult.pageName = Integer.toString(Integer.parseInt(id) + 1);
				}
				massageResult.add(searchResult);
			}
			else
			{
				Log.d("Debug", "processCursor - aricle: " + searchResult.articleId + " spread: "
						+ searchResult.spreadId);
			}

		}
		cursor.close();
		return massageResult;
	}

	public List<SearchResult> search(String query)
	{
		// The query is recorded before searching. The result is null, not an empty list, when the
		// database is not open.
		DocumentSearchIndexer.setCurrentQuery(query);
		List<SearchResult> result = null;
		if (database.isOpen())
		{
			// The trailing asterisk makes the last word a prefix match, so searching lond also
			// finds london.
			Cursor cursor = database
					.rawQuery(
							"SELECT ID, ArticleId, LayoutCode, SpreadId, Page.PageId, IndexInPdf, PdfPath, PreviewPath, IssueId, snippet(PageContent,'<b><font color=\"#73cdff\">','</font></b>') FROM Page JOIN PageContent ON Page.ID = PageContent.PageId AND PageContent MATCH ?",
							new String[] { query + "*" });
			result = processCursor(query, cursor);
		}
		return result;
	}
}
