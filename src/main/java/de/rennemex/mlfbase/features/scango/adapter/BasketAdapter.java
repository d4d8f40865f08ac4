/*
 * Backs the scan-and-go basket list. The constructor takes a one-time snapshot of all stored
 * basket entries as BasketItem rows, and getView binds one row per entry from that snapshot. Each
 * row is inflated once and cached in an ArticleViewHolder tag; the quantity labels are shown and
 * the font colors applied only at inflation. Every bind then rewrites the quantity, image, six
 * configurable text lines and the price, discount and age labels, so a recycled row shows the new
 * item's values. Text and price formatting come from ScanGoTextItemFormatter, and label placement
 * and colors from ScanGoConfig, both built for the same feature name.
 */
package de.rennemex.mlfbase.features.scango.adapter;

import android.app.Activity;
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
import de.rennemex.mlfbase.utility.ImageLoadingAdapter;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.ask_the_expert.interfaces.SwipeInterface;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;
import de.rennemex.mlfbase.utility.scango.Utils;

import java.util.List;

public class BasketAdapter extends BaseAdapter implements SwipeInterface {

    /**
     * Assigned only in the constructor, so getCount and getView reflect the basket as it was when
     * this adapter was created.
     */
    private List<BasketItem> items;
    private ScanGoConfig config;
    private DataManager dataManager;
    private String featureName;
    private Activity activity;
    private ScanGoTextItemFormatter formatter;
    private AppConfig appConfig;

    public BasketAdapter(Activity activity, String featureName, View.OnClickListener listener) {
        this.featureName = featureName;
        this.activity = activity;
        this.config = new ScanGoConfig(featureName);
        this.appConfig = new AppConfig();
        this.dataManager = new DataManager(featureName);
        this.formatter = new ScanGoTextItemFormatter(featureName);

        // Reads the stored basket through the static DataManager accessor and converts it to
        // BasketItem objects; the row order here is the list order.
        items = Utils.mapToBasketItems(DataManager.getAllBasketItems());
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
        // The row position doubles as its id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final BasketItem item = items.get(i);
        View rowView = view;

        ArticleViewHolder viewHolder;
        // A null view means nothing can be recycled, so the row is inflated and every child view
        // is looked up once and stored in the holder; recycled rows skip all of this.
        if (rowView == null) {
            viewHolder = new ArticleViewHolder();
            LayoutInflater inflater = LayoutInflater.from(App.getInstance());
            rowView = inflater.inflate(R.layout.activity_scango_rowlayout, viewGroup, false);
            viewHolder.quantity = (TextView) rowView.findViewById(R.id.itemQuantity);

            // The same row layout serves SelectArticleListAdapter, which never touches the
            // quantity views; only this adapter makes them visible.
            viewHolder.quantity.setVisibility(View.VISIBLE);
            viewHolder.quantityX = (TextView) rowView.findViewById(R.id.itemQuantity_x);
            viewHolder.quantityX.setVisibility(View.VISIBLE);

            viewHolder.imageView = (ImageView) rowView.findViewById(R.id.itemImage);
            viewHolder.textItem1 = (TextView) rowView.findViewById(R.id.textItem1);
            viewHolder.textItem2 = (TextView) rowView.findViewById(R.id.textItem2);
            viewHolder.textItem3 = (TextView) rowView.findViewById(R.id.textItem3);
            viewHolder.textItem4 = (TextView) rowView.findViewById(R.id.textItem4);
            viewHolder.textItem5 = (TextView) rowView.findViewById(R.id.textItem5);
            viewHolder.textItem6 = (TextView) rowView.findViewById(R.id.textItem6);

            viewHolder.itemImageBox = (LinearLayout) rowView.findViewById(R.id.itemImageBox);

            viewHolder.discountAbove = (TextView) rowView.findViewById(R.id.itemRowDiscount);
            viewHolder.discountLeft = (TextView) rowView.findViewById(R.id.itemRowDiscountLeftOfPrice);
            viewHolder.price = (TextView) rowView.findViewById(R.id.itemRowPrice);

            viewHolder.textItem1.setTextColor(appConfig.getFontColor());
            viewHolder.textItem2.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem3.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem4.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem5.setTextColor(appConfig.getFontColor2());
            viewHolder.textItem6.setTextColor(appConfig.getFontColor2());


            viewHolder.quantity.setTextColor(appConfig.getFontColor());
            viewHolder.quantityX.setTextColor(appConfig.getFontColor());


            // The holder is stored as the tag so the else branch can recover it without repeating
            // the findViewById lookups.
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ArticleViewHolder) rowView.getTag();
        }

