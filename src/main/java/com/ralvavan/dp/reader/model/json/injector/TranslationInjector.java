/*
 * Copies translated bubble text onto the reading zones that PanelingInjector built earlier. The
 * translation model is first checked against the paneling model: it must have the same cloud issue
 * id and the same spread count. The injector then walks articles, layouts and pages in order and
 * pairs the nth page with the nth translation spread. For each zone of the page's first reading
 * motion, annotation ids found in that spread's bubble map become NamedValue entries of id and
 * text, which are set as the zone's annotation styles.
 */
package com.ralvavan.dp.reader.model.json.injector;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout2;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.json.paneling.PanelingModel;
import com.ralvavan.dp.reader.model.json.translation.TranslationBubble;
import com.ralvavan.dp.reader.model.json.translation.TranslationModel;
import com.ralvavan.dp.reader.model.json.translation.TranslationSpread;
import com.ralvavan.dp.reader.model.layoutelements.attributes.NamedValue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class TranslationInjector {

    /*
     * PUBLIC METHODS
     */

    public static void injectTranslations(AVEDocument document,
                                          String translationFilePath,
                                          TranslationModel translationModel,
                                          PanelingModel panelingModel) {
        // A null or empty path, or a null paneling model, makes the call return without logging.
        // translationModel itself is dereferenced unchecked, so callers pass a parsed, non-null
        // model.
        if (translationFilePath != null
                && translationFilePath.length() > 0
                && panelingModel != null) {

            // On a mismatched issue id, nothing in the document is touched.
            if (!translationModel.getCloudIssueId().equals(panelingModel.getCloudIssueId())) {

                Log.e("TranslationInjector", "inject::using models from different issues. Issues are " + translationModel.getCloudIssueId() + " | " + panelingModel.getCloudIssueId());

            } else if (translationModel.getSpreads() != null
                    && panelingModel.getSpreads() != null
                    && translationModel.getSpreads().size() != panelingModel.getSpreads().size()) {

                // For example, 10 translation spreads against 9 paneling spreads abort the whole
                // injection. If either spreads list is null, neither this branch nor the next
                // runs, and nothing is logged.
                Log.e("TranslationInjector", "inject::Invalid models : different spreads count.");

            } else if (translationModel.getSpreads() != null
                    && panelingModel.getSpreads() != null
                    && document != null) {

                List<TranslationSpread> translationSpreads = translationModel.getSpreads();

                int jsonSpreadIndex = 0;
                // Pages past this count are left unchanged; if there are fewer pages than spreads,
                // the extra spreads are never read.
                final int jsonSpreadCount = translationSpreads.size();

                Map<String, TranslationBubble> bubbles = null;
                List<String> annotations = null;
                TranslationBubble bubble = null;

                List<ReadingMotion> readingMotions = null;
                ReadingMotion currentMotion = null;

                List<ReadingZone> zones = null;

                for (Article article : document.getArticles()) {
                    for (Iterator<Layout2> layoutIterator = article.getLayouts().iterator(); layoutIterator.hasNext(); ) {

                        for (Iterator<Page> pageIterator = layoutIterator.next().getPages().iterator(); pageIterator.hasNext(); ) {

                            Page page = pageIterator.next();

                            //The translation spreads are consumed in page order.

                            if (jsonSpreadIndex < jsonSpreadCount) {

                                // These motions come from PanelingInjector. A page without
                                // motions, or with an empty bubble map, is skipped but still
                                // consumes its spread.
                                readingMotions = page.getReadingMotions();
                                bubbles = translationSpreads.get(jsonSpreadIndex).getBubbles();

                                if (readingMotions != null
                                        && !readingMotions.isEmpty()
                                        && bubbles != null
                                        && !bubbles.isEmpty()) {

                                    // Only the first motion is read; PanelingInjector gives each
                                    // paired page a single motion.
                                    currentMotion = readingMotions.get(0);

                                    zones = currentMotion.getZones();

                                    if (zones != null
                                            && !zones.isEmpty()) {

                                        //The annotation ids allow us to have the corresponding translation values.

                                        for (ReadingZone zone : zones) {

                                            //For every reading zone of this motion, adding translation values.

                                            final Map<String, NamedValue> linkedStylesElements = new HashMap<String, NamedValue>();
                                            // The annotation ids are the ids of the "point"-kind
                                            // paneling bubbles, so they must equal the keys of the
                                            // translation bubble map.
                                            annotations = zone.getAnnotations();

                                            if (annotations != null
                                                    && !annotations.isEmpty()) {
                                                for (String annotationKey : annotations) {

                                                    // An annotation id with no translation bubble is
                                                    // left out of the map rather than mapped to null.
                                                    bubble = bubbles.get(annotationKey);

                                                    if (bubble != null) {
                                                        linkedStylesElements.put(annotationKey, toLayoutElement(bubble));
                                                    }

                                                }
                                            }

                                            // Set for every zone, even as an empty map, so it
                                            // replaces any styles a previous injection left on the
                                            // zone.
                                            zone.setAnnotationStyles(linkedStylesElements);

                                        }

                                    }

                                }

                                // Incremented for every page below the count, injected or not, so
                                // page n stays aligned with spread n.
                                jsonSpreadIndex++;
                            }

                        }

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
    private static NamedValue toLayoutElement(TranslationBubble bubble) {
        // Pairs the bubble id with its translated text.
        return new NamedValue(bubble.getId(), bubble.getText());
    }
    /*
     * END STATIC METHODS
     */

}
