/*
 * Describes one layout through an id, an orientation type, a size and an optional browse bar. The
 * type is compared with portrait (0), landscape (1) or any (3) to select a layout, and it defaults
 * to any. Parceling writes only the id, type and size, so browseBar is null after reading back
 * from a Parcel.
 */
package com.ralvavan.dp.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.Constants.Size;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;

public class LayoutDescription implements Parcelable {
	private String id;
	
	public static int portrait = 0;
	public static int landscape = 1;
	public static int any = 3;
	private int type = LayoutDescription.any;
	
	private Size size;
	
	private BrowseBarDescription browseBar;
	
	public LayoutDescription(String id){
		this.id = id;
		this.size = new Size(0, 0);
		this.browseBar = null;
	}
	
	/**
	 * Unlike the id-only constructor, this one keeps the caller's size as given, and browseBar
	 * keeps its default of null.
	 */
	public LayoutDescription(String id, Size size){
		this.id = id;
		this.size = size;
	}
	
	public String getId(){
		return id;
	}
	
	public Size getSize(){
		return size;
	}
	
	public BrowseBarDescription getBrowseBar() {
		return browseBar;
	}
	
	public void setBrowseBar(BrowseBarDescription browseBar) {
		this.browseBar = browseBar;
	}
	
	/**
	 * True only when a browse bar is set and it is a StackBarDescription.
	 */
	public boolean hasStackBar(){
		return browseBar != null && browseBar instanceof StackBarDescription;
	}
	
	public void setType(int type){
		this.type = type;
	}
	
	public int getType(){
		return type;
	}
	
	/* Parcelable implementation */

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(id);
		out.writeInt(type);
		out.writeParcelable(size, flags);
	}

	public static final Parcelable.Creator<LayoutDescription> CREATOR = new Parcelable.Creator<LayoutDescription>() {
		public LayoutDescription createFromParcel(Parcel in) {
			return new LayoutDescription(in);
		}

		public LayoutDescription[] newArray(int size) {
			return new LayoutDescription[size];
		}
	};


	/* Private construction with Parcel */
	private LayoutDescription(Parcel in) {
		// Fields are read in the same order writeToParcel writes them: id, then type, then size.
		this.id = in.readString();
		this.type = in.readInt();
		this.size = (Size) in.readParcelable(Size.class.getClassLoader());
	}
}
