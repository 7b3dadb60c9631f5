/*
 * Models a drag-and-drop exercise: drag items are filed by zone id and then by item id in a
 * DropZoneMap, and both score totals are computed from every item in every zone. The question
 * text, the size and two id-to-name maps sit alongside. DragItem and DropZoneMap are inner
 * classes, so each needs an enclosing instance. The DropZoneMap constructor is what sets zoneNames
 * and itemNames to empty insertion-ordered maps, and it runs when the zoneMap field initializer
 * builds the map for a new description.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DragAndDropDescription extends LayoutElementDescription {

    private DropZoneMap zoneMap = new DropZoneMap();
    private String name3;
    private float width;
    private float height;
    private Map<String, String> zoneNames;
	private Map<String, String> itemNames;

    public DropZoneMap getZoneMap() {
        return this.zoneMap;
    }

    /**
     * Storing the same zone id and item id again replaces the earlier DragItem; the same item id
     * may sit in several zones.
     */
    public void putItem(String itemZoneId, String dragItemId, DragItem dragItem) {
        this.zoneMap.addItem(itemZoneId, dragItemId, dragItem);
    }

	/**
	 * The best total a player can reach: for each item, its highest positive score over the zones
	 * it can be dropped in.
	 */
	public double getTotalMaxScore() {
		return totalScore(true);
	}

	/**
	 * The worst total: for each item, its lowest negative score over the zones.
	 */
	public double getTotalMinScore() {
		return totalScore(false);
	}

	/**
	 * Keeps, per item id, the best qualifying score seen across zones, then sums those scores.
	 * Example for max: item A scores 2 in zone X and 5 in zone Y, and item B scores -1 in X; A
	 * keeps 5, B never qualifies, and the total is 5. For min, the same input gives -1. Scores of
	 * zero never count, and an empty map gives 0.
	 */
	private double totalScore(boolean max) {
		Map<String, Float> byItem = new HashMap<String, Float>();
		for (Map<String, DragItem> items : zoneMap.getItemsByZone().values()) {
			for (Map.Entry<String, DragItem> entry : items.entrySet()) {
				float score = entry.getValue().getScore();
				Float kept = byItem.get(entry.getKey());
				// Only strictly positive scores (max) or strictly negative scores (min) qualify,
				// and a later score replaces the kept one only when it is strictly better.
				if ((max ? score > 0 : score < 0) && (kept == null || (max ? score > kept : score < kept))) {
					byItem.put(entry.getKey(), score);
				}
			}
		}
		double total = 0;
		for (Float score : byItem.values()) {
			total += score;
		}
		return total;
	}

	public void setQuestion(String question) {
		this.name3 = question;
	}

	public String getQuestion() {
		return this.name3;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public Map<String, String> getZoneNames() {
		return zoneNames;
	}

	public void setZoneNames(Map<String, String> zoneNames) {
		this.zoneNames = zoneNames;
	}

	public Map<String, String> getItemNames() {
		return itemNames;
	}

	public void setItemNames(Map<String, String> itemNames) {
		this.itemNames = itemNames;
	}

	/**
	 * Maps integer codes to behaviors; fromValue returns UNDEFINED for any code other than 0 or 1,
	 * including -1.
	 */
	public enum DragBehavior {
        /**
         * Undefined value
         */
		UNDEFINED(-1),

        /**
         * Hover behavior
         */
		HOOVER(0),

        /**
         * Drop behavior
         */
		DROP(1);

		private int value;

		DragBehavior(int value) {
			this.value = value;
		}

		public static DragBehavior fromValue(int value) {
            switch (value) {
                case 0:
				return DragBehavior.HOOVER;
                case 1:
				return DragBehavior.DROP;
                default:
				return DragBehavior.UNDEFINED;
            }

		}
	}
	/**
	 * Per-item, per-zone data: ids, display names, correctness, highlight state, score and
	 * actions. A new item has an UNDEFINED type, score 0, is neither correct nor highlighted, and
	 * has an opaque yellow highlight color and an empty action list.
	 */
	public class DragItem {

        private String itemId = null;
		private String zoneId = null;
		private String itemName;
		private String zoneName;
		private boolean correct;
		private boolean highlighted;
		private int highlightColor;
        private float score;
        private DragBehavior type;

		private List<AveActionDescription> actions;
		
		public DragItem()
		{
			this.type = DragBehavior.UNDEFINED;
			this.score = 0f;
			this.correct = false;
			this.highlighted = false;
			this.highlightColor = Color.parseColor("#FFFFFF00");
			this.actions = new ArrayList<AveActionDescription>();
		}

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        public String getItemId() {
            return itemId;
        }

		public String getZoneId() {
			return zoneId;
		}

		public void setZoneId(String zoneId) {
			this.zoneId = zoneId;
		}

        public DragBehavior getType() {
            return this.type;
        }

        public void setType(DragBehavior type) {
            this.type = type;
        }

        public float getScore() {
            return this.score;
        }

        public void setScore(float score) {
            this.score = score;
        }

		public boolean isCorrect() {
			return this.correct;
		}

		public void setCorrect(boolean isCorrect) {
			this.correct = isCorrect;
		}

		public int getHighlightColor() {
			return this.highlightColor;
		}

		public void setHighlightColor(int highlightColor) {
			this.highlightColor = highlightColor;
		}

		public boolean isHighlighted() {
			return this.highlighted;
		}

		public void setHighlighted(boolean isHighlighted) {
			this.highlighted = isHighlighted;
		}

		public List<AveActionDescription> getActions() {
			return actions;
		}

		/**
		 * Copies the given elements instead of keeping the caller's list, so later changes to that
		 * list do not reach this item; a null argument throws.
		 */
		public void setActions(List<AveActionDescription> actions) {
			if (this.actions == null) {
				this.actions = new ArrayList<AveActionDescription>(actions);
			} else {
				this.actions.clear();
				this.actions.addAll(actions);
			}
		}

		public void setItemName(String name) {
			this.itemName = name;			
		}

		public void setZoneName(String name) {
			this.zoneName = name;			
		}
		
		@Override
		public String toString() {
			// Score, type and actions are left out of this text.
			return "DragItemId=" + this.itemId + 
					" (name:" + this.itemName + "), " +
					"Zone=" + this.zoneId +
					" (name:" + this.zoneName + "), " + 
					"isCorrect=" + this.correct + ", " +
					"hasHighlight=" + this.highlighted + " (color:" + this.highlightColor + ")";
		}
	}
	
	public class DropZoneMap {
		private HashMap<String, HashMap<String, DragItem>> itemsByZone = new HashMap<String, HashMap<String, DragItem>>();

		/**
		 * Runs during the outer instance's field initialization and replaces zoneNames and
		 * itemNames with empty LinkedHashMaps so they keep insertion order; a later setZoneNames
		 * or setItemNames replaces them again.
		 */
		public DropZoneMap() {
			zoneNames = new LinkedHashMap<String, String>();
			itemNames = new LinkedHashMap<String, String>();
		}

        /**
         * Returns the live nested map; totalScore iterates it directly, so edits made through it
         * change the totals.
         */
        public HashMap<String, HashMap<String, DragItem>> getItemsByZone() {
            return itemsByZone;
        }

		public void addItem(String itemZoneId, String dragItemId, DragItem dragItem) {
			if (this.itemsByZone == null) {
				this.itemsByZone = new HashMap<String, HashMap<String,DragItem>>();
			}
			
			// The inner map for a zone is created the first time that zone id is seen, so callers
			// never have to pre-register zones.
			if (!this.itemsByZone.containsKey(itemZoneId)) {
				this.itemsByZone.put(itemZoneId, new HashMap<String, DragItem>());
			}
			
			this.itemsByZone.get(itemZoneId).put(dragItemId, dragItem);
		}
	}
}
