package com.ralvavan.framework.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralvavan.framework.AppFramework;

import org.acra.ACRA;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The framework's start: images (Fresco) are set up, and a release build sets crash reporting up.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkInitializerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void releaseBuildStartsImagesAndCrashReporting() throws Exception {
        // Fresco's SoLoader looks for the app's native libraries, which a device always has.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.newFolder("lib").getAbsolutePath();

        FrameworkInitializer.init(RuntimeEnvironment.getApplication(), AppFramework.class);

        assertTrue(Fresco.hasBeenInitialized());
        assertNotNull(ACRA.getErrorReporter());
    }
}
