/*
 * Mutable poll card UI state; selectedIndex starts at -1 and every flag starts false.
 */
package me.welretor.ui.activityfeed

class PollItem(
        itemId: String,
        var submitted: Boolean = false,
        var selectedIndex: Int = -1,
        var votedOption: VotedPollOption? = null,
        var showResults: Boolean = false,
        var voteEnabled: Boolean = false
) : FeedItem(itemId)
