package com.ralvavan.dp.reader.model.json.injector;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout2;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.json.paneling.PanelingBubble;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingPanel;
import com.ralvavan.dp.reader.model.json.paneling.PanelingSpread;
import com.ralvavan.dp.reader.model.layoutelements.attributes.ElementKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns a paneling model into reading motions and reading zones on the document's pages.
 */
public abstract class PanelingInjector {

    /*
     * PUBLIC METHODS
     */

    /**
     * Injects panels to the Avenubox model that corresponds to the given paneling model.
     *
     * @param document     : the parent document.
     * @param panelingModel : the paneling model that will be used for populating the document with reading zone elements.
     */
    public static void injectPanels(AVEDocument document,
                                    PanelingModel panelingModel) {

        if (document == null
                || panelingModel == null) {
            return;
        }

        List<PanelingSpread> panelingSpreads = panelingModel.getSpreads();

        if (panelingSpreads == null) {
            return;
        }

        int jsonSpreadIndex = 0;
        final int jsonSpreadCount = panelingSpreads.size();

        ReadingMotion displayedMotion = null;
        ReadingMotion nextMotion = null;

        Layout2 layout = null;

        List<Page> pages = null;
        ArrayList<ReadingMotion> readingMotions = null;

        // Pages are visited across all articles and layouts in document order. TranslationInjector
        // walks them in the same order, so its spread i lands on the same page as paneling spread
        // i.
        for (Article article : document.getArticles()) {
            for (Iterator<Layout2> layoutIterator = article.getLayouts().iterator(); layoutIterator.hasNext(); ) {

                layout = layoutIterator.next();

                pages = layout.getPages();

                for (Iterator<Page> pageIterator = pages.iterator(); pageIterator.hasNext(); ) {

                    Page page = pageIterator.next();

                    //In all cases, we have to destroy existing information
                    page.setReadingMotions(null);

                    //Each paneling spread is consumed by one page, in order; the motions are chained together.
                    if (jsonSpreadIndex < jsonSpreadCount) {

                        // The motions form one doubly linked chain across every layout and
                        // article, not one chain per layout.
                        nextMotion = new ReadingMotion();
                        nextMotion.setPreviousMotion(displayedMotion);
                        if (displayedMotion != null) {
                            displayedMotion.setNextMotion(nextMotion);
                        }
                        nextMotion.setPageId(page.getId());
                        // Every motion gets the same label.
                        nextMotion.setLabel("712");
                        // The index advances here, so each spread is used exactly once.
                        nextMotion.setZones(buildReadingZones(panelingSpreads.get(jsonSpreadIndex++),
                                page, document.isRightToLeft()));

                        // Each page gets its own list, so pages never share a motion list.
                        readingMotions = new ArrayList<ReadingMotion>();
                        readingMotions.add(nextMotion);
                        page.setReadingMotions(readingMotions);

                        displayedMotion = nextMotion;
                    }
                }
            }
        }
    }

    /*
     * END PUBLIC METHODS
     */

	/*
     * STATIC METHODS
	 */

