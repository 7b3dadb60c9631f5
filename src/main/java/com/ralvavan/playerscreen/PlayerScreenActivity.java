/*
 * Reads launch parameters from the intent extras and resolves a comic folder, either given
 * directly or prepared from a release folder through ComicLoader. It then parses comicInfo.proj on
 * a background thread and starts PlayerView with the result on the UI thread. The static
 * ComicParams fields hold the path, user id and release flag, and readComicInfoFile and the loader
 * callbacks read them later. setupPlayerView must run before the loader thread starts, because
 * both callbacks use playerView and dialogs. Lifecycle methods stop the player, save the reading
 * position into PlayerSettings and clear ComicSession, and onDestroy ends the process.
 */
package com.ralvavan.playerscreen;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralvavan.comics.release.session.ComicLoader;
import com.ralvavan.comics.release.session.ComicSession;
import com.ralvavan.framework.AppFramework;
import com.ralvavan.framework.utils.FrameworkInitializer;
import com.ralvavan.playerscreen.localization.Translator;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.players.PlayerSettings;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;
import com.ralvavan.xml.comicinfo.ComicInfo;
import com.ralvavan.xml.comicinfo.ComicInfoParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This activity is responsible for creating & starting the PlayerView. It adds the option menu & handles dialogs which can appear.
 */
public class PlayerScreenActivity extends Activity {

    /** Dialogs displayer **/
    private DialogHelper dialogs;

    /** Player view **/
    private PlayerView playerView;

    /** Comic Info **/
    private ComicInfo comicInfo;


    /** Such engine is needed in order to be able to load unreleased comics **/
    private ComicLoader comicLoader;

    /** Thread called to load comicInfo **/
    private Thread loaderThread;

    /** Runnable called when comic has been loaded **/
    final Runnable onComicLoaded = new Runnable() {
        public void run() {
            // applyComicSettings runs first, so PlayerSettings is loaded for this title before its
            // page and scene IDs are read for startComic below.
            applyComicSettings(comicInfo.getTitle());
            // comicInfo was assigned by loaderThread before it posted this runnable, so it is
            // non-null here.
            playerView.startComic(comicInfo, ComicParams.comicPath,
                    PlayerSettings.getInstance(PlayerScreenActivity.this).getPageID(),
                    PlayerSettings.getInstance(PlayerScreenActivity.this).getSceneID());
            Log.e("PlayerScreenActivity", "_mainFrame.startComic");
        }
    };

    /** Runnable called when comic failed to lad **/
    final Runnable onLoadFailed = new Runnable() {
        public void run() {
            // Posted by loaderThread whenever loadComicInfo returns null, which covers a missing,
            // unreadable or empty comicInfo.proj.
            dialogs.showError(PlayerScreenActivity.this, "Une erreur dans le comic est survenue...");
        }
    };

    @Override
    @SuppressLint("NewApi")
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The framework is initialised before the session is cleared, so ComicSession starts empty
        // for each new activity instance.
        FrameworkInitializer.init((Application) this.getApplicationContext(), AppFramework.class);
        ComicSession.clear();

