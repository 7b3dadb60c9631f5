/*
 * Shows one article, either as a single page view or as a pager over its pages, chosen by how many
 * pages the article's layout has for the current layout description. The constructor builds both
 * views, and setArticle (reached through updateModel) installs the matching one and sets the
 * multiPage flag. After that, the lifecycle calls (attach, load, start, resume, pause, detach,
 * stop) forward to whichever view is in use. An internal pager listener keeps the article's
 * current page in step with the selected screen. The caller's listeners are attached on the first
 * resume after each setArticle and removed by the next setArticle.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.score.ScoreRepository;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.widget.pager.PagerLayout;
import com.ralvavan.dp.reader.widget.pager.adapter.PagePagerAdapter;
import com.ralvavan.dp.reader.widget.pager.eventwell.ElasticEventWell;
import com.ralvavan.dp.reader.widget.pager.eventwell.PagerLayoutEventWell;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 *  Hosts an article, showing either a single page or a pager over its pages.
 */
@SuppressLint(value = "ViewConstructor")
public class LayoutPagerArticle extends FrameLayout implements ILayoutPager, AFIGenItem {

	
	/**
	 * Caller-supplied listeners, attached to the pager only in resume.
	 */
	private PagerEventListener pageListener;
	private PagerLayout.PagerLayoutListener pagerListener;
	private LayoutPagerPage singlePage;
	private PagePagerAdapter adapter;
	private Pager pager;
	/**
	 * Chosen by setArticle; every lifecycle method branches on it.
	 */
	private boolean multiPage;
	/**
	 * Set by setArticle so that the next resume adds the caller's listeners once, without
	 * duplicates.
	 */
	private boolean eventWellPending;
	private AVEDocument document;
	private Article article;
	private PagerPreloadListener direction;
	/**
	 * Screen index saved by detach and stop; in restore mode detach repopulates the pager from it.
	 */
	private int currentPage;
	/**
	 * Defaults to true, which makes a horizontally paged article open on its first page.
	 */
	private boolean startAtEnd;
    private int pagerIndex;

	@Override
	public void updateModel(Object pItem) {
		setArticle((Article)pItem);
	}
	
	public LayoutPagerArticle(Context context, AVEDocument document, PagerEventListener pageListener, PagerLayout.PagerLayoutListener pagerListener) {
		super(context);
		this.document = document;
		multiPage = false;
		eventWellPending = true;
		direction = PagerPreloadListener.LEFT;
		currentPage = 0;
		startAtEnd = true;
		this.pageListener = pageListener;
		this.pagerListener = pagerListener;
		
		initViews();
	}
	
	public void initViews() {

		singlePage = new LayoutPagerPage(getContext());
		singlePage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		AVEDocument.NavigationModeType navigationModeType = document.getNavigationMode();
		// A disabled navigation mode is passed to the pager as NONE.
		navigationModeType = document.isNavigationModeEnabled() ? navigationModeType : AVEDocument.NavigationModeType.NONE;
		pager = new Pager(getContext(), navigationModeType);
		// Paging mode 0, the vertical layout, gets elastic scrolling at the ends.
		if(document.getPagingMode() == 0) pager.setElasticMode(ElasticEventWell.ElasticMode.ELLASTIC);
		pager.setPagerType(PagerType.PagerPages);
		pager.setForceClearEventWell(true);
			
		if(document.isSwipeRestricted() && document.getPagingMode() == 1) {

			pager.getPagerLayoutEventWell().setFilter(new PagerLayoutEventWell.TouchFilter() {
				
				// Swipes are refused on the first screen, and to the right on the second one.
				@Override
				public boolean accept(PagerLayout pagerLayout, ITouchEventWell.GestureType gestureType,
						ITouchEventWell.Direction direction) {
					
					if((pagerLayout.getCurrentScreen() == 1) && (direction == ITouchEventWell.Direction.Right))
						return false;
										
					if(pagerLayout.getCurrentScreen() == 0)
						return false;
					
					return true;
				}
			});
		}
		
		// Spacing of 12 density-independent pixels between pages; at density 2.0 this is 24
		// pixels.
		pager.setMarginViews(Math.round(12 * getResources().getDisplayMetrics().density));				
		pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		pager.addPagerListener(new PagerLayout.PagerLayoutListener() {
			
			@Override
			public void onPageSelected(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell) {
				
				// Keeps the article's current page equal to the selected screen.
				if(article != null)
					article.setPage(getContext(), article.getPageAtIndex(getContext(), fromScreen));
			}
			
			@Override
			public void onPageStarted(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell) {				
				
			}
			
			@Override
			public void onPageEnded(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell) {				
				
			}
			
			@Override
			public boolean canScrollPage(PagerLayout pagerLayout, int fromScreen, ITouchEventWell eventWell,
					float deltaY) {				
				return true;
			}
			
			@Override
			public boolean canSwipe(float x, float y) {				
				return true;
			}
			
			@Override
			public void onLayoutChanged() {
				
			}
		});		
	}

