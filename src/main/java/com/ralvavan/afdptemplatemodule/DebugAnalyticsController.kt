/*
 * Sends analytics to Crashlytics Answers and echoes each event's properties to the Stetho console.
 * Login, logout and generic events all go through sendEvent to a custom event. Views are logged as
 * content views, named by the event's view-name property.
 */
package com.ralvavan.afdptemplatemodule

import android.content.Context
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent
import com.crashlytics.android.answers.CustomEvent
import com.facebook.stetho.inspector.console.CLog
import com.facebook.stetho.inspector.protocol.module.Console

class DebugAnalyticsController(_context: Context) : AnalyticsDispatcherInterface.AnalyticsControllerInterface<AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<*, *>> {

    private var context: Context = _context

    override fun trackLogin(event: DefaultAnalyticsEvent) {
        sendEvent(event)
    }

    override fun trackLogOut(event: DefaultAnalyticsEvent) {
        sendEvent(event)
    }

    override fun sendView(event: DefaultAnalyticsEvent) {
        sendViewToCrashlytics(event)
    }

    /**
     * Returning null means this controller supplies no event transformer.
     */
    override fun buildEventTransformer(): AnalyticsDispatcherInterface.AnalyticsEventTransformerInterface<*, *>? {
        return null
    }

    override fun sendEvent(event: DefaultAnalyticsEvent) {
        sendToCrashlytics(event)
    }

    private fun sendToCrashlytics(event: DefaultAnalyticsEvent) {
        // Every event is logged under the same custom event name, with the app's package name
        // added before the event's own properties.
        val customEvent = CustomEvent("Analytics")
        customEvent.putCustomAttribute("app", context.packageName)

        for ((key, value) in event.properties) {
            customEvent.putCustomAttribute(key, value)
        }
        try {
            // The console write comes first inside the try, so a failure there also skips the
            // Answers call.
            CLog.writeToConsole(Console.MessageLevel.LOG, Console.MessageSource.CONSOLE_API, event.properties
                .toString())
            Answers.getInstance().logCustom(customEvent)
        } catch (e: Exception) {
        }

    }

    private fun sendViewToCrashlytics(event: DefaultAnalyticsEvent) {
        try {
            // The screen name is read from the property whose key is the VIEW_NAME enum constant's
            // name.
            val screenName = event.getProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME.name)
            CLog.writeToConsole(Console.MessageLevel.LOG, Console.MessageSource.CONSOLE_API, event.properties
                .toString())
            Answers.getInstance().logContentView(ContentViewEvent().b(screenName).c("View").a(screenName))
        } catch (e: Exception) {
        }

    }
}
