/*
 * Configures the store kit app by overriding four creation hooks of StoreKitAppConfig with this
 * app's factories for notification tasks, fragments, intents and views. Each hook returns the
 * factory type its signature declares; createPrefsStore, for example, supplies the
 * NextGenFragmentFactory.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;

import com.ralvavan.afdptemplatemodule.nativeview.NativeViewTemplate;
import com.ralvavan.storekit.activity.StoreKitAppConfig;
import com.ralvavan.storekit.controller.service.issue.FragmentFactory;
import com.ralvavan.storekit.controller.service.issue.IntentFactory;
import com.ralvavan.storekit.entity.interfaces.ComponentInterface;
import com.ralvavan.storekit.util.navigation.NotificationTaskInfoFactory;
import com.ralvavan.storekit.view.BaseStoreElementView;
import com.ralvavan.storekit.factory.DefaultViewFactory;
import com.ralvavan.storekit.factory.ViewFactory;

public class NextGenHostFactory extends StoreKitAppConfig
{
    @Override
    protected NotificationTaskInfoFactory createAppInitializer()
    {
        return new NotificationTaskFactory();
    }

    @Override
    protected FragmentFactory createPrefsStore()
    {
        return new NextGenFragmentFactory();
    }

    @Override
    protected IntentFactory createAccountManager()
    {
        return new NextGenIntentFactory();
    }

    @Override
    protected ViewFactory createThemeProvider()
    {
        return new ModuleViewFactory();
    }

    /**
     * Keeps the default view creation and swaps only the native element view for a
     * NativeViewTemplate built with the caller's context.
     */
    public class ModuleViewFactory extends DefaultViewFactory
    {
        @Override
        public BaseStoreElementView<ComponentInterface> createNativeView(Context context)
        {
            return new NativeViewTemplate(context);
        }
    }
}
