package com.ralvavan.dp.reader.model.layoutelements;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an activity: url, title, position, z-index, tags, actions by key and extra strings.
 */
public class ActivityElementDescription extends LayoutElementDescription {
    protected String url;
    protected String title;
    protected String activityId;
	protected int left;
	protected int top;
	protected int zIndex3;
	protected boolean visible3;
	protected List<String> tags2 = new ArrayList<String>();
    protected boolean enabled6;
    private Map<String, List<AveActionDescription>> actionsByKey = new HashMap<String, List<AveActionDescription>>();
	private List<String> extras = new ArrayList<String>();
	
	public List<String> getTags2() {
		return this.tags2;
	}
	
	public void addTag2(String tag) {
		this.tags2.add(tag);
	}

    public void setEnabled6(boolean enabled6) {
        this.enabled6 = enabled6;
    }

    public boolean isEnabled6() {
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
	 * A null or empty id is replaced by a fixed placeholder and stored, so this getter never
	 * returns null or empty. Later calls return that placeholder until the setter is called again.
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
	 * The getter and setter names differ, but both use zIndex3.
	 */
	public int getZIndex2() {
		return zIndex3;
	}

	public void setZIndex3(int zIndex) {
		this.zIndex3 = zIndex;
	}
	
	public boolean isVisible3() {
		return visible3;
	}
	
	public void setVisible3(boolean isVisible) {
		this.visible3 = isVisible;
	}

	/**
	 * Replaces any list stored under the key and keeps the given list itself, not a copy.
	 */
	public void putActions(String key, List<AveActionDescription> actions) {
		this.actionsByKey.put(key, actions);
	}

	/**
	 * An unknown key gives null.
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
