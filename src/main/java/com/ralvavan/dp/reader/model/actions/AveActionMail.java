package com.ralvavan.dp.reader.model.actions;

import java.util.ArrayList;
import java.util.List;

public class AveActionMail extends AveActionDescription {
	private String subject = null;
	private String body = null;
	private List<String> to = null;
	private List<String> cc = null;
	private List<String> bcc = null;
	
	/**
	 * The recipient lists start empty rather than null, so callers can add to them without a
	 * check.
	 */
	public AveActionMail() {
		super(817);
		to=new ArrayList<String>();
		cc=new ArrayList<String>();
		bcc=new ArrayList<String>();
	}

	/**
	 * Gets the subject's mail
	 * @return a string representing the subject's mail
	 */
	public String getSubject() {
		return subject;
	}
	
	/**
	 * Sets the subject's mail
	 * @param subject - a string representing the subject's mail of action
	 */
	public void setSubject(String subject) { 
		this.subject=subject;
	}

	/**
	 * Gets the body's mail
	 * @return a string representing the body's mail, cand be null
	 */
	public String getBody() {
		return body;
	}
	
	/**
	 * Sets the body's mail
	 * @param body - a string representing the body's mail of action
	 */
	public void setBody(String body) { 
		this.body=body;
	}

	/**
	 * Gets the to address's list
	 * @return a List<String> representing the to address's list's mail
	 */
	public List<String> getTo() {
		// Returns the stored list itself, so adding to it changes this action's recipients. The cc
		// and bcc getters work the same way.
		return to;
	}
	/**
	 * Gets the cc addresses's list
	 * @return a List<String> representing the cc address's list's mail
	 */
	public List<String> getCc() {
		return cc;
	}
	/**
	 * Gets the bcc addresses's list
	 * @return a List<String> representing the bcc address's list's mail
	 */
	public List<String> getBcc() {
		return bcc;
	}
}
