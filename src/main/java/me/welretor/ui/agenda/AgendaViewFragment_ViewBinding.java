/*
 * Connects the fragment's annotated view fields to the inflated layout. The constructor looks up
 * each id in the given root view, checks its type where one is named, and stores it on the
 * fragment, while unbind clears the same six fields.
 */
package me.welretor.ui.agenda;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.views.TitlePageIndicator;

public class AgendaViewFragment_ViewBinding implements Unbinder {

    private AgendaViewFragment target;

    public AgendaViewFragment_ViewBinding(AgendaViewFragment target, View source) {
        this.target = target;

        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
        target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'mPageIndicator'", TitlePageIndicator.class);
        target.mLoadingIndicator = Utils.findRequiredViewAsType(source, R.id.loading_agenda_progressBar, "field 'mLoadingIndicator'", ProgressBar.class);
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.loading_agenda_empty, "field 'mEmptyView'", TextView.class);
        target.mNowButton = Utils.findRequiredViewAsType(source, R.id.agenda_now_button, "field 'mNowButton'", AgendaNowButton.class);
        // mAgendaContainer is a plain View, so only its presence is required and no type check is
        // made.
        target.mAgendaContainer = Utils.findRequiredView(source, R.id.agenda_container, "field 'mAgendaContainer'");
    }

    @Override
    public void unbind() {
        AgendaViewFragment target = this.target;
        // A second call throws, because the first one drops the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mViewPager = null;
        target.mPageIndicator = null;
        target.mLoadingIndicator = null;
        target.mEmptyView = null;
        target.mNowButton = null;
        target.mAgendaContainer = null;
    }
}
