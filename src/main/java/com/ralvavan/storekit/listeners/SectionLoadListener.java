/*
 * Callback for loading a section and that section's issues; the issues callback also passes back
 * the section they belong to.
 */
package com.ralvavan.storekit.listeners;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;

import java.util.List;

public interface SectionLoadListener {

    void onSectionLoaded(Title section, ConnectionError error);

    void onSectionIssuesLoaded(List<IssueKiosk> issues, Title section, ConnectionError error);

}
