/*
 * Base for profile tabs that can take a fresh view model from the pager.
 */
package me.welretor.ui.user.profilev2;

import androidx.fragment.app.Fragment;

public abstract class ProfileV2BaseFragment extends Fragment {

    public abstract void setViewModel(ProfileV2ViewModel viewModel);
}
