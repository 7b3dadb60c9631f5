/*
 * Web layout element whose page text is scaled by zoom generic actions, through a setSize script
 * in the loaded page. The scale is reapplied after each load and on visibility refresh, and stored
 * per description id: in the static textSizes map when unlocked, or in LayoutElementIdStore when
 * locked.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import android.util.SparseArray;
import android.webkit.WebView;

import com.ralvavan.dp.reader.layoutelements.LayoutElementIdStore;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.framework.utils.view.ViewUtils;

public class TextResizableWebView extends WebViewLayoutElement{
	/**
	 * Static, so unlocked sizes outlive the view, keyed by description id.
	 */
	public static SparseArray<Float> textSizes = new SparseArray<Float>();
	public final String channelKey = "LETextResizable.class-channel";
	public float textSize = 1f;

	public TextResizableWebView(final Context context) {
		super(context);
	}

	@Override
	protected void onPageLoaded(final WebView view, final String url) {
		super.onPageLoaded(view, url);
		setTextSize(textSize);
	}

	@Override
	public void executeGenericAction(final AveGenAction genericAction) {
		super.executeGenericAction(genericAction);

		if (genericAction.getTypeName().equals("action.zoomInText")) {
			// Each step is 0.1; growth stops once the value reaches 3, and shrinking stops at 0.1
			// or below.
			if (textSize < 3f){
				textSize += 0.1;
				setTextSize(textSize);
			}
		}else if (genericAction.getTypeName().equals("action.zoomOutText")) {
			if (textSize > 0.1){
				textSize -= 0.1;
				setTextSize(textSize);
			}
		}
	}

	private void setTextSize(final float pTextSize){
		if (webView != null) {
			ViewUtils.evaluateJs(webView, "setSize(" + pTextSize + ")");

			// Despite its name, injectScrollScripts saves the current size so refreshVisibility
			// can restore it.
			injectScrollScripts();
		}
	}

	@Override
	protected void refreshVisibility() {
		super.refreshVisibility();
		if (!getLayoutElementDescription().isLocked()){
			Float savedTextSize = textSizes.get(getLayoutElementDescription().getId());
			if (savedTextSize != null){
				textSize = savedTextSize.floatValue();
			}
		} else {
			textSize = LayoutElementIdStore.getInstance().getLayoutElementValue(channelKey + getLayoutElementDescription().getId(), "scale", textSize).floatValue();
		}
		// Posted so the script runs on the UI thread after this refresh has returned.
		post(new Runnable() {
			@Override
			public void run() {
				setTextSize(textSize);
			}
		});

	}


	protected void injectScrollScripts(){
		if (getLayoutElementDescription().isLocked()){
			LayoutElementIdStore.getInstance().putLayoutElementValue(channelKey + getLayoutElementDescription().getId(), "scale", Float.valueOf(textSize));
		} else {
			textSizes.put(getLayoutElementDescription().getId(), textSize);
		}
	}

	@Override
	protected boolean updateHiddenState() {
		return super.updateHiddenState();
	}

	@Override
	public void executeAveActionFromJavascript(final String args) {
	  super.executeAveActionFromJavascript(args);
	}

}