    @Override
    public int getPagerIndex() {
        return pagerIndex;
    }

    @Override
    public void setPagerIndex(int index) {
        pagerIndex = index;

    }

	public void setStartAtEnd(boolean startAtEnd) {
		this.startAtEnd = startAtEnd;
	}
	/**
	 * The context must be an Activity because of the cast below. Any previous view is removed
	 * first.
	 */
	public void setArticle(Article article) {
		
		this.article = article;
		
		removeAllViews();
		LayoutDescription layoutDescription = document.getLayoutDescription((Activity)getContext());
		// More than one page uses the pager; one page uses singlePage.
		if(article.findLayout(layoutDescription).getPages().size() > 1){
			multiPage = true;

			int articleIndex = document.getArticles().indexOf(article);
 			if(document.getPagingMode() == 0) {
				pager.setOrientation(LinearLayout.VERTICAL);
				pager.setInversedReading(false);
			} else {
				pager.setOrientation(LinearLayout.HORIZONTAL);
				pager.setScrollBarEnabled(false);

				if(!document.isRightToLeft())
					pager.setInversedReading(false);				
				else {
					// Right-to-left documents reverse the reading order of horizontal paging.
					pager.setInversedReading(true);
					pager.setForceSnapEndDirection(true);
				}
			}			
						
			// The caller's listeners are detached here and re-added by resume, so listeners from
			// the previous article do not fire during the rebuild.
			pager.removePagerListener(pagerListener);
			pager.removePageListener(pageListener);
			eventWellPending = true;
			adapter = new PagePagerAdapter(getContext(), document, articleIndex);
			pager.setAdapter(adapter, false);
			pager.resumeAllPages();
			
			int startPageIndex = 0;
			// In horizontal paging, startAtEnd false without swipe restriction opens on the last
			// page; an article of 5 pages starts at index 4.
			if(document.getPagingMode() == 1) {
				if(!startAtEnd && !document.isSwipeRestricted()) {	
					startPageIndex = article.findLayout(layoutDescription).getPages().size()-1;
				}
			} else if(document.isPagePositionRestored()) {
				ScoreRepository scoreRepository = ScoreRepository.getInstance();
				if(scoreRepository != null) {
					// In vertical paging with restore enabled, the saved page index for this
					// article's position in the document is used.
					startPageIndex = scoreRepository.getSavedPageIndex(articleIndex);
				}
			}
			
			// The article's page, the pager's screen and its populated pages are all set to the
			// same start index.
			article.setPage(getContext(), article.getPageAtIndex(getContext(), startPageIndex));
			pager.setCurrentScreen(startPageIndex, false);		
			pager.populatePages(startPageIndex);
			addView(pager);
		
		} else {

			// Expects the layout to hold at least one page.
			Page firstPage = article.findLayout(layoutDescription).getPages().get(0);
			article.setPage(getContext(), firstPage);
			
			multiPage = false;
			singlePage.setPage(article.findLayout(layoutDescription).getPages().get(0));
			addView(singlePage);
		}
	}	
	
	
	@Override
	public ComponentStateType getComponentStateType() {
		// Falls back to singlePage when the pager has no current page.
		if(multiPage && pager != null && pager.getCurrentLayoutPager() != null) {
			return pager.getCurrentLayoutPager().getComponentStateType();
		} else if (singlePage != null){
			return singlePage.getComponentStateType();
		} else {
			return null;
		}		
	}

	@Override
	public void start() {
		if(!multiPage)
			singlePage.start();
		else
			pager.resumeCurrentPage();
	}


    @Override
    public void load() {
        if (!multiPage) {
            singlePage.load();
        } else {
            pager.startCurrentPage();
        }
    }

    @Override
    public void unload() {
        if (!multiPage) {
            singlePage.unload();
        } else {
            pager.stopCurrentPage();
        }
    }

