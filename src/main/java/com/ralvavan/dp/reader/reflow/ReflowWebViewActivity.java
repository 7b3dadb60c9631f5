/*
 * Shows reflowed issue content in a WebView whose page talks to Java through a bridge object
 * registered as Android. onCreate reads the issue paths, template folder and target id from the
 * intent and builds the web view and a loading overlay. It then either loads the page at
 * enginePath or, for engine type 0, unpacks a bundled zip of the web engine into app storage on a
 * worker thread and loads its reader.html. Calls into the page are evaluated JavaScript strings
 * with single-quote-escaped arguments. Share requests go to a custom handler class named in the
 * intent, then to default share services, and on leaving the bridge's target id is returned as the
 * activity result.
 */
package com.ralvavan.dp.reader.reflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.framework.utils.FileUtils2;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.framework.utils.view.ViewUtils;
import com.ralvavan.utils.JsonExplorer;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * This activity displays the web reader and takes care of all the parameters to pass to it.
 * Also, this activity takes care of unzipping the HTML resources if needed. 
 */
public class ReflowWebViewActivity extends Activity
{
	
	private WebView webView;
	private ReflowWebAppInterface jsBridge;
	private FrameLayout loadingOverlay;
	private String targetId;
	private String sceneId;
	private String templateFolderPath;
	private String issueFilePath;
	private String issueFolderPath;
	private String enginePath;
	private int engineType; // 0 : bundled engine / other : engine at enginePath
	private HtmlEngineUnzipper engineUnzipper;
	private Runnable unzipRunnable;
	private String customShareClass;
	
	/**
	 * Static so the static nested unzipper can read it; loadEngine sets it before the thread
	 * starts.
	 */
	private static String htmlEngineDir;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Store the engine parameters received in the intent
		Intent intent = getIntent();
		// Every extra is optional: missing strings stay null, and a missing EngineType means the
		// bundled engine.
		if (intent != null) {
			targetId = intent.getStringExtra("ExtraTargetId");
			sceneId = intent.getStringExtra("ExtraSceneId");
			issueFilePath = intent.getStringExtra("ExtraIssueFilePath");
			issueFolderPath = intent.getStringExtra("ExtraIssueFolderPath");
			templateFolderPath = intent.getStringExtra("ExtraTemplateFolderPath");
			enginePath = intent.getStringExtra("EnginePath");
			engineType = intent.getIntExtra("EngineType", 0);
			customShareClass = intent.getStringExtra("ExtraCustomShare");
		}
		
		// Setup the web view and Javascript interface
		setupWebView();
		
		// Setup the loading view
		setupLoadingView();
		
