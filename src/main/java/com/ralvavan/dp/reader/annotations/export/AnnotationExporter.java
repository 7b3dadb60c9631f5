/*
 * Copies every bookmark and note held in the bookmark database reached through AnnotationDatabase
 * into the annotation repository, then clears that database. For each stored issue it saves one
 * bookmark annotation per bookmark, one numbered note annotation per note and one reference-cache
 * row keyed by the issue id. All saves go through a repository provider built on the shared
 * annotations database helper.
 */
package com.ralvavan.dp.reader.annotations.export;

import android.content.Context;

import com.ralvavan.dp.reader.annotations.export.bookmark.Bookmark;
import com.ralvavan.dp.reader.annotations.export.bookmark.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.export.bookmark.BookmarkNote;
import com.ralvavan.dp.reader.annotations.export.database.AnnotationDatabase;
import com.ralvavan.dp.reader.model.annotations.AnnotationImpl;
import com.ralvavan.dp.reader.model.annotations.AnnotationRepositoryProvider;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.ReferenceCache;
import com.ralvavan.dp.reader.model.annotations.RepositoryProvider;
import com.ralvavan.dp.reader.model.annotations.database.AnnotationsDatabaseHelper;

import es.rba.historianationalgeographic.android.R;

import java.util.Collection;
import java.util.List;

/**
 * Moves the stored bookmarks and notes into the annotation repository
 */
public class AnnotationExporter
{
    /**
     * export bookmark, notes and cache
     */
    public static void exportAnnotations(final Context context)
    {
        // Without an available source database nothing is read, saved or cleared.
        if (AnnotationDatabase.isAvailable(context))
        {
            List<BookmarkIssue> issueList = AnnotationDatabase.getStore(context).getCollection().getIssues();
            AnnotationsDatabaseHelper helper = AnnotationsDatabaseHelper.getInstance(context);
            RepositoryProvider repositoryProvider = new AnnotationRepositoryProvider(helper);

            // The time is read once, so every annotation and cache row from one run shares the
            // same creation and modification time.
            long now = System.currentTimeMillis();
            for (BookmarkIssue issue : issueList)
            {

				/* Save bookmarks */
                Collection<Bookmark> bookmarks = issue.getBookmarks();

                for (Bookmark bookmark : bookmarks)
                {
                    AnnotationImpl annotation = new AnnotationImpl();
                    annotation.setType(AnnotationTypeEnum.BOOKMARK);
                    // The path is article id, page id and a trailing 0 joined by slashes; for
                    // example, article 3, page 12 gives "3/12/0".
                    annotation.setPath(String.format("%d/%d/0", bookmark.getArticleId(), bookmark.getPageId()));
                    annotation.setTitle(bookmark.getTitle());
                    annotation.setIssueId(issue.getIssueId());
                    annotation.setModificationDate(now);
                    annotation.setCreationDate(now);
                    // Exported annotations are saved with an empty user id.
                    annotation.setUserId("");

                    repositoryProvider.getAnnotationRepository().save(annotation);
                }

            	/* Save Notes */
                Collection<BookmarkNote> notes = issue.getBookmarkNotes();
                // The counter restarts for each issue, so notes are numbered 1, 2, 3 within their
                // issue in the collection's iteration order.
                int noteNumber = 0;
                for (BookmarkNote note : notes)
                {
                    noteNumber++;
                    AnnotationImpl annotation = new AnnotationImpl();
                    annotation.setType(AnnotationTypeEnum.NOTE);
                    annotation.setPath(String.format("%d/%d/0", note.getArticleId(), note.getPageId()));
                    // The title is the localized note label, a space and the counter; for example,
                    // the third note of an issue gets the label followed by " 3".
                    annotation.setTitle(context.getResources().getString(R.string.afdpreaderengine_annotation_note) + " " + noteNumber);
                    annotation.setNote(note.getText());
                    annotation.setIssueId(issue.getIssueId());
                    annotation.setModificationDate(now);
                    annotation.setCreationDate(now);
                    annotation.setUserId("");

                    repositoryProvider.getAnnotationRepository().save(annotation);
                }

            	/* Save cache */
                ReferenceCache cashTable = new ReferenceCache();
                cashTable.setModificationDate(now);
                cashTable.setAppId(context.getApplicationContext().getPackageName());
                cashTable.setRefId(issue.getIssueId());
                repositoryProvider.getReferenceCachesRepository().save(cashTable);

            }

            // Runs only after every issue is saved; an exception from any save leaves the method
            // before this line, so the source rows stay in place.
            AnnotationDatabase.clear(context);
        }
    }
}
