package com.ralvavan.dp.reader.model.annotations;

/**
 * Kind of an annotation. The value is what the annotation tables store in their "selection_mode"
 * column.
 */
public enum AnnotationTypeEnum {
    NONE(-1),
    HIGHLIGHT(0),
    UNDERLINE(1),
    CROSS_OUT(2),
    NOTE(3),
    BOOKMARK(4),
    RECT(5);

    private final int value;

    AnnotationTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * @return the kind stored under the given value, or null for an unknown value.
     */
    public static AnnotationTypeEnum fromInt(int value) {
        for (AnnotationTypeEnum type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
