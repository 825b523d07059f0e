package me.welretor.ui.agenda.details;

/**
 * Build-time switches of the session details screen (AgendaDetailsFragment).
 */
public final class AgendaDetailsFlags {

    /**
     * Whether cards outside the agenda, such as the feed's upcoming session card, offer a button
     * that opens the session details.
     */
    private static final boolean ENABLED = true;

    private AgendaDetailsFlags() {
    }

    /**
     * A build-time constant: only a rebuild changes it, and no runtime setting does.
     */
    public static boolean isEnabled() {
        return ENABLED;
    }
}
