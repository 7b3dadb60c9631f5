package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

/**
 * Each pager component also receives pager scroll events, through OnPagerScrollListener.
 */
public interface ILayoutPager extends OnPagerScrollListener {
    /**
     * getComponentStateType reports these lifecycle states.
     */
    public static enum ComponentStateType{
        WaitingModel,//Le LayoutPager est construit, mais il ne possede pas de modele definis
        Preloaded,//Il possede un modele et il est preloadé
        Loaded,//Il est chargé (ajouté à la hierarchie de vue), mais pas affiché
        Unloaded,
        Destroyed,//Il a été détruit
        ModelAdded,
        Started;//Il a été demarré
    }

	/**
	 * This listener is registered with setLayoutPagerLoadListener, and onLoaded receives its
	 * source as an untyped Object.
	 */
	public interface LayoutPagerLoadListener {
		public void onLoaded(Object pSource);
	}
	
	public void setLayoutPagerLoadListener(LayoutPagerLoadListener pLayoutPagerLoadListener);

	public abstract void setPagerIndex(int pagerIndex);

	public abstract int getPagerIndex();

	public LayoutContainer getLayoutContainer();

	public void load();

	/**
	 * attach and detach take a PagerPreloadListener, so they are meant to be called in pairs with
	 * the same listener.
	 */
	public void attach(PagerPreloadListener listener);

	public void setBounds(Constants.Rect aRect);

	public void unload();

	public void detach(PagerPreloadListener listener);

	public void stop();

	public void resume();

	public void pause();

	public void start();

	public Pager getPager();

	public ComponentStateType getComponentStateType();

	public void setFactorScale(double factor);

}
