/*
 * A Page that also carries a ratio, an integer kind code and a link to another page; the kind code
 * alone decides the two mode checks.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Page;

public class LayoutPage extends Page {
	private float ratio = 5f;
    private int kind = 0;
    private Page page;

    public void setRatio(float aRatio) {
        this.ratio = aRatio;
    }

    /**
     * @param page the page this layout page lies on
     */
    public void setPage(Page page) {
        this.page = page;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

	/**
	 * Kind 5 counts as both single-page and spread; kind 1 is single only, kind 3 is spread only,
	 * and 0, the default, is neither.
	 */
	public boolean isSinglePage() {
        return (this.kind == 1 || this.kind == 5);
	}
	
	public boolean isSpreadMode() {
        return (this.kind == 3 || this.kind == 5);
	}
}
