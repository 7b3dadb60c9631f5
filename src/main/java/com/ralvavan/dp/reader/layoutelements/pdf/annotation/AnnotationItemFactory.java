/*
 * Builds a list item for an annotation by resolving its location to a section, spread and page in
 * the document, then picking that page's thumbnail name and label. It returns null for unhandled
 * location types, for a missing page, and for a page with neither a thumbnail nor a preview.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageBitmapUtils;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.NoLocation;

import java.util.Arrays;

public class AnnotationItemFactory {

    public static AnnotationItem create(Context context, AVEDocument document, IAnnotation annotation) {
        // Only location types 0 and -1 are handled.
        if ((annotation.getLocation().getType() == 0) || (annotation.getLocation().getType() == -1)) {
            // The cast relies on resolveLocation returning a NoLocation for these two location
            // types.
            NoLocation noLocation = (NoLocation) (document.resolveLocation(annotation.getLocation()));
            AnnotationItem returnedItem = null;

            Page page = document.getArticlePage(context, noLocation.getNumSection(), noLocation.getNumSpread());
            if (page != null) {
                // Retrieve the concerned page names in order to have the
                // thumb.
                String name = page.getThumbnail();
                String[] pageNames;
                if (name != null) {
                    // The thumbnail holds one name or several joined by ';', and the entry at the
                    // page index is chosen. For "a;b" and page 1 the name is "b". For "a;" the
                    // split gives one entry, so page 1 still gets "a". An index past a longer list
                    // keeps the whole joined string.
                    pageNames = name.split(";");
                    if (!TextUtils.isEmpty(name) && name.contains(";")) {
                        // Multiple page version
                        if (noLocation.getNumPage() < pageNames.length) {
                            name = pageNames[noLocation.getNumPage()];
                        } else if (pageNames.length == 1) {
                            name = pageNames[0];
                        }
                    }
                } else {
                    // Falls back to the preview, which is used whole rather than picked by page
                    // index; its split still supplies the page-name list.
                    name = page.getPreview();
                    if (name != null) {
                        pageNames = name.split(";");
                    } else {
                        // Invalid page
                        return null;
                    }
                }
                String pageLabel = PageBitmapUtils.getPageLabelAt(page, noLocation.getNumPage());
                // When the page has no label at this index, the page number is shown instead.
                if (TextUtils.isEmpty(pageLabel)) {
                    pageLabel = Integer.toString(PageBitmapUtils.getPageNumberAt(page, noLocation.getNumPage()));
                }
                returnedItem = new AnnotationItem(name, pageLabel,
                        noLocation, Arrays.asList(pageNames), annotation);
            }

            return returnedItem;
        }

        return null;
    }
}
