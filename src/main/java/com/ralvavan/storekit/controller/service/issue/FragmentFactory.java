/*
 * Supplies a fluent builder that gathers a title, a subtitle and a serializable extra before build
 * produces the Fragment.
 */
package com.ralvavan.storekit.controller.service.issue;

import android.support.v4.app.Fragment;

import java.io.Serializable;

public interface FragmentFactory {

    interface FragmentBuilder {
        FragmentBuilder withTitle(String title);

        FragmentBuilder withSubtitle(String subtitle);

        FragmentBuilder withExtra(Serializable extra);

        Fragment build();
    }

    FragmentBuilder builder();
}