    /*
     * Builds the reading zones of a spread. When the spread has no panels, zones covering the whole page
     * (or each half of a two-page spread, ordered by the given orientation) are created instead.
     * Returns null for a null spread.
     */
    private static ArrayList<ReadingZone> buildReadingZones(PanelingSpread pSpread,
                                                            final Page page,
                                                            final boolean orientationLeft) {
        // A null spread returns null. A spread with no panels and a null page returns an empty
        // list.
        ArrayList<ReadingZone> zoneBuffer = null;
        List<PanelingPanel> panels = null;

        if (pSpread != null) {
            panels = pSpread.getPanels();

            zoneBuffer = new ArrayList<ReadingZone>();

            if (panels == null
                    || panels.isEmpty()) {

                //No panel has been detected. Create a scene that contains all the page.

                if (page != null) {

                    if (page instanceof Spread) {

                        Spread avenuboxSpread = (Spread) page;

                        // Bounds are fractions of the page as (x, y, width, height). The halves
                        // span 0.0001 to 0.5 and 0.5001 to 1.0 and leave a small gap at the
                        // centre.
                        if (avenuboxSpread.getPageCount() == 2) {

                            //Two RZ are created, one for each half of the spread.

                            ReadingZone newReadingZone1 = new ReadingZone();
                            newReadingZone1.setBounds(new Constants.Rect(0.0001, 0.0001, 0.4999, 0.9999));
                            // When orientationLeft is true, the left half takes the label of page
                            // 1 and the right half the label of page 0.
                            newReadingZone1.setSceneId("RZ_CREATED_FOR_FILLING_" + (orientationLeft ? avenuboxSpread.getPages().get(1).getLabel() : avenuboxSpread.getPages().get(0).getLabel()));
                            newReadingZone1.setZoneType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                            ReadingZone newReadingZone2 = new ReadingZone();
                            newReadingZone2.setBounds(new Constants.Rect(0.5001, 0.0001, 0.4999, 0.9999));
                            newReadingZone2.setSceneId("RZ_CREATED_FOR_FILLING_" + (orientationLeft ? avenuboxSpread.getPages().get(0).getLabel() : avenuboxSpread.getPages().get(1).getLabel()));
                            newReadingZone2.setZoneType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                            // When orientationLeft is true, the right half (page 0) is read first.
                            if (orientationLeft) {
                                zoneBuffer.add(newReadingZone2);
                                zoneBuffer.add(newReadingZone1);
                            } else {
                                zoneBuffer.add(newReadingZone1);
                                zoneBuffer.add(newReadingZone2);
                            }

                        } else {

                            //The spread is not a double pages.
                            //Only consider the first page embedded in the spread.

                            ReadingZone newReadingZone = new ReadingZone();
                            // Any count other than 2 gets one zone over the whole spread, named
                            // after its first page.
                            newReadingZone.setBounds(new Constants.Rect(0.0001, 0.0001, 0.9999, 0.9999));
                            newReadingZone.setSceneId("RZ_CREATED_FOR_FILLING_" + avenuboxSpread.getPages().get(0).getLabel());
                            newReadingZone.setZoneType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                            zoneBuffer.add(newReadingZone);

                        }
                    } else {

                        //Similar to previous case, for a simple page.

                        ReadingZone newReadingZone = new ReadingZone();
                        newReadingZone.setBounds(new Constants.Rect(0.0001, 0.0001, 0.9999, 0.9999));
                        newReadingZone.setSceneId("RZ_CREATED_FOR_FILLING_" + page.getLabel());
                        newReadingZone.setZoneType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                        zoneBuffer.add(newReadingZone);

                    }

                }


            } else {

                //There is paneling information inside the panels list. So we will use it first.

                for (PanelingPanel panel : panels) {
                    zoneBuffer.add(buildReadingZone(panel));
                }

            }

        }

        return zoneBuffer;
    }

    private static ReadingZone buildReadingZone(PanelingPanel panel) {
        ReadingZone buffer = new ReadingZone();
        // Panel coordinates are passed through unchanged, in the same (x, y, width, height) form
        // as the filler zones.
        buffer.setBounds(new Constants.Rect(panel.x, panel.y, panel.width, panel.height));
        buffer.setSceneId(panel.getId());
        buffer.setZoneType(Constants.ReadingZoneType.ReadingZoneTypeImage);

        // When there are no bubbles, the zone gets no shot or annotation lists at all.
        if (panel.getBubbles() != null) {

            List<String> shots = new ArrayList<String>();
            Map<String, Constants.Rect> shotsRects = new HashMap<String, Constants.Rect>();
            List<String> annotations = new ArrayList<String>();
            Map<String, ElementKey> annotationPoints = new HashMap<String, ElementKey>();

            for (PanelingBubble bubble : panel.getBubbles().values()) {

                // getKind must be non-null. Any kind other than "point" (case-insensitive) becomes
                // a shot with a rectangle. A point keeps only x and y.
                if (!bubble.getKind().equalsIgnoreCase("point")) {
                    //Shot
                    shots.add(bubble.getId());
                    // A duplicate id adds a second list entry but overwrites the map entry.
                    shotsRects.put(bubble.getId(), new Constants.Rect(bubble.x, bubble.y, bubble.width, bubble.height));
                } else {
                    //Annotations kind.
                    annotations.add(bubble.getId());
                    annotationPoints.put(bubble.getId(), new ElementKey(bubble.getId(), new Constants.Point2(bubble.x, bubble.y)));
                }

            }

            buffer.addShots(shots);
            buffer.setShotRects(shotsRects);

            buffer.setAnnotations(annotations);
            buffer.setAnnotationPoints(annotationPoints);
        }

        return buffer;
    }

    /*
     * END STATIC METHODS
     */
}
