package com.ralvavan.dp.reader.model;

import android.graphics.Color;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.Constants.DocumentType;
import com.ralvavan.dp.reader.model.Constants.PageCaptionSummary;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.DocumentSettings.TransitionType;
import com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Reader options. Setters for the values named in PropertyName notify registered listeners; the
 * other setters change their value without any event.
 */
public class ReaderSettings {
    /**
     * The Enum PropertyName.
     */
    public static enum PropertyName {
        /**
         * The text passed to each constructor is the event name listeners receive, so changing it
         * breaks listeners that match on the name.
         */
        ZOOMMAX("zoomMax"),
        CANZOOM("canZoom"),
        PAGEDISPLAY("pageDisplay"),
        SNAPACTIVATED("snapActivated"),
        DOCUMENTTYPE("documentType"),
        PAGINGMODE("pagingMode"),
        TRANSITIONTYPE("transitionType"),
        GUIDEDNAVIGATIONACTIVATED("guidedNavigationActivated"),
        READINVERSED("readInverse"),
        RMDETECTORACTIVATED("rmDetectorActivated"),
        PAGECAPTIONSUMMARY("pageCaptionSummary");

        /** The _text. */
        private final String _text;

        /**
         * Instantiates a new property name.
         *
         * @param text the text
         */
        private PropertyName(final String text) {
            this._text = text;
        }

        /**
         * To string.
         *
         * @return the string
         */
        @Override
        public String toString() {
            // Returns the event name, such as "zoomMax", not the constant name.
            return this._text;
        }
    }

    /** The _change support. */
    private PropertyChangeSupport _changeSupport;
    /**
     * Null until setDocumentType is called. getPagingMode and isReflowAvailable both read it.
     */
    private Constants.DocumentType _documentType;

    private boolean navigating = false;
    /**
     * Stays -1 until setSceneIndex is called.
     */
    private int sceneIndex = -1;
    private boolean _canZoom = true;
    /**
     * Defaults to 1.
     */
    private float _zoomMax = 1;
    private Constants.PageDisplay _pageDisplay = Constants.PageDisplay.PageDisplayDefault;
    private Constants.PageCaptionSummary _pageCaptionSummary;
    /**
     * Created up front so the getter returns an object before any setter runs.
     */
    private MarkupSettings _readingPrefs = new MarkupSettings();
    private HighlightConfig _highlight = new HighlightConfig();

    /** The _snap. */
    private boolean _snapActivated;
    private boolean guidedMode;

    /** The _paging mode. */
    private int _pagingMode;
    private TransitionType _transitionType;
    private boolean _guidedNavigationActivated;
    private boolean _rmDetectorActivated;
    private boolean _readInverse;

    private ReflowSettings reflowSettings;
    private IssueData motionSettings;
    private LrsConfig layoutKind;
    private StringPair layoutConfig;
    private boolean readingOrderEnabled;
    private boolean trackingEnabled;
    private WebServerControllerListener serverListener;

    private boolean autoScroll;
    private int cacheSize;

    private boolean reflowAvailable;
    private boolean pdfRenderingEnabled;
    private Point pageOffset;
    /** How long (ms) a ready page keeps its loading spinner at most; there is no setter. */
    private int delay = 1000;
    /** Whether the sub-layouts keep their scroll bar shown; there is no setter. */
    private boolean scrollBarAlwaysShown;
    /** The colour behind the pages while they move; there is no setter. */
    private int backgroundColor = Color.BLACK;

    /**
     * Instantiates a new reader settings.
     */
    public ReaderSettings() {
        super();
        // Created before any setter can fire. Events report this settings object as their source.
        this._changeSupport = new PropertyChangeSupport(this);
        this._snapActivated = true;
        // -1 means unset. getPagingMode resolves it on first read.
        this._pagingMode = -1;
        this._transitionType = TransitionType.SCROLL;
        this._guidedNavigationActivated = true;
        this._rmDetectorActivated = true;
        this._readInverse = false;
        this.guidedMode = false;
        this.reflowAvailable = true;
        reflowSettings = new ReflowSettings();
        autoScroll = true;
        // There is no setter, so this value is always 2000.
        cacheSize = 2000;
        pageOffset = null;
    }

    /**
     * Sets the can zoom.
     *
     * @param canZoom the new can zoom
     */
    public synchronized void setCanZoom(boolean canZoom) {
        boolean oldCanZoom = this._canZoom;
        this._canZoom = canZoom;

        // PropertyChangeSupport sends no event when old and new values are equal and non-null, so
        // setting the current value again is silent.
        this._changeSupport.firePropertyChange(PropertyName.CANZOOM.toString(), oldCanZoom, this._canZoom);
    }

    /**
     * Checks if is can zoom.
     *
     * @return true, if is can zoom
     */
    public boolean isCanZoom() {
        return this._canZoom;
    }

