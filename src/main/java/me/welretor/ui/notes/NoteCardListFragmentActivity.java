package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Screen with all of the user's session notes.
 */
public class NoteCardListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, NoteCardListFragmentActivity.class);
    }

    @Override
    protected Fragment createDefaultFragment() {
        // The list takes no arguments, so every launch shows all notes.
        return new NotesListFragment();
    }
}
