/*
 * Hands out new, mutable builders that collect the parts of a store element: status code, message,
 * description and exception; a style; an element and a display name; label texts; or an item's
 * product, price detail, categories, visibility and tag. The implementation classes form one
 * inheritance chain, from BaseBuilderImpl through StyleBuilderImpl to ElementBuilderImpl, which
 * LabelsBuilderImpl and ItemBuilderImpl extend, with ExtendedItemBuilderImpl extending
 * ItemBuilderImpl. Each builder therefore also carries every field of its ancestors. Each
 * with-method stores its argument and returns the same instance for chaining, and getters read the
 * fields back, with fallbacks for the name and the detail.
 */
package com.ralvavan.storekit.builder;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.ProductPrice;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

/**
 * Holds no state of its own: each factory call returns a separate builder, so two calls never
 * share fields.
 */
public class StoreElementBuilderImpl implements StoreElementBuilder {

    /**
     * The argument is ignored and nothing is read from it or changed.
     */
    @Override
    public void apply(@NonNull BaseBuilder builder) {
        // Nothing to apply here
    }

    @Override
    public LabelsBuilder labels() {
        return new LabelsBuilderImpl();
    }

    @Override
    public ItemBuilder item() {
        return new ItemBuilderImpl();
    }

    @Override
    public ExtendedItemBuilder extendedItem() {
        return new ExtendedItemBuilderImpl();
    }

    @Override
    public ElementBuilder element() {
        return new ElementBuilderImpl();
    }

    @Override
    public StyleBuilder style() {
        return new StyleBuilderImpl();
    }

    /**
     * Extends ElementBuilderImpl rather than StyleBuilderImpl, so a labels builder also accepts an
     * element and a name through the ElementBuilderImpl methods, beyond what LabelsBuilder
     * declares.
     */
    public static class LabelsBuilderImpl extends ElementBuilderImpl implements LabelsBuilder {

        protected String title;
        protected String subtitle;
        protected String caption;

        @Override
        @NonNull
        public LabelsBuilder withTitle(String title) {
            // Delegates to setTitle, which returns the concrete LabelsBuilderImpl; callers holding
            // the implementation type can use the set-methods to keep access to its getters.
            return this.setTitle(title);
        }

        @NonNull
        public LabelsBuilderImpl setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        @NonNull
        public LabelsBuilder withSubtitle(String subtitle) {
            return this.setSubtitle(subtitle);
        }

        @Nullable
        public String getSubtitle() {
            return subtitle;
        }

        @NonNull
        public LabelsBuilderImpl setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        @Override
        @NonNull
        public LabelsBuilder withCaption(String caption) {
            return this.setCaption(caption);
        }

        @NonNull
        public LabelsBuilderImpl setCaption(String caption) {
            this.caption = caption;
            return this;
        }
    }

    /**
     * Item builder implementation, holding a product, its source, detail, sort order, categories and visibility.
     * If detail isn't specified {@link #getDetail()} falls back to the product's one.
     */
    public static class ItemBuilderImpl extends ElementBuilderImpl implements ItemBuilder {

        protected Issue product;
        protected Product2 source;
        protected ProductPrice detail;
        protected Source sortOrder;
        protected Title category;
        protected List<Title> categories;
        /**
         * Starts false, so an item stays hidden unless withVisible(true) is called.
         */
        protected boolean visible;

        @Override
        @NonNull
        public ItemBuilder withCategories(List<Title> categories) {
            // The list reference is stored as given, and category and categories are separate
            // fields: setting one never updates the other.
            this.categories = categories;
            return this;
        }

        @Override
        @NonNull
        public ItemBuilder withVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        @Override
        @NonNull
        public ItemBuilder withProduct(Issue product) {
            this.product = product;
            return this;
        }

        @Override
        @NonNull
        public ItemBuilder withSource(Product2 product) {
            this.source = product;
            return this;
        }

        @Override
        @NonNull
        public ItemBuilder withDetail(ProductPrice detail) {
            this.detail = detail;
            return this;
        }

