/*
 * A full-screen editor for one session's note. bindViews reads the session id, title and optional
 * existing text from the arguments. The done item deletes the note when the text is blank and
 * saves it otherwise. The up button and back press compare the text with the original and either
 * close at once or ask before discarding. A text watcher sends one metric the first time non-blank
 * text appears.
 */
package me.welretor.ui.notes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.dao.SessionNoteDao;
import me.welretor.db.tables.NotesTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;

public class NoteEditorFragment extends BaseFragment {

	/**
	 * Baseline for the discard check; it stays empty for a new note, so an untouched empty editor
	 * closes without a prompt.
	 */
	private String originalNote = "";
	/**
	 * Becomes true on the first non-blank text, so the enter-text metric is sent at most once per
	 * fragment instance.
	 */
	private boolean textEdited = false;
	private EditText editText;
	private String sessionId;
	private String sessionTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.add_new_note, container, false);
		// Arguments are read before the watcher is attached, so loading an existing note's text
		// sends no enter-text metric.
		bindViews(rootView);

		watchTextChanges();

		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_create_profile, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			confirmDiscard();
			return true;
		} else if(item.getItemId() == R.id.action_done){
			onDoneClicked();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean handleBackPress(int navMethod) {
		// confirmDiscard returns false only after it has already finished the activity, and then
		// the default back handling also runs; true means a dialog is open and the press is
		// consumed.
		if(!confirmDiscard()) {
			return super.handleBackPress(navMethod);
		}

		return true;
	}

	/**
	 * Checks to see if the user is modifying the note.
	 * @return true if the user was prompted to discard modified note.
	 */
	private boolean confirmDiscard() {

		// Only an exact match counts as unchanged, so typing and then deleting a character closes
		// without a prompt, while added trailing spaces bring up the dialog.
		if(org.apache.commons.lang3.StringUtils.equals(editText.getText().toString(), originalNote)) {
			getActivity().finish();
			return false;
		} else {
			MetricBuilder.create()
					.withMetricType("action")
					.withIdentifier("discardSessionNoteButton")
					.withProperty("ItemId", (Object) sessionId)
					.send();

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The dialog can't be cancelled by tapping outside it, so the user must pick discard
			// or cancel; cancel only dismisses it and leaves the editor open.
			builder.setMessage(R.string.discard_alert_dialog)
					.setCancelable(false)
					.setPositiveButton(R.string.discard_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							trackDiscardConfirmed();
							getActivity().finish();
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}

		return true;
	}

	/**
	 * Called if user confirms a cancel of edits.
	 */
	private void trackDiscardConfirmed() {
		MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("discardSessionNoteConfirmButton")
				.withProperty("ItemId", (Object) sessionId)
				.send();
	}

	/**
	 * Called when the user pressed done when editing a note.
	 */
	private void onDoneClicked(){
		MetricBuilder metric = MetricBuilder.create()
				.withMetricType("action")
				.withIdentifier("saveSessionNoteButton")
				.withProperty("ItemId", (Object) sessionId);

		// isBlank treats whitespace-only text as empty, so a note of spaces is deleted rather than
		// saved.
		boolean noteEmpty = org.apache.commons.lang3.StringUtils.isBlank(editText.getText());

		metric.withProperty("IsBlank", Boolean.valueOf(noteEmpty));
		metric.send();

		if(noteEmpty){
			deleteNote();
		} else if(!saveNote()){
			Toast.makeText(getActivity(), R.string.Error_saving_note, Toast.LENGTH_LONG).show();
			return;
		}

		getActivity().finish();
	}

	/**
	 * Delete note.
	 */
	private void deleteNote() {
		SessionNoteDao dao = new SessionNoteDao();
		dao.deleteNote(getActivity(),
				sessionId,
				AppPreferences.getUserId(getContext()));

	}

	/**
	 * Builds the note from the editor and saves it.
	 */
	private boolean saveNote() {
		SessionNoteDao dao = new SessionNoteDao();

		NotesTable note = new NotesTable();

		note.setSessionId(sessionId);
		note.setUserId(AppPreferences.getUserId(getContext()));
		// Dereferences the held session directly, so a session must be loaded before a save.
		note.setApplicationId(SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId());
		if(org.apache.commons.lang3.StringUtils.isNotBlank(sessionTitle)) {
			note.setTitle(sessionTitle);
		} else {
			note.setTitle(getResources().getString(R.string.untitled_note));
		}
		note.setContent(editText.getText().toString());

		// The update time is stored as a string of milliseconds since the epoch.
		note.setUpdatedAt(String.valueOf(System.currentTimeMillis()));

		return dao.updateNote(getActivity(), note);
	}

	/**
	 * Init views, set bundled note content.
	 */
	private void bindViews(View rootView) {
		editText = (EditText) rootView.findViewById(R.id.add_new_note);

		Bundle bundle = getArguments();

		// Each key is optional; a missing sessionID leaves sessionId null, and that null then goes
		// into the metrics and the save.
		if(bundle != null && bundle.containsKey("sessionExistingNote")) {
			originalNote = bundle.getString("sessionExistingNote");
			editText.setText(originalNote);
		}

		if(bundle != null && bundle.containsKey("sessionID")) {
			sessionId = bundle.getString("sessionID");
		}

		if(bundle != null && bundle.containsKey("sessionTitle")) {
			sessionTitle = bundle.getString("sessionTitle");
		}
	}

	private void watchTextChanges() {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				//no op
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
				//no op
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if(org.apache.commons.lang3.StringUtils.isNotBlank(s) && !textEdited){
					textEdited = true;

					MetricBuilder.create()
							.withMetricType("action")
							.withIdentifier("enterTextSessionNote")
							.withProperty("ItemId", (Object) sessionId)
							.send();
				}
			}

		});
	}
}
