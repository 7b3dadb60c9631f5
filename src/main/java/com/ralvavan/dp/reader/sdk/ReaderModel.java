/*
 * Declares the types for items in the reader model. Every type descends from ReaderItem, which
 * gives an index, an optional location and the issue data model. Sub-interfaces add an anchor, a
 * depth, a type code, visibility, bounds, a count, a name, a layout description, an action or a
 * value from 0 to 1. Many interfaces declare nothing of their own and only tag an item's role
 * through its type.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public interface ReaderModel extends ReaderComponent {
    /**
     * Base of every item type here; getLocation may be null, while AnchorItem.getAnchor may not.
     */
    public interface ReaderItem {
        /**
         * @return item's index.
         */
        int getIndex();

        /**
         * @return item's location.
         */
        @Nullable
        Location getLocation();

        /**
         * @return item's model.
         */
        IssueData getModel();
    }

    public interface ReaderNode extends ReaderItem {

    }

    public interface ElementBase extends ReaderNode {

    }

    public interface ElementOutline extends ElementBase {

    }

    public interface ElementFrame extends ElementBase {

    }

    public interface AnchorItem extends ReaderNode {
        @NonNull
        Location getAnchor();
    }

    /**
     * Names ReaderNode again, though it is already inherited through AnchorItem, so this interface
     * adds no members.
     */
    public interface AnchoredRegion extends AnchorItem, ReaderNode {
    }

    public interface DepthItem extends ReaderNode {
        int getDepth();
    }

    /**
     * TypedItem extends DepthItem, so anything with a type code also reports a depth.
     */
    public interface TypedItem extends DepthItem {
        /**
         * @return type of the item.
         */
        int getType();
    }

    public interface VisibleItem extends TypedItem {
        boolean isVisible();
    }

    public interface OverlayView2 extends TypedItem {

    }

    public interface OverlayHost extends TypedItem {

    }

    public interface OverlayTarget extends TypedItem {

    }

    public interface OverlayItem2 extends TypedItem {

    }

    public interface ShapeBase extends DepthItem {

    }

    /**
     * Bounds come as a non-null RectF, like AnnotationObserver.BoundsProvider, but within the
     * depth hierarchy.
     */
    public interface BoundsProvider2 extends ShapeBase {
        @NonNull
        RectF getBounds();
    }

    public interface ShapeTarget extends ShapeBase {

    }

    public interface CountProvider extends DepthItem {
        int getCount();
    }

    public interface NameProvider extends DepthItem {
        /**
         * @return name of the item
         */
        @NonNull
        String getName();
    }

    public interface ScrollAware extends AnchorItem, DepthItem {

    }

    public interface ScrollHolder extends AnchorItem, DepthItem {

    }

    public interface ContentHolder extends DepthItem {

    }

    public interface ReaderEntity extends ReaderItem {

    }

    public interface LayoutAware extends AnchorItem, ReaderEntity {

    }

    /**
     * getElementDescription may be null, so callers must check before use. getAction in ActionProvider is
     * non-null.
     */
    public interface LayoutProvider extends ReaderEntity {
        @Nullable
        LayoutElementDescription getElementDescription();
    }

    public interface ActionProvider extends LayoutProvider {
        @NonNull
        AveActionDescription getAction();
    }

    public interface ZoomTarget extends LayoutProvider {

    }

    public interface PageTarget extends LayoutProvider {

    }

    public interface LayoutTarget extends LayoutProvider {

    }

    /**
     * Values are annotated to the range 0 to 1; opacity, scale and progress share this contract
     * without adding members.
     */
    public interface NormalizedValue extends LayoutProvider {
        @FloatRange(from=0F, to=1F)
        float getValue();
    }

    public interface OpacityValue extends NormalizedValue {

    }

    public interface ScaleValue extends NormalizedValue {

    }

    public interface ProgressValue extends NormalizedValue {

    }

    /**
     * Receives the reader context and the item it acts on, both declared non-null.
     */
    interface ActionHandler {
        void handle(@NonNull AVEReaderContext context, @NonNull ReaderItem item);
    }

    interface RotationTarget extends LayoutProvider {

    }
}
