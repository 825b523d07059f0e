/*
 * Vote tally for one chosen poll option, set against the poll's total votes.
 */
package me.welretor.ui.activityfeed

data class VotedPollOption(
        val optionId: String,
        val optionVoteCount: Int,
        val totalVotesCount: Int
)
