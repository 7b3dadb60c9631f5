/*
 * Describes a karaoke element: a list of highlights, each a group of rectangles with an index,
 * plus highlight details and a TimeSync holding an offset. Highlights are appended in call order.
 * The index is stored with each highlight and is not used as a position in the list.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class KaraokeLayoutElement extends LayoutElementDescription {
    private List<KaraokeHighlight> highlights = new ArrayList<KaraokeLayoutElement.KaraokeHighlight>();
    private LEKaraokeDescription.HighlightDetails highlightDetails;
    /**
     * Created with the element, so getTimeSync never returns null; its offset starts at 0.
     */
    private TimeSync timeSync = new TimeSync();

    @SuppressLint("UseSparseArrays")
    public KaraokeLayoutElement() {
    }

    public List<KaraokeHighlight> getHighlights() {
        return highlights;
    }

    public void addHighlight(List<Constants.Rect> rects) {
        highlights.add(new KaraokeHighlight(rects));
    }

    /**
     * Appends at the end of the list. Adding index 5 to an empty list makes it the first item,
     * with getIndex returning 5.
     */
    public void addHighlightAt(List<Constants.Rect> rects, int index) {
        highlights.add(new KaraokeHighlight(rects, index));
    }

    public LEKaraokeDescription.HighlightDetails getHighlightDetails() {
        return highlightDetails;
    }

    public void setHighlightDetails(LEKaraokeDescription.HighlightDetails highlightDetails) {
        this.highlightDetails = highlightDetails;
    }

    public TimeSync getTimeSync() {
        return timeSync;
    }

    /**
     * How the highlight timings line up with the audio: the offset, in milliseconds, added to the
     * player position before it is compared with the timings.
     */
    public static class TimeSync {
        private int offset;

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }

    /**
     * An inner class, so each highlight is bound to the element that built it; addHighlight gives
     * index 0.
     */
    public class KaraokeHighlight {
        List<Constants.Rect> rects;
        int index;

        KaraokeHighlight(List<Constants.Rect> rects) {
            this(rects, 0);
        }

        KaraokeHighlight(List<Constants.Rect> rects, int index) {
            this.rects = rects;
            this.index = index;
        }

        public List<Constants.Rect> getRects() {
            return rects;
        }

        public int getIndex() {
            return index;
        }

    }
}
