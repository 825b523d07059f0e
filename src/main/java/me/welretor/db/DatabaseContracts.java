package me.welretor.db;

/**
 * Content URIs of the provider database ("Flock_DB", served by DDProvider under the authority
 * R.string.provider_authority), grouped per table. Each nested *Table class is the provider table
 * class of the same name in db.provider, so its URI builders, table schema and mime types are the
 * ones DDProvider matches.
 */
public final class DatabaseContracts {

    /**
     * Static holder; only the nested table classes are used.
     */
    private DatabaseContracts() {
    }

    /**
     * These subclasses are empty and inherit everything, so their URIs and schema are exactly
     * those of the provider tables.
     */
    public static class BeaconMessagesTable extends me.welretor.db.provider.BeaconMessagesTable {
    }

    public static class BoothTable extends me.welretor.db.provider.BoothTable {
    }

    public static class FilterTable extends me.welretor.db.provider.FilterTable {
    }

    public static class ItemsTable extends me.welretor.db.provider.ItemsTable {
    }

    public static class LeadTable extends me.welretor.db.provider.LeadTable {
    }

    public static class SurveyQuestionsTable extends me.welretor.db.provider.SurveyQuestionsTable {
    }

    public static class SurveysTable extends me.welretor.db.provider.SurveysTable {
    }

    public static class UsersTable extends me.welretor.db.provider.UsersTable {
    }
}
