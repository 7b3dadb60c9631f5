/*
 * Describes one candidate screen resource (type, format, diagonal, "WxH" resolution, density,
 * kind, size bucket) and scores how well it fits the current device. Instances are filled through
 * ScreenInfoBuilder, whose build step defaults a missing format to UNKNOW and then copies the
 * builder's working instance field by field. calculateScore adds tiered weights, from 9000000 for
 * a type match down to 1 or 2 for kind, so earlier criteria usually outweigh later ones, and a
 * selector compares these sums across candidates. When the resolution parses, it drives
 * width-category and aspect-ratio matching; otherwise diagonal and size bucket are compared
 * instead.
 */
package com.ralvavan.dp.kioskwidgets.model.screen;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.DeviceUtils;

/**
 * A screen info to handle attributes, compatible with non-extended ZaveInfo objects.
 *
 */
public class ScreenInfo {
	private SourceInfo.SourceType	   						_type;
	private SourceInfo.SourceFormat 						_formatType;
	private float					 						_diagonal;
	private String 						            	_resolution;
	private SourceInfo.ScreenDensity 						_density;
	private SourceInfo.SourceKind 							_kind;
	private SourceInfo.ScreenSize 							_size;
	
	/**
	 * Used by the builder as a holder of values before copying; fields stay null or zero until a
	 * setter assigns them.
	 */
	protected ScreenInfo() {
		/* EMPTY */
	}
	
	/**
	 * Copies each attribute out of the builder's working instance, so setter calls made on the
	 * same builder afterwards do not reach an object already built.
	 */
	public ScreenInfo(final ScreenInfoBuilder<?> builder) {
		_type = builder.info.getType();
		_formatType = builder.info.getFormatType();
		_diagonal = builder.info.getDiagonal();
		_resolution = builder.info.getResolution();
		_density = builder.info.getDensity();
		_kind = builder.info.getKind();
		_size = builder.info.getSize();
	}
	
	@Override
	public String toString() {
		return "ZaveInfo{" +
				"_type=" + _type +
				", _formatType=" + _formatType +
				", _diagonal=" + _diagonal +
				", _resolution='" + _resolution + '\'' +
				", _density=" + _density +
				", _kind=" + _kind +
				", _size=" + _size +
				'}';
	}

	public SourceInfo.SourceType getType() {
		return _type;
	}
	
	public SourceInfo.SourceFormat getFormatType() {
		return _formatType;
	}
	
	public float getDiagonal() {
		return _diagonal;
	}
	
	public String getResolution() {
		return _resolution;
	}
	
	public SourceInfo.ScreenDensity getDensity() {
		return _density;
	}
	
	public SourceInfo.SourceKind getKind() {
		return _kind;
	}

    public SourceInfo.ScreenSize getSize() {
        return _size;
    }

