/*
 * Pairs each grouping kind with a fixed int code and converts codes back into CATEGORY, TITLE or
 * ISSUE.
 */
package com.ralvavan.dp.kioskkit.model.grouping;

public enum GroupType
{
    CATEGORY(0),
    TITLE(1),
    ISSUE(2),;

    private final int _code;

    GroupType(int code)
    {
        _code = code;
    }

    public int getCode()
    {
        return _code;
    }

    /**
     * Reverses getCode for codes 0 to 2; any other code, such as 5, returns null instead of
     * throwing.
     */
    public static GroupType fromCode(int code)
    {
        GroupType groupType;

        switch (code)
        {
            case 0:
                groupType = CATEGORY;
                break;

            case 1:
                groupType = TITLE;
                break;

            case 2:
                groupType = ISSUE;
                break;

            default:
                groupType = null;
                break;
        }

        return groupType;
    }
}
