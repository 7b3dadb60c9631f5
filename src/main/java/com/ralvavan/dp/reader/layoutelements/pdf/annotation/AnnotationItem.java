/*
 * Pairs an annotation with the page names, page label and location used to show it in a list.
 * Equality and hashing come from the wrapped annotation, so an item also compares equal to the
 * bare annotation it holds.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.Location2;

import java.util.List;

public class AnnotationItem {

    private String pageNames;
    private List<String> pageNameList;
    private IAnnotation annotation;
    private Location2 location;
    private String pageLabel;

    public AnnotationItem(String pageNames, String pageLabel, Location2 location, List<String> pageList, IAnnotation annotation) {
        this.pageNames = pageNames;
        this.pageNameList = pageList;
        this.annotation = annotation;
        this.location = location;
        this.pageLabel = pageLabel;
    }

    public IAnnotation getAnnotation() {
        return annotation;
    }

    public String getPageNames() {
        return pageNames;
    }

    @Override
    public int hashCode() {
        // annotation must be non-null here; equality rests on it alone.
        return annotation.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first. After that, another item matches when its annotation is equal,
        // and an IAnnotation matches when the held annotation equals it. With a null annotation
        // only the same instance is equal.
        boolean result = super.equals(o);
        if (!result && annotation != null) {
            if (o instanceof AnnotationItem) {
                // Another AnnotationItem
                result = annotation.equals(((AnnotationItem) o).annotation);
            } else if (o instanceof IAnnotation) {
                // another annotation
                result = annotation.equals(o);
            }
        }
        return result;
    }

    public String getPageLabel() {
        return pageLabel;
    }
}
