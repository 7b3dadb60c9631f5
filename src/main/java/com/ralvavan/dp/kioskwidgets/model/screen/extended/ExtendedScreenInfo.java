/*
 * Adds a label and a primary flag to ScreenInfo. Its builder keeps a separate working instance for
 * these two fields, while base setters fill the parent builder's instance; the constructor reads
 * from both.
 */
package com.ralvavan.dp.kioskwidgets.model.screen.extended;

import com.ralvavan.dp.kioskwidgets.model.screen.ScreenInfo;

/**
 * An extended screen info to handle specific attributes, compatible with ZaveInfo objects.
 *
 */
public class ExtendedScreenInfo extends ScreenInfo {

    private String _label;
	private boolean _primary;

	protected ExtendedScreenInfo() {
        /* EMPTY */
    }

	/**
	 * Base attributes arrive through super from the parent builder's instance; label and primary
	 * come from this builder's own instance.
	 */
	public ExtendedScreenInfo(final ExtendedScreenInfoBuilder builder) {
		super(builder);
        _label = builder.info.getLabel();
        _primary = builder.info.isPrimary();
	}

    public String getLabel() {
        return _label;
    }

	public boolean isPrimary() {
		return _primary;
	}

    public static final class ExtendedScreenInfoBuilder extends ScreenInfoBuilder<ExtendedScreenInfoBuilder> {
        private ExtendedScreenInfo info = new ExtendedScreenInfo();

	    /**
	     * Routed to buildExtended so callers holding the base builder type still receive an
	     * ExtendedScreenInfo with defaults applied.
	     */
	    @Override
	    public ScreenInfo build() {
		    return buildExtended();
	    }

	    public ExtendedScreenInfoBuilder setPrimary(boolean primary) {
            info._primary = primary;
            return this;
        }

        public ExtendedScreenInfoBuilder setLabel(String label) {
            info._label = label;
            return this;
        }

        public ExtendedScreenInfo buildExtended() {
            applyDefaults();
            return new ExtendedScreenInfo(this);
        }
    }
}
