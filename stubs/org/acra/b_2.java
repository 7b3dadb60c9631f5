/*
 * Stand-in for ACRA's configuration builder (ch.acra:acra 4.9.2 is served, but not under this
 * obfuscated name): the options of the crash reports.
 */
package org.acra;

import org.acra.sender.HttpSender;

public class b_2 {
    Class<?> buildConfigClass;
    HttpSender.Method httpMethod = HttpSender.Method.POST;
    HttpSender.Type reportType = HttpSender.Type.FORM;
    String formUri;
    String formUriBasicAuthLogin;
    String formUriBasicAuthPassword;

    /** Sets the BuildConfig class of the app. */
    public b_2 a(Class<?> buildConfigClass) {
        this.buildConfigClass = buildConfigClass;
        return this;
    }

    /** Sets the HTTP method of the reports. */
    public b_2 a(HttpSender.Method method) {
        this.httpMethod = method;
        return this;
    }

    /** Sets the format of the reports. */
    public b_2 a(HttpSender.Type type) {
        this.reportType = type;
        return this;
    }

    /** Sets the address the reports go to. */
    public b_2 a(String formUri) {
        this.formUri = formUri;
        return this;
    }

    /** Sets the login of the report server. */
    public b_2 b(String login) {
        this.formUriBasicAuthLogin = login;
        return this;
    }

    /** Sets the password of the report server. */
    public b_2 c(String password) {
        this.formUriBasicAuthPassword = password;
        return this;
    }
}
