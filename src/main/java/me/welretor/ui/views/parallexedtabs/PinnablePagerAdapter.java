package me.welretor.ui.views.parallexedtabs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * A {@link FragmentPagerAdapter PagerAdapter} that can accept a {@link ScrollListener} for nested
 * fragments that extend {@link ListenableScrollFragment}
 */
public abstract class PinnablePagerAdapter extends FragmentPagerAdapter {

    private ScrollListener scrollListener;

    /**
     * Instantiates a new adapter.
     *
     * @param fm       the {@link FragmentManager}
     * @param listener the {@link ScrollListener}
     */
    public PinnablePagerAdapter(FragmentManager fm, ScrollListener listener) {
        super(fm);
        this.scrollListener = listener;
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment f = createFragment(position);

        if (f instanceof ListenableScrollFragment) {
            ((ListenableScrollFragment) f).setScrollListener(scrollListener);
        } else {
            throw new IllegalArgumentException("Fragment in PinnablePagerAdapter " +
                    " must implements ListenableScrollFragment ");
        }
        return f;
    }

    /**
     * Delegate for creating a fragment for a given position. The fragment has to then implement
     * {@link ListenableScrollFragment}
     *
     * @return the fragment for the given position
     */
    protected abstract Fragment createFragment(int position);
}
