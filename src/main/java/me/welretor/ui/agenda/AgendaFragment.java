package me.welretor.ui.agenda;

import android.os.Bundle;

/**
 * The agenda screen of a content key (argument "ARGS") with a title (argument "TITLE"): the
 * AgendaViewFragment the agenda nav tabs, content screens and AgendaFragmentActivity open.
 */
public class AgendaFragment extends AgendaViewFragment {

    /**
     * Null args or title are stored as null under the keys the class comment names.
     */
    public static AgendaFragment newInstance(String args, String title) {
        AgendaFragment fragment = new AgendaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", args);
        bundle.putString("TITLE", title);
        fragment.setArguments(bundle);
        return fragment;
    }
}
