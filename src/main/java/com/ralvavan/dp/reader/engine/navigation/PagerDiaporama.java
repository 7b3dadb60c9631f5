package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

/**
 * Le pager usager dans le cas du diaporama Hérite de Pager
 */
public class PagerDiaporama extends Pager implements
		Animation.AnimationListener
{
	/**
	 * Kept so a later call can cancel it. onAnimationStart and onAnimationEnd react only to this
	 * instance.
	 */
	private AlphaAnimation fadeAnimation;
	/**
	 * True from the start of a fade until its end. updateScrollBar returns this value.
	 */
	private boolean fading;
	private View tempView;
	private OnFadeAnimationChangeIndex fadeListener;

	public PagerDiaporama(Context context,
			AVEDocument.NavigationModeType navigationMode)
	{
		super(context, navigationMode);
		scrollBarEnabled = false;
	}

	@Override
	public void setAdapter(PagerAdapter adapter, boolean animate)
	{
		super.setAdapter(adapter, animate);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
			int b)
	{
		super.onLayout(changed, l, t, r, b);
		int childCount = getChildCount();

		// place the temporary fade view over the visible area
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			// The fade overlay is laid out at getScrollX(), so it covers the visible page whatever
			// the scroll offset is.
			if (child == tempView)
			{
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				child.layout(getScrollX(), 0, w + getScrollX(), h);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Fonction permettant de changer de diapo par fondu enchainé
	 * 
	 * @param currentPage
	 * @param duration
	 */
	@SuppressLint("NewApi")
	public void fadeToPage(int currentPage, long duration)
	{
		// Asking for the page already shown does nothing, so no overlay is built.
		if (this.currentPage != currentPage)
		{
			// Stops a fade that is still running before the next overlay is built.
			if (fadeAnimation != null)
			{
				fadeAnimation.cancel();
				if (tempView != null)
				{
					if (tempView.getParent() != null)
					{
						((ViewGroup) tempView.getParent()).removeView(tempView);
					}
					((ILayoutPager) tempView).stop();
					tempView = null;
				}
			}

			// On garde l'image courante
			ImagesCollectionItem currentImagesCollectionLayoutImagePager = (ImagesCollectionItem) getCurrentLayoutPager();
			// The frame is copied before the page changes. It is applied to the overlay later, so
			// the overlay keeps the same crop as the item it replaces.
			RectF currentFrame = new RectF(currentImagesCollectionLayoutImagePager.getKenBurnsImageView().getCurrentFrame());
			// The real item is hidden, so only the overlay shows the old image during the fade.
			currentImagesCollectionLayoutImagePager.setVisibility(View.INVISIBLE);

			// On ajoute une image au dessus avec la meme image qu'il y a
			// dessous
			tempView = adapter.getView(this.currentPage, null, this);
			tempView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			tempView.setBackgroundColor(Color.TRANSPARENT);
			// On ajoute la vue
			addView(tempView);
			tempView.setVisibility(View.VISIBLE);
			// On met l'image au dessus
			((ImagesCollectionItem) tempView).setAsyncPreload(false);
			((ImagesCollectionItem) tempView).getLEImage().setBackgroundColor(Color.TRANSPARENT);
			((ImagesCollectionItem) tempView).getLEImage().getKenBurnsImageView().setImageDrawable(currentImagesCollectionLayoutImagePager.getKenBurnsImageView().getDrawable());
			tempView.setTag("ViewTemp");

			// The order matters: load the target page, start it, show it, then activate and resume
			// it, before listeners are told.
			resumeAllPages();
			// On met l'image que l'on veut loader et on met les layouts
			// correspondants à la page suivante;
			((View) getCurrentLayoutPager()).setVisibility(View.VISIBLE);

			// Il faut charger la nouvelle page et mettre à jour le KenBurns:
			populatePages(currentPage);
			startAllPages();
			moveToPage(currentPage, false);
			activateCurrentPage();
			resumeCurrentPage();
			// Reports this.currentPage as it stands after showPage.
			notifyPageListeners(null, this.currentPage);

			// The overlay's Ken Burns motion is frozen on the copied frame, so it does not move
			// while fading out.
			if (tempView instanceof ImagesCollectionItem)
			{
				((ImagesCollectionItem) tempView).getKenBurnsImageView().stopAnimationWithCurrent();
				((ImagesCollectionItem) tempView).getKenBurnsImageView().setCurrentFrame(currentFrame);
			}

			// on applique l'animation
			fadeAnimation = new AlphaAnimation(1, 0);
			fadeAnimation.setDuration(duration);
			fadeAnimation.setFillAfter(true);
			fadeAnimation.setAnimationListener(this);

			// View.setAlpha exists only from Honeycomb on. The alpha is reset so the overlay
			// starts fully opaque.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				tempView.setAlpha(1);
			}
			// Set before startAnimation, so updateScrollBar is already true when onAnimationStart
			// fires.
			fading = true;
			tempView.startAnimation(fadeAnimation);
		}
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
		// Other animations reported to this listener are ignored.
		if (fadeAnimation == animation)
		{
			notifyFadeStart(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (fadeAnimation == animation)
		{
			fading = false;
			// On retire la view ajoutée pour le fade:
			if (((ViewGroup) tempView.getParent()) != null)
			{
				((ViewGroup) tempView.getParent()).removeView(tempView);
			}
			
			// tempView must also implement ILayoutPager. It is stopped once detached, then cleared
			// so onLayout no longer positions it.
			ILayoutPager mLayoutPager = (ILayoutPager) tempView;
			mLayoutPager.stop();
			tempView = null;

			notifyFadeEnd(animation);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{

	}

	public void setFadeAnimationChangeIndexListener(OnFadeAnimationChangeIndex fadeListener)
	{
		this.fadeListener = fadeListener;
	}

	public void notifyFadeStart(Animation animation)
	{
		if (fadeListener != null)
		{
			fadeListener.onFadeStart();
		}
	}

	public void notifyFadeEnd(Animation animation)
	{
		if (fadeListener != null)
		{
			fadeListener.onFadeEnd();
		}
	}

	/**
	 * Activer qu'autant que le fade n'est pas fini.
	 */
	public boolean updateScrollBar()
	{
		// True only while a fade is in progress.
		return fading;
	}

	/**
	 * Appelé quand le diaporama fait un fondu vers une autre diapo.
	 */
	public interface OnFadeAnimationChangeIndex
	{

		/**
		 * Appelé au début du fondu.
		 */
		public void onFadeStart();

		/**
		 * Appelé à la fin du fondu.
		 */
		public void onFadeEnd();
	}
}
