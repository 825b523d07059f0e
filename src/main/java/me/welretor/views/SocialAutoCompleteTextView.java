/*
 * Implements a multi-token autocomplete text field that suggests user mentions and hashtags as the
 * user types, then turns each chosen suggestion into a colored span that carries a FeedTextSpan.
 * The MentionTokenizer reports the current token to queryListener. The listener swaps in the
 * mention or hashtag cursor adapter and filters it against the local content provider, and a
 * server search caches its results locally. Clicking a suggestion calls insertAtCursor, which
 * wraps the typed token in a MentionSpan, and MentionTextWatcher drops spans whose text is edited.
 * getMetadataTags reads spans and #word matches back out, while isInserting keeps the watcher from
 * reacting to the view's own replacements.
 */
package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.cache.task.CacheExecutor;
import me.welretor.cache.task.ListCacheTask;
import me.welretor.db.dao.HashTagTask;
import me.welretor.db.dao.MentionsDao;
import me.welretor.db.provider.HashtagTable;
import me.welretor.db.provider.UsersTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.DeepLink;
import me.welretor.model.UserContact;
import me.welretor.model.UserProfile;
import me.welretor.model.ValueCount;
import me.welretor.model.activityfeed.FeedTextSpan;
import me.welretor.ui.MentionTokenizer;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class SocialAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

	private final String tag = ClassNames.getClassName(SocialAutoCompleteTextView.class);
	private Context context;
    /**
     * True only while insertSpan rewrites the text, so that MentionTextWatcher ignores the
     * resulting setText.
     */
    private boolean isInserting = false;
	/**
	 * Last token passed to either adapter's filter; an identical token arriving again is ignored,
	 * so the adapter is not re-filtered or swapped.
	 */
	private String currentQuery;
	@Inject
	CacheExecutor dataCache;
	private MentionAdapter mentionAdapter;
	private HashtagAdapter hashtagAdapter;
	/**
	 * Read once in setup; it gates only the server mention search, and local filtering still runs
	 * when it is false.
	 */
	private boolean mentionsEnabled = false;

	public SocialAutoCompleteTextView(Context context) {
		super(context);
		setup(context);
	}

	public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public SocialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

    /**
     * Method for programatically inserting a user mention from their {@link me.welretor.model.UserProfile}
     *
     * @param user user to insert
     */
    public void insertMention(UserProfile user) {
        // The span covers the display name plus one character from index 0, so the text must
        // already hold that many characters. Example: display name "Ann" gives length 4, turning
        // characters 0 to 4 into the span.
        FeedTextSpan span = new FeedTextSpan();
        span.setType("Mention");
        span.setValue(user.getUserId());
        span.setRoute("dd://" + DeepLink.LinkType.PROFILE + "/" + user.getUserId());
        span.setLength(user.getDisplayName().length() + 1);
        insertSpan(span, 0 /* offset */);
    }

    /**
     * Generate the metadataTags for the edittext.  Searches for mentions and hashtags
     * and returns a list of them.
     *
     * @return generated tags, empty list if none where found.
     */

    public List<FeedTextSpan> getMetadataTags() {
		List<FeedTextSpan> tags = new ArrayList<FeedTextSpan>();

        Editable builder = getEditableText();

        // build mentions
        int length = builder.length();
        // Mentions come only from MentionSpan objects attached by insertSpan, not from a text
        // pattern.
        for (MentionSpan mentionSpan : builder.getSpans(0, length, MentionSpan.class)) {
            FeedTextSpan span = mentionSpan.getMention();
            // The start is re-read from the editable because edits before the span shift it; this
            // also mutates the FeedTextSpan stored in the span.
            span.setStartIndex(builder.getSpanStart(mentionSpan));
            tags.add(span);
        }

        // build hashtags
        Matcher hashTagMatcher = Pattern.compile("#(\\w+)").matcher(builder);
        while (hashTagMatcher.find()) {
            FeedTextSpan tag = new FeedTextSpan();
            tag.setValue(hashTagMatcher.group().substring(1));
            tag.setType("Hashtag");
            tag.setRoute("dd://" + DeepLink.LinkType.HASHTAG + "/" + tag.getValue());
            tag.setStartIndex(hashTagMatcher.start());
            tag.setLength(hashTagMatcher.end() - hashTagMatcher.start());
            // A tag already in the list, as judged by FeedTextSpan's equals, is not added again.
            if (!tags.contains(tag))
                tags.add(tag);
        }

        return tags;

    }

    private void setup(Context context) {
		this.context = context;
		// Injection fills dataCache, which the server-search callbacks submit to.
		WelreTorApplication.getInstance().getConfiguration().inject(this);
		mentionsEnabled = AppPreferences.hasMoreUsers(context);

		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		// queryListener is a field initializer, so it is already assigned when the constructors
		// call setup.
		setTokenizer(new MentionTokenizer(queryListener, UiUtils.getActionBarColor(this.context)));

		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The cast assumes the current adapter is one of the two SuggestionAdapter
				// subclasses this view installs; queryListener swaps between them.
				insertAtCursor(((SuggestionAdapter) getAdapter()).getSuggestion(position));
			}
		});

		mentionAdapter = new MentionAdapter(context, null, 0);
		hashtagAdapter = new HashtagAdapter(context, null, 0);
		addTextChangedListener(new MentionTextWatcher());
		// The hashtag adapter is the default until a mention query swaps it out.
		setAdapter(hashtagAdapter);
		setThreshold(1);
	}

    /**
     * Inserts the {@link FeedTextSpan} into the text at cursor position.
     * @param span to be inserted
     */
    private void insertAtCursor(FeedTextSpan span) {
        // The span is taken to end at the cursor. Example: cursor at 10 and span length 5 give
        // offset 5, so characters 5 to 10 are wrapped.
        insertSpan(span, getSelectionEnd() - span.getLength());
    }

    /**
     * Inserts the {@link FeedTextSpan} into the text at at specified position.
     * @param span to be inserted
     * @param offset specified index to insert
     */
    private void insertSpan(FeedTextSpan span, int offset) {
        isInserting = true;

        span.setStartIndex(offset);
        // The characters already in the range become the span's visible text; the suggestion's
        // value is kept only in the FeedTextSpan.
        String s = getText().subSequence(span.getStartIndex(), span.getStartIndex() + span.getLength()).toString();
        SpannableString replacement = new SpannableString(s);
        // Exclusive on both ends, so text typed at either edge does not extend the colored span.
        replacement.setSpan(new MentionSpan(UiUtils.getActionBarColor(context), span), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A space is appended after the span. setText rebuilds the content, which is why the
        // cursor is set again below.
        setText(getText().replace(span.getStartIndex(), span.getStartIndex() + span.getLength(), TextUtils.concat(replacement, " ")));
        // Example: offset 5 and length 5 put the cursor at 11, just after the added space.
        setSelection(span.getStartIndex() + span.getLength() + 1);

        isInserting = false;
    }

	protected class HashtagAdapter extends SuggestionAdapter {

		private LayoutInflater inflater;

		public HashtagAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public FeedTextSpan getSuggestion(int position) {
			Cursor cursor = (Cursor) getItem(position);
			// Column 1 holds the hashtag text here, in bindView and in convertToString.
			String hashtag = cursor.getString(1);
			FeedTextSpan span = new FeedTextSpan();
			span.setType("Hashtag");
			span.setValue(hashtag);
			span.setRoute("dd://" + DeepLink.LinkType.HASHTAG + "/" + hashtag);
			// Length is the tag plus one, so the range insertAtCursor wraps starts one character
			// before the tag text.
			span.setLength(hashtag.length() + 1);
			return span;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView text = view.findViewById(android.R.id.text1);
			text.setText(cursor.getString(1));
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			return cursor.getString(1);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// A null constraint yields a null cursor, so the dropdown shows nothing.
			if (constraint != null) {
				return context.getContentResolver().query(HashtagTable.getSearchUri(constraint.toString()), ListQueries.HashtagColumns.hashtagColumns, null, null, null);
			}
			return null;
		}

	}

	/**
	 * Common base that lets the click listener ask whichever adapter is current for a
	 * FeedTextSpan.
	 */
	abstract private class SuggestionAdapter extends CursorAdapter {
		public SuggestionAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// Both subclasses here override this with their own content-provider queries.
			return getFilterQueryProvider().runQuery(constraint);
		}

		abstract public FeedTextSpan getSuggestion(int position);
	}

	protected class MentionAdapter extends SuggestionAdapter {

		private LayoutInflater inflater;

		public MentionAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public FeedTextSpan getSuggestion(int position) {
			Cursor cursor = (Cursor) getItem(position);
			FeedTextSpan span = new FeedTextSpan();
			// Column 1 becomes the mention value and profile route, while column 4, the displayed
			// name, sets the span length.
			span.setValue(cursor.getString(1));
			span.setType("Mention");
			span.setRoute("dd://" + DeepLink.LinkType.PROFILE + "/" + span.getValue());
			span.setLength(cursor.getString(4).length() + 1);
			return span;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.user_autocomplete, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String name = cursor.getString(4);
			TextView text = view.findViewById(R.id.user_autocomplete_text);
			text.setText(name);

			// show picture
			String photoPath = cursor.getString(5);
			// Both names are passed as null, so the profile is built only from the photo path and
			// the displayed name.
			String firstName = null;
			String lastName = null;

			UserProfile user = UserProfile.create(firstName, lastName, null, photoPath, name);
			CircularPersonView personView = view.findViewById(R.id.user_autocomplete_person_view);
			personView.setUser(user, 1, null);
			personView.setCircular(false);
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			return cursor.getString(4);
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			if (constraint != null) {
				// Results are sorted by first and then last name, case-insensitively, with an
				// empty exclusion list.
				return context.getContentResolver().query(UsersTable.mentionSearchUri(constraint.toString(), Collections.<String> emptyList()), ListQueries.UserNameColumns.userNameColumns, null, null, "first_name,last_name COLLATE NOCASE");
			}
			return null;
		}

	}

	private MentionTokenizer.MentionListener queryListener = new MentionTokenizer.MentionListener() {
		// lastQuery and hasResults persist across calls and decide whether the next mention query
		// hits the server.
		private String lastQuery = "";
		private boolean hasResults = true;

		@Override
		public void onMentionQuery(String query) {
			// Blank tokens and a repeat of the last token are ignored.
			if (!StringUtils.equals(currentQuery, query) && StringUtils.isNotBlank(query)) {
				currentQuery = query;
				mentionAdapter.getFilter().filter(query);
				setAdapter(mentionAdapter);

				// Skip the server search when this query only extends the previous
				// one and that search returned no results.
				if (mentionsEnabled && query.length() >= 3) {
					// Example: "joh" returned nothing; "john" contains "joh" with hasResults
					// false, so it is skipped, while "mar" does not contain it and is searched.
					if (!StringUtils.isNotBlank(lastQuery) || !query.contains(lastQuery) || hasResults) {
						searchMentions(query);
					}
					// Updated even when the search was skipped, so each later query is compared
					// with the latest one of three or more characters.
					lastQuery = query;
				}
			}
		}

		@Override
		public void onHashtagQuery(String query) {
			if (!StringUtils.equals(currentQuery, query) && StringUtils.isNotBlank(query)) {
				currentQuery = query;
				hashtagAdapter.getFilter().filter(query);
				setAdapter(hashtagAdapter);

				searchHashtags(query);
			}
		}

		private void searchMentions(final String query) {
			ApiResponseListener<List<UserContact>> response = new ApiResponseListener<List<UserContact>>() {
				@Override
				protected void onSuccess(ApiResponse<List<UserContact>> response) {
					// Set when the response arrives, so a query typed before then is checked
					// against the previous result.
					hasResults = !response.getValue().isEmpty();
					try {
						// Results are written to the local cache so later provider queries can
						// find them; the adapter is not refilled here.
						dataCache.submit(new ListCacheTask(new MentionsDao(), response.getValue()), null);
					} catch (Exception e) {
						Logger.error(tag, e.getMessage(), e);
					}
				}
			};
			ApiFacade.loadEvents(query, response);
		}

		private void searchHashtags(final String query) {
			ApiResponseListener<List<ValueCount>> response = new ApiResponseListener<List<ValueCount>>() {
				@Override
				protected void onSuccess(ApiResponse<List<ValueCount>> response) {
					// Writes the same hasResults flag that the mention search checks.
					hasResults = !response.getValue().isEmpty();
					try {
						dataCache.submit(new ListCacheTask(new HashTagTask(), response.getValue()), null);
					} catch (Exception e) {
						Logger.error(tag, e.getMessage(), e);
					}
				}
			};
			ApiFacade.loadMessages(query, response);
		}

	};

    /**
     * Collects the spans an edit overlaps before the change, then removes them afterwards,
     * deleting a span's whole text when the edit was a pure deletion. Example: a backspace inside
     * a mention erases the rest of it.
     */
    private class MentionTextWatcher implements TextWatcher {
        private final List<MentionSpan> spans = new ArrayList<MentionSpan>();
        private boolean deletion = false;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Computed before the isInserting check, so it reflects every edit.
            deletion = count > 0 && after == 0;
            if (isInserting) return;
            int end = start + count;
            Editable text = getEditableText();
            for (MentionSpan span : text.getSpans(start, end, MentionSpan.class)) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                // Strict overlap, so typing right next to a mention leaves the mention intact.
                if (spanStart < end && spanEnd > start) {
                    spans.add(span);
                }
            }
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        public void afterTextChanged(Editable s) {
            if (isInserting) return;
            Editable text = getEditableText();
            // Copied and cleared first because text.delete below fires this watcher again while
            // the loop runs.
            List<MentionSpan> pending = new ArrayList<MentionSpan>(spans);
            spans.clear();
            for (MentionSpan span : pending) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);
                text.removeSpan(span);
                // A span whose text was fully removed has equal ends and needs no further
                // deletion.
                if (deletion && spanStart != spanEnd) {
                    text.delete(spanStart, spanEnd);
                }
            }
        }
    }

    /**
     * Colors the mention text and carries the FeedTextSpan that getMetadataTags reads back.
     */
    private class MentionSpan extends ForegroundColorSpan {
        private FeedTextSpan mention;

        public MentionSpan(int color, FeedTextSpan mention) {
            super(color);
            this.mention = mention;
        }

        public FeedTextSpan getMention() {
            return mention;
        }
    }


}
