package de.rennemex.mlfbase.features.groupedtable.recipe.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the grouped recipe tabs; each reads featureName and ARTICLEGUID from its arguments.
 */
public abstract class GroupedTableRecipeFragment extends Fragment {
}
