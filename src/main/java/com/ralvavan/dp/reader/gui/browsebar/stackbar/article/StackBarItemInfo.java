/*
 * Plain holder for one stack bar label: its title text, left pixel offset, pixel extent and the
 * article placed in the label's tag. A new instance has an empty title, zero offsets and no
 * article.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar.article;

import com.ralvavan.dp.reader.gui.browsebar.stackbar.StackBarArticleModel;

public class StackBarItemInfo {
	
	private String title;
	/**
	 * Left offset in pixels, used as the label's leftMargin.
	 */
	private int position;
	private StackBarArticleModel article;
	/**
	 * Used by StackBarControls as the label's width in pixels, not as a vertical size.
	 */
	private int height;

	public StackBarItemInfo(){
		title = "";
		position = 0;
		height = 0;
		article = null;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public StackBarArticleModel getArticle() {
		return article;
	}

	public void setArticle(StackBarArticleModel article) {
		this.article = article;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
	
}
