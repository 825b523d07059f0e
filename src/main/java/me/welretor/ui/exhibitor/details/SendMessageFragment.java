/*
 * Lets the user compose a message to one item. The item id comes from the arguments set by
 * newInstance, and onCreate injects dependencies, then closes the activity with an error toast if
 * the id is missing. onCreateView binds the views and restarts loader 100, which queries the
 * item's row. onLoadFinished stores the item's name and fills the to, from and body fields from
 * the current user's profile. Choosing send queues a FollowerJob2 with the item id and the edited
 * text on jobManager, shows a toast and closes the activity.
 */
package me.welretor.ui.exhibitor.details;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.db.provider.ItemsTable;
import me.welretor.jobs.FollowerJob2;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Item;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.ListQueries;

import org.apache.commons.lang3.StringUtils;

public class SendMessageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Read from the "itemId" argument. It is both the key for the loader's item URI and the target
	 * of the queued job.
	 */
	private String itemId;
	/**
	 * Holds the loaded item's name, not an address. It is shown as the recipient and inserted into
	 * the message body.
	 */
	private String toEmail;
	
	@BindView(R.id.send_message_fragment_to_email) TextView mToEmailTextView;
	@BindView(R.id.send_message_fragment_from_email) TextView mFromEmailTextView;
	@BindView(R.id.send_message_fragment_message) EditText mMessageEditText;

	@Inject JobManagerSingleton jobManager;
	
	/**
	 * The "itemId" key must match the one onCreate checks, or the screen closes with an error.
	 */
	public static SendMessageFragment newInstance(String itemId) {
		SendMessageFragment messageFragment = new SendMessageFragment();
		Bundle args = new Bundle();
		args.putString("itemId", itemId);
		messageFragment.setArguments(args);
		return messageFragment;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		switch (id) {
			case 100: {
				Uri uri = ItemsTable.getUri(itemId);
				return new CursorLoader(getActivity(), uri,
					ListQueries.ItemDetailColumns.itemDetailColumns, null, null, null);
			}
		}
		return null;
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first row is used. With no cursor or no row, the fields stay empty.
		if (data != null && (data.moveToFirst())) {
			Item item = new Item(data, false);
			toEmail = item.getName();
			populateFields();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WelreTorApplication.getInstance().getConfiguration().inject(this);
		// Without the argument, itemId stays null and the activity is finished; setHasOptionsMenu
		// still runs afterward.
		if (getArguments() != null && getArguments().containsKey("itemId")) {
			itemId = getArguments().getString("itemId");
		} else {
			Toast.makeText(getActivity(), getActivity().getString(R.string.error), Toast
				.LENGTH_SHORT).show();
			getActivity().finish();
		}
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
		savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_send_message, container, false);
		ButterKnife.bind(this, view);
		// fill info from loader
		LoaderManager.getInstance(this).restartLoader(100, null, this);
		return view;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.compose_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_send:
				// Whatever text is in the field, including empty text, is queued before the
				// activity closes.
				sendMessage();
				getActivity().finish();
				return true;
			case android.R.id.home:
				getActivity().finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void populateFields() {
		UserProfile profile = AppPreferences.getCurrentUser(getActivity());
		mToEmailTextView.setText(toEmail);
		mFromEmailTextView.setText(profile.getEmail());
		String body = buildMessageBody(profile);
		mMessageEditText.setText(body);
		// Places the cursor after the prefilled text so typing continues at the end.
		mMessageEditText.setSelection(body.length());
	}
	
	private String buildMessageBody(UserProfile profile) {
		String userId = AppPreferences.getUserId(getActivity());
		String senderInfo = buildSenderInfo(profile);
		
		// The template receives its arguments in this order: the user id twice, then the item
		// name, then the sender block.
		return getString(R.string.send_message_body, userId, userId, toEmail, senderInfo);
	}
	
	private String buildSenderInfo(UserProfile profile) {
		// Builds the sender block: a blank line, the name, then a title/company line, then the
		// user name. For example, title "Manager" with a blank company gives "\n\nFirst
		// Last\nManager\nusername". With both blank, the middle line is omitted.
		String name = profile.getFirstName2() + " " + profile.getLastName2();
		String title = profile.getTitle();
		String company = profile.getCompany();
		String userName = AppPreferences.getUserName(getActivity());
		String info = "\n\n" + name;
		if (!StringUtils.isBlank(title) && !StringUtils.isBlank(company)) {
			info += "\n" + getString(R.string.title_at_company, title, company);
		} else if (!StringUtils.isBlank(title)) {
			info += "\n" + title;
		} else if (!StringUtils.isBlank(company)) {
			info += "\n" + company;
		}
		info += "\n" + userName;
		return info;
	}
	
	private void sendMessage() {
		// The toast confirms only that the job was queued; it is shown before the job runs.
		final FollowerJob2 job = new FollowerJob2(itemId, mMessageEditText.getText().toString());
		jobManager.addJob(job);
		Toast.makeText(getActivity(), getString(R.string.message_sent), Toast.LENGTH_LONG).show();
	}
	
}
