/*
 * Contract for a quick-action strip that a controller feeds note counts and bookmark state,
 * flashes, shows, hides and themes.
 */
package com.ralvavan.dp.reader.gui.quickaction;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

public interface QuickActionView
{
    void setNumberOfNotes(int noteCount);

    void setBookmarked(boolean value);

    void addListener(NoteActionListener actionListener);

    void removeListener(NoteActionListener actionListener);

    void flash();

    void hide();

    void show();

    void applyTheme(UserInterfaceService.Theme theme);

    /**
     * Callbacks the strip sends for its buttons and for refresh requests.
     */
    public interface NoteActionListener
    {
        void onShowNotes();

        void onCreateNote();

        void onBookmarkToggled();

        void onRefresh();
    }
}
