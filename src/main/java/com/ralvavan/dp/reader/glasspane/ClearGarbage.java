/*
 * Empties the byte arrays held by the owning LimitTester, asks the VM to collect garbage and logs
 * that it did so.
 */
package com.ralvavan.dp.reader.glasspane;

import android.support.annotation.NonNull;
import android.util.Log;

class ClearGarbage implements DebugBar.ItemAction {
	final LimitTester owner;

	ClearGarbage(LimitTester owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(@NonNull DebugBar.Item item) {
		owner.garbage.clear();
		System.gc();
		Log.d("DEBUG", "Garbages should have been cleared :).");
	}
}
