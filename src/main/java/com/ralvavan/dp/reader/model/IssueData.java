package com.ralvavan.dp.reader.model;

import java.io.Serializable;

/**
 * Issue data model class.
 */
public class IssueData implements Serializable
{

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or
	 * changing fields then prevents reading previously serialized instances.
	 */
	private String issueId;
	private String issueTitle;
	private String issueDate;
	private String issueCover;

	/**
	 * Gets the issue id.
	 * 
	 * @return issue id
	 */
	public String getIssueId()
	{
		return issueId;
	}

	/**
	 * Sets the given issue id.
	 * 
	 * @param issueId
	 *            to set
	 */
	public void setIssueId(final String issueId)
	{
		this.issueId = issueId;
	}

	/**
	 * Sets the given issue title.
	 * 
	 * @param issueTitle
	 *            to set
	 */
	public void setIssueTitle(final String issueTitle)
	{
		this.issueTitle = issueTitle;
	}

	/**
	 * Gets the issue title.
	 *
	 * @return issue title
	 */
	public String getTitle()
	{
		return issueTitle;
	}

	/**
	 * Gets the issue date.
	 * 
	 * @return issue date
	 */
	public String getIssueDate()
	{
		return issueDate;
	}

	/**
	 * Sets the given issue date.
	 * 
	 * @param issueDate
	 *            the issue date to set
	 */
	public void setIssueDate(final String issueDate)
	{
		this.issueDate = issueDate;
	}

	/**
	 * Gets the issue cover.
	 *
	 * @return string resource of the cover.
	 */
	public String getIssueCover() {
		return issueCover;
	}

	/**
	 * Sets the cover.
	 * @param issueCover the string resource of the cover.
	 */
	public void setIssueCover(final String issueCover) {
		this.issueCover = issueCover;
	}

	@Override
	public String toString() {
		// Only the id is included; the title, date and cover are left out.
		final StringBuilder toStringBuilder = new StringBuilder();
		toStringBuilder.append("IssueData{").append("_issueId='").append(issueId).append('\'').append('}');
		return toStringBuilder.toString();
	}
}
