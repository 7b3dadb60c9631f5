/*
 * Builds display labels for reader positions and toggles bookmarks on the locations being shown.
 * For a label, an attachment name is used when one is present at the location; otherwise a "page x
 * of y" string is built. When there are several locations, the current one is taken from the last
 * entry in right-to-left documents and from the first entry otherwise, both for labels and for
 * bookmarking. Both label methods fetch services from the reader context by index and cast them to
 * the expected API types.
 */
package com.ralvavan.dp.reader.util;

import android.text.TextUtils;

import com.ralvavan.dp.reader.annotations.AnnotationJsonHelper;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.PageBitmapUtils;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AttachmentApi;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.PositionSource;

import es.rba.historianationalgeographic.android.R;

import java.util.Arrays;
import java.util.List;

public class PageLabelUtils
{
    public static String getPageLabel(AVEReaderContext readerContext, ReaderView readerView)
    {
        PositionSource positionSource = (PositionSource)readerContext.getService(0);

        List<Location> locations =  positionSource.getLocations();
        // With three locations in a right-to-left document, index 2 is used; in a left-to-right
        // document, index 0.
        int indexToUse = (readerView.getAveDocument().isRightToLeft() ? (locations.size() - 1) : 0);
        Location location = locations.get(indexToUse);

        return getPageLabelForLocation(readerContext, readerView, location);
    }

    public static String getPageLabelForLocation(AVEReaderContext readerContext, ReaderView readerView, Location locationUsed)
    {
        AttachmentApi attachmentApi = (AttachmentApi)readerContext.getService(3);

        List<AttachmentApi.AttachmentInfo> allAttachment = attachmentApi.getAll();
        List<String> namesAt = attachmentApi.getNamesAt(locationUsed);

        // Use the name of an attachment present at this location, if any
        String pageLabel = null;
        if (namesAt != null)
        {
            // Attachments are scanned in getAll order, and both loops stop once a label is found.
            // The result is therefore the first attachment, in list order, whose id equals any
            // name at the location.
            for (int i = 0; i < allAttachment.size() && TextUtils.isEmpty(pageLabel); i++)
            {
                for (int j = 0; j < namesAt.size() && TextUtils.isEmpty(pageLabel); j++)
                {
                    AttachmentApi.AttachmentInfo attachmentInfo = allAttachment.get(i);
                    pageLabel = attachmentInfo.getId().equals(namesAt.get(j)) ? attachmentInfo.getName() : pageLabel;
                }
            }
        }

        // Otherwise fall back to "page x of y"
        if (TextUtils.isEmpty(pageLabel))
        {
            // This fallback assumes the location is a PagePositionLocation2; its offset within the
            // current layout page gives the page number shown.
            int currentAvePageNumber = PageBitmapUtils.getPageNumberAt(readerView.getCurrentLayoutContainer().getPage(), ((Location.PagePositionLocation2) locationUsed).getOffset());
            pageLabel = String.format(readerContext.getResources().getString(R.string.afdpreader_page_of), currentAvePageNumber, readerView.getAveDocument().getTotalPages());
        }

        return pageLabel;
    }

    public static void addAnnotationForLocations(AnnotationManager annotationManager, List<Location2> locations, AVEReaderContext readerContext, ReaderView readerView)
    {
        // With more than one location, any existing bookmarks on them are removed, and a new
        // bookmark is added only when none exist.
        if (locations.size() > 1)
        {
            // Remove existing bookmarks on these locations, otherwise bookmark the current one
            List<IAnnotation> bookmarks = annotationManager.getBookmarks(Arrays.copyOf(locations.toArray(), locations.size(), Location2[].class));
            int size = bookmarks.size();
            if (size == 1)
            {
                annotationManager.removeAnnotation(bookmarks.get(0));
            }
            else if (size > 1)
            {
                // The size == 1 branch above and this loop both remove every bookmark found.
                for (int i = 0; i < size; i++)
                {
                    annotationManager.removeAnnotation(bookmarks.get(i));
                }
            }
            else
            {
                int indexToUse = readerView.getAveDocument().isRightToLeft() ? locations.size() - 1 : 0;
                Location2 location = locations.get(indexToUse);
                if (location != null)
                {
                    // The label comes from getPageLabel, which reads the position source's current
                    // locations rather than the list passed in here.
                    annotationManager.toggleBookmark(location, PageLabelUtils.getPageLabel(readerContext, readerView), AnnotationJsonHelper.getPageInfoJson(readerView));
                }
            }
        }
        else
        {
            int indexToUse = readerView.getAveDocument().isRightToLeft() ? locations.size() - 1 : 0;
            Location2 location = locations.get(indexToUse);
            if (location != null)
            {
                annotationManager.toggleBookmark(location, PageLabelUtils.getPageLabel(readerContext, readerView), AnnotationJsonHelper.getPageInfoJson(readerView));
            }
        }
    }
}
