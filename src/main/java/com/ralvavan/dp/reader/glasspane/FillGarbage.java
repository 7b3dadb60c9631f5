/*
 * Fills the heap with 512 KiB byte arrays kept in the owning LimitTester until allocation fails,
 * then releases about 3% of them from the front of the list.
 */
package com.ralvavan.dp.reader.glasspane;

import android.support.annotation.NonNull;
import android.util.Log;

class FillGarbage implements DebugBar.ItemAction {
	final LimitTester owner;

	FillGarbage(LimitTester owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(@NonNull DebugBar.Item item) {
		try {
			for (;;) {
				byte[] array = new byte[524288]; // .5 MiB
				owner.garbage.add(array);
			}
		} catch (OutOfMemoryError e) {

		}
		Log.d("DEBUG", "Memory is filled with garbages (can't allocate" +
				" another 512KiB blocks), freeing 3%.");
		long sz = owner.garbage.size();
		// The division goes through float and the result is stored back as a long: 250 chunks give
		// 2.5, stored as 2, times 3 is 6 removed. Fewer than 100 chunks remove none.
		sz /= 100f;
		sz *= 3; // remove 3% of the chunks
		for (int i = 0; i < sz; i++) {
			owner.garbage.remove(0);
		}
	}

}
