package me.welretor.progressindicatorfab;

import me.welretor.kcwmh.walmartevents.R;

/**
 * The resources FabProgressIndicatorView inflates: the fab_loader layout with its ImageView "fab"
 * and its ProgressIndicatorView "progress_indicator".
 */
final class Resources2 {

    /**
     * Must name the layout FabProgressIndicatorView inflates.
     */
    static final class Layouts {
        static final int fab_loader = R.layout.fab_loader;

        private Layouts() {
        }
    }

    /**
     * Ids of views inside fab_loader; both must stay in that layout.
     */
    static final class Ids {
        static final int fab = R.id.fab;
        static final int progress_indicator = R.id.progress_indicator;

        private Ids() {
        }
    }

    private Resources2() {
    }
}
