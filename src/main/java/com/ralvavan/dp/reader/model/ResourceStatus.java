/*
 * Tracks whether a document's resources are available and how far their loading has got, and
 * reports each change as a property change event. The document is the event source. The two
 * properties have their own setters, and each setter notifies listeners only when the stored value
 * actually changes.
 */
package com.ralvavan.dp.reader.model;

import java.beans.PropertyChangeSupport;

public class ResourceStatus extends Status {
    private boolean available;
    private int progress;

    /**
     * @param document source of the property change events
     */
    public ResourceStatus(AVEDocument document) {
        // changeSupport is inherited, and each status builds its own so that listeners see the
        // document, not this object, as the event source.
        changeSupport = new PropertyChangeSupport(document);
    }

    public void setAvailable(boolean available) {
        boolean oldAvailable = this.available;
        this.available = available;

        // An unchanged value fires nothing, so calling setAvailable(true) twice sends one event.
        if (oldAvailable != this.available) {
            changeSupport.firePropertyChange(ResourceEvent.RESOURCESAVAILABLE.toString(), oldAvailable, this.available);
        }
    }

    public boolean isAvailable() {
        return available;
    }

    public void setProgress(int progress) {
        int oldProgress = this.progress;
        this.progress = progress;

        if (oldProgress != this.progress) {
            changeSupport.firePropertyChange(ResourceEvent.RESOURCESPROGRESS.toString(), oldProgress, this.progress);
        }
    }

    /**
     * The property names are the _text strings, not the constant names. Listeners must match these
     * strings exactly as written here.
     */
    public enum ResourceEvent {

        RESOURCESAVAILABLE("resoucesAvailable"),
        RESOURCESPROGRESS("resourcesProgress");

        private final String _text;

        ResourceEvent(String text) {
            this._text = text;
        }

        @Override
        public String toString() {
            return _text;
        }
    }
}
