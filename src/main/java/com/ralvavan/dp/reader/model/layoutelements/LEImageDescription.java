/*
 * Describes an image element: main and thumbnail sources, placement bounds, rotation, caption
 * flags, output formats, descriptive metadata, optional KenBurnsSettings pan-and-zoom data, and
 * sizes used to fit the image within a maximum. Rectangles are stored as Constants.Rect values
 * (origin plus size). The accessors convert them to and from RectF values (left, top, right,
 * bottom), building a new RectF on each read. clone replaces the sources, bounds and
 * KenBurnsSettings in the copy with the results of their own clone methods.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.widgets.KenBurnsImageView;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class LEImageDescription extends LayoutElementDescription implements Serializable{

    /**
     * Serializable inner class. startBounds and endBounds are transient, so they read back as null
     * after deserialization. startRect and endRect are written out.
     */
    public class KenBurnsSettings implements Serializable, Cloneable{
    	//properties
    	private transient RectF startBounds = null;
    	private transient RectF endBounds = null;
    	
    	private Constants.Rect startRect;
    	private Constants.Rect endRect;
    	
    	private float startScale;
    	private float endScale;
    	
    	private String easing;
    	private float duration;
    	private String fitModeName;
    	
    	//methods
		public RectF getStartRect() {
			// Each call builds a new RectF, with right = x + width and bottom = y + height. A
			// start rect at (10, 20) sized 100x50 gives RectF(10, 20, 110, 70). Changing the
			// returned RectF leaves the stored rect as it was.
			return (startRect!=null) ? new RectF( (float) this.startRect.origin.x, (float) this.startRect.origin.y, (float) (this.startRect.origin.x + this.startRect.size.width), (float) (this.startRect.origin.y + this.startRect.size.height)) : null;
		}

		/**
		 * A null argument is ignored, so once a start rect is stored this setter cannot clear it.
		 * setEndRect below behaves the same way.
		 */
		public void setStartRect(RectF startRect) {
			if (startRect != null)
				this.startRect = new Constants.Rect(startRect.left,startRect.top,startRect.width(),startRect.height()); 
		}

		public RectF getEndRect() {
			return (endRect!=null) ? new RectF( (float) this.endRect.origin.x, (float) this.endRect.origin.y, (float) (this.endRect.origin.x + this.endRect.size.width), (float) (this.endRect.origin.y + this.endRect.size.height)) : null;
		}

		public void setEndRect(RectF endRect) {
			if (endRect!= null)
				this.endRect = new Constants.Rect(endRect.left,endRect.top,endRect.width(),endRect.height()); 
		}
		
		public float getStartScale() {
			return startScale;
		}

		public void setStartScale(float startScale) {
			this.startScale = startScale;
		}

		public float getEndScale() {
			return endScale;
		}

		public void setEndScale(float endScale) {
			this.endScale = endScale;
		}

		public String getEasing() {
			return easing;
		}

		public void setEasing(String easing) {
			this.easing = easing;
		}

		public float getDuration() {
			return duration;
		}

		public void setDuration(float duration) {
			this.duration = duration;
		}
    	
    	/**
    	 * The bounds hold the given RectF object itself, while startRect and endRect keep
    	 * converted Constants.Rect values.
    	 */
    	public RectF getStartBounds() {
			return startBounds;
		}

		public void setStartBounds(RectF startBounds) {
			this.startBounds = startBounds;
		}

		public RectF getEndBounds() {
			return endBounds;
		}

		public void setEndBounds(RectF endBounds) {
			this.endBounds = endBounds;
		}
		
		public void setFitModeName(String fitMName)
		{
			this.fitModeName=fitMName;
		}
		
		/**
		 * && binds tighter than ||, so both null checks guard their tests. A name containing "fit"
		 * anywhere, such as "bestfit", or exactly equal to "1101" gives FIT_MODE_FIT. A null or
		 * any other name gives FIT_MODE_FILL.
		 */
		public int getFitMode()
		{
			int fitMode = KenBurnsImageView.FIT_MODE_FILL;
			if (this.fitModeName != null && this.fitModeName.contains("fit") || (this.fitModeName != null && this.fitModeName.contentEquals("1101")) ) fitMode = KenBurnsImageView.FIT_MODE_FIT;
			return fitMode;
		}
		
        /**
         * Object.clone copies every field shallowly, and the two Constants.Rect values are then
         * cloned for the copy. startBounds and endBounds are not cloned, so the copy shares those
         * RectF objects.
         */
        @Override
        public Object clone() {
            KenBurnsSettings kbs = null;
            try { kbs = (KenBurnsSettings) super.clone(); }
            catch(CloneNotSupportedException cnse) { cnse.printStackTrace(System.err); } 
            
            if(startRect!=null)kbs.startRect = (Constants.Rect) startRect.clone();
            if(endRect!=null)kbs.endRect = (Constants.Rect) endRect.clone();
            
            return kbs;
        }
    }
    
	////////////////////////////////
	// Image Source
	////////////////////////////////
	private FileSource mainSource;
	private FileSource thumbnailSource;
	
	////////////////////////////////
	// Properties
	// some are DEPRECATED
	////////////////////////////////
	private String fileName;
	private String filePath;
	private boolean scaleToFit;
	private boolean animated;
	private Constants.Rect bounds3;
	private int rotation;
	private String altText ;
	
	private int width;
	private int height;
	
	/**
	 * Backs isShowCaption and setShowCaption. locked2 backs the full-screen caption pair, and both
	 * start false.
	 */
	private boolean interactive2=false;
	private boolean locked2=false;
	
	private boolean cached=false;
	
	private boolean muted = false;
	
	////////////////////////////////
	// Accessibility
	////////////////////////////////
	private String format;
	private String thumbnailFormat;
	private String displayName;
	private String tag;
	
	
	////////////////////////////////
	// IPTC
	////////////////////////////////
	private String caption;
	private String credit;
	private Date date;
	private String owner;
	private String title;
	
	////////////////////////////////
	// Style
	////////////////////////////////
	private String elementName;
	private int zoom;
	
	///////////////////
	//KenBurns 
	///////////////////
	private KenBurnsSettings kenBurns;
	
	//////////////////
	//Loop Option
	/////////////////
	private boolean loop;
	
	///////////////////////////////
	// Static resize information
	///////////////////////////////
	private int maxSize;
	private int quality;

	
	public LEImageDescription(){
    	super();
    	interactive2 = false;
		locked2 = false;
		cached = false;
		muted = false;
		// These defaults stay in place whenever a later setFormat or setThumbnailFormat call is
		// refused, since those setters keep only jpg, jpeg or png.
		format = "jpg";
		thumbnailFormat = "jpg";
    }
	
	////////////////////////////////
	// Image source
	////////////////////////////////
	public FileSource getMainSource() {
		return mainSource;
	}

	/**
	 * The source is only stored while mainSource is still null. Once a source is set, later calls
	 * are ignored. A null argument leaves it unset, so a later call can still set it.
	 */
	public void setMainSource(FileSource fileSource) {
		if (this.mainSource==null) this.mainSource = fileSource;
	}
	
	public FileSource getThumbnailSource() {
		return thumbnailSource;
	}
	
	public void setThumbnailSource(FileSource mainThumbnailSource) {
		this.thumbnailSource = mainThumbnailSource;
	}
	
	////////////////////////////////
	// Image properties
	////////////////////////////////
	
    @Deprecated
	public String getFileName() {
		return fileName;
	}

    @Deprecated
	public void setFile(String filepath, String filename) {
		this.fileName = filename;
		// The directory and name are joined with the platform separator, so ("/data/img", "a.jpg")
		// gives "/data/img/a.jpg".
		this.filePath = filepath + File.separator + filename;
	}
	
    @Deprecated
	public String getFilePath() {
		return filePath;
	}


	public boolean isScaleToFit() {
		return scaleToFit;
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	public boolean isAnimated() {
		return animated;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	public RectF getRelativeContentRect() {
        // Returns null when no bounds are set. Otherwise it converts origin and size to a new
        // RectF in the same way as getStartRect.
        return (bounds3!=null) ? new RectF( (float) bounds3.origin.x, (float) bounds3.origin.y, (float) (bounds3.origin.x + bounds3.size.width), (float) (bounds3.origin.y + bounds3.size.height) ) : null;
	}

	/**
	 * The given Constants.Rect is stored as the same object, and null clears the bounds. This
	 * differs from setBounds, which converts the value and ignores null.
	 */
	public void setRelativeContentRect(Constants.Rect bounds) {
		this.bounds3 = bounds;
	}
	
	/**
	 * Allows to set the bounds with a RectF bounds object.
	 * @param bounds : RectF
	 */
	public void setBounds(RectF bounds) {
		// Width and height come from right - left and bottom - top, so RectF(10, 20, 110, 70) is
		// stored as origin (10, 20), size 100x50. A null argument is ignored.
		if (bounds != null)
            this.bounds3 = new Constants.Rect(bounds.left, bounds.top, bounds.right-bounds.left, bounds.bottom-bounds.top);
	}
	
	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public void setAltText(String altText){
        this.altText = altText;
    }

	public String getAltText(){
        return altText;
    }

	public boolean isShowCaption() {
		return interactive2;
	}

	public void setShowCaption(boolean interactive) {
		this.interactive2 = interactive;
	}
	
	public boolean isShowCaptionFullScreen() {
		return locked2;
	}

	public void setShowCaptionFullScreen(boolean locked) {
		this.locked2 = locked;
	}
	
	
	public void setTag(String cssClass){
		this.tag = cssClass;
    }

	public String getTag(){
        return this.tag;
    }
	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}
	
	public void setMaxSize(int maxSize){
		this.maxSize = maxSize;
	}

	public int getQuality() {
		return quality;
	}


	public void setQuality(int quality) {
		this.quality = quality;
	}


	public void setFormat(String format) {
		// The match is exact and case-sensitive, so "JPG" is refused. A null argument throws
		// NullPointerException.
		if (format.contentEquals("jpg") || format.contentEquals("jpeg") || format.contentEquals("png")) this.format = format;
	}
	
	public String getThumbnailFormat() {
		return thumbnailFormat;
	}

	public void setThumbnailFormat(String thumbnailFormat) {
		if (thumbnailFormat.contentEquals("jpg") || thumbnailFormat.contentEquals("jpeg") || thumbnailFormat.contentEquals("png")) this.thumbnailFormat = thumbnailFormat;
	}
	
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public KenBurnsSettings getKenBurns()
	{
		return this.kenBurns;
	}
	
	public void setKenBurns(KenBurnsSettings kenBurnsSettings) {
		this.kenBurns = kenBurnsSettings;	
    }
	
	@Override
	public Object clone() {
		// The superclass clone yields the copy. The name is then copied, and each non-null object
		// field below is replaced by its own clone. The cloned KenBurnsSettings keeps this
		// description as its enclosing instance, since Object.clone copies the hidden outer
		// reference.
		LEImageDescription copy = (LEImageDescription) super.clone();
		
		copy.name=this.name;

		//objects
		
		if(this.mainSource!=null)copy.mainSource = (FileSource) this.mainSource.clone();
		if(this.thumbnailSource!=null)copy.thumbnailSource = (FileSource) this.thumbnailSource.clone();
		
		if(this.bounds3!=null)copy.bounds3 = (Constants.Rect) this.bounds3.clone();
		if(this.kenBurns!=null)copy.kenBurns = (KenBurnsSettings) this.kenBurns.clone();
		
		return copy;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	/**
	 * Scales so the longer side fits within maxSize, keeping the aspect ratio. For example, 2000x1000
	 * with maxSize 1000 gives ratio 0.5 and a rect of 1000x500. Adding 0.5 before the cast rounds
	 * to the nearest pixel. A zero height does not throw: the float division gives infinity or
	 * NaN, and NaN leaves the ratio at 1. With maxSize left at 0 and a positive width, the ratio
	 * is 0 and the rect is empty.
	 */
	public Rect getFittedRect(){
		float ratio = 1.0f;
		// The image is never enlarged: when maxSize is at least the longer side, ratio stays 1, so
		// 800x600 with maxSize 1000 returns 800x600. A square image takes the first branch.
		if (((width*1.0f)/height)>=1 && maxSize<width) ratio= (maxSize*1.0f)/width;
		else if (((width*1.0f)/height)<1 && maxSize<height) ratio= (maxSize*1.0f)/height;
		return new Rect(0, 0, (int)(width*ratio+0.5f), (int)(height*ratio+0.5f));
	}
	
	public void setCached(boolean cached){
		this.cached = cached;
	}
	
	public boolean isCached(){
		return this.cached;
	}
	
	/////////////////////////////////
	// IPTC
	/////////////////////////////////
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getCredit() {
		return credit;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	////////////////////////////////
	//Style
	////////////////////////////////

	@Override
	public String getStyleName() {
		return elementName;
	}

	@Override
	public void setStyleName(String styleName) {
		this.elementName = styleName;
	}

	@Override
	public void putProperties(
			Map<String, Object> layoutElementDescriptionProperties) {
		super.putProperties(layoutElementDescriptionProperties);
		// Runs after the superclass entries and writes the main source's absolute path under
		// "fileSource", or the string "null" when no source is set. Any superclass entry under
		// that key is overwritten.
		layoutElementDescriptionProperties.put("fileSource", mainSource != null ? mainSource.getAbsolutePath() : "null");
	}

	/**
	 * Returns the int zoom widened to float. getInitialZoom below returns the same value as an
	 * int.
	 */
	public float getZoom() {
		return zoom;
	}

	public void setZoom(int zoom) {
		this.zoom = zoom;
	}

	/**
	 * The zoom the document gives the image (its gallery scale).
	 */
	public int getInitialZoom() {
		return zoom;
	}
	
	@SuppressLint("SimpleDateFormat")
	public int getYear(){
		// A new formatter is created on each call. It formats the date in the device's default
		// time zone with the four-digit year pattern, and the digits are parsed back into an int.
		SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy");
		return Integer.parseInt(simpleDateformat.format(date));
	}
	
	public void setLoop(boolean loop){
		this.loop = loop;
	}
	
	public boolean isLoop(){
		return this.loop;
	}
}
