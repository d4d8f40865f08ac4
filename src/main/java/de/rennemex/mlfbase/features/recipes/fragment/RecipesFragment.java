package de.rennemex.mlfbase.features.recipes.fragment;

import androidx.fragment.app.Fragment;

/**
 * Base of the recipe tabs; each reads featureName and ARTICLEGUID from its arguments.
 */
public abstract class RecipesFragment extends Fragment {
}
