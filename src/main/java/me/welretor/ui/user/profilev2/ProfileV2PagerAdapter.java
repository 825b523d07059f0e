/*
 * Supplies the three profile tabs, about, activity and network, to a ViewPager. It keeps weak
 * references to the tab fragments it has created so callers can reach them by position. When
 * setViewModel replaces the model, notifyDataSetChanged makes the pager call getItemPosition for
 * each live tab. That call pushes the new model into tabs that extend ProfileV2BaseFragment.
 */
package me.welretor.ui.user.profilev2;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;

import me.welretor.kcwmh.walmartevents.R;

public class ProfileV2PagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private ProfileV2ViewModel viewModel;
    /**
     * Entries are keyed by position and held weakly, so the cache does not keep fragments alive.
     * They are added in instantiateItem and removed in destroyItem.
     */
    private SparseArray<WeakReference<Fragment>> fragments = new SparseArray<>();

    public ProfileV2PagerAdapter(FragmentManager fm, Context context, ProfileV2ViewModel viewModel) {
        super(fm);
        this.context = context;
        this.viewModel = viewModel;
    }

    /**
     * Returns null when the position was never created, was destroyed, or its fragment has been
     * collected.
     */
    public Fragment getCachedFragment(int position) {
        if (fragments.get(position) != null) {
            return fragments.get(position).get();
        } else {
            return null;
        }
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment manager calls this only when it has no fragment for the position, so new
        // tabs get the model that is current at that moment.
        switch (position) {
            case 0:
                return ProfileV2AboutFragment.newInstance(viewModel);
            case 1:
                // The activity tab is built from the user id alone, not from the view model.
                return ProfileV2ActivityFragment.findViewForItem(viewModel.userId);
            case 2:
                return ProfileV2NetworkingFragment.newInstance(viewModel);
            default:
                throw new IllegalArgumentException("User profile Cannot have more then three tabs");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pushes the latest view model into already created tabs
        if (object instanceof ProfileV2BaseFragment) {
            ((ProfileV2BaseFragment) object).setViewModel(viewModel);
        }


        // The default result is POSITION_UNCHANGED, so existing tabs are updated in place rather
        // than recreated.
        return super.getItemPosition(object);
    }


    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.about);
            case 1:
                return context.getString(R.string.activity);
            case 2:
                return context.getString(R.string.Network);
            default:
                return "";
        }
    }

    void setViewModel(ProfileV2ViewModel data) {
        this.viewModel = data;
        notifyDataSetChanged();
    }
}
