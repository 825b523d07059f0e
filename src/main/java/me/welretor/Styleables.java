package me.welretor;

/**
 * The styleable arrays under the name SessionSpeakerCard uses; they are the ones in
 * AgendaSyncManager.Styleables.
 */
public final class Styleables {

    private Styleables() {
    }

    /**
     * Same array instance as AgendaSyncManager.Styleables.ListCardView, so both names share one
     * attribute order.
     */
    public static final class Styleable {

        /** See AgendaSyncManager.Styleables.ListCardView for the attribute order. */
        public static final int[] ListCardView = AgendaSyncManager.Styleables.ListCardView;

        private Styleable() {
        }
    }
}
