package com.ralvavan.dp.reader.model.gui;

import android.view.Gravity;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * One slot of a layout: a group, an ordering key, an edge, and the elements placed in it. groupId
 * is -1 until assigned.
 */
public class LayoutSlot
{
    /**
     * Position to which the slot is related to
     */
    public static enum Edge {

        /**
         * The right edge
         */
        RIGHT(0),
        /**
         * The left edge
         */
        LEFT(1),
        /**
         * The top edge
         */
        TOP(2),
        /**
         * The bottom edge
         */
        BOTTOM(3) ;

        /**
         * Mirrors the number that fromValue maps back to this constant.
         */
        private int _value;

        private Edge(int value)
        {
            _value = value;
        }

        public static Edge fromValue(int value)
        {
            switch (value) {
                // Any value outside 0 to 3, including negatives, maps to RIGHT instead of failing.
                default: // RIGHT is the default, so we don't need a separate detection step
                case 0:
                    return RIGHT;
                case 1:
                    return LEFT;
                case 2:
                    return TOP;
                case 3:
                    return BOTTOM;
            }
        }

        /**
         * Parses edge
         *
         * @param value the edge value
         * @return the parsed edge.
         */
        public static Edge parseValue(int value) {
            return Edge.fromValue(value);
        }

        /**
         * Gets the gravity value to align a view on this edge.
         *
         * @return the gravity
         */
        public int getGravity() {
            // Uses absolute LEFT and RIGHT instead of START and END, so the side does not flip in
            // right-to-left layouts.
            int gravity;
            switch (this) {
                case RIGHT:
                    gravity = Gravity.RIGHT;
                    break;
                case TOP:
                    gravity = Gravity.TOP;
                    break;
                case BOTTOM:
                    gravity = Gravity.BOTTOM;
                    break;

                case LEFT:
                default:
                    gravity = Gravity.LEFT;
                    break;
            }

            return gravity;
        }
    };

    /**
     * Defines the group which the slot belongs to
     */
    public int                     groupId = -1;
    public int                     order;
    /**
     * Defines the edge with which this slot is related to
     */
    public Edge                    edge;

    /**
     * The contained elements.
     */
    public List<LayoutElementDescription> elements = new ArrayList<LayoutElementDescription>();

    /**
     * Two slots are equal when order, edge and groupId match and the element lists are equal
     * element by element in the same order. A null edge is compared by reference, so two null
     * edges count as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof LayoutSlot))
            return false;

        LayoutSlot cast = (LayoutSlot) o;
        return (cast.order == order && cast.edge == edge && cast.groupId == groupId && cast.elements.equals(elements));
    }
}
