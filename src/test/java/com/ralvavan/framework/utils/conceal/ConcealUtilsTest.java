package com.ralvavan.framework.utils.conceal;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.framework.AppFramework;
import com.ralvavan.framework.utils.FrameworkInitializer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Once the framework has started, a value stored through ConcealUtils (as UserData stores the
 * user's mail) reads back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class ConcealUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storedStringReadsBackAfterFrameworkStart() throws Exception {
        // Fresco's SoLoader looks for the app's native libraries, which a device always has.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = folder.newFolder("lib").getAbsolutePath();
        FrameworkInitializer.init(RuntimeEnvironment.getApplication(), AppFramework.class);

        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
        ConcealUtils.putEncryptedString(preferences.edit(), "UserMailKeyV2", "reader@example.com").commit();

        assertEquals("reader@example.com", ConcealUtils.getEncryptedString(preferences, "UserMailKeyV2"));
    }
}
