package com.zaltero.gsdk.pdf.annots;

import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.utils.DateTime;

/**
 * Base wrapper for markup annotations. Every public method first refuses a released object,
 * meaning a handle of 0, with code 9999. It then calls a native routine that reports failure as an
 * int code. -14 is the one code that several methods turn into a null, false, 0 or default result
 * instead of an exception.
 */
public class Markup extends Annot
{
    /** The state model: Marked */
    public static final int STATEMODEL_MARKED = 0;

    /** The marked state: Marked */
    public static final int STATE_MARKED_MARKED = 0;

    /** The marked state: Unmarked */
    public static final int STATE_MARKED_UNMARKED = 1;

    /** The state model: Review */
    public static final int STATEMODEL_REVIEW = 1;

    /** The review state: Accepted */
    public static final int STATE_REVIEW_ACCEPTED = 0;

    /** The review state: Rejected */
    public static final int STATE_REVIEW_REJECTED = 1;

    /** The review state: Cancelled */
    public static final int STATE_REVIEW_CANCELLED = 2;

    /** The review state: Completed */
    public static final int STATE_REVIEW_COMPLETED = 3;

    /** The review state: None */
    public static final int STATE_REVIEW_NONE = 4;

    /**
     * Line ending style names. Polyline.setLineEndingStyle passes them to the native layer as
     * plain strings, so spelling and case must match these values exactly.
     */
    public static final String LINEENDINGSTYLE_SQUARE = "Square";
    public static final String LINEENDINGSTYLE_CIRCLE = "Circle";
    public static final String LINEENDINGSTYLE_DIAMOND = "Diamond";
    public static final String LINEENDINGSTYLE_OPENARROW = "OpenArrow";
    public static final String LINEENDINGSTYLE_CLOSEDARROW = "ClosedArrow";
    public static final String LINEENDINGSTYLE_NONE = "None";
    public static final String LINEENDINGSTYLE_BUTT = "Butt";
    public static final String LINEENDINGSTYLE_REVERSEOPENARROW = "ROpenArrow";
    public static final String LINEENDINGSTYLE_REVERSECLOSEDARROW = "RClosedArrow";
    public static final String LINEENDINGSTYLE_SLASH = "Slash";

    /**
     * See {@link #getIntent()} and {@link #setIntent(String)}
     */
    public static final String INTENTNAME_LINE_ARROW = "LineArrow";

    /**
     * See {@link #getIntent()} and {@link #setIntent(String)}
     */
    public static final String INTENTNAME_LINE_DIMENSION = "LineDimension";

    /**
     * See {@link #getIntent()} and {@link #setIntent(String)}
     */
    public static final String INTENTNAME_POLYLINE_DIMENSION = "PolyLineDimension";

    /**
     * See {@link #getIntent()} and {@link #setIntent(String)}
     */
    public static final String INTENTNAME_POLYGON_DIMENSION = "PolygonDimension";

    /**
     * See {@link #getIntent()} and {@link #setIntent(String)}
     */
    public static final String INTENTNAME_POLYGON_CLOUD = "PolygonCloud";

    /**
     * See {@link #getIntent()} and {@link #setIntent(String)}
     */
    public static final String INTENTNAME_FREETEXT_TYPEWRITER = "FreeTextTypewriter";

    /**
     * See {@link #getIntent()} and {@link #setIntent(String)}
     */
    public static final String INTENTNAME_FREETEXT_CALLOUT = "FreeTextCallout";

    /**
     * Only wraps a handle that already exists. Methods such as addState, getReply and
     * getGroupElements build instances from handles returned by native calls.
     */
    protected Markup(long Handle)
    {
        super(Handle);
    }

