/*
 * Describes a drawing element: stroke width, brush color, smoothing, fill, preview and mirror
 * flags, the active tool, optional brush settings and an ordered list of strokes. Integer tool
 * codes go through Tool.fromValue. Color names go through Constants.normalizeColor and then
 * Color.parseColor. Other values are stored as given. BrushSettings and Stroke are inner classes,
 * so each one is created through an existing LEDrawDescription. Strokes are appended with
 * addStroke and read back by list position.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

public class LEDrawDescription extends LayoutElementDescription {
    
    // Tools
    public enum Tool {
        BRUSH(0), FILL(1), ERASER(2);

        private int _value;

        Tool(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * 1 gives FILL, and both 2 and -1 give ERASER. Every other value, including 0, gives
         * BRUSH, so an unknown code falls back to a tool instead of null.
         */
        public static Tool fromValue(int value) {
            switch (value) {
                case 1:
                    return FILL;
                case 2:
                    return ERASER;
                case -1:
                    return ERASER;
                default:
                    return BRUSH;
            }
        }
    }

    private int strokeWidth;
    /**
     * Stays 0 until setBrushColor or setColor is called.
     */
    private int _color2; // ARGB color
    private boolean smooth;
    private boolean fill;
    private boolean showPreview = true;
    private boolean mirror;
    /**
     * With the no-argument constructor this stays null until setTool is called. The four-argument
     * constructor always sets it.
     */
    private Tool tool;

    private BrushSettings brushSettings;

    public LEDrawDescription() {
        super();
    }

    /**
     * The tool argument is an integer code mapped through Tool.fromValue, so passing 1 stores
     * FILL. The brush color is not touched here.
     */
    public LEDrawDescription(int strokeWidth, boolean smooth, boolean fill, int tool) {
        super();
        this.strokeWidth = strokeWidth;
        this.smooth = smooth;
        this.fill = fill;
        this.tool = Tool.fromValue(tool);
    }

    // StrokeWidth
    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int aStrokeWidth) {
        strokeWidth = aStrokeWidth;
    }

    // Color
    public int getBrushColor() {
        return _color2;
    }

    public void setBrushColor(int c) {
        _color2 = c;
    }

    // falls back to black when the color cannot be parsed
    public void setColor(String colorName) {
        try {
            // An exception from either normalizeColor or parseColor lands in the catch. A bad name
            // therefore always replaces the previous color with opaque black (0xFF000000) rather
            // than keeping it.
            String normalizedColorName = Constants.normalizeColor(colorName);
            _color2 = Color.parseColor(normalizedColorName);
        } catch (Exception e) {
            _color2 = Color.parseColor("black");
            e.printStackTrace();
        }
    }

    // smooth
    public void setSmooth(boolean s) {
        smooth = s;
    }

    // fill
    public boolean isFill() {
        return fill;
    }

    public void setFill(boolean f) {
        fill = f;
    }

    /**
     * Whether the drawing shows a preview of the stroke before it is laid down.
     */
    public boolean isShowPreview() {
        return showPreview;
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
    }

    /**
     * Whether strokes are drawn on the overlay layer, mirroring the model beneath.
     */
    public boolean isMirror() {
        return mirror;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    // tool
    public void setTool(int t) {
        tool = Tool.fromValue(t);
    }

    public Tool getTool() {
        return tool;
    }

    public BrushSettings getBrushSettings() {
        return brushSettings;
    }

    public void setBrushSettings(BrushSettings actions) {
        brushSettings = actions;
    }
    
    public class BrushSettings
    {
    	private int size;
    	private float opacity;
    	private int spacing;
    	private float angle;
    	private float scale;
    	private int hardness;
    	private int flow;
    	private float jitter;
    	private boolean pressureSensitive;
    	private boolean mirrored;
    	
    	private FileSource tip;
    	
    	public int getSize() {
			return size;
		}

		public void setSize(int size) {
			this.size = size;
		}
    	
		public float getOpacity() {
			return opacity;
		}

		public void setOpacity(float opacity) {
			this.opacity = opacity;
		}

		/**
		 * The int spacing is widened to float on return. setSpacing takes an int, so a fractional
		 * spacing cannot be stored.
		 */
		public float getSpacing() {
			return spacing;
		}

		public void setSpacing(int spacing) {
			this.spacing = spacing;
		}

		public float getScale() {
			return scale;
		}

		public void setScale(float scale) {
			this.scale = scale;
		}
		
		public int getHardness() {
			return hardness;
		}

		public void setHardness(int hardness) {
			this.hardness = hardness;
		}
		
		public void setFlow(int flow) {
			this.flow = flow;
		}

		public float getAngle() {
			return angle;
		}

		public void setAngle(float angle) {
			this.angle = angle;
		}
		
		public float getJitter() {
			return jitter;
		}
		
		public boolean isPressureSensitive() {
			return pressureSensitive;
		}

		public void setPressureSensitive(boolean pressureSensitive) {
			this.pressureSensitive = pressureSensitive;
		}
		
		public boolean isMirrored() {
			return mirrored;
		}

		public void setMirrored(boolean mirrored) {
			this.mirrored = mirrored;
		}

		public void setJitter(float jitter) {
			this.jitter = jitter;
		}

		public FileSource getTip() {
    		return tip;
    	}
    	
    	public void setTip(FileSource tip) {
			this.tip = tip;
		}
    }
    
    /**
     * The label and layer are fixed by the constructor. The source and mask can be set afterwards.
     */
    public class Stroke
    {
        private String label;
        private int layer;
        private FileSource source;
        private FileSource maskSource;
        
    	public Stroke(String label, int layer)
    	{
    		this.label=label;
    		this.layer = layer;
    	}
    	
    	public int getLayer()
    	{
    		return this.layer;
    	}
    	
		public FileSource getSource() {
			return source;
		}
		
		public void setSource(FileSource fs) {
			this.source = fs;
		}
		
		public FileSource getMaskSource() {
			return maskSource;
		}
		
		public void setMaskSource(FileSource maskSource) {
			this.maskSource = maskSource;
		}
    }

    /**
     * Kept in the order addStroke was called. getStrokes returns this same list, so changes made
     * through it affect this description.
     */
    private List<Stroke> strokes = new ArrayList<LEDrawDescription.Stroke>();

    public List<Stroke> getStrokes() {
        return strokes;
    }
    
    public void addStroke(Stroke stroke)
    {
    	this.strokes.add(stroke);
    }
        
    /**
     * The list is indexed by position, not by matching Stroke.getLayer, so getStroke(2) returns
     * the third stroke added whatever its layer. An index outside 0..size-1 throws
     * IndexOutOfBoundsException.
     */
    public Stroke getStroke(int layer)
    {
    	return this.strokes.get(layer);
    }
    
}