        viewHolder.quantity.setText(item.getQuantity().toString());

        // Hidden on every bind so a recycled row stops showing the previous item's picture. With
        // an empty URL it stays hidden; otherwise the loader gets the view together with an
        // ImageLoadingAdapter callback.
        viewHolder.imageView.setVisibility(View.INVISIBLE);

        if (!TextUtils.isEmpty(item.getImageUrl())) {
            PEImageLoader.getInstance().displayImage(item.getImageUrl(), viewHolder.imageView, new ImageLoadingAdapter());
        }

        // Each of the six lines has its own template in ScanGoConfig. Lines whose template formats
        // to empty text are collapsed by initTextView.
        initTextView(viewHolder.textItem1, config.getBasketItemText(), item);
        initTextView(viewHolder.textItem2, config.getBasketItemText2(), item);
        initTextView(viewHolder.textItem3, config.getBasketItemText3(), item);
        initTextView(viewHolder.textItem4, config.getBasketItemText4(), item);
        initTextView(viewHolder.textItem5, config.getBasketItemText5(), item);
        initTextView(viewHolder.textItem6, config.getBasketItemText6(), item);

        displayPriceAndAge(viewHolder.discountAbove, viewHolder.discountLeft, viewHolder.price, item);

        rowView.setFocusable(false);
        return rowView;
    }

    /**
     * Sets both labels to GONE first, then fills the label chosen for the discount and afterwards
     * the label chosen for the age check. When both settings pick the same position and the item
     * has both a discount and an age limit, the age text overwrites the discount text because it
     * is written last.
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
            // The percentage is rounded to a whole number before it replaces {Rabatt}. For
            // example, 12.5 becomes "13" and 12.4 becomes "12".
            discountView.setText(config.getBasketDiscountText().replace("{Rabatt}", String.valueOf((int) Math.round(item.getDiscountPercent()))));
            discountView.setTextColor(config.getBasketDiscountFontColor());
            discountView.setBackgroundColor(config.getBasketDiscountBackColor());

            price.setTextColor(config.getBasketPosSumDiscountFontColor());
            price.setText(formatter.formatPriceTemplate(item.getPosPrice()));
        } else {
            // The label is already GONE from the reset above. Its text and background are cleared
            // so a recycled row keeps none of the previous item's discount styling.
            discountView.setText("");
            discountView.setBackgroundColor(Color.TRANSPARENT);

            price.setTextColor(config.getBasketPosSumFontColor());
            price.setText(formatter.formatPriceTemplate(item.getPosPrice()));
        }

        TextView ageView = config.getRequiredAgeLabelPos() == ScanGoConfig.RequiredAgeLabelPos.AbovePrice ?
                discountAbove : discountLeft;

        if (isAgeRequired) {
            ageView.setVisibility(View.VISIBLE);
            // The item's required-age string replaces {Alter} in the configured text. The label's
            // colors are set only when an age limit applies.
            ageView.setText(config.getRequiredAgeText().replace("{Alter}", item.getRequiredAge()));
            ageView.setTextColor(config.getRequiredAgeFontColor());
            ageView.setBackgroundColor(config.getRequiredAgeBackColor());
        }
    }

    /**
     * Formats the template against the item. Non-empty text is shown; empty text hides the view
     * with GONE, so it takes no space in the row.
     */
    private void initTextView(TextView textView, String formatString, BasketItem item) {
        String text = formatter.formatTemplate(formatString, item);

        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
            // Templates the formatter treats as description text may wrap to three lines, and all
            // others are cut to one.
            textView.setMaxLines(ScanGoTextItemFormatter.isDescriptionTextItem(formatString) ? 3 : 1);
        } else {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSwipeRight() {

    }

    @Override
    public void onSwipeLeft() {

    }

    @Override
    public void onSwipeLongPress() {

    }

    /**
     * Caches the child views of one inflated row so that rebinding avoids repeated findViewById
     * calls.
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
        public TextView quantity;
        public TextView quantityX;
        public TextView discountAbove;
        public TextView discountLeft;
        public TextView price;
    }
}
