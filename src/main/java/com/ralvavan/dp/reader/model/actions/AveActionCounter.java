/*
 * Holds a counter action of type -20. The count starts at 0, the active flag starts false and the
 * repeat flag starts true, and each is set and read directly.
 */
package com.ralvavan.dp.reader.model.actions;

public class AveActionCounter extends AveActionDescription {
	
	private int count=0;
	private boolean active=false;
	private boolean repeat=true;
	
	public AveActionCounter() {
		super(-20);
	}
	
	public void setCount(int count){
		this.count=count;
	}
	public int getCount(){
		return this.count;
	}
	
	public void setActive(boolean active){
		this.active=active;
	}
	public boolean isActive(){
		return this.active;
	}
	
	public void setRepeat(boolean repeat){
		this.repeat=repeat;
	}
	public boolean isRepeat(){
		return this.repeat;
	}
}
