package de.rennemex.mlfbase.widgets;

/**
 * The NoDataFragment, under the name the tab screens use.
 */
public class NoDataSupportFragment extends NoDataFragment {
}
