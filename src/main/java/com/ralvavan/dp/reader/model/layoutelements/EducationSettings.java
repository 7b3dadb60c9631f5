package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.model.layoutelements.education.LrsConfiguration;
import com.ralvavan.utils.web.server.WebServerControllerListener;

/**
 * Educational settings of an activity or media element: the LRS its statements go to and the
 * listener of the local web server that relays them, those the reader gives its document (as to
 * its quizzes). Nothing is configured until the element is in a document.
 */
public class EducationSettings {

    private final LayoutElementDescription element;

    public EducationSettings(LayoutElementDescription element) {
        this.element = element;
    }

    public LrsConfiguration getLrsConfiguration() {
        ReaderSettings settings = element.getRenderer();
        return new LrsConfiguration(settings != null ? settings.getLayoutKind() : null);
    }

    public WebServerControllerListener getWebServerListener() {
        ReaderSettings settings = element.getRenderer();
        return settings != null ? settings.getServerListener() : null;
    }
}
