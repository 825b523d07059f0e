/*
 * Hosts the note editor. The two intent factories pack a session id, a title and, for edits, the
 * existing note text into extras. onCreate passes those extras unchanged to a new
 * NoteEditorFragment as its arguments, so the keys used here must match the ones the fragment
 * reads.
 */
package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

public class NewNoteActivity extends TabFragmentActivity {


	/**
	 * Leaves out the existing-note extra, so the editor starts empty and its discard check
	 * compares against an empty string.
	 */
	public static Intent createIntent(Context context, String sessionID, String title) {
		Intent i = new Intent(context, NewNoteActivity.class);
		i.putExtra("sessionTitle", title);

		i.putExtra("sessionID", sessionID);
		return i;
	}

	public static Intent createEditIntent(Context context, String sessionID, String title, String existingNote) {
		Intent i = new Intent(context, NewNoteActivity.class);
		i.putExtra("sessionExistingNote", existingNote);
		i.putExtra("sessionID", sessionID);
		i.putExtra("sessionTitle", title);

		return i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(true);
		// The up button shows a cancel icon, and the editor fragment treats this home item as a
		// request to discard.
		getSupportActionBar().setHomeAsUpIndicator(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_action_cancel));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitleText(getResources().getString(R.string.notes));

		Fragment frag = new NoteEditorFragment();
		frag.setArguments(getIntent().getExtras());
		showFragment(frag);
	}

}