		// Load the bundled reader engine or the one at the given engine path
		if (engineType == 0) {
			loadEngine();
		} else {
			webView.loadUrl("file:///" + enginePath);
		}
	}

	@SuppressLint("SetJavaScriptEnabled") 
	private void setupWebView()
	{
		// Setup web view
		webView = new WebView(this);
		setContentView(webView);
		jsBridge = new ReflowWebAppInterface(this);
		// Registered before any page loads so the page's scripts find the Android object from the
		// start.
		webView.addJavascriptInterface(jsBridge, "Android");
		WebViewHTML5Configuration.applyHTML5Configuration(webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		
		// Allow scripts of file URLs to access other local files (API 16+)
		if (Build.VERSION.SDK_INT >= 16)
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d (ReflowWebViewActivity.class.getSimpleName(), (consoleMessage.message() + " -- From line "
				+ consoleMessage.lineNumber() + " of " + consoleMessage.sourceId() ));
				// Returning true marks the message as handled once it has been logged.
				return true;
		   }
		});
	}
	
	private void setupLoadingView()
	{
		TextView txtView = new TextView(ReflowWebViewActivity.this);
		txtView.setText("Please wait! loading contents is in progress...");
		txtView.setTextColor(Color.BLACK);
		txtView.setPadding(20, 20, 20, 20);
		txtView.setGravity(Gravity.CENTER);
		
		LinearLayout.LayoutParams txtlayout = new LinearLayout.LayoutParams(
					   ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		txtlayout.gravity = Gravity.CENTER;
		txtView.setLayoutParams(txtlayout);
		
		ProgressBar progressBar = new ProgressBar(ReflowWebViewActivity.this);
		LinearLayout.LayoutParams progressbarParam = new LinearLayout.LayoutParams(
				   DensityUtils.dpToPx(55),	DensityUtils.dpToPx(55));
		progressbarParam.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(progressbarParam);
		
		LinearLayout content = new LinearLayout(ReflowWebViewActivity.this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		content.addView(txtView);
		content.addView(progressBar);
		
		loadingOverlay = new FrameLayout(ReflowWebViewActivity.this);
		loadingOverlay.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		// Semi-transparent grey (alpha 100 of 255); the overlay is attached over the web view only
		// in loadEngine.
		loadingOverlay.setBackgroundColor(Color.argb(100, 87, 87, 87));
		loadingOverlay.addView(content);
	}
	
	@Override
	public void onBackPressed()
	{
		// Unless the page's last reported event was exit, the page is told to exit first; a null
		// last event skips this.
		if (jsBridge.getLastEvent()!=null && !jsBridge.getLastEvent().equalsIgnoreCase("exit"))
			exitReader();
		
		// The result intent is set before super.onBackPressed finishes the activity, and only when
		// a target id was given at start.
		if (targetId != null) {
			saveTargetId();
			super.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
	
	public void saveTargetId()
	{
		if (jsBridge != null) {
			// The id the bridge currently holds replaces the one received, so the caller gets the
			// latest value.
			targetId = jsBridge.getTargetId();
			Intent returnIntent = new Intent();
			returnIntent.putExtra("ExtraTargetId", targetId);
			setResult(Activity.RESULT_OK, returnIntent);
		}
	}
	
	public void loadIssue()
	{
		// Arguments are escaped because they sit inside single-quoted JS literals; a null value is
		// concatenated as the text null.
		String strCallJsLoadIssue="AF.reader.execute('loadIssue','"+ escapeJs(issueFilePath) + "' , '"
				+ escapeJs(templateFolderPath) + "' , '"+ escapeJs(targetId) +"')";
		ViewUtils.evaluateJs(webView, strCallJsLoadIssue);
	}

	// Escapes a value to be placed inside a single-quoted JavaScript string
	private static String escapeJs(String value)
	{
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the ones added before quotes are not doubled again,
		// e.g. it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	private void exitReader()
	{
		String strCallJsExit="AF.reader.execute('exitReader')";
		ViewUtils.evaluateJs(webView, strCallJsExit);
	}


	/**
	 * Shares the given data with the custom share handler if one is set,
	 * otherwise with the default share services.
	 * @param shareService name of the share service (facebook, twitter or mail)
	 * @param shareDatas data to share, as a JSON string or a map
	 */
	public void share(String shareService, Object shareDatas)
	{
		boolean hasBeenShared=false;
		
		String subject = "";
		String body = "";
		String url = "";
		String sImage = "";
		String shareObjectAsJson = "";

		// A parse error is caught and logged, and the raw string is still passed on as
		// shareObjectAsJson.
		if (shareDatas instanceof String)
		{
			JsonElement jsonShare = null;
			try {
				jsonShare = new JsonParser().parse((String) shareDatas);
			} catch (Exception e) {
				e.printStackTrace();
			}

			subject = new JsonExplorer(jsonShare).optString("subject", "");
			body = new JsonExplorer(jsonShare).optString("body", "");
			url = new JsonExplorer(jsonShare).optString("url", "");
			sImage = new JsonExplorer(jsonShare).optString("image", "");

			shareObjectAsJson = (String) shareDatas;
		}
		else if (shareDatas instanceof Map<?,?>)
		{
			// Values of present keys are cast to String, and absent keys give empty strings; the
			// map is serialised with Gson so a custom handler gets JSON text in both cases.
			Map<String, Object> jsonMapObj = (Map<String, Object>) shareDatas;

			subject = jsonMapObj.containsKey("subject") ? (String) jsonMapObj.get("subject") : "";
			body = jsonMapObj.containsKey("body") ? (String) jsonMapObj.get("body") : "";
			url = jsonMapObj.containsKey("url") ? (String) jsonMapObj.get("url") : "";
			sImage = jsonMapObj.containsKey("image") ? (String) jsonMapObj.get("image") : "";

			Gson gson = new Gson();
			shareObjectAsJson = gson.toJson(jsonMapObj);
		}

		if (!TextUtils.isEmpty(customShareClass)) {
			try {
				// A new handler is created by reflection through its no-argument constructor on
				// each call; any failure is logged and falls through to default sharing.
				ShareHandler shareHandler = (ShareHandler) Class.forName(customShareClass).getDeclaredConstructor().newInstance();
				hasBeenShared = shareHandler.handleShare(this, shareService, shareObjectAsJson);
			} catch (Exception e) {
				// No default constructor error or class not found
				e.printStackTrace();
			}
		}
		
        // Default sharing runs only if no custom handler reported success and body, subject or url
        // has text.
        if (!hasBeenShared && (!TextUtils.isEmpty(body) || !TextUtils.isEmpty(subject) || !TextUtils.isEmpty(url) || !TextUtils.isEmpty(body)))
        {
            DefaultShare defaultShare = new DefaultShare(ReflowWebViewActivity.this);
            
            // Service names match ignoring case; a name other than facebook, twitter or mail
            // shares nothing.
            if (shareService.equalsIgnoreCase("facebook")){
            	// For facebook, a non-empty url drops the image so only the link is posted.
            	sImage = (shareService.equalsIgnoreCase("facebook") && !TextUtils.isEmpty(url)) ? "" : sImage;
            	defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
            	defaultShare.post(Html.fromHtml(body), Html.fromHtml(subject), url, Uri.parse(sImage), null);
            }
            else if (shareService.equalsIgnoreCase("twitter")) {
            	defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
            	// Twitter gets plain text, with the HTML parsed and converted to a String.
            	defaultShare.post(Html.fromHtml(body).toString(), Html.fromHtml(subject).toString(), url, Uri.parse(sImage), null);
            }
            else if (shareService.equalsIgnoreCase("mail")) {
            	defaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
            	defaultShare.post(Html.fromHtml(body), Html.fromHtml(subject), url, Uri.parse(sImage), null);
            }
        }
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}
	
	private void loadEngine()
	{
		htmlEngineDir = getApplicationContext().getFilesDir() + "/htmlengine/";
		webView.addView(loadingOverlay);
		
		// Preparing the recovering of the loading time interrupted by a quick exit of reader
		final SharedPreferences prefs = getSharedPreferences("ReaderReflowEnginePref", MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		// Both flags are cleared on every launch so an unzip cut short by an earlier quick exit
		// does not block a new attempt.
		editor.putBoolean("UnzipEnded", false);
		editor.putBoolean("UnzipStarted", false);
		editor.commit();
		
		unzipRunnable = new Runnable(){

			@Override
			public void run() {
				
				// startLoading sets running to false before starting the thread, and pauseLoading
				// sets it back to true after one attempt, so the loop body runs once per start.
				while(!engineUnzipper.isRunning()) {
					if (engineUnzipper.unzipIfNeeded()) {
						// WebView calls must run on the UI thread. The reader page loads once the
						// engine is in place.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								webView.removeView(loadingOverlay);
								webView.loadUrl("file:///" + htmlEngineDir + "reader.html"); // absolute path
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On failure, the activity leaves.
								webView.removeView(loadingOverlay);
								onBackPressed();
							}
						});
					}
					engineUnzipper.pauseLoading();
				}
			}
		};
		engineUnzipper = new HtmlEngineUnzipper(unzipRunnable, this);
		engineUnzipper.startLoading();
	}

	/**
	 * Worker thread running the given runnable; running is false while an attempt is pending and
	 * true once it is done.
	 */
	public static class HtmlEngineUnzipper extends Thread {

		private AtomicBoolean running;
		private Context context;
		
		public HtmlEngineUnzipper(Runnable runnable, Context context) {
			super(runnable);
			this.context = context;
			this.running = new AtomicBoolean(true);
		}

		public void startLoading() {
			running.set(false);
			this.start();
		}

		public void pauseLoading() {
			running.set(true);
		}

		public boolean isRunning(){
			return running.get();
		}
		/**
		 * Returns true when the engine is already present at the expected version, when an unzip
		 * is marked started or ended, or when extraction succeeds. It returns false only if
		 * extraction throws, after marking the unzip ended and deleting partial files.
		 */
		public boolean unzipIfNeeded()
		{
			boolean returnValue = true;
			
			// Preparing the recovering of the loading time interrupted by a quick exit of reader
			final SharedPreferences prefs = context.getSharedPreferences("ReaderReflowEnginePref", MODE_PRIVATE);
			final String prefVersion = prefs.getString("prefHTMLEngineVersion", "-1");
			final boolean unzipStarted = prefs.getBoolean("UnzipStarted", false);
			final boolean unzipEnded = prefs.getBoolean("UnzipEnded", false);
			final SharedPreferences.Editor editor = prefs.edit();
			
			// The stored version string 0 marks a completed extraction; a missing folder forces a
			// new one even when the version matches.
			if (!new File(ReflowWebViewActivity.htmlEngineDir).exists() || !prefVersion.equals("0")) {
				ZipInputStream zis = null;
				FileOutputStream fos = null;
				if (!unzipEnded && !unzipStarted) {
					try {
	
						// The started flag is committed before any file work, so an interrupted
						// extraction leaves it set and later calls skip extraction until
						// loadEngine clears it.
						editor.putBoolean("UnzipStarted", true);
						editor.putBoolean("UnzipEnded", false);
						editor.commit();
	
						if (new File(htmlEngineDir).exists()) {
							FileUtils2.deleteRecursively(htmlEngineDir);
						}
						
						//open zipped source file
						String jarPath = "com/ralvavan/dp/reader/htmlengine/htmlengine.zip";
						// The zip is read as a classpath resource through the context's class
						// loader.
						zis = new ZipInputStream(context.getClassLoader().getResourceAsStream(jarPath));
	
						final int BUFFER_SIZE = 8192;
						byte[] data = new byte[BUFFER_SIZE];
	
						//iterate over zipped source file contents
						ZipEntry ze = null;
						while((ze = zis.getNextEntry()) != null) {
							//create folders
							if(ze.isDirectory()) {
								File dir = new File(htmlEngineDir + ze.getName());
								if(!dir.isDirectory()) {
									dir.mkdirs();
								}
								continue;
							}
						
							//extract data
							fos = new FileOutputStream(htmlEngineDir + ze.getName());
							int len;
							// Each entry is copied in 8192-byte chunks until read reports the end
							// of that entry.
							while((len = zis.read(data)) > 0) {
								fos.write(data, 0, len);
							}
							zis.closeEntry();      
							fos.close();
						}  
						zis.close();
	
						// update preferences settings :
						editor.putString("prefHTMLEngineVersion", "0");
						// The version and the ended flag are committed only after every entry is
						// written.
						editor.putBoolean("UnzipStarted", false);
						editor.putBoolean("UnzipEnded", true);
						editor.commit();
	
					} catch (Exception e) {
						e.printStackTrace();
	
						FileUtils2.closeQuietly(fos);
						FileUtils2.closeQuietly(zis);
						editor.putBoolean("UnzipStarted", false);
						// The ended flag is set even on failure, so no retry happens until the
						// next loadEngine resets it.
						editor.putBoolean("UnzipEnded", true);
						editor.commit();
	
						// Remove files already restored
						if (new File(htmlEngineDir).exists()) {
							deleteRecursively(htmlEngineDir);
						}
	
						returnValue = false;
					}
				}
			}
			return returnValue;
		}
		
		/**
		 * Deletes everything inside path depth-first, folding each result with &= so one failure
		 * makes the result false while deletion continues; a path that is not a directory returns
		 * true untouched.
		 */
		public static boolean deleteContents(String path){
		    boolean resultat = true;
		    File file = new File(path);
		    if(file.isDirectory()){
		        for(File toDelete : file.listFiles()){
		            if(toDelete.isDirectory()){
		                resultat &= deleteContents(toDelete.getAbsolutePath());          
		            }
		            resultat &= toDelete.delete();      
		        }       
		    }
		    return resultat;
		}

		public static boolean deleteRecursively(String path){
		    boolean resultat = deleteContents(path);
		    // The folder itself is removed only if all its contents went, and a missing path
		    // counts as success.
		    if(resultat) {
		        File folderToDelete = new File(path);
		        if(folderToDelete.exists()){
		            resultat = folderToDelete.delete();
		        }
		    }
		    return resultat;
		}
	}
}
