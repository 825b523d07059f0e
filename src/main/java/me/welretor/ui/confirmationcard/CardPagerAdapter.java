/*
 * Feeds a fixed, prebuilt list of card fragments to a ViewPager: the page at a position is the
 * list's fragment there, and the page count is the list size.
 */
package me.welretor.ui.confirmationcard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class CardPagerAdapter extends FragmentPagerAdapter {

    private List<BaseCardFragment> cards;

    public CardPagerAdapter(FragmentManager fm, List<BaseCardFragment> cards) {
        super(fm);
        this.cards = cards;
    }

    @Override
    public Fragment getItem(int position) {
        return cards.get(position);
    }

    @Override
    public int getCount() {
        return cards.size();
    }
}