    /**
     * Sets the zoom max.
     *
     * @param zoomMax the new zoom max
     */
    public synchronized void setZoomMax(float zoomMax) {
        float oldZoomMax = this._zoomMax;
        this._zoomMax = zoomMax;

        this._changeSupport.firePropertyChange(PropertyName.ZOOMMAX.toString(), oldZoomMax, this._zoomMax);
    }

    /**
     * Gets the zoom max.
     *
     * @return the zoom max
     */
    public synchronized float getZoomMax() {
        return this._zoomMax;
    }

    /**
     * Sets the snap activated.
     *
     * @param snapActivated the new snap activated
     */
    public synchronized void setSnapActivated(boolean snapActivated) {
        boolean oldSnapActivated = this._snapActivated;
        this._snapActivated = snapActivated;

        this._changeSupport.firePropertyChange(PropertyName.SNAPACTIVATED.toString(), oldSnapActivated,
                this._snapActivated);
    }

    /**
     * Gets the snap activated.
     *
     * @return the snap activated
     */
    public synchronized boolean isSnapActivated() {
        return this._snapActivated;
    }

    /**
     * Sets the paging mode.
     *
     * @param pagingMode the new paging mode
     */
    public synchronized void setPagingMode(int pagingMode) {
        int oldPagingMode = this._pagingMode;
        this._pagingMode = pagingMode;
        this._changeSupport.firePropertyChange(PropertyName.PAGINGMODE.toString(), oldPagingMode, this._pagingMode);
    }

    /**
     * Gets the paging mode.
     *
     * @return the paging mode
     */
    public synchronized int getPagingMode() {
        // Resolves an unset mode (-1) to 0 for AVEDocumentTypeMag documents and to 1 for all
        // others. For example, a magazine with no mode set reads 0.
        int pagingMode = this._pagingMode;
        if (pagingMode == -1) {
            pagingMode = 1;
            if (getDocumentType() == DocumentType.AVEDocumentTypeMag)
                pagingMode = 0;
        }
        // The resolved value is stored back without firing an event. A later setDocumentType
        // therefore does not change a mode that is already resolved.
        this._pagingMode = pagingMode;

        return this._pagingMode;
    }

    /**
     * Sets the document type.
     *
     * @param documentType the new document type
     */
    public synchronized void setDocumentType(DocumentType documentType) {
        DocumentType oldDocumentType = this._documentType;
        this._documentType = documentType;
        this._changeSupport.firePropertyChange(PropertyName.DOCUMENTTYPE.toString(), oldDocumentType,
                this._documentType);
    }

    /**
     * Gets the document type.
     *
     * @return the document type
     */
    public synchronized DocumentType getDocumentType() {
        return this._documentType;
    }

    /**
     * Sets the page display.
     *
     * @param pageDisplay the new page display
     */
    public synchronized void setPageDisplay(PageDisplay pageDisplay) {
        PageDisplay oldPageDisplay = this._pageDisplay;
        this._pageDisplay = pageDisplay;
        this._changeSupport.firePropertyChange(PropertyName.PAGEDISPLAY.toString(), oldPageDisplay, this._pageDisplay);
    }

    /**
     * Gets the page display.
     *
     * @return the page display
     */
    public synchronized PageDisplay getPageDisplay() {
        return this._pageDisplay;
    }

    /**
     * Adds the property change listener.
     *
     * @param listener the listener
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        // A listener already registered (compared by reference) is not added a second time.
        // PropertyChangeSupport alone would register it twice and deliver each event twice.
        boolean alreadyAdded = false;
        for (PropertyChangeListener element : this._changeSupport.getPropertyChangeListeners()) {
            if (element == listener) {
                alreadyAdded = true;
                break;
            }
        }

        if (alreadyAdded == false)
            this._changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes the property change listener.
     *
     * @param listener the listener
     */
    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        this._changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * @return the transitionType
     */
    public TransitionType getTransitionType() {
        return this._transitionType;
    }

    /**
     * @param transitionType the transitionType to set
     */
    public void setTransitionType(TransitionType transitionType) {
        TransitionType oldTransitionType = _transitionType;
        this._transitionType = transitionType;

        this._changeSupport.firePropertyChange(PropertyName.TRANSITIONTYPE.toString(), oldTransitionType,
                this._transitionType);
    }

    /**
     * @return the guidedNavigationActivated
     */
    public boolean isGuidedNavigationActivated() {
        return _guidedNavigationActivated;
    }

    /**
     * @param guidedNavigationActivated the guidedNavigationActivated to set
     */
    public void setGuidedNavigationActivated(boolean guidedNavigationActivated) {
        boolean oldGuidedNavigationActivated = this._guidedNavigationActivated;
        this._guidedNavigationActivated = guidedNavigationActivated;
        this._changeSupport.firePropertyChange(PropertyName.GUIDEDNAVIGATIONACTIVATED.toString(),
                oldGuidedNavigationActivated, this._guidedNavigationActivated);
    }

