package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.Constants.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout of an article: its description and the page list specific to this layout.
 */
public class Layout2 implements Parcelable {

	/**
	 * the list of the series of pages composing the article content.
	 */
	private List<Page> pages; 

	private LayoutDescription description;
	
	private Page currentPage;

	/**
	 * Leaves description null, so getId, getSize and toString throw NullPointerException until
	 * setDescription is called.
	 */
	public Layout2(){
		pages = new ArrayList<Page>();
	}
	
	public Layout2(LayoutDescription description){
		pages = new ArrayList<Page>();
		this.description = description;
	}
	
	/**
	 * Returns the id of this layout
	 * @return the id
	 */
	public String getId() {
		return description.getId();
	}

	/**
	 * Returns the size of this layout
	 * @return the size
	 */
	public Size getSize() {
		return description.getSize();
	}

	/**
	 * 
	 * @return the {@link Page}s list
	 */
	public List<Page> getPages(){
		return this.pages;
	}

	public void setDescription(LayoutDescription description) {
		this.description = description;
	}
	
	public LayoutDescription getDescription() {
		return description;
	}
	
	/* Overriding methods */

	@Override
	public String toString() {
		return "\nLayout [id=" + getId() + ", size=" + getSize() + ", pages=" + pages + "]\n";
	}

	public void setCurrentPage(Page currentPage){
		this.currentPage = currentPage;
	}
	
	public Page getCurrentPage(){
		// Lazily picks the first page and keeps it. An empty page list returns null.
		if (this.currentPage == null && this.pages.size() > 0){
			this.currentPage = this.pages.get(0);
		}
		return this.currentPage;
	}
	
	/* Parcelable implementation */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in the Parcel constructor.
		dest.writeList(pages);
		dest.writeParcelable(description, flags);
		// currentPage is written as its own copy, so after unparcelling it is a separate object
		// from the matching entry in pages.
		dest.writeParcelable(currentPage, flags);
	}

	public static final Parcelable.Creator<Layout2> CREATOR = new Parcelable.Creator<Layout2>() {
		public Layout2 createFromParcel(Parcel in) {
			return new Layout2(in);
		}

		public Layout2[] newArray(int size) {
			return new Layout2[size];
		}
	};


	/* Private construction with Parcel */
	private Layout2(Parcel in) {
		// Any read failure is printed and swallowed. Fields not yet read stay null, but pages is
		// always non-null.
		try {
			pages = new ArrayList<Page>();
			in.readList(pages, Page.class.getClassLoader());
			description = in.readParcelable(LayoutDescription.class.getClassLoader());
			currentPage = in.readParcelable(Page.class.getClassLoader());	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
