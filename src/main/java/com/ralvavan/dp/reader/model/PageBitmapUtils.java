package com.ralvavan.dp.reader.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.Log;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;

/**
 * Helpers to read page labels and to build spread bitmaps by concatenating page images side by side.
 */
public class PageBitmapUtils {

    /**
     * Splits a semicolon-separated label into its parts. A null line gives an empty list, and
     * String.split drops trailing empty parts, so "3;" gives one entry.
     */
    public static List<String> splitList(String line) {
        List<String> list = new ArrayList<String>();

        if (line != null) {
            String[] ids = line.split(";");

            for (int i = 0; i < ids.length; i++) {
                list.add(ids[i]);
            }
        }

        return list;
    }

    /**
     * Returns the page number read from the page label at the given index.
     * If the index is out of range, the first number of the label is returned.
     *
     * @param page  the page
     * @param index index in the label (0, 1)
     * @return the page number, 0 if the label is empty
     */
    public static int getPageNumberAt(Page page, int index) {
        int pageNumber = 0;
        List<String> listPageNumber = splitList(page.getLabel());
        if (index < listPageNumber.size()) {
            // Integer.parseInt throws NumberFormatException on a non-numeric part, and nothing
            // here catches it.
            pageNumber = Integer.parseInt(listPageNumber.get(index));
        } else if (listPageNumber.size() > 0) {
            pageNumber = Integer.parseInt(listPageNumber.get(0));
        }

        return pageNumber;
    }

    /**
     * Returns the label of the page, built either from the sorted 1-based page indexes
     * or from the page names.
     *
     * @param page Page object which at least can be displayed (spread located)
     * @return the page label. Separator '-'
     */
    public static String getPageLabel(Page page) {
        String label = "";

        // Only the PageIndex caption summary uses the numeric label; any other value, including
        // null, falls back to the page names.
        if (page.getRenderer().getPageCaptionSummary() != null && page.getRenderer().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex)) {
            List<String> listPageNumber = splitList(page.getLabel());

            // The TreeSet sorts numerically and drops duplicate indexes, so the label "3;2;2"
            // becomes "3-4".
            SortedSet<Integer> sortedSet = new TreeSet<Integer>();

            for (String pageNumber : listPageNumber) {
                sortedSet.add(Integer.parseInt(pageNumber) + 1);
            }

            for (Integer integer : sortedSet) {
                label += integer + "-";
            }
            // Strips the trailing separator. It is skipped when there were no parts, so substring
            // is never called with -1.
            if (label.length() != 0) {
                label = label.substring(0, label.length() - 1);
            }
        } else {
            List<String> pageNames = splitList(page.getName());

            for (String name : pageNames) {
                // We use name instead of label
                label += name + "-";
            }

            if (label.length() != 0) {
                label = label.substring(0, label.length() - 1);
            }
        }