    /**
     * @return the rmDetectorActivated
     */
    public boolean isRmDetectorActivated() {
        return _rmDetectorActivated;
    }

    /**
     * @param rmDetectorActivated the rmDetectorActivated to set
     */
    public void setRmDetectorActivated(boolean rmDetectorActivated) {
        boolean oldRmDetectorActivated = this._rmDetectorActivated;
        this._rmDetectorActivated = rmDetectorActivated;

        this._changeSupport.firePropertyChange(PropertyName.RMDETECTORACTIVATED.toString(), oldRmDetectorActivated,
                this._rmDetectorActivated);
    }

    /**
     * Sets the read inverse.
     *
     * @param readInverse the new read inverse
     */
    public void setReadInverse(boolean readInverse) {
        boolean oldReadInverse = this._readInverse;
        this._readInverse = readInverse;

        this._changeSupport.firePropertyChange(PropertyName.READINVERSED.toString(), oldReadInverse,
                this._readInverse);
    }

    public boolean isReadInverse() {
        return _readInverse;
    }

    public boolean isGuidedMode() {
        return guidedMode;
    }

    public void setGuidedMode(boolean guidedMode) {
        this.guidedMode = guidedMode;
    }

    public ReflowSettings getReflowSettings() {
        return reflowSettings;
    }

    public void setReflowSettings(ReflowSettings reflowSettings) {
        this.reflowSettings = reflowSettings;
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public boolean isAutoScroll() {
        return this.autoScroll;
    }

    public int getCacheSize() {
        return this.cacheSize;
    }

    /**
     * Whether PDF pages are drawn by the PDF renderer; otherwise their preview images show.
     */
    public boolean isPdfRenderingEnabled() {
        return pdfRenderingEnabled;
    }

    public void setPdfRenderingEnabled(boolean pdfRenderingEnabled) {
        this.pdfRenderingEnabled = pdfRenderingEnabled;
    }

    public int getDelay() {
        return delay;
    }

    public boolean isScrollBarAlwaysShown() {
        return scrollBarAlwaysShown;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isReflowAvailable() {
        // Reflow is always reported unavailable for PDF documents, whatever the flag says.
        return reflowAvailable && _documentType != DocumentType.AVEDocumentTypePdf;
    }

    public void setReflowAvailable(boolean reflowAvailable) {
        this.reflowAvailable = reflowAvailable;
    }

    public Point getPageOffset() {
        return pageOffset;
    }

    public synchronized void setPageCaptionSummary(PageCaptionSummary summary) {
        PageCaptionSummary oldSummary = this._pageCaptionSummary;
        this._pageCaptionSummary = summary;
        this._changeSupport.firePropertyChange(PropertyName.PAGECAPTIONSUMMARY.toString(), oldSummary,
                this._pageCaptionSummary);
    }

    public PageCaptionSummary getPageCaptionSummary() {
        return _pageCaptionSummary;
    }

    public MarkupSettings getReadingPrefs() {
        return _readingPrefs;
    }

    public void setReadingPrefs(MarkupSettings prefs) {
        _readingPrefs = prefs;
    }

    public void setHighlight(HighlightConfig highlight) {
        this._highlight = highlight;
    }

    public HighlightConfig getHighlight() {
        return _highlight;
    }

    public LrsConfig getLayoutKind() {
        return layoutKind;
    }

    public void setLayoutKind(LrsConfig layoutKind) {
        this.layoutKind = layoutKind;
    }

    public WebServerControllerListener getServerListener() {
        return serverListener;
    }

    public void setServerListener(WebServerControllerListener serverListener) {
        this.serverListener = serverListener;
    }

    public void setLayoutConfig(StringPair config) {
        this.layoutConfig = config;
    }

    /**
     * The channel key of the layout config, null when none was given.
     */
    public String getChannelKey() {
        return layoutConfig != null ? layoutConfig.getValue() : null;
    }

    public IssueData getMotionSettings() {
        return motionSettings;
    }

    public void setMotionSettings(IssueData motionSettings) {
        this.motionSettings = motionSettings;
    }

    public void setReadingOrderEnabled(boolean enabled) {
        this.readingOrderEnabled = enabled;
    }

    public boolean isReadingOrderEnabled() {
        return this.readingOrderEnabled;
    }

    public void setTrackingEnabled(boolean enabled) {
        this.trackingEnabled = enabled;
    }

    public boolean isTrackingEnabled() {
        return this.trackingEnabled;
    }

    public void setNavigating(boolean navigating) {
        this.navigating = navigating;
    }

    public boolean isNavigating() {
        return this.navigating;
    }

    public int getSceneIndex() {
        return this.sceneIndex;
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

}
