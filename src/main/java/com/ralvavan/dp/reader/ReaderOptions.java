/*
 * Holds the reader's display and integration options in one process-wide instance returned by
 * getInstance. The constructor sets defaults, and loadFromBundle overwrites every field it reads
 * from the launch extras. When a key is absent, loadFromBundle uses its own fallbacks, which
 * differ from the constructor's for reflow and PDF annotations. Getters and a few setters then
 * expose the values to the rest of the reader.
 */
package com.ralvavan.dp.reader;

import android.os.Bundle;

import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.StringPair;
import com.ralvavan.dp.reader.model.annotations.payload.ExtrasHolder;
import com.ralvavan.dp.reader.model.layoutelements.lrs.LrsConfig;
import com.ralvavan.dp.reader.model.layoutelements.lrs.SandboxLrsConfig;

public class ReaderOptions {

    /**
     * Created lazily by getInstance; the public constructor still allows separate instances.
     */
    private static ReaderOptions instance;

    private boolean logEnabled = false;
    private String logFile = null;
    private boolean subLayoutScrollBarEnabled = false;
    private boolean subLayoutScrollBarAlwaysVisible = false;
    private boolean richTextScrollBarAlwaysVisible = false;
    private ExtrasHolder annotationConnectionModel;
    private boolean reflowEnabled;
    private StringPair userData;
    private LrsConfig quizzModel;
    private IssueData issueData;

    private boolean userScalable;
    private boolean displayLoadingErrors;
    private String gui = null;
    private int helpMode;
    private int loadingMode;
    private boolean glassPanDisplay;
    private boolean fitInBestLayout;
    private boolean pdfAnnotationEnabled;

    public ReaderOptions() {
        super();

        this.logEnabled = false;
        this.logFile = null;
        this.subLayoutScrollBarEnabled = false;
        this.subLayoutScrollBarAlwaysVisible = false;
        this.richTextScrollBarAlwaysVisible = false;
        // Unlike the boolean flags above, user scaling and the display of loading errors default
        // to on.
        this.userScalable = true;
        this.displayLoadingErrors = true;
        this.setReflowEnabled(true);
        this.gui = null;
        // -1 is the value when no help or loading mode was given; loadFromBundle uses the same
        // fallback.
        this.helpMode = -1;
        this.loadingMode = -1;
        this.glassPanDisplay = true;
        this.fitInBestLayout = true;
        this.pdfAnnotationEnabled = true;

    }

    public static ReaderOptions getInstance() {
        // The first call builds the shared instance with the constructor's defaults.
        if (instance == null) {
            instance = new ReaderOptions();
        }

        return instance;
    }

    /**
     * Initializes this class with bundle contents
     */
    public void loadFromBundle(Bundle extras) {
        // extras must be non-null; absent keys reset fields to the fallbacks given here, or to
        // null for strings, rather than keep earlier values.
        this.logEnabled = extras.getBoolean("ExtraOptionLogEnable", false);
        this.logFile = extras.getString("ExtraOptionLogFile");
        this.subLayoutScrollBarEnabled = extras.getBoolean("ExtraOptionSubLayoutScrollBarEnable", false);

        this.subLayoutScrollBarAlwaysVisible = extras.getBoolean("ExtraOptionSubLayoutScrollBarAlwaysVisible", false);

        this.richTextScrollBarAlwaysVisible = extras.getBoolean("ExtraOptionRichTextScrollBarAlwaysVisible", false);

        this.userScalable = extras.getBoolean("ExtraOptionUserScalable", true);
        this.displayLoadingErrors = extras.getBoolean("ExtraOptionDisplayloadingErrors", true);
        // An absent key yields false here, although the constructor defaults reflow to true.
        this.setReflowEnabled(extras.getBoolean("ExtraOptionReflowOuestFrance", false));
        this.gui = extras.getString("ExtraOptionGui");
        this.helpMode = extras.getInt("ExtraOptionHelp", -1);
        this.loadingMode = extras.getInt("ExtraOptionLoading", -1);
        this.glassPanDisplay = extras.getBoolean("ExtraOptionDisplayGlassPan", true);
        this.fitInBestLayout = extras.getBoolean("ExtraOptionFitInBestLayout", true);

        // Each cast throws ClassCastException if the stored value has another type; an absent key
        // gives null.
        this.quizzModel = (LrsConfig) extras.getSerializable("ExtraQuizzConnectionModel");
        this.annotationConnectionModel = (ExtrasHolder) extras.getSerializable("ExtraAnnotationConnectionModel");
        this.userData = (StringPair) extras.getSerializable("ExtraUserData");
        this.issueData = (IssueData) extras.getSerializable("ExtraIssueData");

        // Also defaults to false when absent, unlike the constructor's true.
        this.pdfAnnotationEnabled = extras.getBoolean("PdfAnnotationEnable", false);

        // Makes sure getQuizzModel is non-null after loading by falling back to a
        // SandboxLrsConfig.
        if (this.quizzModel == null) {
            this.quizzModel = new SandboxLrsConfig();
        }
    }

    public boolean isSubLayoutScrollBarEnabled() {
        return subLayoutScrollBarEnabled;
    }

    public boolean isSubLayoutScrollBarAlwaysVisible() {
        return subLayoutScrollBarAlwaysVisible;
    }

    public boolean isUserScalable() {
        return userScalable;
    }

    public boolean isDisplayLoadingErrors() {
        return displayLoadingErrors;
    }

    public String getGui() {
        return gui;
    }

    public int getHelpMode() {
        return helpMode;
    }

    public boolean isDisplayGlassPan() {
        return glassPanDisplay;
    }

    public int getLoadingMode() {
        return loadingMode;
    }

    public boolean isFitInBestLayout() {
        return fitInBestLayout;
    }

    public LrsConfig getQuizzModel() {
        return quizzModel;
    }

    /**
     * Lets the issue data be replaced after loading, overriding the ExtraIssueData value.
     */
    public void setIssueData(IssueData issueData) {
        this.issueData = issueData;
    }

    public IssueData getIssueData() {
        return this.issueData;
    }

    public StringPair getUserData() {
        return this.userData;
    }

    public ExtrasHolder getAnnotationConnectionModel() {
        return annotationConnectionModel;
    }

    public void setReflowEnabled(boolean reflowEnabled) {
        this.reflowEnabled = reflowEnabled;
    }

    public boolean isReflowEnabled() {
        return reflowEnabled;
    }

    /**
     * @return the pdfAnnotationEnabled
     */
    public boolean isPdfAnnotationEnabled() {
        return pdfAnnotationEnabled;
    }
}
