/*
 * Mutable description of an activity element that is filled through setters and read back. Target
 * ids and extras are append-only lists returned live, and actions are stored per key, where
 * putActions replaces any earlier list. getActivityId is the one getter with logic: it substitutes
 * a fixed placeholder id when none was set or the set id is empty.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an activity: url, title, position, pass score, target ids, actions by key and extra strings.
 */
public class ActivityElementDescription extends LayoutElementDescription {
    protected String url;
    protected String title;
    protected String activityId;
	protected int left;
	protected int top;
	protected int zIndex3;
	/**
	 * Backs isUseTincan and setUseTincan.
	 */
	protected boolean visible3;
	/**
	 * Backs getTargetIds and addTargetId; insertion order and duplicates are kept.
	 */
	protected List<String> tags2 = new ArrayList<String>();
    /**
     * Backs the auto-save flag.
     */
    protected boolean enabled6;
    private Map<String, List<AveActionDescription>> actionsByKey = new HashMap<String, List<AveActionDescription>>();
	private List<String> extras = new ArrayList<String>();
	
	public List<String> getTargetIds() {
		return this.tags2;
	}
	
	public void addTargetId(String targetId) {
		this.tags2.add(targetId);
	}

    public void setAutoSave(boolean autoSave) {
        this.enabled6 = autoSave;
    }

    public boolean isAutoSave() {
        return enabled6;
    }

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	/**
	 * TextUtils.isEmpty treats both null and "" as empty. The placeholder is written into the
	 * field, so every later call returns it until setActivityId stores another value.
	 */
	public String getActivityId() {
		if (TextUtils.isEmpty(this.activityId)) {
			this.activityId = "http://undefined.activity.id";
		}
		return this.activityId;
	}

	public void setActivityId(String cid) {
		this.activityId = cid;
	}

	public int getLeft() {
		return left;
	}
	
	public void setLeft(int left) {
		this.left = left;
	}
	
	public int getTop() {
		return top;
	}
	
	public void setTop(int top) {
		this.top = top;
	}

	/**
	 * The pass score is kept in zIndex3.
	 */
	public int getPassScore() {
		return zIndex3;
	}

	public void setPassScore(int passScore) {
		this.zIndex3 = passScore;
	}
	
	public boolean isUseTincan() {
		return visible3;
	}
	
	public void setUseTincan(boolean useTincan) {
		this.visible3 = useTincan;
	}

	public void putActions(String key, List<AveActionDescription> actions) {
		this.actionsByKey.put(key, actions);
	}

	/**
	 * Returns null when no list was put under the key.
	 */
	public List<AveActionDescription> getActions(String key) {
		return this.actionsByKey.get(key);
	}
	
	public void addExtra(String extra) {
		this.extras.add(extra);
	}
	
	public List<String> getExtras() {
		return this.extras;
	}
}
