/*
 * Hosts the notes UI in a floating window, showing either the list of notes or the editor for one
 * note in a single fragment container. start() passes the manager, page, mode, annotation, source
 * name and theme through ActivityExtraReference, keyed by this class, instead of through the
 * intent. onCreate reads them back by position. Taps in the list, the create action and a start in
 * edit mode all reach showAnnotationDetails, which sets up an AnnotationDetailsFragment and puts
 * it on the back stack. Cancel marks that fragment cancelled before finishing, so its onDestroy
 * does not save.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.ToolbarBar;
import com.ralvavan.dp.reader.glasspane.annotationview.AnnotationListFragment;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService.Theme;
import com.ralvavan.framework.utils.view.DensityUtils;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;

import es.rba.historianationalgeographic.android.R;

/**
 * This is the Activity which displays the list of notes or the details of a note
 *
 */
public class NotesActivity extends AppCompatActivity implements AnnotationListFragment.OnAnnotationClickListener {

    /**
     * Starts this activity
     * @param context context used to start the activity
     * @param annotationManager manager used to create and update the annotations
     * @param page page of the annotations
     * @param mode display mode, 1 shows the list of notes, otherwise the note details
     * @param annotation annotation object to open, if null, create a new one
     * @param sourceName source name given to a created note
     */
    public static void start(Context context, AnnotationManager annotationManager, Page page, int mode, IAnnotation annotation, String sourceName) {
        // Get the Theme from the context (if context is a ReaderActivity)
        Theme theme = null;
        // Only a ReaderActivity supplies a theme; from any other context the theme stays null and
        // the toolbar and editor keep their default colors.
        if (context instanceof ReaderActivity)
        {
            ReaderActivity readerActivity = (ReaderActivity) context;
            theme = readerActivity.getReaderTheme();
        }

        // add extras that will be used
        ActivityExtraReference.getInstance().putExtras(NotesActivity.class, annotationManager, page, mode, annotation, sourceName, theme);

        Intent intent = new Intent(context, NotesActivity.class);
        context.startActivity(intent);
    }

    protected Page page;
    protected AnnotationDetailsFragment annotationFragment;
    protected AnnotationManager annotationFactory;
    private String sourceName;
    protected int mode;
    protected Theme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // dim the content behind the window
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        int horizontalPadding = DensityUtils.dpToPx(20);
        int verticalPadding = DensityUtils.dpToPx(20);

        // keep empty space around the window, or fill smaller screens
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Example: a 1200x1900 px display at density 2 gives 40 px of padding, leaving 1160x1860.
        // 480 dp and 550 dp are 960 and 1100 px, which both fit, so a tablet gets a 960x1100
        // window. A phone always gets MATCH_PARENT in both directions.
        int availableWidth = size.x - horizontalPadding;
        int availableHeight = size.y - verticalPadding;

        int defaultWidth = DensityUtils.dpToPx(480);
        int defaultHeight = DensityUtils.dpToPx(550);

        params.height = (defaultHeight < availableHeight && !DeviceUtils.isPhone(this)) ? defaultHeight : WindowManager.LayoutParams.MATCH_PARENT;
        params.width = (defaultWidth < availableWidth && !DeviceUtils.isPhone(this)) ? defaultWidth : WindowManager.LayoutParams.MATCH_PARENT;
        params.alpha = 1.0f;
        // Used together with FLAG_DIM_BEHIND set above to darken the content behind the window.
        params.dimAmount = 0.5f;

        // extras are passed through ActivityExtraReference
        IAnnotation annotation = null;

