/*
 * Builds annotation data items outside an AnnotationManager and gives names to the numeric
 * annotation type ids.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.io.File;

public class AnnotationUtils {
    public static ReaderDataSource.DataItem toDataItem(AVEReaderContext context, IAnnotation annotation) {
        Location location = LocationConverter.toLocation(annotation.getLocation());
        // Service 8 is cast to ChapterSource; without that service or its resolver, the item's
        // file stays null.
        ChapterSource chapterSource = (ChapterSource) context.getService(8);
        File file = null;
        if (chapterSource != null && chapterSource.getFileResolver() != null) {
            ChapterSource.FileResolver resolver = chapterSource.getFileResolver();
            file = resolver.resolveFile(location);
        }
        return new AnnotationManager.AnnotationItem(annotation, location, file);
    }

    /**
     * Reads the ids produced by AnnotationItem.getId: 1 to 6 each get a name, and 0 or any other
     * value gives "Unknown".
     */
    public static String typeName(int type) {
        switch (type) {
            case 1:
                return "Highlights";
            case 2:
                return "Underline";
            case 3:
                return "Cross";
            case 4:
                return "Bookmark";
            case 5:
                return "Note";
            case 6:
                return "Rect";
        }
        return "Unknown";
    }
}
