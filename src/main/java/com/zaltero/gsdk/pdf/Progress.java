/*
 * Drives a pausable native operation step by step and reports how far along it is. FINISHED_HANDLE
 * marks work that is already complete, so continueProgress and getPercent answer FINISHED and 100
 * without a native call, and release skips the native call for it.
 */
package com.zaltero.gsdk.pdf;

import com.zaltero.gsdk.PDFException;

public class Progress
{	
	public final static int TOBECONTINUED = 1;
	
	public final static int FINISHED = 2;
	
	public final static int ROLLBACK = 3;
	
	protected final static long FINISHED_HANDLE = -1;
	
	private long mProgressHandle = 0;
	/**
	 * These extra handles are passed to Na_release along with the progress handle; they stay zero
	 * unless their setters are called before release.
	 */
	private long mAnnotHandle = 0;
	private long mFormControlHandle = 0;
	
	protected Progress(long handle)
	{
		mProgressHandle = handle;
	}
	protected void setAnnotHandle(long handle)
	{
		mAnnotHandle = handle;
	}
	protected void setFormControlHandle(long handle)
	{
		mFormControlHandle = handle;
	}
	protected native int Na_continue(long handle, int pauseTime);
	protected native int Na_release(long handle, long annotHandle, long formControlHandle);
	protected native int Na_getPercent(long handle, Integer percent_ref);
	public int continueProgress(int pauseTime) throws PDFException
	{
		if(pauseTime<0){
			throw new PDFException(-9);
		}
		if(mProgressHandle == 0){
			throw new PDFException(9999);
		}
		if(mProgressHandle==FINISHED_HANDLE){
			return FINISHED;
		}
		int retValue = Na_continue(mProgressHandle, pauseTime);
		// Only TOBECONTINUED and FINISHED come back normally; any other result, ROLLBACK included,
		// is thrown as a PDFException.
		if(retValue!=TOBECONTINUED&&retValue!=FINISHED)
			throw new PDFException(retValue);
		return retValue;
	}
	
	public int getPercent() throws PDFException
	{
		if(mProgressHandle == 0){
			throw new PDFException(9999);
		}
		if(mProgressHandle==FINISHED_HANDLE){
			return 100;
		}
		Integer percent_ref = new Integer(0);
		
		int retValue = Na_getPercent(mProgressHandle, percent_ref);
		if(retValue!=0) throw new PDFException(retValue);
		return percent_ref;
	}
	
	public void release()
	{
		if(mProgressHandle != 0&&mProgressHandle!=FINISHED_HANDLE)
		{
			Na_release(mProgressHandle, mAnnotHandle, mFormControlHandle);
		}
		// All three handles are cleared, so a second release does nothing and later
		// continueProgress or getPercent calls throw.
		mProgressHandle = 0;
		mAnnotHandle = 0;
		mFormControlHandle = 0;
	}
}