        // Menu Development - Only for Menu
        if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(this)) {
            // requestWindowFeature must be called before any content is set; setContentView only
            // happens later in setupPlayerView, so this order is required.
            this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            ActionBar bar = this.getActionBar();
            if (bar != null) {
                bar.setBackgroundDrawable(ResourceUtils.getDrawable(this,
                        PlayerScreenActivity.this.getClass(),
                        "com/ralvavan/playeranime/ressources/barre_inv.png", 1.0f));
            }
        }

        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Stays false when there are no extras or no usable folder; onCreate then shows errorText
        // instead of starting the loader.
        boolean isReadyToLoad = false;
        String language = "";
        // Error text for dialog if needed
        String errorText = "";

        comicLoader = new ComicLoader();

        //before instantiating Playercontroller view, check parameters
        Intent intent = PlayerScreenActivity.this.getIntent();
        if (intent != null
                && intent.getExtras() != null) {
            //retrieve parameters of the comic/mag to be loaded into the app
            ComicParams.comicPath = intent.getExtras().getString("AvePath");
            ComicParams.userId = intent.getExtras().getString("UserID");
            language = intent.getExtras().getString("Language");
            // The source folder defaults to the given comic path and is replaced by the release
            // folder only when no comic path was passed.
            ComicParams.sourceFolder = ComicParams.comicPath;

            String releaseFolder = intent.getExtras().getString("OrangeReleaseFolder");
            String releaseApp = intent.getExtras().getString("OrangeApp");
            String releaseKey = intent.getExtras().getString("OrangeKey");
            String releaseUser = intent.getExtras().getString("OrangeUsr");

            // An unrecognised or missing language is only logged; the value is still passed
            // unchanged to Translator.setLanguage below.
            if (language == null) {
                Log.i("PlayerScreenActivity", "Param\u00e8tre manquant : PLAYER_LANGUAGE.");
            } else if (!language.equals("FR") && !language.equals("EN")) {
                Log.i("PlayerScreenActivity", "Param\u00e8tre PLAYER_LANGUAGE : non reconnu, prise en compte du language par d\u00e9faut du t\u00e9l\u00e9phone.");
            }

            //if no local folder for comic has been given, prepare the unreleased folder
            if (ComicParams.comicPath == null) {
                // With no comic path, the release folder becomes the source, and ComicLoader must
                // turn it into a readable comic path.
                ComicParams.sourceFolder = releaseFolder;
                if (releaseFolder != null) {
                    isReadyToLoad = true;
                    ComicParams.isUnreleased = true;
                    ComicParams.comicPath = comicLoader.prepareReleaseFolder(this, releaseApp, releaseUser, releaseKey, releaseFolder);
                    // A null result from prepareReleaseFolder cancels loading; the error text
                    // combines the translated message with the folder that failed.
                    if (ComicParams.comicPath == null) {
                        isReadyToLoad = false;
                        errorText += Translator.getInstance().getString("error_message_param_dir_release");
                        errorText += releaseFolder;
                    }
                }
                else {
                    errorText += Translator.getInstance().getString("error_message_param_missing_dir_comic");
                }
            }
            else {
                isReadyToLoad = true;
            }

            if (isReadyToLoad) {
                //remove the file://from the begining of the url
                if (ComicParams.comicPath.contains("file://")) {
                    ComicParams.comicPath = ComicParams.comicPath.substring("file://".length());
                }
                if (!ComicParams.comicPath.endsWith("/")) {
                    ComicParams.comicPath = ComicParams.comicPath + "/";
                }
            }

            if (ComicParams.userId == null)
                ComicParams.hasUserId = false;
            else
                ComicParams.hasUserId = true;
        }

        // The language is set before PlayerIcons, the menus and any error dialog fetch translated
        // strings.
        Translator.getInstance().setLanguage(language);

        //init icons for menu.
        PlayerIcons.getInstance(this);

        //set the layout of the app as fullscreen and creates PlayerView.
        setupPlayerView();

        //preparing to receive settings changes
        PlayerSettings.getInstance(this).addOnPlayerSettingsListener(playerView);

        // The thread is always created, even when it will not be started, so onStop can call
        // isAlive on it without a null check; an unstarted thread reports false.
        loaderThread = new Thread() {
            public void run() {
                comicInfo = loadComicInfo();
                if (comicInfo != null)
                    runOnUiThread(onComicLoaded);
                else
                    runOnUiThread(onLoadFailed);
            }
        };

        //then we start loading the comic in background
        if (isReadyToLoad)
            loaderThread.start();
        //or show the error
        else
            dialogs.showError(PlayerScreenActivity.this, errorText);
    }

    /**
     * Creates dialogs here, so showError at the end of onCreate and onLoadFailed both have a
     * helper to use.
     */
    @SuppressLint("NewApi")
    private void setupPlayerView() {

        dialogs = new DialogHelper(this);

        playerView = new PlayerView(this);
        setContentView(playerView);

        // hide navigation bar
        if (android.os.Build.VERSION.SDK_INT >= 11) {
        // Dims the system bars and hides the action bar, on API 11 and later only.
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        }
    }

    /**
     * Primary goal of this method is to retrieve the comic name (its folder's name yet cleaned) AND the comic info [file comicInfo.proj].
     */
    public ComicInfo loadComicInfo() {
        // Every exception from reading the file sets error, so this method returns null rather
        // than throwing; an empty or null buffer also returns null.
        byte[] bytes = null;
        boolean error = false;
        try {
            bytes = this.readComicInfoFile(ComicParams.comicPath);
        } catch (FileNotFoundException e) {
            Log.e("ComicInfoProjKey", "FileNotFound");
            e.printStackTrace();
            error = true;
        } catch (IOException e) {
            Log.e("ComicInfoProjKey", "IOException");
            e.printStackTrace();
            error = true;
        } catch (Exception e) {
            Log.e("ComicInfoProjKey", "Exception");
            e.printStackTrace();
            error = true;
        }
        if (!error && bytes != null && bytes.length != 0) {
            // Direct use of ComicInfoParse in association with the bytes
            // buffer.
            ComicInfoParser comicInfoParser = new ComicInfoParser();
            // The parser works directly on the raw bytes; getComicInfo returns whatever the parse
            // produced.
            comicInfoParser.parse(bytes);
            return comicInfoParser.getComicInfo();
        }
        return null;
    }

    /**
     * Read the comic info file and return a byte array.
     *
     * Deprecated you should use {@link com.ralvavan.xml.comicinfo.ComicInfo} to access
     * this file
     *
     * @return the byte array of the comicInfo.proj file
     * @throws IOException
     */
    public byte[] readComicInfoFile(String folder) throws IOException {
        Log.d("comicInfoProjKey", "comicInfoProjKey start");
        int result = 0;
        // The comic path already ends with "/", so the joined path holds a double slash.
        File file = new File(folder + "/" + "comicInfo.proj");
        // A missing file is only logged here; the FileInputStream below then throws
        // FileNotFoundException, which loadComicInfo catches.
        if (!file.exists()) {
            Log.e("AvePlayer", "can't find comic info file at path : " + folder);
        }

        FileInputStream fis = new FileInputStream(file);
        // The buffer is sized to the whole file, cast to int.
        byte[] byteFile = new byte[(int) file.length()];

        int numReadchars = 0;
        int total = byteFile.length;
        // read may return fewer bytes than asked, so this loops until total reaches zero or read
        // returns -1 or 0. For example, a 10000-byte file read as 8192 then 1808 bytes ends with
        // total 0.
        while (total > 0 && (result = fis.read(byteFile, numReadchars, total)) > 0) {
            numReadchars += result;
            total -= result;
        }

        fis.close();

        // Initialize the session if everything has been load (file and
        // version)
        // -----------------------------------------------------------------
        try {
            // The session is set up only after the file has been read; a failure here is logged
            // and the bytes are still returned.
            ComicSession.init(folder, comicLoader);
        } catch (Exception ex) {
            Log.e("PlayerScreenActivity", ex.toString());
        }

        return byteFile;
    }

    /**
     * Saves current position of the player into PlayerSettings.
     */
    public void saveCurrentPosition() {
        // Nothing is saved until a comic title is known, for example when the activity stops
        // before loading has finished.
        if (playerView.getCurrentComicTitle() != null) {
            PlayerSettings.getInstance(this).setPositionInComic(playerView.getCurrentComicTitle(), playerView.getCurrentPageID(), playerView.getCurrentSceneID());
            PlayerSettings.getInstance(this).save();
        }
    }

    /**
     * Apply some previously saved settings into the comic.
     */
    public void applyComicSettings(String comicTitle) {
        PlayerSettings.getInstance(this).load(comicTitle);

        playerView.onPlayerSettingsChanged(PlayerSettings.getInstance(this));
    }

    /* ****************
     * Instance states
     * ****************/

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under "playerState", the key that onRestoreInstanceState reads back.
        outState.putParcelable("playerState", playerView.onSaveInstanceState());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //retrieve instance state & apply it to the player
        super.onRestoreInstanceState(savedInstanceState);
        Parcelable viewSavedStateParcelable = savedInstanceState.getParcelable("playerState");
        playerView.onRestoreInstanceState(viewSavedStateParcelable);
    }

    /* **************
     * Activity Life
     * **************/

    @Override
    protected void onPause() {
        super.onPause();
        // The session is cleared on every pause, not only when finishing.
        ComicSession.clear();


        if (isFinishing()) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("PlayerScreenActivity", "onResume()");
        // Resumes whichever mode was active: the page browser or the animated player.
        if (playerView.isInPagesMode()) playerView.resumePagesMode();
        else playerView.resumePlayer();
    }

    @Override
    public Object onRetainNonConfigurationInstance() {

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        //ensure the loaderThread is well finished
        if (loaderThread.isAlive()) {
            // Interrupts a load that is still running, so its callbacks are less likely to reach a
            // stopped player.
            loaderThread.interrupt();
        }

        // The player is stopped before saving, so the saved page and scene are the ones where
        // playback stopped.
        playerView.stop();

        //save current position and language chosen
        saveCurrentPosition();

        System.gc();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ComicSession.clear();


        // Kills the whole process after the session is cleared, so no static state such as
        // ComicParams survives into the next launch.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /* ****************
     * Option Menu
     * ****************/

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item IDs 1, 2 and 3 must match the findItem calls in onPrepareOptionsMenu and the cases
        // in onOptionsItemSelected.
        menu.add(0, 1, 0, Translator.getInstance().getString("dialog_instructions_title")).setIcon(PlayerIcons.getInstance(this).instructionsIcon);
        menu.add(0, 2, 1, Translator.getInstance().getString("mode_pages_title")).setIcon(PlayerIcons.getInstance(this).pagesIcon);
        menu.add(0, 3, 2, Translator.getInstance().getString("dialog_settings_title")).setIcon(PlayerIcons.getInstance(this).settingsIcon);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // All three items stay disabled until the player reports it is ready.
        if (playerView.isReady()) {
            menu.findItem(1).setEnabled(true);
            menu.findItem(2).setEnabled(true);
            menu.findItem(3).setEnabled(true);
        }
        else {
            menu.findItem(1).setEnabled(false);
            menu.findItem(2).setEnabled(false);
            menu.findItem(3).setEnabled(false);
        }
        // Item 2 is a toggle: its title and icon name the mode the user would switch to.
        MenuItem item = menu.findItem(2);
        if (playerView.isInPagesMode()) {
            item.setTitle(Translator.getInstance().getString("mode_player_title"));
            item.setIcon(PlayerIcons.getInstance(this).playerIcon);
        }
        else {
            item.setTitle(Translator.getInstance().getString("mode_pages_title"));
            item.setIcon(PlayerIcons.getInstance(this).pagesIcon);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                dialogs.showInstructions();
                break;
            case 2:
                // Opens the page browser at the current page; otherwise it returns to the player,
                // resuming before closing pages mode, the same order the back key uses.
                if (!playerView.isInPagesMode()) {
                    playerView.openPagesMode(playerView.getCurrentPageID());
                }
                else {
                    playerView.resumePlayer();
                    playerView.closePagesMode();
                }
                break;
            case 3:
                dialogs.showSettings();
                break;
        }

        // Hides the action bar again after every selection, on API 11 and later.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            this.getActionBar().hide();
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // A repeat count of 0 means a held back key acts only once; the event is always consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {

            // Back first leaves pages mode; only from the player view does it finish the activity.
            if (playerView.isInPagesMode()) {
                playerView.resumePlayer();
                playerView.closePagesMode();
            }
            else {
                this.finish();
            }

            result = true;
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    /* *************
     * Low Memory
     * *************/

    @Override
    public void onLowMemory() {
        Log.e("PlayerScreenActivity", "onLowMemory()");
        super.onLowMemory();
    }


}
