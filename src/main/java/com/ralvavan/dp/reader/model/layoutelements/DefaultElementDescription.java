/*
 * Box layout element that starts with one vertically scrolling region named "root", with no
 * parent, spanning 0 to 1 on both axes.
 */
package com.ralvavan.dp.reader.model.layoutelements;

public class DefaultElementDescription extends BoxLayoutElement {
	public DefaultElementDescription() {
		this.addScrollRegion(new ScrollRegion(){{
			left = 0f;
			top = 0f;
			right = 1f;
			bottom = 1f;
			
			scrollDirection = ScrollDirection.VERTICAL;

			elementId = "root";
			parentId = null;
		}});
	}
}
