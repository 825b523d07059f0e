/*
 * Reads surveys and their survey_reference rows, which carry per-item started and complete flags,
 * and updates those flags from a list of answered question ids, all on the SQLiteDatabase given to
 * the constructor. The listing queries left-join survey_reference so that surveys without such
 * rows still appear, and two of them wrap the third projection column so that a missing flag reads
 * as 0. updateSurveyReferences inserts missing reference rows before its UPDATE statements, so
 * those updates have rows to change.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SurveyDao {
    SQLiteDatabase database;

    SurveyDao(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Returns each distinct combination of the requested columns across all of survey_reference,
     * with no filter and no ordering.
     */
    protected Cursor querySurveyReferences(String[] projection) {
        String rawQuery = "SELECT " +
                "DISTINCT "
                + QueryUtils.joinColumns(projection)
                + " FROM "
                + "survey_reference";
        Cursor cursor = database.rawQuery(rawQuery, null);
        return cursor;
    }

    /**
     * Lists surveys with is_global=1. The projection is cloned so the caller's array is left
     * untouched. Its index-2 entry, which means at least three columns are needed, becomes for
     * example "IFNULL(survey_reference.complete, 0) AS complete", giving 0 for a survey whose
     * joined reference columns are NULL.
     */
    protected Cursor queryGlobalSurveys(String[] projection, String sortOrder) {
        projection = projection.clone();
        projection[2] = "IFNULL(" + projection[2] + ", 0) AS complete";
        String rawQuery = "SELECT "
                + "DISTINCT "
                + QueryUtils.joinColumns(projection)
                + " FROM "
                + "surveys"
                + " LEFT OUTER JOIN "
                + "survey_reference"
                + " ON "
                + "survey_reference" + "." + "survey_id"
                + " = "
                + "surveys" + "." + "survey_id"
                + " WHERE "
                + "surveys" + "." + "is_global" + "=1"
                + " ORDER BY " + sortOrder;
        final Cursor cursor = database.rawQuery(rawQuery, null);
        return cursor;
    }

    /**
     * Returns the survey named by the last path segment together with its reference row for the
     * item in the segment after "item"; segments [..., "item", "12", "5"] give item 12 and survey
     * 5. The item is tested in the ON clause instead of WHERE, which keeps the survey row, with
     * NULL reference columns, when no row exists for that item.
     */
    protected Cursor querySurveysByItem(final Uri uri, final String[] projection, final String sortOrder) {
        String itemId = null;
        List<String> path = uri.getPathSegments();
        // If no segment is "item", itemId stays null.
        for (int i = 0; i < path.size(); i++) {
            if (path.get(i).equals("item")) {
                itemId = path.get(i + 1);
                break;
            }
        }

        String surveyId = uri.getLastPathSegment();

        String[] surIds = uri.getLastPathSegment().split(",");

        String rawQuery = "SELECT "

                + "distinct "

                + QueryUtils.joinColumns(projection)

                + " FROM "

                + String.format("surveys LEFT OUTER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id AND %s.%s = ?",
                "survey_reference",
                "item_id"
        )

                + " where "
                + "surveys" + "." + "survey_id"
                + " = ? "
                + " order by " + sortOrder;

        // Argument order follows the placeholders in the text: the item id for ON, then the survey
        // id for WHERE.
        Cursor cursor = database.rawQuery(rawQuery, new String[]{itemId, surveyId});

        return cursor;
    }

    /**
     * Lists the surveys linked to the item in the last path segment, either through its list's
     * survey_list_mapping rows or through its own survey_reference rows. It also joins this item's
     * reference row for the flags, and the third column is wrapped as in queryGlobalSurveys.
     */
    protected Cursor queryItemSurveys(final Uri uri, final String[] projection, final String sortOrder) {
        String[] safeSurveyProjection = projection.clone();
        safeSurveyProjection[2] = "IFNULL(" + safeSurveyProjection[2] + ", 0) AS complete";
        final String itemId = uri.getLastPathSegment();

        final SQLiteQueryBuilder listQueryBuilder = new SQLiteQueryBuilder();

        listQueryBuilder.setTables(String.format(
                "%s AS i LEFT OUTER JOIN %s AS l ON i.%s = l.%s LEFT OUTER JOIN %s AS slm ON l.%s = slm.%s",
                "items",
                "list",
                "list_id",
                "list_id",
                "survey_list_mapping",
                "list_id",
                "list_id"
        ));

        // Each subquery pairs item ids with survey ids. An item without a list mapping or a
        // reference row yields a NULL survey id, which the inner JOIN on surveys further down
        // discards.
        final String surveyQuery1Sql = listQueryBuilder.buildQuery(
                new String[]{
                        "i." + "id",
                        "slm." + "survey_id",
                },
                null,
                null,
                null,
                null,
                null,
                null
        );

        final SQLiteQueryBuilder referenceQueryBuilder = new SQLiteQueryBuilder();

        referenceQueryBuilder.setTables(String.format(
                "%s AS i LEFT OUTER JOIN %s AS sr ON i.%s = sr.%s",
                "items",
                "survey_reference",
                "id",
                "item_id"
        ));

        final String surveyQuery2Sql = referenceQueryBuilder.buildQuery(
                new String[]{
                        "i." + "id",
                        "sr." + "survey_id"
                },
                null,
                null,
                null,
                null,
                null,
                null
        );

        final SQLiteQueryBuilder unionQueryBuilder = new SQLiteQueryBuilder();

        // UNION removes pairs found by both routes, so a survey reached both ways is listed once.
        final String unionQuerySql = unionQueryBuilder.buildUnionQuery(
                new String[]{
                        surveyQuery1Sql,
                        surveyQuery2Sql,
                },
                null,
                null
        );
        String joinQuerySql = " LEFT OUTER JOIN ( " + unionQuerySql + " ) b ON i." + "id" + "= b." + "id";

        joinQuerySql += " JOIN " + "surveys" + " ON b." + "survey_id" + " = " + "surveys" + "." + "survey_id";

        joinQuerySql += String.format(" LEFT OUTER JOIN %s ON %s.%s = %s.%s AND %s.%s = ?",
                "survey_reference",
                "surveys",
                "survey_id",
                "survey_reference",
                "survey_id",
                "survey_reference",
                "item_id"
        );

        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        queryBuilder.setDistinct(true);
        queryBuilder.setTables("items AS i " + joinQuerySql);

        // Both arguments are the item id. The first fills the ON-clause placeholder, which comes
        // earlier in the SQL because it is part of the table expression; the second fills WHERE
        // i.id = ?.
        final Cursor surveysByItemCursor = queryBuilder.query(
                database,
                safeSurveyProjection,
                "i." + "id" + " = ?",
                new String[]{itemId, itemId},
                null,
                null,
                sortOrder
        );

        return surveysByItemCursor;
    }

    /**
     * Returns the survey named by the last path segment with its reference rows. Several reference
     * rows can yield several result rows, since DISTINCT merges only identical ones.
     */
    protected Cursor querySurvey(final Uri uri, final String[] projection) {
        String safeProjection = QueryUtils.joinColumns(projection);

        final String surveyId = uri.getLastPathSegment();

        String rawQuery = "SELECT "

                + "distinct "

                + safeProjection

                + " FROM "

                + "surveys"

                + " LEFT OUTER JOIN "
                + "survey_reference"
                + " ON "
                + "survey_reference" + "." + "survey_id"
                + " = "
                + "surveys" + "." + "survey_id"

                + " where "
                + "surveys" + "." + "survey_id"
                + " = ?";

        Cursor cursor = database.rawQuery(rawQuery, new String[]{surveyId});

        return cursor;
    }


    /**
     * Reads the comma-separated QuestionIds and the optional ItemId from the query string; a blank
     * QuestionIds returns before any database work.
     */
    protected void updateSurveyReferences(final Uri uri) {
        String qids = uri.getQueryParameter("QuestionIds");
        String itemId = uri.getQueryParameter("ItemId");
        if (StringUtils.isBlank(qids)) return;
        final List<String> qmlist = Arrays.asList(qids.split(","));
        String itemCondition = StringUtils.isNotBlank(itemId) ? " AND " + "item_id" + " = ?" : "";

        final String[] placeHolderArgs = qmlist.toArray(new String[qmlist.size()]);
        // the item id is bound after the question id placeholders
        final String[] updateArgs = StringUtils.isNotBlank(itemId) ? ArrayUtils.addAll(placeHolderArgs, new String[]{itemId}) : placeHolderArgs;

        String insertSurveyRef = "SELECT distinct " + "survey_questions" + "." + "survey_id"
                + " FROM " + "survey_questions" + " WHERE " + "survey_questions" + "." + "question_id" + " IN ("
                + QueryUtils.placeholders(qmlist.size()) + ")";

        // Each survey containing any of the given questions gets a reference row for itemId; with
        // CONFLICT_IGNORE a conflicting insert is skipped and the existing row stays as it was.
        Cursor st = database.rawQuery(insertSurveyRef, placeHolderArgs);

        if (st != null) {
            if (st.moveToFirst()) {
                do {
                    database.insertWithOnConflict("survey_reference", null,
                            DDProvider.buildSurveyMappingValues(null, st.getString(0), itemId, false, false), SQLiteDatabase.CONFLICT_IGNORE);
                } while (st.moveToNext());
            }
            st.close();
        }

        // Without ItemId the item condition is empty, so started is set on those surveys' rows for
        // every item.
        String complete = "UPDATE " + "survey_reference" + " SET " + "started" + " = 1 "
                + " WHERE " + "survey_id" + " IN (" + insertSurveyRef + ")" + itemCondition;
        database.execSQL(complete, updateArgs);

        String incomplete = "SELECT distinct " + "survey_questions" + "." + "survey_id"
                + " FROM " + "survey_questions" + " WHERE " + "survey_questions" + "." + "question_id" + " NOT IN ("
                + QueryUtils.placeholders(qmlist.size()) + ")";

        // Marks complete every survey with no question outside the list. For survey A with q1,q2
        // and survey B with q1,q3, QuestionIds=q1,q2 puts B in the subquery, so only A's rows get
        // complete=1. A survey with no survey_questions rows is never in the subquery, so it is
        // marked as well.
        complete = "UPDATE " + "survey_reference" + " SET " + "complete" + " = 1 "
                + " WHERE " + "survey_id" + " NOT IN (" + incomplete + ")" + itemCondition;
        database.execSQL(complete, updateArgs);
    }

}
