/*
 * Lists candidate articles on a scan-and-go selection screen and returns the tapped one to the
 * activity that opened it. The list comes from the caller and is stored as given, not copied. Rows
 * use the same layout, holder caching, six configurable text lines and price, discount and age
 * labels as BasketAdapter, but the quantity views are left as the layout defines them. Tapping a
 * row puts that row's item and the feature name into an Intent, sets it as the activity result
 * with RESULT_OK and finishes the activity. The caller reads the choice under the key
 * SCANGO_SELECTED_ARTICLE.
 */
package de.rennemex.mlfbase.features.scango.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.scango.BasketTabActivity;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;

import java.util.List;

public class SelectArticleListAdapter extends BaseAdapter {

    /**
     * This is the caller's list object itself, so getCount and the click handler see the list's
     * current contents.
     */
    private List<BasketItem> items;
    private ScanGoConfig config;
    private String featureName;
    private Activity activity;
    private ScanGoTextItemFormatter formatter;
    private AppConfig appConfig;

    public SelectArticleListAdapter(Activity activity, String featureName, List<BasketItem> items) {
        this.featureName = featureName;
        this.activity = activity;
        this.items = items;
        this.config = new ScanGoConfig(featureName);
        this.appConfig = new AppConfig();
        this.formatter = new ScanGoTextItemFormatter(featureName);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final BasketItem item = items.get(i);
        View rowView = view;

        ArticleViewHolder viewHolder;
        // On a first inflation, the child views are looked up once, the font colors are applied
        // and the holder is stored as the row's tag. Recycled rows only retrieve the holder.
        if (rowView == null) {
            viewHolder = new ArticleViewHolder();
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            rowView = inflater.inflate(R.layout.activity_scango_rowlayout, viewGroup, false);
            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.itemImage);
            viewHolder.itemImageBox = (LinearLayout) rowView.findViewById(R.id.itemImageBox);
            viewHolder.textItem1 = (TextView) rowView.findViewById(R.id.textItem1);
            viewHolder.textItem2 = (TextView) rowView.findViewById(R.id.textItem2);
            viewHolder.textItem3 = (TextView) rowView.findViewById(R.id.textItem3);
            viewHolder.textItem4 = (TextView) rowView.findViewById(R.id.textItem4);
            viewHolder.textItem5 = (TextView) rowView.findViewById(R.id.textItem5);
            viewHolder.textItem6 = (TextView) rowView.findViewById(R.id.textItem6);

            viewHolder.discountAbove = (TextView) rowView.findViewById(R.id.itemRowDiscount);
            viewHolder.discountLeft = (TextView) rowView.findViewById(R.id.itemRowDiscountLeftOfPrice);
            viewHolder.price = (TextView) rowView.findViewById(R.id.itemRowPrice);

            viewHolder.textItem1.setTextColor(appConfig.getFontColor());
            viewHolder.textItem2.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem3.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem4.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem5.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem6.setTextColor(appConfig.getFontColor2());

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ArticleViewHolder) rowView.getTag();
        }

        // Visibility is set in both branches on every bind, so a recycled row never keeps the
        // previous item's image state.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            viewHolder.imageView.setVisibility(View.VISIBLE);
            PEImageLoader.getInstance().displayImage(item.getImageUrl(), viewHolder.imageView);
        } else {
            viewHolder.imageView.setVisibility(View.INVISIBLE);
        }

        initTextView(viewHolder.textItem1, config.getBasketItemText(), item);
        initTextView(viewHolder.textItem2, config.getBasketItemText2(), item);
        initTextView(viewHolder.textItem3, config.getBasketItemText3(), item);
        initTextView(viewHolder.textItem4, config.getBasketItemText4(), item);
        initTextView(viewHolder.textItem5, config.getBasketItemText5(), item);
        initTextView(viewHolder.textItem6, config.getBasketItemText6(), item);

        displayPriceAndAge(viewHolder.discountAbove, viewHolder.discountLeft, viewHolder.price, item);

        // A new listener is attached on every bind so that a recycled row reports its current
        // position and not the one it was first created for.
        rowView.setOnClickListener(getOnclickListener(i));

        return rowView;
    }


    /**
     * Both labels are reset to GONE, then the discount label and the age label are each placed
     * according to their configured positions. If both use the same position and both apply, the
     * age text is written last and wins.
     */
    private void displayPriceAndAge(TextView discountAbove, TextView discountLeft, TextView price, BasketItem item) {
        boolean hasDiscount = item.getDiscountPercent() > 0;
        boolean isAgeRequired = item.getIsAgeRequired();

        discountAbove.setVisibility(View.GONE);
        discountLeft.setVisibility(View.GONE);

        TextView discountView = config.getBasketDiscountLabelPos() == ScanGoConfig.BasketDiscountLabelPos.AbovePrice ?
                discountAbove : discountLeft;

        if (hasDiscount) {
            discountView.setVisibility(View.VISIBLE);
            // The percentage is rounded to an integer before it replaces {Rabatt}. For example,
            // 7.5 becomes "8" and 7.4 becomes "7".
            discountView.setText(config.getBasketDiscountText().replace("{Rabatt}", String.valueOf((int) Math.round(item.getDiscountPercent()))));
            discountView.setTextColor(config.getBasketDiscountFontColor());
            discountView.setBackgroundColor(config.getBasketDiscountBackColor());

            price.setTextColor(config.getBasketPosSumDiscountFontColor());
            price.setText(formatter.formatPriceTemplate(item.getPosPrice()));
        } else {
            // The label is already GONE from the reset. Clearing its text and background removes
            // any discount styling left from the row's earlier item.
            discountView.setText("");
            discountView.setBackgroundColor(Color.TRANSPARENT);

            price.setTextColor(config.getBasketPosSumFontColor());
            price.setText(formatter.formatPriceTemplate(item.getPosPrice()));
        }

        TextView ageView = config.getRequiredAgeLabelPos() == ScanGoConfig.RequiredAgeLabelPos.AbovePrice ?
                discountAbove : discountLeft;

        if (isAgeRequired) {
            ageView.setVisibility(View.VISIBLE);
            // {Alter} is replaced with the item's required-age string; this label is filled only
            // when an age check applies.
            ageView.setText(config.getRequiredAgeText().replace("{Alter}", item.getRequiredAge()));
            ageView.setTextColor(config.getRequiredAgeFontColor());
            ageView.setBackgroundColor(config.getRequiredAgeBackColor());
        }
    }

    /**
     * Builds the tap handler for one row. The Intent is not started; it only carries the selection
     * back as this activity's result.
     */
    private View.OnClickListener getOnclickListener(final int position) {
        return v -> {
            Intent intent = new Intent(App.getInstance(), BasketTabActivity.class);

            // The item is looked up when the tap happens, not when the row is bound, so it
            // reflects the list's contents at the moment of the tap.
            BasketItem item = items.get(position);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SCANGO_SELECTED_ARTICLE", item);

            // The result is set before finish() so that the caller receives it together with
            // RESULT_OK when this activity closes.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        };
    }

    /**
     * Non-empty formatted text is shown. Empty text hides the view with GONE and clears it, so
     * that line takes no space in the row.
     */
    private void initTextView(TextView textView, String formatString, BasketItem item) {
        String text = formatter.formatTemplate(formatString, item);

        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            // Description-type templates may wrap to three lines, and all other templates show one
            // line.
            textView.setMaxLines(ScanGoTextItemFormatter.isDescriptionTextItem(formatString) ? 3 : 1);
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds a row's child views so that rebinding skips findViewById; unlike the basket version,
     * it has no quantity fields.
     */
    private static class ArticleViewHolder {
        public ImageView imageView;
        public LinearLayout itemImageBox;
        public TextView textItem1;
        public TextView textItem2;
        public TextView textItem3;
        public TextView textItem4;
        public TextView textItem5;
        public TextView textItem6;
        public TextView discountAbove;
        public TextView discountLeft;
        public TextView price;
    }
}
