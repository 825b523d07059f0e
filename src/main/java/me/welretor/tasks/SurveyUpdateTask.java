/*
 * Records a survey's started or completed state, for an optional item, as an upsert on the survey
 * reference table in the background, then calls a listener on the main thread. The two static
 * helpers build the reference and start the task with the application context. doInBackground
 * hands the work to saveAnswer, and onPostExecute hands off to notifyListener, so either step can
 * be overridden.
 */
package me.welretor.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import me.welretor.AppPreferences;
import me.welretor.WelreTorApplication;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.provider.SurveyReferenceTable;
import me.welretor.db.provider.SurveysTable;
import me.welretor.model.SurveyReference;

import org.apache.commons.lang3.StringUtils;

public class SurveyUpdateTask extends AsyncTask<SurveyReference, Void, Void> {

    /**
     * Callback run on the main thread after the save ends. It receives no result or error detail.
     */
    public interface SurveyListener {
        void surveyUpdated();
    }

    private Context context;
    private SurveyListener listener;

    public SurveyUpdateTask(Context context, SurveyListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void submitSurvey(String surveyId, String itemId, SurveyListener listener) {
        WelreTorApplication app = WelreTorApplication.getInstance();
        SurveyReference surveyReference = new SurveyReference();
        surveyReference.setSurveyId(surveyId);
        surveyReference.setItemId(itemId);
        surveyReference.setStarted(true);
        new SurveyUpdateTask(app, listener).execute(surveyReference);
    }

    /**
     * Unlike submitSurvey, this also marks the survey completed and records that in preferences.
     * The preference write happens at once on the calling thread, before the background save has
     * run.
     */
    public static void submitSurveyAndMark(String surveyId, String itemId, SurveyListener listener) {
        WelreTorApplication app = WelreTorApplication.getInstance();
        SurveyReference surveyReference = new SurveyReference();
        surveyReference.setSurveyId(surveyId);
        surveyReference.setItemId(itemId);
        surveyReference.setStarted(true);
        surveyReference.setCompleted(true);
        new SurveyUpdateTask(app, listener).execute(surveyReference);
        AppPreferences.setSurveyComplete(surveyId, itemId);
    }

    @Override
    protected Void doInBackground(SurveyReference... params) {
        return saveAnswer(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        notifyListener(aVoid);
    }

    protected Void saveAnswer(SurveyReference... params) {
        // Only the first reference is used, and any others passed to execute are ignored.
        SurveyReference sr = params[0];
        ContentValues values = DDProvider.buildSurveyMappingValues(sr.getNote(), sr.getSurveyId(), sr.getItemId(), sr.isStarted(), sr.isCompleted());

        int rows;
        Uri referenceUri = SurveyReferenceTable.contentUri;
        // A blank item id means the survey is not tied to an item. That row is matched with IS
        // NULL, because SQL equality never matches null.
        if (StringUtils.isBlank(sr.getItemId())) {
            // Match survey with only surveyId (no ItemId):
            String where = "survey_id = ? AND item_id IS NULL";
            rows = context.getContentResolver().update(referenceUri, values, where, new String[]{ sr.getSurveyId() });

            // Update-then-insert works as an upsert. Zero changed rows means no row exists yet for
            // this survey, so one is added.
            if (rows == 0) {
                context.getContentResolver().insert(referenceUri, values);
            }

            context.getContentResolver().notifyChange(SurveysTable.globalContentUri, null);
        } else {
            // Match survey with ItemId:
            String where = "survey_id = ? AND item_id = ?";
            rows = context.getContentResolver().update(referenceUri, values, where, new String[]{ sr.getSurveyId(), sr.getItemId() });

            if (rows == 0) {
                context.getContentResolver().insert(referenceUri, values);
            }

            // Notifies only this item's survey URI, while the branch without an item notifies the
            // global survey URI.
            context.getContentResolver().notifyChange(SurveysTable.itemUri(sr.getItemId()), null);
        }

        return null;
    }

    protected void notifyListener(Void aVoid) {
        if (this.listener != null) {
            this.listener.surveyUpdated();
        }
    }
}
