/*
 * Detects an @ mention or # hashtag being typed before the cursor and passes its partial text to a
 * listener. findTokenStart scans backward, notifies the listener, and returns where the query
 * starts. The token end is the cursor, and completions are inserted unchanged.
 */
package me.welretor.ui;

import android.widget.MultiAutoCompleteTextView;

public class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    private MentionListener listener;
    private int threshold = 0;

    public MentionTokenizer(MentionListener listener, int threshold) {
        this.listener = listener;
        this.threshold = threshold;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        boolean foundMention = false;
        boolean foundHashtag = false;
        int tokenStart = cursor;
        int spaceCount = 0;
        boolean wePossiblyFoundAToken = true;
        boolean lookingForSpaces = true;
        CharSequence search = text.subSequence(0, cursor);
        // Each step checks the character before index i and the one before that, so a marker at
        // index 0 is still found, and at least one character must follow it; "hi @jo" with cursor
        // 6 gives tokenStart 4 and query "jo".
        for (int i = tokenStart; i > 1; i--) {
            char hashOrAt = search.charAt(i-2);
            char c = search.charAt(i-1);
            tokenStart = i-1;

            if (!org.apache.commons.lang3.CharUtils.isAsciiAlphanumeric(c)) {
                lookingForSpaces = false;
            }
            // A mention is no longer matched once seven spaces were passed
            if (c == ' ') {
                if (++spaceCount >= 7) {
                    wePossiblyFoundAToken = false;
                }
            }

            if (wePossiblyFoundAToken && hashOrAt=='@') {
                foundMention = true;
                break;
            }

            // A hashtag matches only while every character after the # is an ASCII letter or
            // digit.
            if (lookingForSpaces && hashOrAt=='#') {
                foundHashtag = true;
                break;
            }
        }

        // When no marker is found, the token is empty and starts at the cursor.
        if (!foundMention && !foundHashtag) {
            return cursor;
        }

        if (foundMention) {
            listener.onMentionQuery(search.toString().substring(tokenStart));
        } else if (foundHashtag) {
            listener.onHashtagQuery(search.toString().substring(tokenStart));
        }

        return tokenStart;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {

        return cursor;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {

        return text;
    }
    
    public interface MentionListener {

        void onMentionQuery(String text);
        void onHashtagQuery(String text);
    }
}
