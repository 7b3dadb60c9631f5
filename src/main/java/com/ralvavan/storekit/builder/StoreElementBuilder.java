package com.ralvavan.storekit.builder;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product2;
import com.ralvavan.dp.kioskkit.model.ProductPrice;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.StoreModel;

import java.util.List;

/**
 * Entry point for the builder family. Each factory method returns a builder at one level of the
 * chain BaseBuilder, StyleBuilder, ElementBuilder, ItemBuilder, ExtendedItemBuilder; LabelsBuilder
 * branches off StyleBuilder. A with method inherited from a parent interface returns the parent
 * type. Calling withStatusCode or withStyle early in a chain therefore drops the subtype's
 * methods, so subtype setters such as withTag or withTitle must come first. withException alone
 * returns the concrete StoreElementBuilderImpl.BaseBuilderImpl rather than the interface.
 */
public interface StoreElementBuilder {

    /**
     * Returns a builder of labels' element.
     *
     * @return a {@link LabelsBuilder}
     */
    LabelsBuilder labels();

    /**
     * Returns a builder of issue's element.
     *
     * @return a {@link ItemBuilder}
     */
    ItemBuilder item();

    /**
     * Returns a builder of issue's element with a tag.
     *
     * @return a {@link ExtendedItemBuilder}
     */
    ExtendedItemBuilder extendedItem();

    /**
     * Returns a builder element builder with {@link StoreElementInterface} definition.
     *
     * @return a {@link ElementBuilder}
     */
    ElementBuilder element();

    /**
     * Returns a builder style file.
     *
     * @return a {@link StyleBuilder}
     */
    StyleBuilder style();

    /**
     * Applies the content of an {@link StoreElementBuilder.BaseBuilder}.
     *
     * @param builder the base builder
     */
    void apply(@NonNull StoreElementBuilder.BaseBuilder builder);

    /**
     * The base builder.
     */
    interface BaseBuilder {

        /**
         * @param statusCode the status code of this result
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.BaseBuilder withStatusCode(int statusCode);

        /**
         * @param message the message of this result
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.BaseBuilder withMessage(String message);

        /**
         * @param description a description for this builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.BaseBuilder withDescription(String description);

        /**
         * @param exception the exception origin of the status
         * @return the builder
         */
        @NonNull
        StoreElementBuilderImpl.BaseBuilderImpl withException(Exception exception);
    }

    /**
     * The style builder is the basic builder, it adds a style.
     */
    interface StyleBuilder extends StoreElementBuilder.BaseBuilder {

        /**
         * @param style the style model to assign with the current element
         * @return the builder
         * @see StoreModel
         */
        @NonNull
        StoreElementBuilder.StyleBuilder withStyle(StoreModel style);
    }

    /**
     * This element builder allows for addition to style builder, two operations: assign an instance of element and assign a alternative name.
     */
    interface ElementBuilder extends StoreElementBuilder.StyleBuilder {

        /**
         * @param element the element to associated with the current builder
         * @return the builder
         * @see StoreElementInterface
         */
        @NonNull
        StoreElementBuilder.ElementBuilder withElement(StoreElementInterface element);

        /**
         * @param name to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ElementBuilder withName(String name);
    }


    /**
     * This item builder allows for addition to element builder to assign an {@link Issue}, a {@link Product2}, a {@link ProductPrice},
     * a {@link Source}, {@link Title}s and a visibility.
     */
    interface ItemBuilder extends StoreElementBuilder.ElementBuilder {

        /**
         * @param categories the categories to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ItemBuilder withCategories(List<Title> categories);

        /**
         * @param visible the visibility to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ItemBuilder withVisible(boolean visible);

        /**
         * @param product the product to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ItemBuilder withProduct(Issue product);

        /**
         * @param source the Product2 to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ItemBuilder withSource(Product2 source);


        /**
         * @param detail the source detail to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ItemBuilder withDetail(ProductPrice detail);

        /**
         * @param sortOrder the sortOrder to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ItemBuilder withSortOrder(Source sortOrder);

        /**
         * @param category the category to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ItemBuilder withCategory(Title category);
    }


    /**
     * This builder allows for addition to item builder to assign a tag.
     */
    interface ExtendedItemBuilder extends StoreElementBuilder.ItemBuilder {

        /**
         * @param tag the tag to associated with the current builder
         * @return the builder
         */
        @NonNull
        StoreElementBuilder.ExtendedItemBuilder withTag(String tag);

    }


    /**
     * This labels builder allows for addition to style builder to assign a title, a subtitle and a caption.
     */
    interface LabelsBuilder extends StoreElementBuilder.StyleBuilder {

        /**
         * @param title the title has to be hold by this label
         * @return the builder
         */
        @NonNull
        LabelsBuilder withTitle(String title);

        /**
         * @param subtitle the subtitle has to be hold by this label
         * @return the builder
         */
        @NonNull
        LabelsBuilder withSubtitle(String subtitle);

        /**
         * @param caption the caption has to be hold by this label
         * @return the builder
         */
        @NonNull
        LabelsBuilder withCaption(String caption);

    }
}
