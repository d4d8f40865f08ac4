/*
 * Shows the BasketItems from the intent extra SCANGO_ARTICLES as a list. The title, background and
 * explanation text come from the configuration of the feature named in CALLER_FEATURENAME, and the
 * view is reported to analytics.
 */
package de.rennemex.mlfbase.features.scango;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.scango.adapter.SelectArticleListAdapter;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.scango.BasketItem;

/**
 * When one code fits several articles, the user picks one; the list answers the pick to the
 * basket. Back answers RESULT_CANCELED.
 */
public class SelectArticleActivity extends BaseAppCompatActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scango_select_article);
        String featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        ScanGoConfig config = new ScanGoConfig(featureName);
        setTitle(config.getTitle());
        findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
        // A null text shows as empty. The regex matches a backslash followed by n, so the two
        // characters \n in the configured text become real line breaks.
        String explanation = config.getArtSelectText();
        ((TextView) findViewById(R.id.explanation)).setText(explanation == null ? "" : explanation.replaceAll("\\\\n", "\n"));
        // Unchecked cast: the extra must hold a List of BasketItem. A missing extra gives the
        // adapter an empty list instead.
        List<BasketItem> items = (List<BasketItem>) getIntent().getSerializableExtra("SCANGO_ARTICLES");
        ((ListView) findViewById(R.id.list)).setAdapter(new SelectArticleListAdapter(this, featureName, items == null ? new ArrayList<>() : items));
        // The screen names are the analytics title and the display title, each with the
        // select-article suffix.
        GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_SelectArticle_Show_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_SelectArticle_Show_Suffix);
    }
}
