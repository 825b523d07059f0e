/*
 * Hosting activity whose default fragment is a new TargetedOfferListFragment.
 */
package me.welretor.ui.targetedoffers;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class TargetedOfferListFragmentActivity extends TabFragmentActivity
{
    @Override
    protected Fragment createDefaultFragment()
    {
        return new TargetedOfferListFragment();
    }
}
