package me.welretor.db.dao;

public class QueryUtils  {

    /**
     * @return the given columns joined by commas.
     */
    protected static String joinColumns(String[] projection) {
        StringBuilder builder = new StringBuilder();
        // Counts down so no comma follows the last column, e.g. {"a","b"} gives "a,b". An empty
        // array gives "".
        int remaining = projection.length;

        for (String s : projection) {
            builder.append(s);
            if (remaining != 1)
                builder.append(",");
            remaining--;
        }

        return builder.toString();
    }

    /**
     * @return a comma-delimited list of a set number of question marks.
     */
    protected static String placeholders(int count) {
        StringBuilder sb = new StringBuilder(count * 2 - 1); // e.g., "?,?,?" has length 2*3-1
        sb.append("?");
        for (int i = 1; i < count; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }


}
