/*
 * Poll events: a vote with option and total counts, an option selection by index, or PollEmpty
 * with no data.
 */
package me.welretor.ui.activityfeed.holders

sealed class PollEvent {

  data class VoteEvent(val pollId: String,
                       val optionId: String,
                       val optionVoteCount: Int,
                       val totalVotesCount: Int) : PollEvent()

  data class PollOptionSelection(val pollId: String,
                                 val selectedOptionIndex: Int) : PollEvent() {
    /**
     * Labels the type PollOptionSelectionEvent in logs, which differs from the class name.
     */
    override fun toString(): String {
      return "PollOptionSelectionEvent(pollId=$pollId, selectedOptionIndex=$selectedOptionIndex)"
    }
  }

  object PollEmpty : PollEvent()

}
