/*
 * Binds agenda detail sub-rows to views: setSpeaker fills a contact row from a JSON object, and
 * setDocument fills a document row from a title and URL. Both hide the given view when required
 * input is missing. Otherwise they make it visible, tint its texts and icons with the passed
 * color, and attach a click listener. The listeners start an activity from the application object:
 * the speaker row opens the contact detail screen keyed by the item's ArticleGuid, and the
 * document row logs an analytics view and opens the web view with the URL and request parameters.
 * Each method returns the same view it was given.
 */
package de.rennemex.mlfbase.features.agenda.bl;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class AgendaDetailUtils {

    /**
     * The contacts configuration of featureName decides which JSON fields supply the two text
     * lines, so they are not fixed keys, and a missing field yields an empty string. The view must
     * contain thumbnail, mainText, subText and image1 children.
     */
    public static View setSpeaker(final String featureName, View view, JsonObject item, int color) {
        if (item == null || TextUtils.isEmpty(featureName) || item == null) {
            view.setVisibility(View.GONE);
            return view;
        }

        view.setVisibility(View.VISIBLE);
        ContactsConfig config = new ContactsConfig(featureName);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
        TextView mainText = (TextView) view.findViewById(R.id.mainText);
        TextView subText = (TextView) view.findViewById(R.id.subText);
        ImageView image1 = (ImageView) view.findViewById(R.id.image1);

        mainText.setTextColor(color);
        subText.setTextColor(color);
        // MULTIPLY keeps the icon's shading and transparency while tinting it with color.
        image1.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);

        String mainTextField = config.getItemTextField();
        String subTextField = config.getListText2Field();
        mainText.setText(JsonUtils.getString(item, mainTextField, ""));
        subText.setText(JsonUtils.getString(item, subTextField, ""));
        // The anonymous chat drawable is passed to loadImage alongside the URL built for the
        // Contacts feature of this featureName.
        Drawable anonym = DrawableUtil.getDrawable(R.drawable.chat_anonym);
        String imageUrl = PEImageUrlGenerator.getListItemImageUrl(Feature.Contacts, featureName, item);
        LoadImageUtil loadImageUtil = new LoadImageUtil();
        loadImageUtil.loadImage(imageUrl, thumbnail, anonym);

        // add on click
        view.setOnClickListener(getOnclickListener(featureName, item));

        return view;
    }

    /**
     * The item is captured in the listener, so ArticleGuid is read when the row is clicked, not
     * when it is bound. The extras for returning after login are sent as empty strings.
     */
    private static View.OnClickListener getOnclickListener(final String featureName, final JsonObject item){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getInstance(), ContactsDetailActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String articleGuid = item.getAsJsonObject().get("ArticleGuid").getAsString();

                intent.putExtra("ARTICLEGUID", articleGuid);
                intent.putExtra("CALLER_FEATURENAME", featureName);
                intent.putExtra("CALLER_FEATURENAME_AFTER_LOGIN", "");
                intent.putExtra("CALLER_ARTICLENUMBER_AFTER_LOGIN", "");

                App.getInstance().startActivity(intent);
            }
        };
    }

    /**
     * Returns the view hidden when featureName, title or url is null or empty. headerParams and
     * bodyParams are not checked and are forwarded unchanged to the web view on click.
     */
    public static View setDocument(final String featureName,
                                   View view,
                                   int color,
                                   final String title,
                                   final String url,
                                   final String headerParams,
                                   final String bodyParams) {

        if (TextUtils.isEmpty(featureName) || TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            view.setVisibility(View.GONE);
            return view;
        }

        view.setVisibility(View.VISIBLE);

        // thumbnail can be PDF-Button or generic File button
        ImageView thumbnail =
                ((url.toLowerCase().endsWith("pdf")))
                        ? (ImageView) view.findViewById(R.id.thumbnail_pdf)
                        : (ImageView) view.findViewById(R.id.thumbnail_others);

        TextView mainText = (TextView) view.findViewById(R.id.mainText);
        ImageView image1 = (ImageView) view.findViewById(R.id.image1);

        if(url.toLowerCase().endsWith("pdf")){
            view.findViewById(R.id.thumbnail_others).setVisibility(View.GONE);
        } else{
            view.findViewById(R.id.thumbnail_pdf).setVisibility(View.GONE);
        }

        mainText.setTextColor(color);
        // Unlike image1, the thumbnail uses setColorFilter's default SRC_ATOP mode, which paints
        // the given color over the icon's opaque pixels.
        thumbnail.setColorFilter(color);
        image1.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);

        mainText.setText(title);

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The module config is built on each click from featureName to get the analytics
                // title. The tracked screen name is that title followed by the agenda document
                // suffix, with the document title passed as the third argument.
                ConfigModuleWrapper moduleConfig = new ConfigModuleWrapper(featureName);
                //analytics
                GA.trackView(moduleConfig.getTitleAnalytics(), moduleConfig.getTitleAnalytics() + MLFGaIntStrings.AgendaDocumentScreenSuffix, title);

                Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("CALLER_FEATURENAME", featureName);
                intent.putExtra("URL", url);
                intent.putExtra("TITLE", title);
                intent.putExtra("HEADER_PARAMS", headerParams);
                intent.putExtra("BODY_PARAMS", bodyParams);

                App.getInstance().startActivity(intent);
            }
        });

        return view;
    }

}