    @Override
	public LayoutContainer getLayoutContainer() {
		LayoutContainer layoutContainer = null;
		if(!multiPage) {
			layoutContainer = singlePage.getLayoutContainer();
		} else {
			if(pager.getCurrentLayoutPager() != null)
				layoutContainer = pager.getCurrentLayoutPager().getLayoutContainer();
		}
		return layoutContainer;
	}
	
	@Override
	public Pager getPager(){
		return multiPage ? pager : null;
	}

	/**
	 * Remembers the preload direction; for a pager, the first page is entered with it.
	 */
	@Override
	public void attach(PagerPreloadListener direction) {

		this.direction = direction;
        if (!multiPage) {
            singlePage.attach(direction);
        } else {
			pager.enterPage(0, direction);
		}
	}

	@Override
	public void resume() {

        if (!multiPage) {
            singlePage.resume();
       } else {
            pager.startAllPages();

            // The pager's event well is registered with the shared EventWellLayout while the
            // article is active; detach removes it.
            EventWellLayout.getInstance(getContext()).addEventWell(pager.getPagerLayoutEventWell());

            pager.activateCurrentPage();

            if (eventWellPending) {
                eventWellPending = false;
                pager.addPagerListener(pagerListener);
                pager.addPageListener(pageListener);
            }
        }
    }

    @Override
    public void pause() {
        if (!multiPage) {
            singlePage.pause();
        } else {
            pager.stopAllPages();
        }
    }


	@Override
	public void detach(PagerPreloadListener direction) {
	
		if(!multiPage)
			singlePage.detach(direction);
		else {
			// Neighbour pages are recycled and the pager is reset, so the next visit to this
			// article starts from a known page.
			currentPage = pager.getCurrentPage();
			pager.resumeAllPages();			
			pager.recyclePage(-1);
			pager.recyclePage(1);
			if(document.getPagingMode() == 1) {				
				// Leaving toward the right with swipes allowed shows the last page; every other
				// case shows the first.
				if((direction == PagerPreloadListener.RIGHT) && (!document.isSwipeRestricted())) {
					pager.showLastPage();
					article.setPage(getContext(), article.getLastPage(getContext()));
				} else {
					pager.showFirstPage();
					article.setPage(getContext(), article.getFirstPage(getContext()));
				}
			} else {			
				// In restore mode the page that was showing is kept.
				if(document.isPagePositionRestored()) {
					pager.populatePages(currentPage);
					article.setPage(getContext(), article.getPageAtIndex(getContext(), currentPage));
				} else {
					pager.showFirstPage();	
					article.setPage(getContext(), article.getFirstPage(getContext()));
				}
			}
			EventWellLayout.getInstance(getContext()).removeEventWell(pager.getPagerLayoutEventWell());
		}
	}


    @Override
    public void stop() {
		// Recycles the current page and both neighbours, then returns to the first page; the index
		// is saved first.
		if (multiPage || (singlePage == null)) {
            if (pager != null) {
                currentPage = pager.getCurrentPage();
                pager.recyclePage(-1);
                pager.recyclePage(0);
                pager.recyclePage(1);
                pager.showFirstPage();
            }
        } else {
            singlePage.stop();
        }
    }

    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener layoutPagerLoadListener) {
        if ((multiPage) || (singlePage == null)) {
            if (pager != null && pager.getCurrentLayoutPager() != null) {
                pager.getCurrentLayoutPager().setLayoutPagerLoadListener(layoutPagerLoadListener);
            }
        } else {
            singlePage.setLayoutPagerLoadListener(layoutPagerLoadListener);
        }
    }

    @Override
    public void setFactorScale(double scale) {
        if (multiPage || (singlePage == null)) {
            if (pager != null) {
                pager.setFactorScale(scale);
            }
        } else {
            singlePage.setFactorScale(scale);
        }
    }

    @Override
    public void setBounds(Constants.Rect bounds) {

    }

    @Override
	public void onPagerScroll(Pager pager,
			int fromScreen,
			int toScreen,
			int state,
			int currentScreen,
			int startScreenY,
			int velocityX,
			int velocityY) {
		// Forwards pager scrolling to the container of the page on screen, if one exists.
		LayoutContainer layoutContainer = getLayoutContainer();
		if(layoutContainer != null)
		{
			layoutContainer.onPagerScroll(pager, fromScreen, toScreen, state, currentScreen, startScreenY, velocityX, velocityY);
		}
	}
}
