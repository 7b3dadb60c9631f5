package com.ralvavan.framework.utils.widgets.tiledimage;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;

public class TileMath {

 /**
  * Integer division rounded up when there is a remainder.
  */
 public static int ceilDiv(int num, int den) {
  // For example, 1000 and 256 give 3 + 1 = 4. A den of 0 throws ArithmeticException.
  return num / den + (num % den == 0 ? 0 : 1);
 }

 /**
  * Bounds of the tile (x, y), clamped to the image size.
  */
 public static void computeTileRect(@NonNull RectF rect, int tileSize, int x, int y,
   int imageWidth, int imageHeight) {
  // For example, tile 3 of size 256 in a 1000 px image spans 768 to 999.
  rect.set(x * tileSize, y * tileSize, Math.min(imageWidth - 1, (x + 1) * tileSize),
    Math.min(imageHeight - 1, (y + 1) * tileSize));
 }

 /**
  * Range of tiles covering the rect, with a margin of one tile, clamped to the grid.
  */
 public static void computeTileRange(@NonNull Rect tileRange, @NonNull RectF rect, int tileSize,
   int maxxtile, int maxytile) {
  // Rounds, then widens by one. For example, left 300 and right 900 with 256 px tiles give columns
  // 0 to 5 before clamping.
  tileRange.set(Math.max(0, Math.round(rect.left / tileSize) - 1),
    Math.max(0, Math.round(rect.top / tileSize) - 1),
    Math.min(maxxtile - 1, Math.round(rect.right / tileSize) + 1),
    Math.min(maxytile - 1, Math.round(rect.bottom / tileSize) + 1));
 }
}
