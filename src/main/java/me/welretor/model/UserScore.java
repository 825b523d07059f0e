/*
 * Holds a user's point awards, badges and score, plus the score needed to count as a leader, as
 * Gson reads them.
 */
package me.welretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UserScore implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("PointAwards")
    private List<PointAward> pointAwards;

    @SerializedName("Badges")
    private List<Badge> badges;

    @SerializedName("LeaderScore")
    private int leaderScore;

	@SerializedName("Score")
	private int score;

    public List<PointAward> getPointAwards() {
        return pointAwards;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public int getLeaderScore() {
        return leaderScore;
    }

	public int getScore() {
		return score;
	}

    /**
     * Reaching the threshold is enough: a score of 100 with leaderScore 100 counts as a leader,
     * and so does 0 against 0 when both are missing.
     */
    public boolean isLeader() {
        return score >= leaderScore;
    }

    public boolean hasAwardsOrBadges() {

        // Null and empty lists both count as none, so the result is true only when at least one of
        // the lists has an element.
        boolean hasAwards = (pointAwards != null && pointAwards.size() > 0);
        boolean hasBadges = (badges != null && badges.size() > 0);

        return hasAwards || hasBadges;
    }
}
