package com.ralvavan.dp.reader.model.stats;

/**
 * Settings of an AT Internet site (type 3): the site, its collecting domain and level-2 site, the
 * labels of the download and read clicks, and the page tagged when the app is launched.
 */
public class SiteStat extends StatsEvent {

	private String siteId;
	private String domain;
	private String level;
	private String downloadLabel;
	private String readLabel;
	private String launchUrl;

	public SiteStat(String siteId, String domain, String level, String downloadLabel, String readLabel, String launchUrl, String name) {
		super(name);
		this.siteId = siteId;
		this.domain = domain;
		this.level = level;
		this.downloadLabel = downloadLabel;
		this.readLabel = readLabel;
		this.launchUrl = launchUrl;
	}

	@Override
	public int getType() {
		// Type 3, the id of ATXitiStatOperationFactory.
		return 3;
	}

	public String getSiteId() {
		return siteId;
	}

	public String getDomain() {
		return domain;
	}

	public String getLevel() {
		return level;
	}

	public String getDownloadLabel() {
		return downloadLabel;
	}

	public String getReadLabel() {
		return readLabel;
	}

	public String getLaunchUrl() {
		return launchUrl;
	}

	@Override
	public boolean equals(Object obj) {
		// The same site, domain and level make the same settings, so the tagger is kept.
		if (obj instanceof SiteStat) {
			SiteStat other = (SiteStat) obj;
			return String.valueOf(siteId).equals(String.valueOf(other.siteId))
					&& String.valueOf(domain).equals(String.valueOf(other.domain))
					&& String.valueOf(level).equals(String.valueOf(other.level));
		}
		return false;
	}
}