        return label;
    }

    /**
     * Returns the labels of the page, either the 1-based page indexes or the page names.
     *
     * @param page Page object which at least can be displayed (spread located)
     * @return the page labels
     */
    public static List<String> getPageLabels(Page page) {
        List<String> labels = new ArrayList<String>();

        // Unlike getPageLabel, labels keep their order and duplicates here: "3;2" gives ["4",
        // "3"].
        if (page.getRenderer().getPageCaptionSummary() != null && page.getRenderer().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex)) {
            List<String> listPageNumber = splitList(page.getLabel());

            SortedSet<Integer> sortedSet = new TreeSet<Integer>();

            for (String pageNumber : listPageNumber) {
                labels.add(Integer.valueOf(Integer.parseInt(pageNumber) + 1).toString());
            }
        } else {
            List<String> pageNames = splitList(page.getName());
            for (String name : pageNames) {
                // We use name instead of label
                labels.add(name);
            }
        }

        return labels;
    }

    /**
     * Returns the label of one page of the spread at the given index, either the 1-based index or
     * the page name. Returns an empty string when the page or its renderer is null or the index is
     * past the end. Unlike getPageNumberAt, there is no fallback to the first entry.
     */
    public static String getPageLabelAt(Page page, int index) {
        String name = "";
        try {
            if (page == null || page.getRenderer() == null) {
                return name;
            }

            if (page.getRenderer().getPageCaptionSummary() != null && page.getRenderer().getPageCaptionSummary().equals(Constants.PageCaptionSummary.PageIndex)) {
                List<String> listPageNumber = splitList(page.getLabel());

                if (index < listPageNumber.size()) {
                    name = Integer.toString(Integer.parseInt(listPageNumber.get(index)) + 1);
                }
            } else {
                List<String> pageNames = splitList(page.getName());
                if (index < pageNames.size()) {
                    name = pageNames.get(index);
                }
            }
        } catch (final NullPointerException e) {
            // A NullPointerException from the page accessors is logged, and the empty name is
            // returned.
            e.printStackTrace();
        }


        return name;
    }

    /**
     * Static method used to get the size of concatenated bitmaps.
     *
     * @param imgPath List images path.
     * @return width/height the total with and max height.
     */
    public static int[] getBitmapsSize(List<String> imgPath) {
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Only the bounds are decoded, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;

        int width = 0, height = 0;

        // Pages sit side by side: widths add up and the height is the tallest page. Example:
        // 600x800 and 620x790 give 1220x800.
        for (String path : imgPath) {

            try {
                is = InputStreamFactory.getInstance().createInputStream(path);
                BitmapFactory.decodeStream(is, null, options);

                width += options.outWidth;

                height = height < options.outHeight ? options.outHeight : height;
            } catch (Exception e) {
                // A page that fails to open is skipped and adds nothing to the size.
                Log.d("SpreadHelper", "Can't get size of bitmap: " + path);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }

        return new int[] {width, height};
    }

    /**
     * Static method used to get concatenated bitmaps.
     *
     * @param path  List<String> path of bitmaps.
     * @param align preview constraint.
     * @return Bitmap the concatenated bitmap.
     */
    public static Bitmap concatBitmaps(List<String> path, Alignment align) {
        int width = 0, height = 0;

        // Measure the bitmaps
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        for (String imgPath : path) {
            InputStream is = null;
            try {
                is = InputStreamFactory.getInstance().createInputStream(imgPath);
                BitmapFactory.decodeStream(is, null, options);

                width += options.outWidth;

                height = height < options.outHeight ? options.outHeight : height;
            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + imgPath);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }

        if (Debug.LOGENABLED) {
            Log.v("concatBitmaps", "" + width + "/" + height);
        }

        // Scale factor of spread bitmap
        float scale = 1;

        int valueToScale = 1;


        // The mode picks the side compared with align.position. Start uses the height, center and
        // any unknown mode use the width, and end uses the larger side.
        if (align != null) {

            if (align.mode == Alignment.alignStart) {
                valueToScale = height;
            } else if (align.mode == Alignment.alignCenter) {
                valueToScale = width;
            } else if (align.mode == Alignment.alignEnd) {
                valueToScale = Math.max(width, height);
            } else {
                valueToScale = width;
            }


            // scale is how many times the chosen side exceeds the target, e.g. width 2400 with
            // pixels 512 gives 4.6875. It never drops below 1, so small spreads are not enlarged
            // at decode time.
            scale = valueToScale * (1 / (float) align.position);
            if (scale < 1) {
                scale = 1;
            }
        } else {
            Log.w("SpreadHelper", "Preview constraint is null => can't scale preview!");
        }

        Bitmap result, bm = null;

        // When no page could be measured, no bitmap is created and null is returned.
        if (width != 0 && height != 0) {
            // Power of two sample size: 1 up to a scale of 2, then 2 up to 4, and so on
            int inSampleSize = 0;
            int inSampleSize1 = 1;
            int inSampleSize2 = 2;
            int tmpSample = inSampleSize1;

            if (scale <= 1) {
                inSampleSize = 1;
            }
            // Example: for scale 4.6875, tmpSample goes 1, 2, 4 while inSampleSize2 goes 2, 4, 8,
            // so the sample size is 4. A scale of exactly 4 stops one step earlier and gives 2.
            while (inSampleSize == 0) {
                if (scale <= inSampleSize2) {
                    inSampleSize = tmpSample;
                } else {
                    tmpSample = inSampleSize2;
                    inSampleSize2 *= 2;
                }
            }

            // Example: a 2400x1600 spread with sample size 4 gives a 600x400 canvas.
            int nw = width / inSampleSize;
            int nh = height / inSampleSize;

            // RGB_565 has no alpha channel and uses two bytes per pixel; pages are decoded in the
            // same config below.
            bm = Bitmap.createBitmap(nw, nh, Bitmap.Config.RGB_565);

            // Concat images in this new bitmap
            int w = 0;

            Canvas canvas = new Canvas();
            canvas.setBitmap(bm);
            Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            for (String imgfilePath : path) {

                Bitmap image;
                options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;

                InputStream bmis = null;
                try {
                    bmis = InputStreamFactory.getInstance().createInputStream(imgfilePath);
                    image = BitmapFactory.decodeStream(bmis, null, options);

                    if (image != null) {
                        // w advances by each decoded width, so pages are laid left to right. A
                        // page that fails to decode leaves no gap.
                        canvas.drawBitmap(image, w, 0, defaultPaint);
                        w += image.getWidth();
                        // Each page is recycled right after drawing, so at most one decoded page
                        // is held beside the canvas.
                        image.recycle();
                    }
                } catch (final Exception e) {
                    Log.d("SpreadHelper", "Can't get size of bitmap: " + imgfilePath);
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(bmis);
                }
            }

            // Final resize so the chosen side is exactly align.position: the height when
            // valueToScale equals height, otherwise the width. Example: a 600x400 canvas with
            // pixels 512 on the width gives 512x341.
            if (align != null && align.enabled) {
                int size;
                if (valueToScale == height) {
                    size = bm.getHeight();
                } else {
                    size = bm.getWidth();
                }

                float scaleFactor = align.position * 1.0f / size;

                // Adding 0.5f before the int cast rounds to the nearest pixel.
                result = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scaleFactor + 0.5f), (int) (bm.getHeight() * scaleFactor + 0.5f), true);

                // The unscaled canvas is recycled; only the scaled copy is returned.
                bm.recycle();
            } else {
                result = bm;
            }
        } else {
            result = bm;
        }

        return result;
    }

    /**
     * Like concatBitmaps, but each page is decoded with its own sample size from computeSampleSize
     * against desiredSize. align only feeds the spread-wide sample size, and no final resize is
     * done. Returns null when nothing was measured.
     */
    public static Bitmap concatBitmapsScaled(List<String> path, Alignment align, Point desiredSize) {
        int width = 0, height = 0;

        // One sample size per path, in path order; the drawing loop reads them back by the same
        // index.
        final int[] sampleSizes = new int[path.size()];

        // Measure the bitmaps
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        final BitmapFactory.Options tmpOptions = new BitmapFactory.Options();

        tmpOptions.inJustDecodeBounds = true;

        int i = 0;
        for (String imgPath : path) {
            InputStream is = null;
            try {
                is = InputStreamFactory.getInstance().createInputStream(imgPath);
                BitmapFactory.decodeStream(is, null, options);

                sampleSizes[i] = computeSampleSize(options, desiredSize);
                tmpOptions.inSampleSize = sampleSizes[i];
                IOUtils.closeQuietly(is);
                is = InputStreamFactory.getInstance().createInputStream(imgPath);
                BitmapFactory.decodeStream(is, null, tmpOptions);
            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + imgPath);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }

            width += tmpOptions.outWidth;

            if (height < tmpOptions.outHeight) {
                height = tmpOptions.outHeight;
            }

            i++;
        }

        if (Debug.LOGENABLED) {
            Log.v("concatBitmaps", "" + width + "/" + height);
        }

        // Scale factor of spread bitmap
        float scale;
        int inSampleSize;

        if (align != null) {
            int valueToScale;

            if (align.mode == Alignment.alignStart) {
                valueToScale = height;
            } else if (align.mode == Alignment.alignCenter) {
                valueToScale = width;
            } else if (align.mode == Alignment.alignEnd) {
                valueToScale = Math.max(width, height);
            } else {
                valueToScale = width;
            }

            scale = valueToScale * (1 / (float) align.position);
            if (scale < 1) {
                scale = 1;
            }
        } else {
            scale = 1;
            Log.w("SpreadHelper", "Preview constraint is null => can't scale preview!");
        }

        Bitmap result, bm;

        if (width != 0 && height != 0) {
            // Power of two sample size: 1 up to a scale of 2, then 2 up to 4, and so on
            inSampleSize = 0;
            int inSampleSize1 = 1;
            int inSampleSize2 = 2;
            int tmpSample = inSampleSize1;

            if (scale <= 1) {
                inSampleSize = 1;
            }
            while (inSampleSize == 0) {
                if (scale <= inSampleSize2) {
                    inSampleSize = tmpSample;
                } else {
                    tmpSample = inSampleSize2;
                    inSampleSize2 *= 2;
                }
            }

            int nw = width / inSampleSize;
            int nh = height / inSampleSize;

            bm = Bitmap.createBitmap(nw, nh, Bitmap.Config.RGB_565);

            // Concat images in this new bitmap
            int w = 0;

            Canvas canvas = new Canvas();
            canvas.setBitmap(bm);
            Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            i = 0;
            for (String imgfilePath : path) {

                Bitmap image;
                options = new BitmapFactory.Options();
                // Each page is decoded with the sample size found for it in the measuring pass,
                // times the spread-wide sample size.
                options.inSampleSize = Math.max(1, sampleSizes[i]) * inSampleSize;
                options.inJustDecodeBounds = false;

                InputStream bmis = null;
                try {
                    bmis = InputStreamFactory.getInstance().createInputStream(imgfilePath);
                    image = BitmapFactory.decodeStream(bmis, null, options);

                    if (image != null) {
                        canvas.drawBitmap(image, w, 0, defaultPaint);
                        w += image.getWidth();
                        image.recycle();
                    }
                } catch (final Exception e) {
                    Log.d("SpreadHelper", "Can't get size of bitmap: " + imgfilePath);
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(bmis);
                }

                i++;
            }

            result = bm;
        } else {
            result = bm = null;
        }

        return result;
    }

    /**
     * Returns 1 when the image already fits desiredSize in both directions. Otherwise it returns
     * the rounded ratio of the side that needs less reduction, so the other side may still exceed
     * its target. Example: 2000x1500 into 500x500 gives ratios 4 and 3, so 3. A side far below its
     * target rounds to 0, and BitmapFactory treats a sample size of 1 or less as 1.
     */
    public static int computeSampleSize(BitmapFactory.Options options, Point desiredSize) {
        int inSampleSize = 1;

        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > desiredSize.y || width > desiredSize.x) {
            final int heightRatio = Math.round((float) height / (float) desiredSize.y);
            final int widthRatio = Math.round((float) width / (float) desiredSize.x);

            // Keep the smaller ratio
            inSampleSize = heightRatio >= widthRatio ? widthRatio : heightRatio;
        }

        return inSampleSize;
    }

    /**
     * Predicts a spread size from bounds only, using the same measuring and sample-size steps as
     * concatBitmaps. Returns null when nothing was measured.
     */
    public static Constants.Size getConcatenatedSize(List<String> path, Alignment align) {
        int width = 0, height = 0;

        // Measure the bitmaps
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        for (String imgPath : path) {

            try {
                is = InputStreamFactory.getInstance().createInputStream(imgPath);
                BitmapFactory.decodeStream(is, null, options);

                width += options.outWidth;

                height = height < options.outHeight ? options.outHeight : height;
            } catch (Exception e) {
                Log.d("SpreadHelper", "Can't get size of bitmap: " + imgPath);
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(is);
            }
        }

        // Scale factor of spread bitmap
        float scale = 1;

        int valueToScale = 1;


        if (align != null) {
            if (align.mode == Alignment.alignStart) {
                valueToScale = height;
            } else if (align.mode == Alignment.alignCenter) {
                valueToScale = width;
            } else if (align.mode == Alignment.alignEnd) {
                valueToScale = Math.max(width, height);
            } else {
                valueToScale = width;
            }

            scale = valueToScale * (1 / (float) align.position);

            if (scale < 1) {
                scale = 1;
            }
        } else {
            Log.w("SpreadHelper", "Preview constraint is null => can't scale preview!");
        }

        Constants.Size result = null;

        if (width != 0 && height != 0) {
            // Power of two sample size: 1 up to a scale of 2, then 2 up to 4, and so on
            int inSampleSize = 0;
            int inSampleSize1 = 1;
            int inSampleSize2 = 2;
            int tmpSample = inSampleSize1;

            if (scale <= 1) {
                inSampleSize = 1;
            }
            while (inSampleSize == 0) {
                if (scale <= inSampleSize2) {
                    inSampleSize = tmpSample;
                } else {
                    tmpSample = inSampleSize2;
                    inSampleSize2 *= 2;
                }
            }

            // Example: width 2400 with sample size 4 gives 600.
            int nw = (int) (width * (1 / (float) inSampleSize));
            int nh = (int) (height * (1 / (float) inSampleSize));

            if (align != null && align.enabled) {
                int size = valueToScale == height ? nh : nw;
                float scaleFactor = align.position * 1.0f / size;

                nw = (int) (nw * scaleFactor + 0.5f);
                nh = (int) (nh * scaleFactor + 0.5f);
            }

            result = new Constants.Size(nw, nh);
        }

        return result;
    }
}
