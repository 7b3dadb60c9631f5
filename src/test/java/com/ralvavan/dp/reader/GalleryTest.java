package com.ralvavan.dp.reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralvavan.dp.reader.gallery.GalleryController;
import com.ralvavan.dp.reader.model.gallery.GalleryConfig;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.model.gallery.GallerySort;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Gallery of an issue: the gallery state the gallery screens share, over the gallery
 * section, sorted and grouped by the author of the pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static LEImageDescription picture(String tag, String credit) {
        LEImageDescription image = new LEImageDescription();
        image.setTag(tag);
        image.setCredit(credit);
        return image;
    }

    @Test
    public void picturesAreGroupedByAuthorAndTheStripScrollsToTheSelectedOne() {
        GallerySection gallery = new GallerySection("sample");
        GalleryConfig config = new GalleryConfig();
        config.setWidth(80);
        gallery.setConfig(config);
        gallery.addImage(picture("sea", "Marin"));
        gallery.addImage(picture("cliff", "Ansel"));
        gallery.addImage(picture("boat", "Marin"));
        GallerySort byAuthor = new GallerySort();
        byAuthor.setName("Authors");
        byAuthor.setSort("author");
        gallery.addGroup(byAuthor);

        GalleryController controller = GalleryController.getOrCreateInstance(RuntimeEnvironment.getApplication(), gallery);
        controller.selectAuthor(controller.getAuthors()[0]);

        assertArrayEquals(new String[] {"Authors"}, controller.getAuthors());
        assertEquals(Arrays.asList("Ansel", "Marin"), controller.getGroupKeys());
        assertEquals(1, controller.indexOfGroup("Marin"));
        assertEquals(1, controller.groupIndexOf(2));
        assertEquals(80, controller.computeScrollOffset(1, 2));
        assertEquals(160, controller.getGroupWidth("Marin"));
        assertEquals(240, controller.getTotalWidth());
    }
}
