package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.EngineEventListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.MediaLayoutElement;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler3;
import com.ralvavan.utils.media.BitmapWrapper;

/**
 * Displays one image file, named by the layout description, in a full-size ImageView scaled with
 * FIT_CENTER, and lets the user sample its colors. The engine's lifecycle callbacks drive a
 * BitmapWrapper: onStartShow creates it and preloads, and later callbacks load, pause, resume,
 * unload and destroy it, so onStartShow must run before any of them. The wrapper reports back
 * through onValidBitmap and onInvalidBitmap. BitmapElementEventListener passes taps in
 * element-local coordinates to pickColorAt, and a sampled color is broadcast on the EventBus.
 */
public class BitmapLayoutElement extends LayoutElement<MediaLayoutElement> implements BitmapWrapper.BitmapWrapperListener
{
   private BitmapWrapper bitmapWrapper;
   private ImageView imageView;
   private BitmapElementEventListener listener;

   public BitmapLayoutElement(Context context)
   {
      super(context);
      initView();
      // Created after initView and returned by getEventWellListener, so touches for this element
      // arrive here.
      listener = new BitmapElementEventListener(this);
   }

   private void initView()
   {
      imageView = new ImageView(getContext());
      imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      addView(imageView);
   }

   @Override
   public void onStartShow()
   {
      setLoadContentState(Status.LoadState.Loading);
      bitmapWrapper = new BitmapWrapper(getContext(), description.getFileSource().getAbsolutePath(), this);
      bitmapWrapper.preload();
   }

   @Override
   public void onStartHide()
   {
      bitmapWrapper.load();
   }

   @Override
   public void onLoad()
   {
      // nothing
   }

   @Override
   public void onPause()
   {
      // nothing
   }

   @Override
   public void onStop()
   {
      bitmapWrapper.unload();
   }

   @Override
   public void onUnload()
   {
      bitmapWrapper.destroy();
   }

   @Override
   public void onBeforeLoad()
   {
      bitmapWrapper.pause();
   }

   @Override
   public void onAfterLoad()
   {
      bitmapWrapper.resume();
   }

   @Override
   public LayoutElementEventWellListener<?> getEventWellListener()
   {
      return listener;
   }

   @Override
   public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap)
   {
      imageView.setImageBitmap(bitmap);
      // Marked Loaded only once a bitmap arrives; onStartShow set Loading.
      setLoadContentState(Status.LoadState.Loaded);
   }

   @Override
   public void onInvalidBitmap(BitmapWrapper wrapper, Throwable t)
   {
      // Shows a transparent resource instead of keeping an earlier bitmap.
      imageView.setImageResource(android.R.color.transparent);
   }

   public void pickColorAt(int x, int y)
   {
      // picks color through image with its color matrix applied
      if (bitmapWrapper.loaded())
      {
         Matrix inverseMatrix = new Matrix();
         // The image matrix maps bitmap pixels to view coordinates, so its inverse maps the local
         // tap back to a pixel; with scale 2 and a vertical offset of 40, view (100, 140) becomes
         // pixel (50, 50).
         imageView.getImageMatrix().invert(inverseMatrix);

         float[] points = new float[] { x, y };
         inverseMatrix.mapPoints(points);

         Bitmap bitmap = bitmapWrapper.get();
         int pointX = (int)points[0];
         int pointY = (int)points[1];
         // ignore touches outside the displayed image
         if (pointX < 0 || pointY < 0 || pointX >= bitmap.getWidth() || pointY >= bitmap.getHeight())
            return;

         int pixel_color = bitmap.getPixel(pointX, pointY);
         // Pixels with alpha 9 or less are ignored; the event carries this element's description
         // position and the full ARGB value to EngineEventListener handlers.
         if (Color.alpha(pixel_color) > 9)
         {
            EventBus.getInstance().dispatch(new EventHandler3<EngineEventListener, Integer, Integer>(EngineEventListener.class)
            {
               @Override
               public void handle(EngineEventListener listener, Integer position, Integer color)
               {
                  listener.onColorPicked(position, color);
               }
            }, description.getPosition(), pixel_color);
         }
      }
   }
}
