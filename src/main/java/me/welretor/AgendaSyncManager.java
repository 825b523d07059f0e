package me.welretor;

import me.welretor.kcwmh.walmartevents.R;

/**
 * Holds the styleable attribute arrays the custom views read in their constructors. The views read
 * the attributes by index, so each array must list its attributes in the order given here.
 */
public final class AgendaSyncManager {

    /**
     * Holds constants only and is never instantiated.
     */
    private AgendaSyncManager() {
    }

    /**
     * Views read these arrays by position, so the attribute order in each styleable declaration
     * must match the order listed on each field.
     */
    public static final class Styleables {

        /** 0 showNames (boolean), 1 minTouchableSize (dimension). */
        public static final int[] HorizontalPersonListView = R.styleable.HorizontalPersonListView;

        /**
         * 0 horizontal (boolean), 1 maximum items (integer), 2 footer item limit (integer),
         * 3 subtitle (string), 4 title (string).
         */
        public static final int[] ListCardView = R.styleable.ListCardView;

        /** 0 background colour, 1 corner radius (dimension), 2 highlight colour. */
        public static final int[] PlaceHolderView = R.styleable.PlaceHolderView;

        /** 0 icon (drawable). */
        public static final int[] IconPreference = R.styleable.IconPreference;

        /** 0 message (string). */
        public static final int[] SyncStatusView = R.styleable.SyncStatusView;

        /** 0 background colour. */
        public static final int[] RoundedButton = R.styleable.RoundedButton;

        private Styleables() {
        }
    }
}
