/*
 * Applies survey answers from a user dump to local storage. sync groups the dump's
 * question-to-item mappings by item and applies one batch of provider updates whose URIs carry
 * each item's question ids. It then reads the survey reference table and records each completed
 * survey in AppPreferences. flush clears the answered flag in AppPreferences for every question id
 * in the dump. Construction on the main thread is refused because sync runs the provider batch and
 * query synchronously.
 */
package me.welretor.cache;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.AppPreferences;
import me.welretor.db.provider.SurveyQuestionsTable;
import me.welretor.db.provider.SurveyReferenceTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.QuestionItemMapping;
import me.welretor.model.SurveyReference;
import me.welretor.model.UserDump;
import me.welretor.ui.itemlists.ListQueries;
import me.welretor.util.Logger;

public class ContentCacheSyncer {
    private UserDump userDump;

    public ContentCacheSyncer(UserDump userDump) {
        this.userDump = userDump;
        // Throws when built on the main thread, since sync does blocking provider work on the
        // caller's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalArgumentException("Cannot invoked from main thread");
        }
    }

    public void sync(Context context) {
        ArrayList<ContentProviderOperation> operations = buildUpdateOperations(groupQuestionsByItem(this.userDump.getSurveyQuestionResponses()));
        String AUTHORITY = context.getResources().getString(R.string.provider_authority);
        try {
            // A failed batch is only logged; the survey completions below are still applied.
            context.getContentResolver().applyBatch(AUTHORITY, operations);
        } catch (Exception e) {
            Logger.error(Logger.DEFAULT_TAG, e.toString(), e);
        }
        applySurveyCompletions(context);
    }

    /**
     * Example: the mappings (A, q1), (A, q2), (B, q1), (A, q1) give {A: {q1, q2}, B: {q1}};
     * repeated pairs collapse in the set.
     */
    public Map<String, Set<String>> groupQuestionsByItem(List<QuestionItemMapping> questionItemMappings) {
        Map<String, Set<String>> questionItemMap = new HashMap<>();
        for (QuestionItemMapping mapping : questionItemMappings) {
            Set<String> questionIds = new HashSet<>();
            if (questionItemMap.containsKey(mapping.getItemId())) {
                questionIds = questionItemMap.get(mapping.getItemId());
            }
            questionIds.add(mapping.getQuestionId());
            questionItemMap.put(mapping.getItemId(), questionIds);
        }
        return questionItemMap;
    }

    public void flush() {
        // Ids come straight from the dump, so a question listed for several items is cleared once
        // per listing.
        for (String questionId : getQuestionIds()) {
            AppPreferences.setSurveyAnswered(questionId, null);
        }
    }

    private void applySurveyCompletions(Context c) {
        Cursor cursor = c.getContentResolver().query(SurveyReferenceTable.CONTENT_URI, ListQueries.SurveyReferenceColumns.surveyReferenceColumns, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                SurveyReference ref = new SurveyReference(cursor);
                // Only completed references that name an item are recorded; the others are skipped
                // without clearing earlier records.
                if (ref.isCompleted() && ref.getItemId() != null) {
                    AppPreferences.setSurveyComplete(ref.getSurveyId(), ref.getItemId());
                }
            }
            cursor.close();
        }
    }

    private ArrayList<ContentProviderOperation> buildUpdateOperations(Map<String, Set<String>> questionItemMap) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (String itemId : questionItemMap.keySet()) {
            // One update per item. Question ids are joined with commas in set iteration order, so
            // {q1, q2} gives "q1,q2" or "q2,q1"; a blank item id is sent as an empty string.
            ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(SurveyQuestionsTable.updateCompletedSurveysUri(org.apache.commons.lang3.StringUtils.join(questionItemMap.get(itemId), ","), org.apache.commons.lang3.StringUtils.isNotBlank(itemId) ? itemId : ""));
            // The update is described by the URI; a placeholder value is still required
            builder.withValue("dummy", "value");
            operations.add(builder.build());
        }
        return operations;
    }

    /**
     * May hold duplicates when one question maps to several items.
     */
    protected List<String> getQuestionIds() {
        List<String> ids = new ArrayList<>();
        for (QuestionItemMapping mapping : this.userDump.getSurveyQuestionResponses()) {
            ids.add(mapping.getQuestionId());
        }
        return ids;
    }
}
