/*
 * Describes a type-802 action that moves content to a given index or steps to the previous or next
 * item. It starts at index 0 with direction NONE.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionChangeContentIndex extends AveActionDescription {

	private int index;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	
	public ContentIndexDirection getDirection() {
		return direction;
	}

	public void setDirection(ContentIndexDirection type) {
		this.direction = type;
	}

	private ContentIndexDirection direction;
	
	public AveActionChangeContentIndex() {
		super(802);
		this.index = 0;
		this.direction = ContentIndexDirection.NONE;
	}

	public enum ContentIndexDirection {
		NONE,
		PREVIOUS,
		NEXT;

		/**
		 * Maps the stored codes 0, 1 and 2 to NONE, PREVIOUS and NEXT. Any other code returns
		 * null, so callers must check the result before use.
		 */
		public static ContentIndexDirection fromCode(int code) {
			ContentIndexDirection direction = null;
			switch (code) {
				case 0:
					direction = NONE;
					break;

				case 1:
					direction = PREVIOUS;
					break;

				case 2:
					direction = NEXT;
					break;
			}
			return direction;
		}
	}
}
