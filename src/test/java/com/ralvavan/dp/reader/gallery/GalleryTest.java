/*
 * Checks the gallery in two ways. The first test builds a section in code, groups it by author
 * through GalleryController, and shows it tile by tile through ImageGalleryAdapter; each tile
 * reports a double tap to the adapter's GalleryItemListener. The second test loads a section with
 * the sample issue from a gallery.xml written into the issue's folder. Each test has its own
 * temporary folder, so the written PNGs and the issue copy don't carry over between tests.
 */
package com.ralvavan.dp.reader.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.SampleIssue;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.gallery.GalleryConfig;
import com.ralvavan.dp.reader.model.gallery.GallerySection;
import com.ralvavan.dp.reader.model.gallery.GallerySort;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The issue's gallery, as the loader reads it from its gallery.xml: the images grouped by the
 * chosen sort, and a double tap on a tile of the image strip opening that image.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void imagesAreGroupedByAuthorAndADoubleTapOpensTheTappedImage() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        GallerySection section = new GallerySection("Photos");
        GalleryConfig config = new GalleryConfig();
        config.setWidth(50);
        section.setConfig(config);
        // Two of the three images share the credit Zoe, so the author sort yields two groups. The
        // order of insertion (Zoe, Adam, Zoe) differs from the group order asserted below.
        section.addImage(image("Zoe", "harbour"));
        section.addImage(image("Adam", "lighthouse"));
        section.addImage(image("Zoe", "boats"));
        GallerySort byAuthor = new GallerySort();
        byAuthor.setName("Authors");
        byAuthor.setSort("author");
        section.addGroup(byAuthor);

        GalleryController controller = GalleryController.getOrCreateInstance(context, section);
        controller.selectAuthor(controller.getAuthors()[0]);

        assertEquals(Arrays.asList("Adam", "Zoe"), controller.getGroupKeys());
        // Index 2 is the boats image, credited to Zoe. With the groups [Adam, Zoe], that places it
        // in group 1.
        assertEquals(1, controller.groupIndexOf(2));
        // The third image is the second one of Zoe's group: one 50px thumbnail into it.
        assertEquals(50, controller.computeScrollOffset(1, 2));

        ImageGalleryAdapter adapter = new ImageGalleryAdapter(context, section.getImages(), ImageGalleryItem.class);
        final ImageGalleryItem[] opened = new ImageGalleryItem[1];
        adapter.setItemListener(new GalleryItemListener() {
            @Override
            public void onItemDoubleTap(ImageGalleryItem item) {
                opened[0] = item;
            }
        });
        // Position 2 of the adapter is the boats description. Its tile must already hold a decoded
        // bitmap of the 40x30 PNG written by the image helper.
        ImageGalleryItem tile = (ImageGalleryItem) adapter.getView(2, null, new FrameLayout(context));
        assertNotNull(tile.getImageBitmap());

        // A down and an up 50 ms apart make one tap, so the listener must not fire yet. A second
        // down 120 ms after the first, 2 px to the side, completes the double tap on the same
        // tile.
        long now = SystemClock.uptimeMillis();
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        tile.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(opened[0]);
        tile.dispatchTouchEvent(MotionEvent.obtain(now + 120, now + 120, MotionEvent.ACTION_DOWN, 12, 10, 0));

        // The listener receives the very tile view the adapter returned, carrying the description
        // it was built from.
        assertSame(tile, opened[0]);
        assertEquals("boats", opened[0].getDescription().getTitle());
    }

    @Test
    public void aGalleryWithAnEmptyLayoutKeepsItsLayoutSortsAndImages() throws Exception {
        File issue = SampleIssue.copyTo(folder.getRoot());
        // The layout element has only a folder attribute and no children. The sort and the image
        // that follow it must still be read.
        FileUtils.writeStringToFile(new File(issue, "gallery.xml"), "<gallery><layout folder=\"theme\"/>"
                + "<sort sort=\"author\" name=\"Authors\"/><image id=\"sea\" x=\"0\" y=\"0\" width=\"40\" height=\"30\"/></gallery>",
                StandardCharsets.UTF_8);

        GallerySection section = SampleIssue.load(RuntimeEnvironment.getApplication(), issue).getGallerySection();

        // The layout's folder attribute is resolved against the issue directory, so theme becomes
        // the path of theme inside the issue folder.
        assertEquals(new File(issue, "theme").getPath(), section.getConfig().getTemplate());
        assertEquals("Authors", section.getGroups().get(0).getName());
        assertEquals(1, section.getImages().size());
    }

    /**
     * Builds an image description backed by a real 40x30 PNG in the temporary folder. The author
     * goes into the credit, which the author sort groups by. The title names the file, so titles
     * must differ within one test.
     */
    private LEImageDescription image(String author, String title) throws IOException {
        File file = folder.newFile(title + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        FileSource source = new FileSource();
        source.setAbsolutePath(file.getAbsolutePath());
        LEImageDescription description = new LEImageDescription();
        description.setMainSource(source);
        description.setCredit(author);
        description.setTitle(title);
        return description;
    }
}
