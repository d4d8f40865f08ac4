/*
 * Keeps an ordered list of fragments and hands them to a ViewPager2 by position.
 */
package de.rennemex.mlfbase.base.features.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a tab screen, one fragment per tab in the order they were added.
 */
public class FragmentTabAdapter extends FragmentStateAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentTabAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    /**
     * Appends to the end, so a tab's index equals the order of the calls; nothing removes an
     * entry.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance added at that position; position must be below getItemCount.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