        @Override
        @NonNull
        public ItemBuilder withSortOrder(Source sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        @Override
        @NonNull
        public ItemBuilder withCategory(Title category) {
            this.category = category;
            return this;
        }

        @Nullable
        public Issue getProduct() {
            return product;
        }

        @Nullable
        public Title getCategory() {
            return category;
        }

        @Nullable
        public List<Title> getCategories() {
            return categories;
        }

        @Nullable
        public Source getSortOrder() {
            return sortOrder;
        }

        @Nullable
        public Product2 getSource() {
            return source;
        }

        @Nullable
        public ProductPrice getDetail() {
            // An explicit detail always wins; otherwise the product's sku is read at call time,
            // and with neither set the result is null. For example, withProduct(p) with no
            // withDetail returns p.getSku(), and a later withProduct(q) changes the result to
            // q.getSku().
            return detail != null ? detail : product != null ? product.getSku() : null;
        }
    }


    /**
     * Item builder implementation that also holds a tag.
     */
    public static class ExtendedItemBuilderImpl extends ItemBuilderImpl implements ExtendedItemBuilder {

        protected String tag;

        @Override
        @NonNull
        public ExtendedItemBuilder withTag(String tag) {
            // Delegates to setTag so both entry points assign the field the same way.
            return this.setTag(tag);
        }

        @Nullable
        public String getTag() {
            return tag;
        }

        @NonNull
        public ExtendedItemBuilderImpl setTag(String tag) {
            this.tag = tag;
            return this;
        }
    }


    /**
     * Element builder implementation, this builder can add element with it name informations.
     * The name overrides the element's one.
     * If name isn't specified {@link ElementBuilderImpl#getName()} will get the {@link StoreElementInterface#getUrl()} of the element,
     * or an empty string without element.
     */
    public static class ElementBuilderImpl extends StyleBuilderImpl implements ElementBuilder {

        protected StoreElementInterface element;
        protected String name;

        @Override
        @NonNull
        public ElementBuilder withElement(StoreElementInterface element) {
            // Delegates to setElement, whose concrete return type keeps getElement and getName
            // reachable in a chain.
            return this.setElement(element);
        }

        @Nullable
        public String getName() {
            // TextUtils.isEmpty treats null and "" alike, so withName("") still falls back to the
            // element's URL. Example: with name "" and an element whose URL is "a/b", the result
            // is "a/b"; with neither set, it is "". The value is recomputed on every call, so
            // later withElement calls are reflected.
            return !TextUtils.isEmpty(name) ? name : element != null ? getElement().getUrl() : "";
        }

        @Override
        @NonNull
        public ElementBuilder withName(String name) {
            this.name = name;
            return this;
        }

        @Nullable
        public StoreElementInterface getElement() {
            return element;
        }

        @NonNull
        public ElementBuilderImpl setElement(StoreElementInterface element) {
            this.element = element;
            return this;
        }
    }

    /**
     * Style builder implementation, this builder can add style informations.
     */
    public static class StyleBuilderImpl extends BaseBuilderImpl implements StyleBuilder {

        protected StoreModel style;

        @Nullable
        public StoreModel getStyle() {
            return style;
        }

        @Override
        @NonNull
        public StyleBuilder withStyle(StoreModel style) {
            // The style is stored by reference and is read back unchanged by getStyle.
            this.style = style;
            return this;
        }
    }

    /**
     * The base implementation holds the status code, message, description and exception,
     * and the creation timestamp.
     */
    public static class BaseBuilderImpl implements BaseBuilder {

        public enum ActionType {
            deeplink, detailview, se_spotlightReference, se_subscription, push, unknown
        }

        /**
         * Defaults to 0 until withStatusCode is called.
         */
        protected int statusCode;
        protected long timestamp;
        protected String message;
        protected String description;
        protected Exception exception;

        public BaseBuilderImpl() {
            // Set once here, so it records when the builder was created, not when any field was
            // later assigned.
            this.timestamp = System.currentTimeMillis();
        }

        public int getStatusCode() {
            return statusCode;
        }

        @NonNull
        public String getMessage() {
            return message;
        }

        @Nullable
        public String getDescription() {
            return description;
        }

        @Nullable
        public Exception getException() {
            return exception;
        }

        /**
         * Returns the BaseBuilder type, so chaining narrows:
         * item().withProduct(p).withStatusCode(200) compiles, but
         * item().withStatusCode(200).withProduct(p) does not, because subtype with-methods must
         * come first.
         */
        @Override
        @NonNull
        public BaseBuilder withStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        @Override
        @NonNull
        public BaseBuilder withMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        @NonNull
        public BaseBuilder withDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Unlike its siblings, this returns the concrete BaseBuilderImpl, so getters such as
         * getException can be called directly on the result.
         */
        @Override
        @NonNull
        public BaseBuilderImpl withException(Exception exception) {
            this.exception = exception;
            return this;
        }
    }
}
