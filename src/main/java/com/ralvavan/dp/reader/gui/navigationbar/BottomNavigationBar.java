package com.ralvavan.dp.reader.gui.navigationbar;

import android.content.Context;

import com.ralvavan.dp.reader.gui.navigation.NavigationBar;

/**
 * The navigation bar shown at the bottom of the reader in navigation state (begin, previous,
 * next, resume, close); its buttons go to the navigation bar listener.
 */
public class BottomNavigationBar extends NavigationBar {

    public BottomNavigationBar(Context context) {
        super(context);
    }
}
