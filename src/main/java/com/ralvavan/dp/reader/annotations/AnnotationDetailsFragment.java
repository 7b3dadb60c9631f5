/*
 * Lets the user edit a note's title and body in two text fields, then writes them back through the
 * annotation manager. The hosting activity passes the page, page id, manager, annotation and theme
 * through setters, not through the arguments bundle. onCreateView copies the annotation into the
 * fields and tints the title's underline. The menu's cancel item is drawn as a custom button whose
 * click is routed back through the activity's menu handling, where the activity calls cancel().
 * With no annotation set, saving creates a new note at the page's first location.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService.Theme;
import com.ralvavan.framework.utils.view.DensityUtils;

import es.rba.historianationalgeographic.android.R;

/**
 * Edits a note's title and text. Setters must be called before the view is created; without a
 * theme the views keep their default colours. Changes are saved in onDestroy unless cancel()
 * was called.
 */
public class AnnotationDetailsFragment extends Fragment {

	private View rootView;
    private EditText titleEdit;
    private EditText noteEdit;
	/**
	 * Only used when a new note is created; its first location entry becomes the note's position.
	 */
	private Page page;
	/**
	 * Passed to createNote as the new note's source id; NotesActivity fills it with the source
	 * name it was started with.
	 */
	private String pageId;
	/**
	 * Creates and persists notes; while null, saveAnnotation does nothing.
	 */
	private AnnotationManager annotationFactory;
	/**
	 * Null means a new note; saveAnnotation then creates one and stores it here.
	 */
	private IAnnotation annotation;
	/**
	 * Set only by cancel(); once true, onDestroy skips saving and the edits are dropped.
	 */
	private boolean cancelled = false;
	private Theme theme;

	public void setAnnotation(IAnnotation annotation) {
		this.annotation = annotation;
	}

	public AnnotationDetailsFragment() {
	}

	/**
	 * Creates a new instance of this fragment.
	 *
	 * @return The created fragment.
	 */
	public static AnnotationDetailsFragment newInstance() {
		// The bundle stays empty, so none of the state given through the setters is carried in the
		// fragment's arguments.
		AnnotationDetailsFragment fragment = new AnnotationDetailsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the cancel button does not appear.
        setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.afdpreader_fragment_annotation_details, container, false);
		
		titleEdit = (EditText) rootView.findViewById(R.id.note_title);
		noteEdit = (EditText) rootView.findViewById(R.id.note_text);
        // Lets link spans in the note text respond to taps.
        noteEdit.setMovementMethod(LinkMovementMethod.getInstance());

        // Only an existing annotation prefills the fields; a null note body leaves the field
        // empty.
        if (annotation != null && rootView != null) {
			titleEdit.setText(annotation.getTitle());
            if (annotation.getNote() != null) {
                noteEdit.setText(annotation.getNote());
            }
		}

        // The background is wrapped so it can be tinted, and mutate() keeps the tint from reaching
        // other views that share the drawable's state. Without a theme, the wrapped drawable is
        // put back untinted.
        Drawable wrapDrawable = DrawableCompat.wrap(titleEdit.getBackground());
        if (theme != null) DrawableCompat.setTint(wrapDrawable.mutate(), theme.getPrimaryColor());
        titleEdit.setBackgroundDrawable(wrapDrawable);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public void setPage(Page page){
		this.page = page;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_annotation_details, menu);

        // 8 dp in pixels, used as padding on all four sides of the cancel button.
        final int padding = DensityUtils.dpToPx(8);
        final MenuItem cancelItem = menu.findItem(R.id.action_cancel);

        // Replace the cancel action with a bold text button in the theme's text color
        cancelItem.setActionView(new Button(getActivity()) {
            {
                // These calls run in the anonymous Button's initializer, so the button is styled
                // before it is installed as the action view. The label reuses the menu item's
                // title.
                setText(cancelItem.getTitle());
                if (theme != null) setTextColor(theme.getTextColor());
                setAllCaps(true);
                setTypeface(getTypeface(), Typeface.BOLD);
                setPadding(padding, padding, padding, padding);
                setBackgroundColor(Color.TRANSPARENT);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Feature id 0 is the options panel, so the activity handles this click as
                        // a normal action_cancel selection.
                        AnnotationDetailsFragment.this.getActivity().onMenuItemSelected(0, cancelItem);
                    }
                });
            }
        });
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The cast requires the host to be an AppCompatActivity with a support action bar.
		super.onActivityCreated(savedInstanceState);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * If both fields are empty, the method returns without any change. An empty new note is never
	 * created, and an existing note is left as it was instead of being cleared. Otherwise it
	 * creates the note, or stamps the modification time and overwrites the note text and title. In
	 * both cases it then calls updateAnnotation.
	 */
	private void saveAnnotation() {
		if (annotationFactory != null) {

            String title = titleEdit.getText().toString();
            String note = noteEdit.getText().toString();
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(note)) {
				return;
			}

            if (title == null) {
                title = "";
            }

			if (annotation == null)	{
				// A new note needs page to be set; its first location entry places the note.
				annotation = annotationFactory.createNote(page.getLocationArray()[0], title, note, pageId);
			}
			else {
                annotation.setModificationDate(annotationFactory.getCurrentTimestamp());
				annotation.setNote(note);
				annotation.setTitle(title);
			}

			// Finally apply modifications in annotations
			annotationFactory.updateAnnotation(annotation);

		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The flag is false unless cancel() ran, so leaving by back or up also saves.
		if (!cancelled) {
			saveAnnotation();
		}
	}

	public void setAnnotationFactory(AnnotationManager annotationFactory) {
		this.annotationFactory = annotationFactory;
	}
	
	public void cancel(){
		cancelled  = true;
	}

    public void setTheme(Theme theme){
        this.theme = theme;
    }
}
