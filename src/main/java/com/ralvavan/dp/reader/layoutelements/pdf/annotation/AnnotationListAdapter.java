/*
 * Lists annotation items and narrows them with a case-insensitive search over each annotation's
 * text, title and note. The full list is kept in allItems, while the filter replaces the adapter's
 * displayed items. A query that extends the previous one rescans only the previous results; any
 * other query rescans the full list, and an empty query restores everything.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.Filterable;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.List;

public class AnnotationListAdapter extends AFGenAdapter<AnnotationItem> implements Filterable {

	private AnnotationFilter filter;
	private List<AnnotationItem> allItems;
	private String lastConstraint = "";

	public AnnotationListAdapter(Context context, List<AnnotationItem> dataItems, Class<?> layoutResourceId) {
		super(context, dataItems, layoutResourceId);
		// Keeps a reference to the caller's list as the unfiltered source.
		allItems = dataItems;
	}

	@Override
	public Filter getFilter() {
		// One filter per adapter, so its remembered results and the adapter's lastConstraint stay
		// together across queries.
		if (filter == null) {
			filter = new AnnotationFilter();
		}
		return filter;
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	public class AnnotationFilter extends Filter {

		private List<AnnotationItem> lastItems;

		@Override
		protected Filter.FilterResults performFiltering(CharSequence constraint) {

			Filter.FilterResults results = new Filter.FilterResults();
			// With no displayed items, results.values stays null, and publishResults then sets the
			// displayed list to null.
			if (_dataItems == null) {
				return results;
			}

			if (constraint == null || constraint.length() == 0) {
				results.values = allItems;
				results.count = allItems.size();
			} else {

				// Typing "ab" after "a" scans only the items that matched "a"; typing "b" after
				// "ab" restarts from allItems.
				List<AnnotationItem> items = lastItems != null ? lastItems : _dataItems;
				if (lastItems == null || !constraint.toString().startsWith(lastConstraint)) {
					// Restart from the full list when the new query does not extend
					// the previous one.
					if (allItems != null) {
						items = allItems;
					}
				}

				final List<AnnotationItem> nlist = new ArrayList<AnnotationItem>();

				for (AnnotationItem ai : items) {
					IAnnotation annotation = ai.getAnnotation();
					boolean shouldAdd = false;

					String text = annotation.getText();
					String title = annotation.getTitle();
					String note = annotation.getNote();

					// Upper-casing both sides uses the default locale. Matching stops at the first
					// of text, title and note that contains the query.
					String constraintStr = constraint.toString().toUpperCase();

					// Keep items whose text, title or note contains the query.
					if (!shouldAdd && !TextUtils.isEmpty(text)) {
						shouldAdd |= text.toUpperCase().contains(constraintStr);
					}

					if (!shouldAdd && !TextUtils.isEmpty(title)) {
						shouldAdd |= title.toUpperCase().contains(constraintStr);
					}

					if (!shouldAdd && !TextUtils.isEmpty(note)) {
						shouldAdd |= note.toUpperCase().contains(constraintStr);
					}

					if (shouldAdd) {
						nlist.add(ai);
					}
				}

				results.values = nlist;
				results.count = nlist.size();

			}

			// Remembered so the next call can tell whether the new query extends this one.
			lastItems = (List<AnnotationItem>) results.values;
			lastConstraint = constraint == null ? "" : constraint.toString();

			return results;

		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Android runs publishResults on the UI thread after performFiltering, so the
			// displayed list is swapped and redrawn there.
			_dataItems = (List<AnnotationItem>) results.values;
			notifyDataSetChanged();
		}

	}

}
