package com.ralvavan.dp.reader.engine.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.draw.DrawLayoutElement;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.layoutelements.SequenceLayoutElement;
import com.c.a.a.a.a_2;
import com.c.a.a.a.c;

import java.io.File;

/**
 * Test class for smooth scroll of LE images
 * 
 */
public class AnimatedImageViewTest extends Activity 
{
	public static String TAG = "AnimatedImageViewTest";
	
	public static String EXTRA_ANIMATED_IMAGE_DESCRIPTION = "LEAnimatedImageDescription";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The intent must carry a SequenceLayoutElement under this key, because the view reads its
		// frames as soon as it is built.
		SequenceLayoutElement sequenceLETest = (SequenceLayoutElement)getIntent().getSerializableExtra(EXTRA_ANIMATED_IMAGE_DESCRIPTION);
		// test
		AnimatedImageView2 imageViewTest = new AnimatedImageView2(this, sequenceLETest);
		// display it:
		setContentView(imageViewTest);
	}

	class AnimatedImageView2 extends a_2
	{
		DrawLayoutElement.BooleanLock drawLock = new DrawLayoutElement.BooleanLock(false);
		SequenceLayoutElement layoutElement;
		int pageIndex = 0;
		long lastScrollTime = 0;
// debug
		int sampleSize = 1;
		GestureDetector gestureDetector;
		Runnable hiResRunnable = new Runnable() 
		{
			
			@Override
			public void run() 
			{
				Log.d("DEBUG", "Running HiRes");
				a(loadBitmap(pageIndex, 1));
				removeCallbacks(hiResRunnable);
			}
		};
		public AnimatedImageView2(Context context, SequenceLayoutElement layoutElement) 
		{
			super(context);
			this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
			{ 

				@Override 
				public boolean onDown(MotionEvent e) 
				{ 
					// Returning true on down is what lets the detector deliver the following
					// scroll events.
					return true; 
				} 

				@Override 
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, 
						float distanceY) 
				{ 
					// filter by time delta for FPS adjustment (drop lost frames):
					if( (e2.getEventTime() - lastScrollTime) > (layoutElement.getFrameDuration()*1000)) 
					{
						// check the state of image loading:
						if((k != null) || (!drawLock.tryLock())) 
						{
							// if not ready for a new testFrame, increase the image-reduction:
							increaseSampleSize();
							Log.d("DEBUG", "Current sample size "+sampleSize);
							// Positive distanceY steps forward one frame and negative steps back,
							// wrapping at both ends.
							loadPage( pageIndex = wrapIndex( pageIndex + (distanceY > 0?1:-1), 
									layoutElement.getFrames().size() ) ) ; 
						}
						else 
						{
							// we are here if can get the lock, 
							// and we get it only if image is shown for long time 
							// (draw finished, lock is in false state)
							// find the easiest way to reduce image load:
							reduceSampleSize();
							Log.d("DEBUG", "Current sample size "+sampleSize);
							loadPage( pageIndex = wrapIndex( pageIndex + (distanceY > 0?1:-1), 
									layoutElement.getFrames().size() ) ) ; 
							
						}
					}
					return super.onScroll(e1, e2, distanceX, distanceY); 
				} 

			}); 
			// Must be set before loadPage, because loadBitmap reads this field.
			this.layoutElement= layoutElement;
			loadPage(0);
			lastScrollTime = SystemClock.uptimeMillis();
			
		}
		
		public int wrapIndex(int candidateValue, int upperBound)
		{
			// Java's % keeps the sign of the dividend, so adding upperBound first maps negatives
			// into range: -1 with 5 frames gives (-1 + 5) % 5 = 4. An upperBound of zero (no
			// frames) throws ArithmeticException.
			return (candidateValue % upperBound + upperBound) % upperBound; 
		}
		
		public void loadPage(int index)
		{
			a(loadBitmap(index, sampleSize)); // (asynch)
			removeCallbacks(hiResRunnable);
			// Any pending full-resolution load is cancelled first, so only the last loadPage
			// within 500 ms ends with a sample size of 1.
			postDelayed(hiResRunnable, 500); 
		}
		
		private void increaseSampleSize()
		{
			// Doubles by shifting and is capped at 16, so 1 → 2 → 4 → 8 → 16 and then stays at 16.
			this.sampleSize = Math.min(16, sampleSize << 1); // increase as 1 2 4 (8) 16
		}
		
		
		
		
		int scrollCount = 0;
		private void reduceSampleSize()
		{
			scrollCount++;
			// The first call only counts. The second halves the sample size and resets the
			// counter, so the size drops half as fast as it rises.
			if(scrollCount<=1) // reduce every second scroll frame
				return;
			// Never goes below 1: 16 → 8 → 4 → 2 → 1.
			sampleSize = Math.max(1, sampleSize >> 1); // reduce as (16) 8 4 2
			scrollCount = 0;
		}
		
		
		
		private c.h loadBitmap(int frameNumber, int sampleSize)
		{
			FileSource fs = 
					layoutElement.getFrames().get(frameNumber);
			
			File f = new File(fs.getAbsolutePath());
			// The suffix check is case-sensitive, so ".JPG" is decoded as ARGB_8888 rather than
			// RGB_565.
			Bitmap.Config config = f.getName().endsWith(".jpeg") || f.getName().endsWith(".jpg") ?
						Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
			
			return c.a(c.a(f), config, sampleSize, 0, 0, null);
			
		}
		
		@Override 
		public boolean onTouchEvent(MotionEvent event) 
		{ 
			boolean c = gestureDetector.onTouchEvent(event); 
			if (c)
				return c;
			else 
			    return super.onTouchEvent(event); 
		} 
		
		
		// image loading callback of the superclass:
		@Override
		public void a(c.h prod, Drawable drawable, View testImgV) 
		{
			super.a(prod, drawable, testImgV);
			// The throttle in onScroll is measured from here, when a load completes, not from the
			// last scroll event.
			lastScrollTime = SystemClock.uptimeMillis();
			j = drawable;
			// reset state of asynchronous loading:
			k = null; 
			// Releasing the lock lets the next throttled scroll take the branch that lowers the
			// sample size.
			drawLock.unlock(); // allow image loading

		}
		
		
	}
	
}
