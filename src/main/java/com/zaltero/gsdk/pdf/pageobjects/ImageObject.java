package com.zaltero.gsdk.pdf.pageobjects;

import android.graphics.Bitmap;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.image.Image;
import com.zaltero.gsdk.pdf.PDFPage;

/**
 * This class should be instantiated or obtained by methods in {@link PageObjects}
 *
 */
public class ImageObject extends PageObject {
	
	protected ImageObject(PDFPage page, long handle)
	{
		super(page, handle);
	}
	
	/**
	 * This function is used to get type of current page object.
	 * @return This function returns one of the above types (except {@link PageObject#TYPE_ALL}).
	 */
	@Override
	public int getType()
	{
		return TYPE_IMAGE;
	}

	protected static native int Na_create(long pageHandle, Long handle);

	protected native int Na_setBitmap(long pageHandle, long objectHandle, Bitmap bitmap, Bitmap mask);

	protected native int Na_setBitmapImage(long pageHandle, long objectHandle, Bitmap bitmap);

	protected native int Na_setImage(long pageHandle, long objectHandle, long imageHandle);
	
	/**
	 * This function is used to create an empty image page object.
	 *
	 * @param page [in] A PDFPage object.
	 * @return This function returns a ImageObject object.
	 * @throws PDFException If params are invalid, it will throw exception.
	 */
	public static ImageObject create(PDFPage page) throws PDFException
	{
		if(page == null || page.getHandle() == 0)
			throw new PDFException(-9);
		
		Long handle = new Long(0);
		int result = Na_create(page.getHandle(), handle);
		if (result != 0)
			throw new PDFException(result);
		
		// The new object wraps the handle written into the boxed value by Na_create and holds no
		// image until setBitmap or setImage is called.
		return new ImageObject(page, handle);
	}
	
	/**
	 * This function is used to set bitmap for current image object.
	 *
	 * @param bitmap 	[in] A Android bitmap object which to be set to current image object. It should not be null.
	 * @param mask 	[in] A Android bitmap object which represents the image mask for bitmap object. It could be null.
	 * @throws PDFException The error codes may be: <br>
	 * {@link Constants#e_ErrParam}.
	 */
	public void setBitmap(Bitmap bitmap, Bitmap mask) throws PDFException
	{
		// The object handle and its page must both be live; after release the handle is 0 and the
		// page is null.
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
			
		// Only the bitmap is required; mask may be null and is passed on as is.
		if (null == bitmap)
			throw new PDFException(-9);
		
		int result = Na_setBitmap(page.getHandle(), handle, bitmap, mask);
		if (result != 0)
			throw new PDFException(result);
	}
	
	/**
	 * This function is used to set image for current image object.
	 *
	 * @param image  [in] A Image object. <br>
	 * If image is an android bitmap, call {@link Image#isAndroidBitmap()} will get true. Call {@link Image#getCurrentFrameBitmap()} to get current frame bitmap. <br>
	 * If image is a bitmap which created by calling interface in {@link Image}, call {@link Image#getHandle()} to get the image handle.
	 * @throws PDFException The error codes may be: <br>
	 * {@link Constants#e_ErrParam}
	 */
	public void setImage(Image image) throws PDFException
	{
		if (handle == 0 || page == null || page.getHandle() == 0)
			throw new PDFException(9999);
			
		if (null == image)
			throw new PDFException(-9);

		int result;
		// Android-bitmap images pass only the current frame, so the frame current at call time is
		// the one set.
		if (image.isAndroidBitmap()) {
			Bitmap bitmap = image.getCurrentFrameBitmap();
			if (bitmap == null) 
				throw new PDFException(-9);
			
			result = Na_setBitmapImage(page.getHandle(), handle, bitmap);
		}
		else {
			// Other images are passed by native handle, and a handle of 0 is rejected with -9
			// before the native call.
			if (image.getHandle() == 0) 
				throw new PDFException(-9);
			
			result = Na_setImage(page.getHandle(), handle, image.getHandle());
		}
		
		if (result != 0) 
			throw new PDFException(result);
	}
}
