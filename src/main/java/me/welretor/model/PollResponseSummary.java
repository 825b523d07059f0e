package me.welretor.model;

import java.util.List;

/**
 * Response summary rebuilt from a stored poll row, where the counts are kept without the users.
 */
public class PollResponseSummary extends RecentUsersSummary {
    private static final long serialVersionUID = 1L;

    /**
     * Sets the total only. The option counts are set separately and are not checked against it.
     */
    public void setResponseCount(int count) {
        this.count = count;
    }

    public void setOptionCounts(List<OptionCount> options) {
        this.options = options;
    }
}