    /**
     * Checks whether the annotation is a text markup annotation.
     * 
     * @return Returns true if annotation subtype is highlight, strike out, squiggly or underline; or returns false for
     *         the others.
     * @throws PDFException if object has been released or other error occurs.
     */
    public boolean isTextMarkup() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }
        // The code starts at -1 rather than 0, so a type is only used when the native call reports
        // success explicitly. If the code is left untouched, the method throws.
        Integer errorCode = new Integer(-1);
        String markupType = Na_getType(mAnnotHandle, errorCode);

        if (errorCode.intValue() != 0)
        {
            throw new PDFException(errorCode);
        }

        // contentEquals is an exact, case-sensitive match, so only these four subtype names count
        // as text markup. "highlight" in lower case would return false.
        return (markupType.contentEquals("Highlight") || markupType.contentEquals("Underline")
                || markupType.contentEquals("Squiggly") || markupType.contentEquals("StrikeOut")) ? true : false;
    }

    /**
     * Get the subject of the annotation.
     * 
     * @return Returns a string giving the subject of the annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public String getSubject() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Integer errorCode = new Integer(0);
        // -14 is accepted here, so the native string is returned as it came whenever the subject
        // is absent.
        String subject = Na_getSubject(mAnnotHandle, errorCode);

        if (errorCode.intValue() != 0 && errorCode.intValue() != -14)
        {
            throw new PDFException(errorCode);
        }

        return subject;
    }

    /**
     * Get the title of the annotation.
     * 
     * @return Returns a string giving the title of the annotation. Normally the title is the name or label of the
     *         author of the annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public String getTitle() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Integer errorCode = new Integer(0);
        String subject = Na_getTitle(mAnnotHandle, errorCode);

        // Unlike getSubject, -14 is not tolerated here, so a missing title raises an exception
        // instead of returning a value.
        if (errorCode.intValue() != 0)
        {
            throw new PDFException(errorCode);
        }

        return subject;
    }

    /**
     * Get the opacity of the annotation.
     * 
     * @return Returns a float value specifying the opacity of the annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public float getOpacity() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        float opacity = 0;
        // This box is an out-parameter that is read back after the call. On -14 it keeps its
        // initial 0, so an annotation without an opacity value reads as 0 rather than throwing.
        Float value = new Float(0);
        int errCode = Na_getOpacity(mAnnotHandle, value);

        if (errCode != 0 && errCode != -14)
        {
            throw new PDFException(errCode);
        }

        opacity = value.floatValue();

        return opacity;
    }

    /**
     * Get the creation date and time of the annotation.
     * 
     * @return Returns a {@link DateTime} object indicating the creation date and time of the annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public DateTime getCreationDateTime() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }
        DateTime CreationTime = new DateTime();
        // The native call fills in this DateTime. When it reports -14 the object is discarded and
        // null is returned, so callers must handle null.
        int Err = Na_getCreationDateTime(mAnnotHandle, CreationTime);

        if (Err != 0 && Err != -14)
        {
            throw new PDFException(Err);
        }

        return Err == -14 ? null : CreationTime;
    }

    /**
     * Get the intent of the annotation. Intents define the way in which annotations can be interacted with more useful
     * than their subtypes.
     * 
     * @return Returns a string specifying the intent of the annotation. If there is no intent, null is returned.
     * @throws PDFException if object has been released or other error occurs.
     */
    public String getIntent() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Integer errCode = new Integer(0);
        String intent = Na_getIntent(mAnnotHandle, errCode);

        // -14 is accepted so that a missing intent does not throw. In that case the native result
        // is returned as it came.
        if (errCode.intValue() != 0 && errCode.intValue() != -14)
        {
            throw new PDFException(errCode);
        }

        return intent;
    }

    /**
     * Set the subject of the annotation..
     * 
     * @param subject The subject to be set.
     * @throws PDFException if object has been released or other error occurs.
     */
    public void setSubject(String subject) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        int errorCode = Na_setSubject(mAnnotHandle, subject);

        if (errorCode != 0)
        {
            throw new PDFException(errorCode);
        }
    }

    /**
     * Set the title of the annotation.
     * 
     * @param title The title to be set.
     * @throws PDFException if object has been released or other error occurs.
     */
    public void setTitle(String title) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        int errorCode = Na_setTitle(mAnnotHandle, title);

        if (errorCode != 0)
        {
            throw new PDFException(errorCode);
        }
    }

    /**
     * Set the opacity of the annotation.
     * 
     * @param opacity The opacity of the annotation to be set.
     * @throws PDFException if object has been released, opacity is out of range or other error occurs.
     */
    public void setOpacity(float opacity) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // The range is closed: 0 and 1 are both accepted, while -0.1 or 1.01 fails with -9 before
        // the native call. NaN fails both comparisons and is passed on.
        if (opacity < 0 || opacity > 1)
        {
            throw new PDFException(-9);
        }

        int Err = Na_setOpacity(mAnnotHandle, opacity);

        if (Err != 0)
        {
            throw new PDFException(Err);
        }

    }

    /**
     * Set the creation date and time of the annotation.
     * 
     * @param creationDateTime The creation date and time of the annotation to be set.
     * @throws PDFException if object has been released or other error occurs.
     */
    public void setCreationDateTime(DateTime creationDateTime) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // A null date is refused with -9 before the native layer is reached.
        if (creationDateTime == null)
        {
            throw new PDFException(-9);
        }

        int errCode = Na_setCreationDateTime(mAnnotHandle, creationDateTime);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Set the intent of the annotation.
     * 
     * @param intent The intent to be set.
     * @throws PDFException if object has been released or other error occurs.
     */
    public void setIntent(String intent) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // Null, empty or whitespace-only intents such as "  " are refused with -9. A non-blank
        // intent is passed on untrimmed, so " LineArrow" keeps its leading space.
        if (intent == null || intent.trim().length() < 1)
        {
            throw new PDFException(-9);
        }

        // A dimension intent is refused with -16 when it matches the annotation's own subtype.
        // That means LineDimension on a Line, PolyLineDimension on a PolyLine, or PolygonDimension
        // on a Polygon. Other pairings reach the native call, for example LineArrow on a Line or
        // LineDimension on a Polygon.
        if ((getType().contentEquals("Line") && intent.contentEquals(INTENTNAME_LINE_DIMENSION))
                || (getType().contentEquals("PolyLine") && intent.contentEquals(INTENTNAME_POLYLINE_DIMENSION))
                || (getType().contentEquals("Polygon") && intent.contentEquals(INTENTNAME_POLYGON_DIMENSION)))
        {

            throw new PDFException(-16);
        }

        int errCode = Na_setIntent(mAnnotHandle, intent);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Count state annotations in specified state model of the annotation.
     * 
     * @param stateModel The state model. Valid values are:
     *            <ul>
     *            <li>{@link #STATEMODEL_MARKED}</li>
     *            <li>{@link #STATEMODEL_REVIEW}</li>
     *            </ul>
     * @return Returns an integer value indicating the count of state annotations in specified state model of the
     *         annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public int countStateAnnots(int stateModel) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // Only model 0 (Marked) and model 1 (Review) exist. Any other value gives -9.
        if (stateModel < STATEMODEL_MARKED || stateModel > STATEMODEL_REVIEW)
        {
            throw new PDFException(-9);
        }

        Integer count = new Integer(0);

        int errCode = Na_countStateAnnots(mAnnotHandle, stateModel, count);

        // On -14 the count box keeps its initial 0, so "none found" reads as a count of 0 rather
        // than an error.
        if (errCode != 0 && errCode != -14)
        {
            throw new PDFException(errCode);
        }

        return count.intValue();
    }

    /**
     * Shared validation for addState and setState. State numbers overlap between models (0 is both
     * Marked and Accepted), so a state is only meaningful together with its model. Marked allows 0
     * or 1, Review allows 0 through 4, and any other model returns false.
     */
    protected boolean checkState(int stateModel, int state)
    {
        boolean result = false;

        if ((stateModel == STATEMODEL_MARKED) && ((state == STATE_MARKED_UNMARKED) || (state == STATE_MARKED_MARKED)))
        {
            result = true;
        }
        else if ((stateModel == STATEMODEL_REVIEW)
                && (state > STATE_REVIEW_ACCEPTED - 1)
                && (state < STATE_REVIEW_NONE + 1))
        {
            result = true;
        }

        return result;
    }

    /**
     * Add a new state annotation in specified state model of the annotation.
     * 
     * @param stateModel The state model. Valid values are:
     *            <ul>
     *            <li>{@link #STATEMODEL_MARKED}</li>
     *            <li>{@link #STATEMODEL_REVIEW}</li>
     *            </ul>
     * @param state The state of the annotation in the specified state model. Valid values are:
     *            <ul>
     *            <li>{@link #STATE_MARKED_MARKED}</li>
     *            <li>{@link #STATE_MARKED_UNMARKED}</li>
     *            <li>{@link #STATE_REVIEW_ACCEPTED}</li>
     *            <li>{@link #STATE_REVIEW_REJECTED}</li>
     *            <li>{@link #STATE_REVIEW_CANCELLED}</li>
     *            <li>{@link #STATE_REVIEW_COMPLETED}</li>
     *            <li>{@link #STATE_REVIEW_NONE}</li>
     *            </ul>
     * @return If fail, return null, otherwise, return a {@link Markup} object indicating the new added annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public Markup addState(int stateModel, int state) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        if (!checkState(stateModel, state))
        {
            throw new PDFException(-9);
        }

        Markup retAnnot = null;
        Long Handle = new Long(0);

        int Err = Na_addState(mAnnotHandle, stateModel, state, Handle);

        // -14 means no state annotation was added. The method then returns null instead of
        // throwing, so callers must check for null.
        if (Err != 0 && Err != -14)
        {
            throw new PDFException(Err);
        }

        if (Err != -14)
        {
            // Wraps the handle that the native call wrote into the Long out-parameter.
            retAnnot = new Markup(Handle.longValue());
        }

        return retAnnot;
    }

    /**
     * Get the {@link Markup} object at specified index in specified state model of the annotation.
     * 
     * @param stateModel The state model. Valid values are:
     *            <ul>
     *            <li>{@link #STATEMODEL_MARKED}</li>
     *            <li>{@link #STATEMODEL_REVIEW}</li>
     *            </ul>
     * @param index The index in the specified state model.
     * @return If fail, return null, otherwise, return a {@link Markup} object at specified index in specified state model
     *         of the annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public Markup getStateAnnot(int stateModel, int index) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        if (stateModel < STATEMODEL_MARKED || stateModel > STATEMODEL_REVIEW)
        {
            throw new PDFException(-9);
        }

        Markup retAnnot = null;

        // A negative index returns null without calling the native layer. An index past the end is
        // left to the native call, where -14 also yields null.
        if (index >= 0)
        {
            Long Handle = new Long(0);

            int Err = Na_getStateAnnot(mAnnotHandle, stateModel, index, Handle);

            if (Err != 0 && Err != -14)
            {
                throw new PDFException(Err);
            }

            if (Err != -14)
            {
                retAnnot = new Markup(Handle);
            }
        }

        return retAnnot;
    }

    /**
     * Set specified state in specified state model for the annotation.
     * 
     * @param stateModel The state model. Valid values are:
     *            <ul>
     *            <li>{@link #STATEMODEL_MARKED}</li>
     *            <li>{@link #STATEMODEL_REVIEW}</li>
     *            </ul>
     * @param state The state of the annotation in the specified state model. Valid values are:
     *            <ul>
     *            <li>{@link #STATE_MARKED_MARKED}</li>
     *            <li>{@link #STATE_MARKED_UNMARKED}</li>
     *            <li>{@link #STATE_REVIEW_ACCEPTED}</li>
     *            <li>{@link #STATE_REVIEW_REJECTED}</li>
     *            <li>{@link #STATE_REVIEW_CANCELLED}</li>
     *            <li>{@link #STATE_REVIEW_COMPLETED}</li>
     *            <li>{@link #STATE_REVIEW_NONE}</li>
     *            </ul>
     * @throws PDFException if object has been released or other error occurs.
     */
    public void setState(int stateModel, int state) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        if (!checkState(stateModel, state))
        {
            throw new PDFException(-9);
        }

        int errCode = Na_setState(mAnnotHandle, stateModel, state);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Get specified states in specified state model of the annotation.
     * 
     * @return Returns an array of integers indicating specified states in specified state model of the annotation. Every
     *         two adjacent integers indicate a group state of one state model. Namely, the first one indicating the
     *         state model, and the second one indicating state.
     * @throws PDFException if object has been released or other error occurs.
     */
    public int[] getState() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Integer errCode = new Integer(0);
        // The result is a flat list of pairs, {model, state, model, state, ...}. For example, {0,
        // 1, 1, 0} means Marked/Unmarked plus Review/Accepted. Unlike most getters here, -14 is
        // not tolerated.
        int[] state = Na_getState(mAnnotHandle, errCode);

        if (errCode.intValue() != 0)
        {
            throw new PDFException(errCode);
        }

        return state;
    }

    /**
     * Remove all states of the annotation.
     * 
     * @throws PDFException if object has been released or other error occurs.
     */
    public void removeAllStates() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        int errCode = Na_removeAllStates(mAnnotHandle);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Check whether the annotation belongs to a group.
     * 
     * @return Returns true if the annotation belongs to a group, false the annotation is not a group's element.
     * @throws PDFException if object has been released or other error occurs.
     */
    public boolean isGrouped() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        // Out-parameter that starts as false. Any nonzero code, -14 included, throws, so false
        // always means the annotation is known to be ungrouped.
        Boolean isGrouped = new Boolean(false);

        int Err = Na_isGrouped(mAnnotHandle, isGrouped);

        if (Err != 0)
        {
            throw new PDFException(Err);
        }

        return isGrouped.booleanValue();

    }

    /**
     * Sets annotations into a group.
     * 
     * @param AnnotArray An array of {@link Markup} indicating to be set group. The array length must > 1.
     * @param index The index within the array where the group header is.
     * @throws PDFException if Handle has been released or other error occurs.
     */
    public static void setGroup(Markup[] AnnotArray, int index) throws PDFException
    {
        // A group needs at least two annotations, so length 0 or 1 is refused. Every element must
        // be non-null with a nonzero handle, and index must fall inside the array because it picks
        // the group header. Each violation gives -9 before the native call.
        if (AnnotArray == null || AnnotArray.length < 2)
        {
            throw new PDFException(-9);
        }

        for (int i = 0; i < AnnotArray.length; i++)
        {
            if (AnnotArray[i] == null || AnnotArray[i].getHandle() == 0)
            {
                throw new PDFException(-9);
            }
        }

        if (index < 0 || index >= AnnotArray.length)
        {
            throw new PDFException(-9);
        }

        // This method is static, so there is no own handle to check. The native call receives the
        // whole array together with the header position.
        int errCode = Na_setGroup(AnnotArray, index);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Cancel the annotation from a group.
     * 
     * @throws PDFException if object has been released or other error occurs.
     */
    public void unGroup() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        int errCode = Na_unGroup(mAnnotHandle);

        if (errCode != 0)
        {
            throw new PDFException(errCode);
        }
    }

    /**
     * Get the group header annotation of the annotation.
     * 
     * @return The group header annotation, or null if the property is not found.
     * @throws PDFException if object has been released or other error occurs.
     */
    public Markup getGroupHeader() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Markup retAnnot = null;
        Long HeaderHandle = new Long(0);

        int errCode = Na_getGroupHeader(mAnnotHandle, HeaderHandle);

        if (errCode != 0 && errCode != -14)
        {
            throw new PDFException(errCode);
        }

        // -14 means there is no group header, and null is returned.
        if (errCode != -14)
        {
            retAnnot = new Markup(HeaderHandle.longValue());
        }

        return retAnnot;
    }

    /**
     * Get the group elements of the annotation.
     * 
     * @return Returns an array of {@link Markup} containing all elements of the group, or null if the property is not
     *         found.
     * @throws PDFException if object has been released or other error occurs.
     */
    public Markup[] getGroupElements() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Markup[] retAnnots = null;

        Integer errCode = new Integer(0);
        long[] GroupElementsHandles = Na_getGroupElements(mAnnotHandle, errCode);

        if (errCode.intValue() != 0 && errCode.intValue() != -14)
        {
            throw new PDFException(errCode);
        }

        // On -14 the result is null, not an empty array. Each handle is wrapped as a plain Markup,
        // whatever the subtype of the annotation it refers to.
        if (errCode.intValue() != -14)
        {
            int length = GroupElementsHandles.length;
            retAnnots = new Markup[length];

            for (int i = 0; i < length; i++)
            {
                retAnnots[i] = new Markup(GroupElementsHandles[i]);
            }
        }

        return retAnnots;
    }

    /**
     * Counts the number of replies of the annotation.
     * 
     * @return Returns an integer value indicating the count of replies of the annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public int countReplies() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Integer count = new Integer(0);
        int Err = Na_countReplies(mAnnotHandle, count);

        // Any nonzero code, -14 included, throws, so this method never falls back to a default
        // count.
        if (Err != 0)
        {
            throw new PDFException(Err);
        }

        return count.intValue();
    }

    /**
     * Get the reply at the specified index.
     * 
     * @param index The index of the reply to get.
     * @return If fail, return null, otherwise, return a {@link Markup} object indicating the reply at the specified
     *         index.
     * @throws PDFException if object has been released or other error occurs.
     */
    public Markup getReply(int index) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Markup retAnnot = null;

        // A negative index returns null without a native call. Other misses come back as -14 and
        // also give null.
        if (index >= 0)
        {
            Long Handle = new Long(0);

            int Err = Na_getReply(mAnnotHandle, index, Handle);

            if (Err != 0 && Err != -14)
            {
                throw new PDFException(Err);
            }
            if (Err != -14)
            {
                retAnnot = new Markup(Handle);
            }
        }
        return retAnnot;
    }

    /**
     * Insert a new reply at specified index.
     * 
     * @param index The index of the reply to be inserted. The index is 0-based.
     * @return If fail, return null, otherwise, return a {@link Markup} object indicating the new reply annotation.
     * @throws PDFException if object has been released or other error occurs.
     */
    public Markup insertReply(int index) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        Markup retAnnot = null;
        Long Handle = new Long(0);

        // The index goes to the native call as given, with no sign check here, unlike getReply and
        // removeReply. A -14 result gives null.
        int Err = Na_insertReply(mAnnotHandle, index, Handle);

        if (Err != 0 && Err != -14)
        {
            throw new PDFException(Err);
        }

        if (Err != -14)
        {
            retAnnot = new Markup(Handle.longValue());
        }

        return retAnnot;
    }

    /**
     * Remove the reply at specified index.
     * 
     * @param index The index of the reply to be removed. index must be > -1. Or if no replies at the specified index
     *            found, false is returned.
     * @return Returns true if remove reply successfully; or returns false.
     * @throws PDFException if object has been released or other error occurs.
     */
    public boolean removeReply(int index) throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        boolean bValid = false;

        // A negative index returns false without a native call. -14 (no reply at that index) also
        // returns false, so true only follows a 0 code.
        if (index >= 0)
        {
            int Err = Na_removeReply(mAnnotHandle, index);

            if (Err != 0 && Err != -14)
            {
                throw new PDFException(Err);
            }

            if (Err != -14)
            {
                bValid = true;
            }
        }

        return bValid;
    }

    /**
     * Remove all replies of the annotation.
     * 
     * @throws PDFException if object has been released or other error occurs.
     */
    public void removeAllReplies() throws PDFException
    {
        if (mAnnotHandle == 0)
        {
            throw new PDFException(9999);
        }

        int Err = Na_removeAllReplies(mAnnotHandle);

        if (Err != 0)
        {
            throw new PDFException(Err);
        }
    }

    /**
     * Static, so it takes the Markup array itself rather than a single handle.
     */
    protected static native int Na_setGroup(Markup[] AnnotArray, int index);

    protected native int Na_countReplies(long Handle, Integer count);

    protected native int Na_getReply(long Handle, int index, Long AnnotHandle);

    protected native int Na_insertReply(long Handle, int index, Long AnnotHandle);

    protected native int Na_removeReply(long Handle, int index);

    protected native int Na_removeAllReplies(long Handle);

    protected native int Na_countStateAnnots(long Handle, int stateModel, Integer count);

    protected native int Na_addState(long Handle, int stateModel, int state, Long AnnotHandle);

    protected native int Na_getStateAnnot(long Handle, int stateModel, int index, Long AnnotHandle);

    protected native int[] Na_getState(long Handle, Integer errCode);

    protected native int Na_removeAllStates(long Handle);

    protected native int Na_setState(long Handle, int stateModel, int state);

    protected native int Na_unGroup(long Handle);

    protected native int Na_isGrouped(long Handle, Boolean isGrouped);

    protected native long[] Na_getGroupElements(long Handle, Integer errCode);

    protected native int Na_getGroupHeader(long Handle, Long GroupHeaderHandle);

    protected native String Na_getSubject(long Handle, Integer errCode);

    protected native String Na_getTitle(long Handle, Integer errCode);

    protected native int Na_getOpacity(long Handle, Float opacity);

    protected native int Na_getCreationDateTime(long Handle, DateTime CreationDateTime);

    protected native String Na_getIntent(long Handle, Integer errCode);

    protected native int Na_setSubject(long Handle, String subject);

    protected native int Na_setTitle(long Handle, String title);

    protected native int Na_setOpacity(long Handle, float opacity);

    protected native int Na_setCreationDateTime(long Handle, DateTime creationDateTime);

    protected native int Na_setIntent(long Handle, String intent);

    /**
     * Vertex routines used by Polygon and Polyline. Coordinates cross the boundary as one flat
     * array of alternating x and y values.
     */
    protected native float[] Na_getVertices(long Handle, Integer errCode);

    protected native int Na_setVertices(long Handle, float[] coords);

    /**
     * Line ending routines used by Polyline. The styles travel as name strings like the
     * LINEENDINGSTYLE_* values.
     */
    protected native int Na_setLineEndingStyles(long Handle, String iniStyle, String endStyle);

    protected native String[] Na_getLineEndingStyles(long Handle, Integer errCode);

    /**
     * Margin routines used by Square. The caller supplies a four-element array in left, top,
     * right, bottom order.
     */
    protected native int Na_getInnerRectMargin(long Handle, float[] margin);

    protected native int Na_setInnerRectMargin(long Handle, float[] margin);

    protected native int Na_setIconName(long Handle, String name);

    protected native String Na_GetIconName(long Handle, Integer errCode);
}
