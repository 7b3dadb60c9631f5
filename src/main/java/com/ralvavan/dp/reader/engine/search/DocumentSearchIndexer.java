/*
 * Builds and queries a full-text search index for one issue, stored in a database shared by every
 * document in the same folder. The two Context constructors pick the database from the document's
 * parent folder and take the issue id from its file name. Callers then open() it, call
 * createIndex(), and search(). Indexing walks the document's articles, layouts and pages, reports
 * progress per article, and marks the issue complete only if no cancellation was seen. The text of
 * PDF pages is extracted either from spread overlays, for PDF documents, or from each magazine
 * page's elements, recursing into nested page lists.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Layout2;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageBitmapUtils;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.PdfLayoutElement;
import com.ralvavan.dp.reader.model.layoutelements.PageListDescription;
import com.ralvavan.dp.reader.services.search.callback.SearchStatusProvider;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentSearchIndexer {

    /**
     * With both switches false, the debug logs in createIndex are skipped and encrypted issues are
     * never imported.
     */
    private static final Boolean verboseLogging = false;
    private static final Boolean encryptedIndexing = false;

    /**
     * Null when built with the document-only constructor, which is why isIndexed and search check
     * it before use.
     */
    private SearchIndexManager searchDatabase;
    private String issueId;
    private String issueKey;
    /**
     * Set only for encrypted documents; createIndex then takes the import branch instead of
     * extracting PDF text.
     */
    private boolean hasIssueKey;
    /**
     * True for both Context constructors; open() refuses to open the database otherwise.
     */
    private boolean openedFromFile;
    private AVEDocument document;
    private SearchStatusProvider indexationCallback;
    /**
     * Static, so one last query is shared by every indexer; search writes it and the static
     * accessors read or reset it.
     */
    private static String currentQuery;

    public DocumentSearchIndexer(Context context, AVEDocument document) {
        initFromDocument(context, document);
    }

    public DocumentSearchIndexer(Context context, String absoluteDatabasePath) {
        initFromFile(context, absoluteDatabasePath);
    }

    /**
     * No database is attached, so open() only logs an error, isIndexed returns false and search
     * returns an empty list.
     */
    public DocumentSearchIndexer(AVEDocument document) {
        this.document = document;
    }

    /**
     * The document path itself serves as the database path, so the issue id comes from the
     * document's file name and the database from its folder.
     */
    private void initFromDocument(@NonNull Context context, @NonNull AVEDocument document) {
        this.document = document;
        readIssueKey(document);
        initFromFile(context, document.getDocumentPath());
    }

    private void initFromFile(@NonNull Context context, @NonNull String absoluteDatabasePath) {
        this.openedFromFile = true;
        this.issueId = getIssueId(absoluteDatabasePath);
        String parentPath = getParentPath(absoluteDatabasePath);
        // One manager is used for each parent folder, so issues stored in the same folder share a
        // database.
        this.searchDatabase = SearchIndexManager.getInstance(context, parentPath);
    }

    private void readIssueKey(@NonNull AVEDocument document) {
        if (document.isEncrypted()) {
            this.hasIssueKey = true;
            this.issueKey = document.getIssueKey();
        }
    }

    private String getParentPath(@NonNull String absoluteDatabasePath) {
        // The database sits in the folder holding the given path; for example "/a/b/issue_7" gives
        // "/a/b".
        return new File(absoluteDatabasePath).getParentFile().getAbsolutePath();
    }

    /**
     * Keeps the part after the first underscore, as SearchIndexManager.importIssue keys the
     * issue's search database: "issue_123" gives "123", the folder "_123_123-content" gives "123".
     * A name with no underscore is returned whole.
     */
    private String getIssueId(@NonNull String absoluteDatabasePath) {
        String fileName = new File(absoluteDatabasePath).getName();
        String[] result = fileName.split("_");
        if (result.length >= 2) {
            return result[1];
        }
        return fileName;
    }

    public void open() {
        if (openedFromFile) {
            searchDatabase.open();
        } else {
            Log.e("ZaveIndex_Debug", "Do not try to open database with Zave(AveDocument) constructor");
        }
    }

    public void close() {
        searchDatabase.close();
    }

    public void setIndexationCallback(SearchStatusProvider indexationCallback) {
        this.indexationCallback = indexationCallback;
    }

    /**
     * Reads column 2 of the issue's first row; only the value 1 counts, matching
     * setIndexComplete(issueId, 1). No row gives false, and the cursor is closed before returning.
     */
    public boolean isIndexed() {
        if (searchDatabase != null) {
            Cursor c = searchDatabase.queryIndexed(this.issueId);
            boolean indexed = c.moveToFirst() && c.getInt(2) == 1;
            c.close();
            return indexed;
        }
        Log.e("ZaveIndex_Debug", "Do not try to open database with Zave(AveDocument) constructor");
        return false;
    }

    /**
     * Encrypted documents count as indexable whatever their type, even though createIndex imports
     * them only when encryptedIndexing is set.
     */
    public boolean isIndexable() {
        Constants.DocumentType t = this.document.getDocumentType();
        return this.document.isEncrypted() || t.equals(Constants.DocumentType.AVEDocumentTypePdf) || t.equals(Constants.DocumentType.AVEDocumentTypeMag);
    }

    public void createIndex() {
        if (document != null) {
            if (hasIssueKey) {
                if (encryptedIndexing) {
                    searchDatabase.importIssue(this.issueKey, this.issueId);
                }
            } else {
                // A completed issue is skipped entirely. A partial one is resumed, because both
                // walkers skip keys that getPagePaths already returns.
                if (!isIndexed()) {
                    if (this.document.getDocumentType().equals(Constants.DocumentType.AVEDocumentTypePdf)) {
                        if (verboseLogging) {
                            Log.d("ZaveIndex_Debug", "Create Index for PDF");
                        }
                        indexPdfPages();
                    } else if (this.document.getDocumentType().equals(Constants.DocumentType.AVEDocumentTypeMag)) {
                        if (verboseLogging) {
                            Log.d("ZaveIndex_Debug", "Create Index for MAG");
                        }
                        indexMagPages();
                    }
                }
            }
        } else {
            Log.e("ZaveIndex_Debug", "Cannot index issue with the the Zave(AveDocument) or Zave(Context, String) constructors");
        }
    }

    /**
     * Sends result code 8 >> 1, which is 4, with the percentage in the bundle. Nothing is sent
     * unless both a callback and its receiver exist.
     */
    private void setProgress(int progress) {
        if (indexationCallback != null && indexationCallback.getResultReceiver() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("AndroidRalvavan.IndexationInProgress", progress);
            indexationCallback.getResultReceiver().send(8 >> 1, bundle);
        }
    }

    private boolean isIndexationCancelled() {
        return indexationCallback != null && indexationCallback.isCancelled();
    }

    /**
     * Extracts the text of every PDF overlay on each spread and stores one row per overlay, keyed
     * as in the comment below. Any exception stops the whole run, which is then logged and never
     * marked complete.
     */
    private void indexPdfPages() {
        try {
            if (searchDatabase.isOpen()) {
                long ts1 = SystemClock.currentThreadTimeMillis();
                // Keys stored by an earlier, interrupted run, used to skip overlays that were
                // already indexed.
                List<String> indexedPages = searchDatabase.getPagePaths(this.issueId);
                int nbArticles = this.document.getArticles().size();
                Iterator<Article> iterator = this.document.getArticles().iterator();
                int cc = 0;
                boolean cancelled = false;
                while (iterator.hasNext()) {
                    Article a = iterator.next();
                    cc++;
                    // Integer percentage of articles started; for example, article 3 of 8 gives
                    // 300 / 8 = 37. It is sent before the cancel check, so the last value reported
                    // may belong to an article that is then skipped.
                    int progress = cc * 100 / nbArticles;
                    setProgress(progress);
                    cancelled = isIndexationCancelled();
                    if (cancelled) {
                        break;
                    }
                    for (Layout2 l : a.getLayouts()) {
                        for (Page p : l.getPages()) {
                            // Only spread pages are looked at here; overlays on any other page
                            // type are ignored.
                            if (p instanceof Spread) {
                                Iterator<LayoutElementDescription> elementIterator = p.getOverlays().iterator();
                                int elementIndex = 0;
                                while (elementIterator.hasNext()) {
                                    LayoutElementDescription layoutElementDescription = elementIterator.next();
                                    // elementIndex counts every overlay, including those that are
                                    // not PDF elements, so keys and the preview slot chosen follow
                                    // overlay position.
                                    if (layoutElementDescription instanceof PdfLayoutElement && p instanceof Spread) {
                                        String typeAbr = "B";
                                        int sortOrder = p.getSortOrder();
                                        int orderIndex = p.getOrderIndex();
                                        // PDF documents always use "B"; other types use "V" for
                                        // portrait layouts, "H" for landscape and keep "B"
                                        // otherwise.
                                        if (this.document.getDocumentType() == Constants.DocumentType.AVEDocumentTypePdf) {
                                            typeAbr = "B";
                                        } else if (l.getDescription().getType() == LayoutDescription.portrait) {
                                            typeAbr = "V";
                                        } else if (l.getDescription().getType() == LayoutDescription.landscape) {
                                            typeAbr = "H";
                                        }
                                        // Index key: sortOrder/orientation/orderIndex/elementIndex
                                        String absolutePath = sortOrder + "/" + typeAbr + "/" + orderIndex + "/" + elementIndex;
                                        if (!indexedPages.contains(absolutePath)) {
                                            String label = PageBitmapUtils.getPageLabelAt(p, elementIndex);
                                            String path = ((PdfLayoutElement) layoutElementDescription).getSource().getAbsolutePath();
                                            int pageNumber = ((PdfLayoutElement) layoutElementDescription).getPageIndex();
                                            String text;
                                            PDFTextPage pdfTextPage = null;
                                            PDFPage pdfPage = null;
                                            ZalteroUtils.DocumentHandle document = null;
                                            // Open the source file, load the page, then read all
                                            // of its characters. If any step throws, the finally
                                            // block frees what was opened, and the exception
                                            // reaches the outer catch, ending the run.
                                            try {
                                                document = ZalteroUtils.openDocument(path);
                                                pdfPage = ZalteroUtils.loadPage(document, pageNumber, true);
                                                pdfTextPage = PDFTextPage.create(pdfPage);
                                                text = pdfTextPage.getChars(0, pdfTextPage.countChars());
                                            } finally {
                                                // Release in reverse order of creation: text page,
                                                // then page, then document. Nothing is released when
                                                // the document handle failed to open.
                                                if (document != null && document.document != null) {
                                                    if (pdfPage != null) {
                                                        if (pdfTextPage != null) {
                                                            pdfTextPage.release();
                                                        }

                                                        document.closePage(pdfPage);
                                                    }

                                                    document.close();
                                                }
                                            }

                                            // Pages without text are not stored, so their keys
                                            // never appear in getPagePaths and their text is
                                            // extracted again on the next run.
                                            if (!TextUtils.isEmpty(text)) {
                                                String url = p.getPreview();
                                                // A preview may hold one URL per overlay, separated
                                                // by ';'. For "a.jpg;b.jpg", elementIndex 1 picks
                                                // "b.jpg"; an index past the end keeps the whole
                                                // string.
                                                if (!TextUtils.isEmpty(url) && url.contains(";")) {
                                                    String[] urls = url.split(";");
                                                    if (elementIndex < urls.length) {
                                                        url = urls[elementIndex];
                                                    }
                                                }

                                                // Removing the document path makes the preview
                                                // relative to the document's folder.
                                                url = url == null ? null : url.replace(this.document.getDocumentPath(), "");
                                                // The key is passed both as the page path and as the
                                                // parent path, so each hit points straight at its
                                                // own row.
                                                this.searchDatabase.addPageAndText(this.issueId, absolutePath, path, pageNumber, url, label, absolutePath, text);
                                            }
                                        }
                                    }
                                    elementIndex++;
                                }
                            }
                        }
                    }
                }

                // A cancelled run leaves the complete flag unset, so isIndexed stays false and the
                // next createIndex picks up the missing keys.
                if (!cancelled) {
                    setProgress(100);
                    searchDatabase.setIndexComplete(this.issueId, 1);
                    Log.e("Search_Debug", ">>> Time to create index PDF " + (SystemClock.currentThreadTimeMillis() - ts1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Registers each magazine page with its preview and label, then stores the text of its PDF
     * elements under that page's key. Progress, cancellation and completion work as in
     * indexPdfPages.
     */
    public void indexMagPages() {
        try {
            if (searchDatabase.isOpen()) {
                long ts1 = SystemClock.currentThreadTimeMillis();
                List<String> indexedPages = searchDatabase.getPagePaths(this.issueId);
                int nbArticles = this.document.getArticles().size();
                // Runs across all articles and layouts, and also advances for pages already
                // indexed, so fallback labels always match a page's overall position.
                int page_number_label = 1;
                Iterator<Article> iterator = this.document.getArticles().iterator();
                int cc = 0;
                boolean cancelled = false;
                while (iterator.hasNext()) {
                    Article a = iterator.next();
                    cc++;
                    int progress = cc * 100 / nbArticles;
                    setProgress(progress);
                    cancelled = isIndexationCancelled();
                    if (cancelled) break;
                    for (Layout2 l : a.getLayouts()) {
                        if (l.getDescription().getType() == LayoutDescription.portrait || l.getDescription().getType() != LayoutDescription.landscape) {
                        }
                        Iterator<Page> pageIterator = l.getPages().iterator();
                        // Restarts at 0 for each layout and forms the last part of the key.
                        int pageIndex = 0;
                        while (pageIterator.hasNext()) {
                            Page p = pageIterator.next();
                            String typeAbr = "B";
                            int sortOrder = p.getSortOrder();
                            int orderIndex = p.getOrderIndex();
                            if (l.getDescription().getType() == LayoutDescription.portrait) {
                                typeAbr = "V";
                            } else if (l.getDescription().getType() == LayoutDescription.landscape) {
                                typeAbr = "H";
                            }

                            String absolutePath = sortOrder + "/" + typeAbr + "/" + orderIndex + "/" + pageIndex;
                            if (!indexedPages.contains(absolutePath)) {
                                String label = PageBitmapUtils.getPageLabelAt(p, pageIndex);
                                // A page with no label of its own is numbered by position; for
                                // example, the third page seen overall gets "3".
                                if (TextUtils.isEmpty(label)) {
                                    label = Integer.toString(page_number_label);
                                }

                                String url = p.getPreview() == null ? null : p.getPreview().replace(this.document.getDocumentPath(), "");
                                // The page row must be added before its elements, which name this
                                // key as their parent.
                                this.searchDatabase.addPage(this.issueId, absolutePath, url, label);
                                this.indexPageElements(p, 0, absolutePath, absolutePath, indexedPages);
                            }
                            pageIndex++;
                            page_number_label++;
                        }
                    }
                }

                if (!cancelled) {
                    setProgress(100);
                    searchDatabase.setIndexComplete(this.issueId, 1);
                    Log.e("Search_Debug", ">>> Time to create index MAG " + (SystemClock.currentThreadTimeMillis() - ts1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the text of each PDF element on a page and recurses into page lists. parentPath stays
     * the top-level page key at every depth, so a hit in nested content resolves to the page
     * stored by addPage.
     */
    public void indexPageElements(Page content, int elementNumber, String parentPath, String absolutePath, List<String> indexedPages) {
        // Element numbers start at elementNumber and advance only when text was stored, so
        // elements without text take no number.
        int countElements = elementNumber;
        int countPageLists = 0;
        for (LayoutElementDescription layoutElementDescription : content.getLayoutElements()) {
            if (layoutElementDescription instanceof LEPDFDescription) {
                // For example, "2/V/0/0" with countElements 1 gives "2/V/0/0/#1".
                String elementPath = absolutePath + "/#" + countElements;
                String path = ((LEPDFDescription) layoutElementDescription).getSource().getAbsolutePath();
                int pageNumber = ((LEPDFDescription) layoutElementDescription).getPageIndex();
                String text = null;
                ZalteroUtils.DocumentHandle document = null;
                PDFPage pdfPage = null;
                PDFTextPage pdfTextPage = null;
                try {
                    document = ZalteroUtils.openDocument(path);
                    pdfPage = ZalteroUtils.loadPage(document, pageNumber, true);
                    pdfTextPage = PDFTextPage.create(pdfPage);
                    text = pdfTextPage.getChars(0, pdfTextPage.countChars());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (document != null && document.document != null) {
                            if (pdfPage != null) {
                                if (pdfTextPage != null) {
                                    pdfTextPage.release();
                                }
                                document.closePage(pdfPage);
                            }
                            document.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!TextUtils.isEmpty(text)) {
                    this.searchDatabase.addText(this.issueId, elementPath, path, pageNumber, parentPath, text);
                    ++countElements;
                }
            } else if (layoutElementDescription instanceof PageListDescription) {
                // pageNumberCount restarts for each list, but countPageLists runs across every
                // list on this page. Two lists of two pages each give "#0/N/0/0", "#1/N/1/0",
                // "#2/N/0/0" and "#3/N/1/0".
                int pageNumberCount = 0;
                for (Page bf : ((PageListDescription) layoutElementDescription).getPages()) {
                    String subPagePath = absolutePath + "/#" + countPageLists + "/N/" + pageNumberCount + "/0";
                    ++countPageLists;
                    this.indexPageElements(bf, 0, parentPath, subPagePath, indexedPages);
                    ++pageNumberCount;
                }
            }
        }
    }


    /**
     * Synchronized, so concurrent searches on one indexer do not interleave. The database is
     * opened on every call, and alreadyFound is passed through to the manager. An empty list is
     * returned when there is no database.
     */
    public synchronized List<SearchResult> search(String searchQuery, List<SearchResult> alreadyFound) {
        List<SearchResult> result = new ArrayList<>();
        if (searchDatabase != null) {
            searchDatabase.open();
            currentQuery = searchQuery;
            result = searchDatabase.search(this.issueId, searchQuery, alreadyFound, this.document);
        }
        return result;
    }

    /**
     * Marks the issue complete without indexing anything; nothing happens while the database is
     * closed.
     */
    public void markIndexComplete() {
        if (searchDatabase.isOpen()) {
            searchDatabase.setIndexComplete(this.issueId, 1);
        }
    }

    public static String getCurrentQuery() {
        return currentQuery;
    }

    public static void setCurrentQuery(String query) {
        currentQuery = query;
    }

    /**
     * Resets to an empty string, whereas getCurrentQuery returns null before any search or set.
     */
    public static void clearCurrentQuery() {
        currentQuery = "";
    }
}
