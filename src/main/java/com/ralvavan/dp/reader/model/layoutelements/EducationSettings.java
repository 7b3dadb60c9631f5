package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.layoutelements.education.LrsConfiguration;
import com.ralvavan.utils.web.server.WebServerControllerListener;

/**
 * Educational settings of an activity or media element: the LRS its statements go to and the
 * listener of the local web server that relays them. Nothing is configured until set.
 */
public class EducationSettings {

    /**
     * The LRS connection of an activity (quiz).
     */
    public static class LrsConfig extends com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig {
        private static final long serialVersionUID = 1L;
    }

    private LrsConfig lrsConfig = new LrsConfig();
    private LrsConfiguration lrsConfiguration = new LrsConfiguration();
    private WebServerControllerListener webServerListener;

    public LrsConfig getLrsConfig() {
        return lrsConfig;
    }

    public LrsConfiguration getLrsConfiguration() {
        return lrsConfiguration;
    }

    public WebServerControllerListener getWebServerListener() {
        return webServerListener;
    }
}
