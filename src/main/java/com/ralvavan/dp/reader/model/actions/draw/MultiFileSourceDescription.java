/*
 * Action description that holds two file sources and a growing list of integer source ids. The
 * sources start null, while the id list is created empty in the constructor so that addSourceId
 * can append without a null check.
 */
package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

public class MultiFileSourceDescription extends AveActionDescription
{
	
	private FileSource firstSource;
	private FileSource secondSource;
	
	private List<Integer> sourceIds;

	public MultiFileSourceDescription()
	{
		super(809);
		
		sourceIds = new ArrayList<>();
	}

	public FileSource getFirstSource()
	{
		return firstSource;
	}

	public void setFirstSource(FileSource firstSource)
	{
		this.firstSource = firstSource;
	}

	public FileSource getSecondSource()
	{
		return secondSource;
	}

	public void setSecondSource(FileSource secondSource)
	{
		this.secondSource = secondSource;
	}

	/**
	 * Returns the list itself, so changes made by a caller change this object's ids; addSourceId
	 * keeps duplicates because it simply appends.
	 */
	public List<Integer> getSourceIds()
	{
		return sourceIds;
	}

    public void addSourceId(int sourceId) {
		sourceIds.add(sourceId);
	}
}
