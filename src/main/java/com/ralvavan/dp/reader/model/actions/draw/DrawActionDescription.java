/*
 * Plain holder for one drawing command and its parameters: the command, a brush settings tool,
 * colour and brush strings, stroke width and opacity. Nothing here checks which fields a given
 * command needs, and every value is stored and returned as given.
 */
package com.ralvavan.dp.reader.model.actions.draw;

import com.ralvavan.dp.reader.model.layoutelements.LEDrawDescription;

public class DrawActionDescription
{

    /**
     * The commands a draw action can carry; setCommand also accepts null, which is the starting
     * value.
     */
    public enum DrawCommand
    {
        CHANGE_COLOR, CHANGE_BRUSH, ERASER, FILL, NEXT, PREVIOUS, SNAPSHOT, RESET, RESET_ALL, CHOOSE_OVERLAY
    }
    
	private DrawCommand command;
	private LEDrawDescription.BrushSettings tool;
	/**
	 * The colour and brush strings start null, and stroke width and opacity start at 0 until they
	 * are set.
	 */
	private String colorValue = null;
	private String brushValue = null;
	private int strokeWidth ;
	private int opacity;
	
	public DrawCommand getCommand()
	{
		return command;
	}

	public void setCommand(DrawCommand command)
	{
		this.command = command;
	}

	public LEDrawDescription.BrushSettings getTool()
	{
		return tool;
	}

	public void setTool(LEDrawDescription.BrushSettings tool)
	{
		this.tool = tool;
	}
	
	public String getColor() {
		return colorValue;
	}

	public void setColor(String value) {
		this.colorValue = value;
	}
	
	public String getBrush()
	{
		return brushValue;
	}

	public void setBrush(String brush)
	{
		this.brushValue = brush;
	}

	public int getStrokeWidth()
	{
		return strokeWidth;
	}

	public void setStrokeWidth(int strokeWidth)
	{
		this.strokeWidth = strokeWidth;
	}

	public int getOpacity()
	{
		return opacity;
	}

	public void setOpacity(int opacity)
	{
		this.opacity = opacity;
	}

}
