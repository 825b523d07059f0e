/*
 * A base fragment that builds a ViewPager with a sliding tab strip from the list of fragment
 * classes and argument Bundles given by getTabs. On each view creation it makes a new
 * TabPagerAdapter that creates page fragments through the child fragment manager. The adapter is
 * also the strip's page listener, so currentPage follows the selected tab. When the fragment is
 * destroyed, the pager is hidden and the child fragments stored under the tags for pages 0 and 1
 * are removed.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public abstract class TabbedPagerFragment extends BaseFragment {

    private TabPagerAdapter adapter;
    private ViewPager viewPager;
    private int currentPage;

    private PagerSlidingTabStrip tabStrip;

    public static String makeFragmentTag(int index) {
        // The tag must match the one the pager adapter gives each page it adds, so child fragments
        // can be looked up by position; it holds the pager view's id.
        return "android:switcher:" + R.id.pager + ":" + index;
    }

    public TabPagerAdapter getAdapter() {
        return this.adapter;
    }

    public void setAdapter(TabPagerAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Calls made before the view exists, or after it is gone, are ignored.
     */
    public void selectTab(int index) {
        if (viewPager != null) viewPager.setCurrentItem(index);
    }

    public abstract List<Pair<Class<?>, Bundle>> getTabs();

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        v = inflater.inflate(R.layout.fragment_singlepane_empty, container, false);

        // The page index resets to 0 for every new view; onPageSelected updates it after that.
        setCurrentPage(0);
        viewPager = (ViewPager) v.findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);
        setAdapter(new TabPagerAdapter(getChildFragmentManager(), getTabs()));
        viewPager.setAdapter(getAdapter());

        tabStrip = (PagerSlidingTabStrip) v.findViewById(R.id.pager_indicator);
        tabStrip.setVisibility(View.VISIBLE);
        tabStrip.setViewPager(viewPager);
        // Registering the adapter as the listener is what keeps currentPage in step with user
        // swipes.
        tabStrip.setOnPageChangeListener(getAdapter());
        tabStrip.setThemeColor(UiUtils.getActionBarColor(getActivity()));
        onTabsLoaded();

        return v;
    }

    /**
     * Called once the tabs of a new view are set up.
     */
    protected void onTabsLoaded() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The options menu is rebuilt only after a view and adapter exist, so tab pages can
        // contribute their menu items.
        if (adapter != null) getActivity().invalidateOptionsMenu();
    }

    private void destroyTabs() {
        if (viewPager != null) {
            viewPager.setVisibility(View.GONE);
            viewPager.removeAllViews();
            // Removal is committed in a separate transaction for each tag that is found; a missing
            // fragment is skipped.
            for (int i = 0; i < 2; i++) {
                String fragTag = makeFragmentTag(i);
                Fragment frag = getChildFragmentManager().findFragmentByTag(fragTag);
                if (frag != null)
                    getChildFragmentManager().beginTransaction().remove(frag).commit();
            }
        }
    }

    public class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        /**
         * Each entry pairs a fragment class with its argument Bundle. The list's order sets the
         * tab positions, and its size is the page count.
         */
        private List<Pair<Class<?>, Bundle>> pages;

        TabPagerAdapter(FragmentManager fm, List<Pair<Class<?>, Bundle>> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page's Bundle must carry a "tabTitle" string, otherwise the title is null.
            return pages.get(position).second.getString("tabTitle");
        }

        @Override
        public Fragment getItem(int position) {
            Pair<Class<?>, Bundle> page = pages.get(position);
            // The fragment is created by class name through the outer fragment's fragment factory,
            // and the same Bundle instance from getTabs becomes its arguments.
            Fragment f = getFragmentManager().getFragmentFactory().instantiate(getContext().getClassLoader(), page.first.getName());
            f.setArguments(page.second);
            return f;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //nothing
        }

        @Override
        public void onPageSelected(int position) {
            setCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //nothing
        }
    }
}
