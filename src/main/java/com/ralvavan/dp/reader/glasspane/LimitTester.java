/*
 * Adds a "Limit tester" group under the given parent item with two actions that share this
 * builder's garbage list: one fills the heap with retained arrays, the other empties the list and
 * requests collection.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;

import java.util.ArrayList;
import java.util.List;

final class LimitTester implements DebugBar.MenuBuilder {
	/**
	 * Owned here and changed only through FillGarbage and ClearGarbage. Each new tester starts
	 * with an empty list.
	 */
	List<byte[]> garbage;
	final DebugBar.Item parent;

	LimitTester(DebugBar.Item parent) {
		this.parent = parent;
		garbage = new ArrayList<byte[]>();
	}

	@Override
	public void build(final @NonNull Context context, final @Nullable String previewUrl,
	                  final @NonNull AVEDocument document,
	                  final @NonNull ReaderView engine) {
		DebugBar.Item limitTester = DebugBar.addItem(parent, "Limit tester", null);

		DebugBar.addItem(limitTester, "Fill with garbages", new FillGarbage(this));

		DebugBar.addItem(limitTester, "Clear and GC", new ClearGarbage(this));

	}
}
