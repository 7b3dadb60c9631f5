/*
 * Describes a slideshow: its images, playback flags and timings, transition, pivot, speed and
 * caption, and the current index and page. addImage links each image's state to the slideshow's
 * own. The slideshow counts loaded images to switch between Loaded and Loading, and keeps a
 * running memory total from the images' memory changes. Timings are stored in seconds and read
 * back in milliseconds, and getTransitionType turns the transition string into a number.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.ElementStatus;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class SlideshowLayoutElement extends LayoutElementDescription {
	
	/**
	 * Returned by getTransitionType for a non-numeric transition that contains "swipe" or "fade".
	 */
	public static int SWIPE=250;
	public static int FADE=251;
	
	private int currentIndex;
	private boolean autoAdvance;
	private boolean reverse;
	private boolean shuffled;
	private boolean repeat;
	private boolean ready;
	private boolean looping;
	private float durationSeconds;
	private float delaySeconds;
	private float speed;
	private float pivotX;
	private float pivotY;
	private String caption;
	
	private ArrayList<LEImageDescription> images;

	private int currentPage;
	private int pageIndex;
	private String transition;
    private boolean shouldReset;
    private boolean touchable;
    /**
     * Number of images whose load state is Loaded, kept by the listeners that addImage registers.
     */
    private int loadedImageCount;

    public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

    @Override
    public int getColor() {
        // In this class getColor and setColor read and write pageIndex.
        return pageIndex;
    }

    @Override
    public void setColor(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public boolean isAutoAdvance() {
		return autoAdvance;
	}

	public void setAutoAdvance(boolean autoAdvance) {
		this.autoAdvance = autoAdvance;
	}

	public boolean isReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
	}

	public boolean isShuffled() {
		return shuffled;
	}

	public void setShuffled(boolean shuffled) {
		this.shuffled = shuffled;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public void setShouldReset(boolean mShouldReset) {
		this.shouldReset = mShouldReset;
	}

	/**
	 * Whether the shown image is kept when the element stops, instead of going back to the first.
	 */
	public boolean isIndexKept() {
		return !shouldReset;
	}
	
	public boolean hasImageCaptions() {
		boolean hasCaptions = false;
		// True when at least one image has alt text that is neither null nor empty; an empty image
		// list gives false.
		for (LEImageDescription imageDescription : images) {
			hasCaptions = hasCaptions || (imageDescription.getAltText() != null && !imageDescription.getAltText().contentEquals(""));
		}
		
		return hasCaptions;
	}

    public void setReady(boolean ready) {
        this.ready = ready;
    }

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	
	public SlideshowLayoutElement () {		
		images = new ArrayList<>();
		currentPage = 0;
		// transition starts as "0", which getTransitionType reads as 0, so hasTransition is false
		// until setTransition is called. shouldReset starts true, so isIndexKept starts false.
		transition = "0";
		shouldReset = true;
		touchable = true;
		loadedImageCount = 0;
	}


	public List<LEImageDescription> getImages() {
		return images;
	}

	public void addImage(LEImageDescription img) {
		images.add(img);
		
		//Listening to image description state to change elementState
		img.getState().addListener(ElementStatus.ElementProperty.STATE.toString(), new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Status.LoadState newVal = (Status.LoadState) evt.getNewValue();
				Status.LoadState oldVal = (Status.LoadState) evt.getOldValue();
				
				// When two images load, the count goes to 1 and then 2, and the slideshow is
				// Loaded from the first. When one unloads the count drops to 1 and it stays
				// Loaded. When the other unloads the count drops to 0 and the slideshow goes back
				// to Loading. A change that neither enters nor leaves Loaded leaves the count
				// alone.
				if (newVal == Status.LoadState.Loaded) {
					loadedImageCount++;
					
					if (loadedImageCount >= 1) {
						SlideshowLayoutElement.this.getState().setLoadState(Status.LoadState.Loaded);
					}
				}
				else if (oldVal == Status.LoadState.Loaded) {
					loadedImageCount--;
					
					if (loadedImageCount < 1) {
						SlideshowLayoutElement.this.getState().setLoadState(Status.LoadState.Loading);
					}
				}
			}
		});
		img.getState().addListener(ElementStatus.ElementProperty.MEMORY.toString(), new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Long newVal = (Long) evt.getNewValue();
				Long oldVal = (Long) evt.getOldValue();
				
				// Reads the slideshow's current total, so each image's change adjusts the same
				// running sum.
				long currentVal = SlideshowLayoutElement.this.getState().getMemory();
				long newMem = currentVal;
				
				// A positive new value replaces any positive old value in the total, and otherwise a
				// positive old value is subtracted. From 1000, a change 0→300 gives 1300, then 300→0 gives 1000 again.
				if (newVal > 0) {
					newMem += newVal - Math.max(oldVal, 0L);
				}
				else if (oldVal > 0) {
					newMem -= oldVal;
				}
				
				SlideshowLayoutElement.this.getState().setMemory(newMem);
			}
		});
	}
	
	@Override
	public Object clone () {
		SlideshowLayoutElement cp = (SlideshowLayoutElement)super.clone();
		
		if (images!=null) {
			// The copy gets its own list holding the same image objects, whose listeners were
			// registered by addImage on this element.
			cp.images = new ArrayList<LEImageDescription>(images);
		}
		
		return cp;
	}

	public long getDurationMillis() {
		// The cast truncates toward zero: 2.5 s gives 2500, and 0.0019 s gives 1.
		return ((long)(durationSeconds * 1000));
	}
	
	public void setDurationSeconds(float duration) {
		this.durationSeconds = duration;
	}
	
	public float getDelaySeconds() {
		return delaySeconds;
	}

	public long getDelayMillis() {
		return (long) (delaySeconds * 1000);
	}
	
	public void setDelaySeconds(float delay) {
		this.delaySeconds = delay;
	}

	public int getTransitionType() {
 		int transitionInt = 0;
 		try {
 			// A numeric string is used as it is, so "3" gives 3. Otherwise the string is searched
 			// for "swipe" and then for "fade", and fade wins when both appear: "swipe-fade" gives
 			// FADE and "none" gives 0.
 			transitionInt = Integer.parseInt(transition);
 		} catch (NumberFormatException e) {
 			if (transition.contains("swipe")){
 				transitionInt = SWIPE;
 			}
 			if (transition.contains("fade")){
 				transitionInt = FADE;
 			}
 		}
 		
	    return transitionInt;
	}
   
	public boolean hasTransition() {
		// Any non-zero type counts, a numeric string such as "5" included.
		return (getTransitionType() != 0);
	}

	public void setTransition(String transition) {
		this.transition = transition;
	}

	public boolean isTouchable() {
		return touchable;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