        Object[] activityExtra = ActivityExtraReference.getInstance().getExtras(NotesActivity.class);
        if (activityExtra != null){
            // The extras are used only when exactly six values were stored. Otherwise the fields
            // keep their defaults, null and mode 0, which leads to the editor with a null
            // annotation.
            if (activityExtra.length == 6){
                annotationFactory = (AnnotationManager) activityExtra[0];
                page = (Page) activityExtra[1];
                // Unboxes an Integer; a null in this slot throws.
                mode = (int) activityExtra[2];
                annotation = (IAnnotation) activityExtra[3];
                sourceName = (String) activityExtra[4];
                theme = (Theme) activityExtra[5];
            }
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.afdpreader_activity_notes);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The icon is cleared and then replaced with a transparent drawable, so the icon slot
        // shows nothing next to the up arrow.
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_list_of_notes));

		// Fragments are built only on a fresh start; after recreation the FragmentManager restores
		// the one that was showing.
		if (savedInstanceState == null) {
	        AnnotationListFragment annotationListFragment = AnnotationListFragment.newInstance();
	        annotationListFragment.setTheme(theme);
	        annotationListFragment.setAnnotationManager(annotationFactory);
	        annotationListFragment.setPage(page);

			// mode 1 is the list mode
			if (mode == 1){
				//mode reminder (list) : just display the list in the fragment
				getFragmentManager().beginTransaction().replace(R.id.annotations_fragment_container, annotationListFragment).commit();
			}
			else{
	            //mode edit (detail) : navigate directly to the annotation details fragment
				showAnnotationDetails(annotation);
			}
		}

        if (theme != null) {
            Log.v("Note Activity", " alpha = " + Color.alpha(theme.getPrimaryColor()));

            // The toolbar is tinted only when a theme was passed.
            ToolbarBar.tintHomeIndicator(this, theme.getTextColor());
            toolbar.setTitleTextColor(theme.getTextColor());
            toolbar.setSubtitleTextColor(theme.getHintTextColor());
            toolbar.setBackgroundColor(theme.getPrimaryColor());
        }
    }

    @Override
    public void onAnnotationClicked(IAnnotation annotation) {
        showAnnotationDetails(annotation);
    }

    /**
     * The setters run before the transaction commits, so the fragment already has its state when
     * its view is created. The four animations are enter, exit, pop enter and pop exit.
     * addToBackStack lets back return to what was in the container before.
     */
    private void showAnnotationDetails(IAnnotation annotation){
        annotationFragment = AnnotationDetailsFragment.newInstance();
        annotationFragment.setTheme(theme);
		annotationFragment.setPage(page);
        annotationFragment.setPageId(sourceName);
		annotationFragment.setAnnotationFactory(annotationFactory);
		annotationFragment.setAnnotation(annotation);

        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_edit_note));

		FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_enter,
												R.anim.fragment_slide_left_exit,
												R.anim.fragment_slide_right_enter,
												R.anim.fragment_slide_right_exit)
                .addToBackStack(null)
                .replace(R.id.annotations_fragment_container, annotationFragment).
                commit();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow behaves exactly like the back button.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		else if (item.getItemId() == R.id.action_create){
			showAnnotationDetails(null);
		}
		else if (item.getItemId() == R.id.action_cancel){
			// When the field is unset, as after the activity is recreated with the editor
			// restored, the editor is looked up in the container instead.
			if (annotationFragment == null && getFragmentManager().findFragmentById(R.id.annotations_fragment_container) instanceof AnnotationDetailsFragment)
				annotationFragment = (AnnotationDetailsFragment) getFragmentManager().findFragmentById(R.id.annotations_fragment_container);
			// cancel() must run before finish() so the fragment's onDestroy sees the flag. In the
			// list view there is often no editor, and finish alone closes the window.
			if (annotationFragment != null)
				annotationFragment.cancel();
			finish();
		}
		else
			return super.onOptionsItemSelected(item);
		// Every action handled above returns true and stops further dispatch.
		return true;
	}

	/**
	 * The keyboard is hidden only if some view has focus, since the window token comes from that
	 * view.
	 */
	private void hideKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onBackPressed() {
		hideKeyboard();
		// Back pops the editor only in list mode. In edit mode the editor was added with nothing
		// beneath it, so popping would leave an empty container; the activity finishes instead.
		// popBackStackImmediate runs at once, so the title reset follows the return to the list.
		if (getFragmentManager().getBackStackEntryCount() > 0 && mode == 1){
			getFragmentManager().popBackStackImmediate();
            getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_list_of_notes));
		}
		else
			finish();
	}
}
