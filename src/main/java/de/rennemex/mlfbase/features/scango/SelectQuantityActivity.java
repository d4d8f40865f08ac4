/*
 * Shows one basket item (image, up to six configured text lines, price, discount and age labels)
 * and lets the user step its quantity up or down before handing the result back to the caller.
 * onCreate reads the feature name, the item and the referrer from the intent, decides whether the
 * article is already in the basket, and derives the lower and upper quantity bounds from the
 * referrer and the scanned code. Each plus or minus press goes through changeQuantity, which moves
 * one step inside those bounds, then displayChanges, which writes the value into the item and
 * redraws price and buttons. Accept reports an add or remove event and returns item and quantity
 * as the activity result.
 */
package de.rennemex.mlfbase.features.scango;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.LayoutUtils;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ScanGoConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.scango.BasketItem;
import de.rennemex.mlfbase.utility.scango.DataManager;
import de.rennemex.mlfbase.utility.scango.ScanGoScanResult;
import de.rennemex.mlfbase.utility.scango.ScanGoTextItemFormatter;
import de.rennemex.mlfbase.utility.scango.SelectQuantity;

public class SelectQuantityActivity
  extends BaseAppCompatActivity
{
  public TextView accept;
  private AppConfig appConfig;
  public TextView cancel;
  private ScanGoConfig config;
  /**
   * Quantity being edited; starts at the item's own quantity and only changes through
   * changeQuantity, one step per press.
   */
  private int currQuantity;
  public TextView discountAbove;
  public TextView discountLeft;
  private TextView explanation;
  String featureName;
  private ScanGoTextItemFormatter formatter;
  public ImageView imageView;
  public LinearLayout imageViewContainer;
  /**
   * True when DataManager holds no basket entry with this article number and discount percent; it
   * picks both the lower bound and the explanation text.
   */
  private boolean isNewArticle;
  private BasketItem item;
  public LinearLayout itemImageBox;
  /**
   * 1 for deposit slip or in-store codes, otherwise the configured maximum basket units; set in
   * onCreate before the buttons are first shown.
   */
  private int maxQuantity;
  /**
   * 1 for a new article reached from the scanner or article selection, 0 for an existing article
   * or the basket; for any other referrer it keeps the int default of 0.
   */
  private int minQuantity;
  public ImageButton minusButton;
  private int origQuantity;
  public ImageButton plusButton;
  public TextView price;
  public Button quantity;
  public TextView textItem1;
  public TextView textItem2;
  public TextView textItem3;
  public TextView textItem4;
  public TextView textItem5;
  public TextView textItem6;
  public LinearLayout textItemsContainer;
  
  /**
   * The quantity is stored in the item before displayPriceAndAge runs, so the price is formatted
   * from the updated item rather than the old one.
   */
  private void displayChanges()
  {
    this.quantity.setText(String.valueOf(this.currQuantity));
    this.item.setQuantity(this.currQuantity);
    displayPriceAndAge(this.discountAbove, this.discountLeft, this.price, this.item);
    displayPlusMinusButtons();
  }
  
  /**
   * Buttons use INVISIBLE, not GONE, so they keep their space in the layout. With min 1, max 1
   * and quantity 1, both buttons are hidden.
   */
  private void displayPlusMinusButtons()
  {
    this.minusButton.setVisibility(this.currQuantity <= this.minQuantity ? View.INVISIBLE : View.VISIBLE);
    this.plusButton.setVisibility(this.currQuantity >= this.maxQuantity ? View.INVISIBLE : View.VISIBLE);
  }
  
  /**
   * Both label views start GONE and only the chosen ones are shown again; discount and age may
   * point at the same view, and then the age text, written last, replaces the discount text.
   */
  private void displayPriceAndAge(TextView aboveView, TextView leftView, TextView priceView, BasketItem basketItem)
  {
    boolean hasDiscount = basketItem.getDiscountPercent().doubleValue() > 0.0D;
    boolean ageRequired = basketItem.getIsAgeRequired();
    aboveView.setVisibility(View.GONE);
    leftView.setVisibility(View.GONE);
    TextView discountView;
    if (this.config.getBasketDiscountLabelPos() == ScanGoConfig.BasketDiscountLabelPos.AbovePrice) {
      discountView = aboveView;
    } else {
      discountView = leftView;
    }
    if (hasDiscount)
    {
      discountView.setVisibility(View.VISIBLE);
      // The percentage is rounded to the nearest whole number before it fills {Rabatt}, e.g. 14.6
      // becomes "15".
      discountView.setText(this.config.getBasketDiscountText().replace("{Rabatt}", String.valueOf((int)Math.round(basketItem.getDiscountPercent().doubleValue()))));
      discountView.setTextColor(this.config.getBasketDiscountFontColor());
      discountView.setBackgroundColor(this.config.getBasketDiscountBackColor());
      priceView.setTextColor(this.config.getBasketPosSumDiscountFontColor());
	    priceView.setText(formatter.formatPriceTemplate(basketItem.getPosPrice()));
    }
    else
    {
      // The view is cleared but keeps the GONE state from above; the price still uses the regular
      // colour here instead of the discount colour.
      discountView.setText("");
      discountView.setBackgroundColor(Color.TRANSPARENT);
      priceView.setTextColor(this.config.getBasketPosSumFontColor());
	    priceView.setText(formatter.formatPriceTemplate(basketItem.getPosPrice()));
    }
    // Age placement is chosen on its own, independent of where the discount label went.
    TextView ageView = aboveView;
    if (this.config.getRequiredAgeLabelPos() != ScanGoConfig.RequiredAgeLabelPos.AbovePrice) {
      ageView = leftView;
    }
    if (ageRequired)
    {
      ageView.setVisibility(View.VISIBLE);
      ageView.setText(this.config.getRequiredAgeText().replace("{Alter}", basketItem.getRequiredAge()));
      ageView.setTextColor(this.config.getRequiredAgeFontColor());
      ageView.setBackgroundColor(this.config.getRequiredAgeBackColor());
    }
  }
  
  /**
   * Moves by exactly one and does nothing at a bound, e.g. with max 1 and current 1 a plus press
   * leaves the value at 1.
   */
  private void changeQuantity(boolean decrease)
  {
    if (decrease)
    {
      if (this.currQuantity > this.minQuantity) {
        this.currQuantity--;
      }
    }
    else
    {
      if (this.currQuantity < this.maxQuantity) {
        this.currQuantity++;
      }
    }
  }
  
  /**
   * A template that formats to empty text hides its row with GONE so it takes no space;
   * description templates may wrap to three lines, every other template stays on one.
   */
  private void initTextView(TextView textView, String template, BasketItem basketItem)
  {
	String text = formatter.formatTemplate(template, basketItem);
	if (!TextUtils.isEmpty(text))
    {
	  textView.setText(text);
      textView.setVisibility(View.VISIBLE);
      textView.setMaxLines(ScanGoTextItemFormatter.isDescriptionTextItem(template) ? 3 : 1);
      return;
    }
    textView.setText("");
    textView.setVisibility(View.GONE);
  }
  
  /**
   * The intent is only returned as result data and is not started here.
   */
  private void startBasketActivityWithResult()
  {
    // The intent is not launched; it carries the feature name, the item and the edited quantity
    // back to whoever started this screen.
    Intent intent = new Intent(App.getInstance(), BasketTabActivity.class);
    intent.putExtra("CALLER_FEATURENAME", featureName);
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra("SCANGO_SELECTED_ARTICLE", item);
    intent.putExtra("SCANGO_SELECTED_QUANTITY", currQuantity);
    setResult(RESULT_OK, intent);
    finish();
  }
  
  private void trackEvent()
  {
    // Zero is only reachable when the lower bound is 0, so a new article from the scanner is
    // always reported as added.
    if (currQuantity == 0)
    {
      trackEventArticleRemoved();
      return;
    }
    trackEventArticleAdded();
  }
  
  private void trackEventArticleAdded()
  {
    GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_SelectQuantity_Added_Action, item.getArticleNumber());
  }
  
  private void trackEventArticleRemoved()
  {
    GA.trackEvent(config.getTitleAnalytics(), MLFGaIntStrings.ScanGo_SelectQuantity_Removed_Action, item.getArticleNumber());
  }
  
  private void trackViewAddExistedArticle()
  {
    GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_SelectQuantity_Add_Existed_Article_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_SelectQuantity_Add_Existed_Article_Suffix);
  }
  
  private void trackViewAddNewArticle()
  {
    GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_SelectQuantity_Add_New_Article_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_SelectQuantity_Add_New_Article_Suffix);
  }
  
  private void trackViewChangeArticle()
  {
	  GA.trackView(config.getTitleAnalytics(), config.getTitleAnalytics() + MLFGaIntStrings.ScanGo_SelectQuantity_Change_Suffix, config.getTitle() + MLFGaIntStrings.ScanGo_SelectQuantity_Change_Suffix);
  }
  
  /**
   * The configs and the formatter must exist before initTextView and displayPriceAndAge use them,
   * and both bounds must be set before the final displayPlusMinusButtons call.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
	super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_scango_select_quantity);
	
    featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
    
	config = new ScanGoConfig(featureName);
    appConfig = new AppConfig();
	  
	formatter = new ScanGoTextItemFormatter(featureName);
    
	item = (BasketItem) getIntent().getSerializableExtra("SCANGO_ITEM");
    
	SelectQuantity select = (SelectQuantity) getIntent().getSerializableExtra("SCANGO_SELECT_QUANTITY_REFERRER");
    
	// Both values start from the item, so pressing accept without any change returns the original
	// quantity.
	currQuantity = (origQuantity = item.getQuantity());
    // Matching uses article number and discount percent together, so the same article at another
    // discount counts as new.
    isNewArticle = (!DataManager.isBasketItemModelExist(item.getArticleNumber(), item.getDiscountPercent()));
    
	imageView = findViewById(R.id.image);
    imageViewContainer = findViewById(R.id.image_container);
    itemImageBox = findViewById(R.id.itemImageBox);
    itemImageBox.setVisibility(View.GONE);
    textItemsContainer = findViewById(R.id.row_container);
    
	textItem1 = findViewById(R.id.textItem1);
    textItem2 = findViewById(R.id.textItem2);
    textItem3 = findViewById(R.id.textItem3);
    textItem4 = findViewById(R.id.textItem4);
    textItem5 = findViewById(R.id.textItem5);
    textItem6 = findViewById(R.id.textItem6);
    discountAbove = findViewById(R.id.itemRowDiscount);
    discountLeft = findViewById(R.id.itemRowDiscountLeftOfPrice);
    price = findViewById(R.id.itemRowPrice);
    explanation = findViewById(R.id.explanation);
    quantity = findViewById(R.id.selected_quantity);
    quantity.setText(String.valueOf(currQuantity));
    minusButton = findViewById(R.id.minus_button);
    plusButton = findViewById(R.id.plus_button);
    accept = findViewById(R.id.accept);
    cancel = findViewById(R.id.cancel);
    findViewById(R.id.wrapper).setBackgroundColor(appConfig.getBackgroundColor());
    if (!TextUtils.isEmpty(item.getImageUrl()))
    {
      PEImageLoader.getInstance().displayImage(item.getImageUrl(), imageView);
    }
    else
    {
      imageView.setVisibility(View.GONE);
      imageViewContainer.setVisibility(View.GONE);
    }
    // Extra top padding of 15 moves the text rows down when there is no image and an existing
    // article is shown from the scanner or article selection.
    if ((TextUtils.isEmpty(item.getImageUrl())) && ((select == SelectQuantity.Scanner) || (select == SelectQuantity.SelectArticle)) && (!isNewArticle)) {
      LayoutUtils.setUnscaledPadding(textItemsContainer, -1, 15, -1, -1);
    }
    initTextView(textItem1, config.getADItemText(), item);
    initTextView(textItem2, config.getADItemText2(), item);
    initTextView(textItem3, config.getADItemText3(), item);
    initTextView(textItem4, config.getADItemText4(), item);
    initTextView(textItem5, config.getADItemText5(), item);
    initTextView(textItem6, config.getADItemText6(), item);
    textItem1.setTextColor(appConfig.getFontColor());
    textItem2.setTextColor(appConfig.getFontColor2());
    textItem3.setTextColor(appConfig.getFontColor2());
    textItem4.setTextColor(appConfig.getFontColor2());
    textItem5.setTextColor(appConfig.getFontColor2());
    textItem6.setTextColor(appConfig.getFontColor2());
    displayPriceAndAge(discountAbove, discountLeft, price, item);
    if ((select == SelectQuantity.Scanner) || (select == SelectQuantity.SelectArticle))
    {
      if (isNewArticle)
      {
        trackViewAddNewArticle();
        // The regex matches a literal backslash followed by n in the configured text and turns it
        // into a real line break.
        explanation.setText(config.getADQuantityText().replaceAll("\\\\n", "\n"));
        explanation.setTextColor(appConfig.getFontColor());
        cancel.setText(appConfig.getBackButtonText());
        cancel.setTextColor(config.getCancelButtonFontColor());
        cancel.setBackgroundColor(appConfig.getBackgroundColor());
        cancel.setVisibility(View.VISIBLE);
        // A new article cannot go below 1; the visible cancel button is the way to leave without
        // adding it.
        minQuantity = 1;
      }
      else
      {
        trackViewAddExistedArticle();
        explanation.setText(config.getADAddQuantityText().replaceAll("\\\\n", "\n"));
        explanation.setTextColor(config.getADAddQuantityFontColor());
        explanation.setBackgroundColor(config.getADAddQuantityBackColor());
        cancel.setVisibility(View.GONE);
        // An existing article may be reduced to 0, which the accept handler reports as a removal.
        minQuantity = 0;
      }
    }
    else if (select == SelectQuantity.Basket)
    {
      trackViewChangeArticle();
      explanation.setText(config.getADChangeQuantityText().replaceAll("\\\\n", "\n"));
      explanation.setTextColor(appConfig.getFontColor());
      cancel.setVisibility(View.GONE);
      minQuantity = 0;
    }
    ScanGoScanResult result = new ScanGoScanResult(item.getScannedCode(), featureName);
    // Deposit slips and in-store codes are capped at a single unit, so the plus button stays
    // hidden at quantity 1.
    if ((result.isDepositSlipGtin()) || (result.isInstoreGtin())) {
      maxQuantity = 1;
    } else {
      maxQuantity = config.getBasketMaxUnits();
    }
    DrawableUtil.applyColorFilter(minusButton.getDrawable(), config.getADMinusFontColor());
    minusButton.setBackgroundColor(config.getADMinusBackColor());
    minusButton.setOnClickListener(v ->
    {
      changeQuantity(true);
      displayChanges();
    });
    DrawableUtil.applyColorFilter(plusButton.getDrawable(), config.getADPlusFontColor());
    plusButton.setBackgroundColor(config.getADPlusBackColort());
    plusButton.setOnClickListener(v ->
    {
      changeQuantity(false);
      displayChanges();
    });
    quantity.setTextColor(appConfig.getFontColor());
    accept.setText(appConfig.getAcceptButtonText());
    accept.setTextColor(config.getOkButtonFontColor());
    accept.setBackgroundColor(appConfig.getBackgroundColor());
    accept.setOnClickListener(v -> {
      trackEvent();
      startBasketActivityWithResult();
    });
    cancel.setOnClickListener(v -> onBackPressed());
    // Runs after minQuantity and maxQuantity are set; earlier, both would still be 0 and both
    // buttons would be hidden.
    displayPlusMinusButtons();
  }
}
