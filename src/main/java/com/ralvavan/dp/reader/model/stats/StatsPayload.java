/*
 * Collects the fields that describe one stats event and turns them into either a filled-in
 * template string or a parameter map. applyTemplate fills placeholders from the dash-separated
 * page key and from the title. buildParams flattens the type, item, page, template, data and date
 * into short keys, using empty strings for missing values. Some fields, such as appId and userId,
 * have getters but no setter in this class.
 */
package com.ralvavan.dp.reader.model.stats;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

public class StatsPayload {

	private StatsEventType type;
	private String appId;
	private String issueId;
	private String partner;
	private String userId;
	private String pageKey;
	private String title;
	private String contentId;
	private Date date;
	private HashMap<String, Object> data;
	private String referrer;
	private String template;
	private String section;
	private String category;
	private String itemId;
	private String language;
	private String subtype;
	
	public String getAppId() {
		return appId;
	}
	
	public String getIssueId() {
		return issueId;
	}
	
	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}
	
	public String getItemId() {
		return itemId;
	}
	
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setPageKey(String pageKey)
	{
		this.pageKey = pageKey;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return this.title;
	}
	
	public String getContentId()
	{
		return this.contentId;
	}
		
	public String getPageKey()
	{
		return this.pageKey;
	}
	
	public String applyTemplate(String template)
	{
		// A non-empty template stored on the payload wins over the argument, so the argument only
		// serves as a fallback.
		String tpl = this.template;
		if (!TextUtils.isEmpty(tpl))
		{
			template = tpl;
		}
		
		// With an empty template or page key, the chosen template is returned untouched,
		// placeholders included.
		if (!TextUtils.isEmpty(template) && !TextUtils.isEmpty(pageKey))
		{
			String chapterId = "";
			String sectionId = "";
			String page = "";
			
			// Example: pageKey "3-12-5" gives chapter "3", section "12" and page "5"; "3-12"
			// leaves the page empty; "intro" has no dash and becomes the section id alone; parts
			// beyond the third are ignored.
			String[] keys = pageKey.split("-");
			if (keys.length > 1) {
				// chapterId-sectionId-page
				chapterId = keys[0];
				sectionId = keys[1];
				page = keys.length > 2 ? keys[2] : "";
			}
			else {
				// key without separators
				sectionId = pageKey;
			}
			/*
			 * %a <- Chapter ID
			 * %p <- section ID
			 * %o <- Page number
			 * %t <- Title
			 */
			template = template.replaceAll("%a", chapterId);
			// replaceAll treats '$' and '\' in the replacement as special, so such characters in
			// an id are interpreted rather than copied; the title is quoted and copied as is.
			template = template.replaceAll("%p", sectionId);
			template = template.replaceAll("%o", page);
			// With template "c%a/s%p/p%o/%t", pageKey "3-12-5" and title "Intro", the result is
			// "c3/s12/p5/Intro"; a null title is replaced by an empty string.
			template = template.replaceAll("%t", Matcher.quoteReplacement(this.title == null ? "" : this.title));
		}
		
		return template;
	}
	
	public StatsEventType getType()
	{
		return this.type;
	}
	
	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public String getTemplate()
	{
		return this.template;
	}

	public void setTemplate(String template) {
		// Normalizes null to "", so getTemplate never returns null after any setTemplate call;
		// before the first call it is null.
		if (template == null) {
			template = "";
		}
		this.template = template;
	}

	public void setType(StatsEventType type)
	{
		this.type = type;
	}

	public Date getDate() {
		return this.date;
	}
	
	public void setDate(Date date)
	{
		this.date = date;
	}
	
	public String getSection() {
		return this.section;
	}
	
	public String getCategory() {
		return this.category;
	}

	public HashMap<String, Object> getData() {
		return this.data;
	}
	
	public void setData(HashMap<String, Object> data) {
		this.data = data;
	}

	public HashMap<String, Object> buildParams() {
		// The type must be set before this call, because its toString supplies the event name
		// under "t".
		final HashMap<String, Object> params = new HashMap<String, Object>();
		
		// Type
		params.put("t", type.toString());
		
		// Item ID
		if (TextUtils.isEmpty(this.itemId)) {
			// Item, page and template use "" when null or empty, so those keys are always present
			// in the map.
			params.put("i", "");
		}
		else {
			params.put("i", this.itemId);
		}

		// Page
		if (TextUtils.isEmpty(this.pageKey)) {
			params.put("p", "");
		}
		else {
			params.put("p", this.pageKey);
		}
		
		// Template
		String template = this.template;
		if (TextUtils.isEmpty(template)) {
			params.put("o", "");
		}else {
			params.put("o", this.template);
		}
		
		// Data
		if (data == null) {
			params.put("dt", "");
		} else {
			// The data map itself is stored, not a copy, so later changes to it show in these
			// params.
			params.put("dt", this.data);
		}
		
		// Date
		if (date == null) {
			params.put("d", "");
		}
		else {
			// Seconds since the epoch as a string, e.g. a time of 1700000000123 ms gives
			// "1700000000".
			params.put("d", Long.valueOf(date.getTime() / 1000).toString());
			Calendar cal = Calendar.getInstance();
			// ZONE_OFFSET is the default zone's raw offset in milliseconds, without daylight
			// saving, stored here in seconds, e.g. 3600 for a zone one hour ahead of UTC; "tz" is
			// only added when a date is set.
			Long offset = (long)cal.get(Calendar.ZONE_OFFSET) / 1000;
			params.put("tz", offset);
		}
		
		return params;
	}

	public String getReferrer() {
		return this.referrer;
	}
	
	public String getLanguage()
	{
	    return this.language;
	}
	
	public String getSubtype()
	{
	    return this.subtype;
	}
	
	public String getPartner()
	{
	    return this.partner;
	}
}
