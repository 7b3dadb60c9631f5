/*
 * View event reporting that an annotation changed, pairing the annotation with the ChangeType of
 * the change.
 */
package com.ralvavan.dp.reader.model.events.viewevents;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager.ChangeType;

/**
 * Event for an annotation modification
 * 
 */
public class AnnotationModificationEvent extends ViewEvent {
	public AnnotationModificationEvent(IAnnotation annotation,
			ChangeType changeType) {
		this.annotation = annotation;
		this.modificationType = changeType;
	}

	private ChangeType modificationType;
	private IAnnotation annotation;

    @Override
    public String toString() {
        // Reads the annotation's location and the change type, so a null annotation or type throws
        // here.
        return "AnnotationModificationEvent: "+annotation.getLocation().toString()
                +" modification type: "+modificationType.toString();
    }

}
