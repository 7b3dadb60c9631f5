package com.ralvavan.dp.reader.layoutelements.drag;

import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.model.layoutelements.DragAndDropDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Drag and drop family: the score bounds the quiz result reports, from the scores of each item in
 * each zone it can be dropped in.
 */
@RunWith(RobolectricTestRunner.class)
public class DragAndDropScoreTest {

    private static void put(DragAndDropDescription description, String zone, String item, float score) {
        DragAndDropDescription.DragItem dragItem = description.new DragItem();
        dragItem.setItemId(item);
        dragItem.setZoneId(zone);
        dragItem.setScore(score);
        description.putItem(zone, item, dragItem);
    }

    @Test
    public void eachItemCountsOnceWithItsBestAndWorstZone() {
        DragAndDropDescription description = new DragAndDropDescription();
        // The sun belongs in the sky (3) and is half right on the sea (1), wrong on the land (-2).
        put(description, "sky", "sun", 3);
        put(description, "sea", "sun", 1);
        put(description, "land", "sun", -2);
        // The boat belongs on the sea (2), the sky is wrong (-1) and so is the land (-4).
        put(description, "sea", "boat", 2);
        put(description, "sky", "boat", -1);
        put(description, "land", "boat", -4);

        assertEquals(5.0, description.getTotalMaxScore(), 0.0);
        assertEquals(-6.0, description.getTotalMinScore(), 0.0);
    }

    @Test
    public void anItemWithoutNegativeScoreDoesNotLowerTheMinimum() {
        DragAndDropDescription description = new DragAndDropDescription();
        put(description, "sky", "sun", 3);
        put(description, "sea", "sun", 0);

        assertEquals(3.0, description.getTotalMaxScore(), 0.0);
        assertEquals(0.0, description.getTotalMinScore(), 0.0);
    }
}