	/**
	 * Higher is better; the caller supplies device values, and kind may be null, in which case
	 * only a MULTI_PART resource earns its small bonus.
	 */
	protected int calculateScore(@NonNull SourceInfo.SourceType type, @NonNull SourceInfo.SourceFormat formatType, int smallestWidthCategory, float deviceDiagonal, float deviceAspectRatio, @NonNull SourceInfo.ScreenSize size, @NonNull SourceInfo.ScreenDensity density, @Nullable SourceInfo.SourceKind kind) {
		int score = 0;

		if (getType() == type) {
			score += 9000000;
		}

		// With an unknown requested format, lower-ordinal formats of this resource are preferred:
		// ordinal 0 adds 800000, ordinal 1 adds 700000; a known format adds 900000 only on an
		// exact match and nothing otherwise.
		if (formatType == SourceInfo.SourceFormat.UNKNOW ) {
			score += (800000 - 100000 * getFormatType().ordinal());
		} else if (getFormatType() == formatType) {
			score += 900000;
		}

        float screenDiagonal = getDiagonal();


        // -1 marks "not derived"; both stay -1 when the resolution is empty, malformed or has a
        // non-positive side.
        int screenSmallestWidthCategory = -1;
        float screenAspectRatio = -1;
		if (!TextUtils.isEmpty(getResolution())) {
            // Splits at most once, so "1920x1080" gives ["1920", "1080"]; a string without "x"
            // leaves one element and the second index access throws, which the catch below
            // absorbs.
            String[] splitResolution = getResolution().split("x", 2);
			try {
                int w = Integer.parseInt(splitResolution[0]);
                int h = Integer.parseInt(splitResolution[1]);

                if (w > 0 && h > 0) {

                    // The ratio is always long side over short side, matching the device ratio:
                    // 1920x1080 and 1080x1920 both give about 1.778.
                    if (w > h) {
                        screenAspectRatio = (float)w / h;
                    } else {
                        screenAspectRatio = (float)h / w;
                    }

                    int screenMinSize = Math.min(w, h);
                    // The short side in pixels is converted to dp with the density's scale and
                    // bucketed into the same width categories used for the device.
                    int screenSmallestWidthDp = DensityUtils.pxToDpWithScale(screenMinSize, getDensity().getCoeff());

                    screenSmallestWidthCategory = DeviceUtils.getSmallestWidthCategory(screenSmallestWidthDp);

                    if (getDensity() != null) {
                        // Physical size from pixels over dpi replaces the stored diagonal; for
                        // example 1920x1080 at a dpi value of 160 gives 12 by 6.75 inches and a
                        // diagonal near 13.77.
                        double wInch = ((double)w) / getDensity().getDpiValue();
                        double hInch = ((double)h) / getDensity().getDpiValue();

                        if (wInch != 0 && hInch != 0) {
                            screenDiagonal = (float)(Math.sqrt(Math.pow(wInch, 2) + Math.pow(hInch, 2)));
                        }
                    }
                }
            } catch (Exception e) {
                // A parsing or conversion failure is only logged; values not yet assigned keep -1,
                // and scoring then takes the diagonal and size branch.
                e.printStackTrace();
            }
		}

		// A matching width category adds 90000 plus up to 90000 for aspect ratio, losing 10000 per
		// unit of difference: device 1.778 against screen 1.6 adds about 78222.
		if (screenSmallestWidthCategory != -1 && screenSmallestWidthCategory == smallestWidthCategory) {

            score += 90000;

            if (screenAspectRatio == deviceAspectRatio) {
                score += 90000;
            } else {
                score = (int)(score + (80000 - (Math.abs(screenAspectRatio - deviceAspectRatio) * 10000)));
            }

        } else {
            // Without a category match, an exact diagonal adds 9000; a resource larger than the
            // device loses 500 per inch and a smaller one 1000 per inch, so device 10 against
            // resource 12 adds 7000, while device 12 against resource 10 adds 6000.
            if (getDiagonal() == deviceDiagonal) {
                score += 9000;
            } else if (deviceDiagonal < getDiagonal()) {
                score = (int)(score + (8000 - (500 * (screenDiagonal - deviceDiagonal))));
            } else {
                score = (int)(score + (8000 - (1000 * (deviceDiagonal - screenDiagonal))));
            }

            // SMALL and NORMAL count as near-equal at 8000; a device smaller than the resource
            // loses 1000 per bucket, while a larger device also pays an extra 1000 times (5 minus
            // its own ordinal).
            if (getSize() == size) {
                score += 9000;
            } else if (size == SourceInfo.ScreenSize.NORMAL && getSize() == SourceInfo.ScreenSize.SMALL) {
                score += 8000;
            } else if (size == SourceInfo.ScreenSize.SMALL && getSize() == SourceInfo.ScreenSize.NORMAL) {
                score += 8000;
            } else if (size.ordinal() < getSize().ordinal()) { // Device < Resource
                score += 8000 - ((getSize().ordinal() - size.ordinal()) * 1000);
            } else { // Device > Resource
                score += 8000 - (((5 - size.ordinal()) + (size.ordinal() - getSize().ordinal())) * 1000);
            }
        }

		// Same pattern at a tenth of the size weight: device ordinal 2 against resource 3 adds
		// 800, while device 3 against resource 2 adds 900 - 100 * ((4 - 3) + 1) = 700.
		if (density.ordinal() <= getDensity().ordinal()) {
			score += 900 - ((getDensity().ordinal() - density.ordinal()) * 100);
		} else {
			score += 900 - (((4 - density.ordinal()) + (density.ordinal() - getDensity().ordinal())) * 100);
		}

		// Tie-breaker worth at most 60: a real resolution adds 60, the one listed value adds 40,
		// and an empty or "0x0" resolution sits between at 50.
		if (!TextUtils.isEmpty(getResolution()) && !getResolution().contentEquals("0x0")) {
			if (getResolution().contentEquals("1136x640")) {
				score += 40;
			} else {
				score += 60;
			}
		} else {
			score += 50;
		}

		// Smallest weight, so kind only decides between otherwise equal candidates.
		if (kind != null && kind == getKind()) {
			score += 2;
		} else if (getKind() == SourceInfo.SourceKind.MULTI_PART) {
			score += 1;
		}

		return score;
	}

    /**
     * T is the concrete builder type, letting subclass builders chain their own setters after base
     * ones through the unchecked cast.
     */
    public static class ScreenInfoBuilder<T extends ScreenInfoBuilder> {
        /**
         * Working instance mutated by each setter and copied by build; a subclass builder's own
         * fields are not stored here.
         */
        private ScreenInfo info = new ScreenInfo();

        public ScreenInfo build() {
            applyDefaults();

            return new ScreenInfo(this);
        }

        /**
         * Guarantees a non-null format, which calculateScore dereferences through its ordinal in
         * the UNKNOW case.
         */
        protected void applyDefaults() {
            if (info._formatType == null) {
                info._formatType = SourceInfo.SourceFormat.UNKNOW;
            }
        }

        public T setType(SourceInfo.SourceType sourceType) {
            info._type = sourceType;
            return (T) this;
        }

        public T setFormatType(SourceInfo.SourceFormat sourceFormat) {
            info._formatType = sourceFormat;
            return (T) this;
        }

        public T setDiagonal(float f) {
            info._diagonal = f;
            return (T) this;
        }

        public T setResolution(String resolution) {
            info._resolution = resolution;
            return (T) this;
        }

        public T setDensity(SourceInfo.ScreenDensity screenDensity) {
            info._density = screenDensity;
            return (T) this;
        }

        public T setKind(SourceInfo.SourceKind sourceKind) {
            info._kind = sourceKind;
            return (T) this;
        }

        public T setSize(SourceInfo.ScreenSize screenSize) {
            info._size = screenSize;
            return (T) this;
        }
    }
}
