package de.rennemex.mlfbase.features.generic.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.features.auth_oidc.OidcLoginActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.auth_oidc.AuthOidcLoginState;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.AppConfig;

/**
 * Listview Item Adapter for the Dynamic List of Modules and Features
 *
 */
public class NavigationTableAdapter extends BaseAdapter {
    String subModuleName;
    private ActivityResultLauncher<Intent> authOidcActivityResultLauncher;
    private AppConfig appConfig;
    public ImageView arrowImage;
    private AppCompatActivity activity;

    /**
     * Instantiates a NavigationTableAdapter.
     *
     * @param submoduleName the submodule name, or null for the first menu level
     * @param parent        the activity used to start the features and to register the login result launcher
     */
    public NavigationTableAdapter(String submoduleName, AppCompatActivity parent) {
        this.subModuleName = submoduleName;
        this.appConfig = new AppConfig();
        this.activity = parent;
        // The adapter registers a result launcher on the host activity. The AndroidX result API
        // accepts registration only before that activity is started, so the adapter must be built
        // during the host's setup.
        registerAuthOidcActivityResultLauncher();
    }

    /**
     * A null submodule name selects the first-level list; otherwise the submodule's items. getView
     * and getFeatureName read the same source, so positions match while the config lists stay
     * unchanged.
     */
    @Override
    public int getCount() {
        // check if it is a submodule
        if (subModuleName == null) {
            return PEConfigReader.firstLevelModulesWithTableIcons.size();
        } else {
            return PEConfigReader.getSubModuleItems(subModuleName).size();
        }
    }

    /**
     * Items are not exposed here; callers resolve a position through getFeatureName instead.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated and get the arrow tint. Recycled rows reuse the holder from
        // their tag, so the tint runs once per row view and arrowImage holds the most recently
        // inflated arrow.
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = LayoutInflater.from(App.getInstance()).inflate(
                    R.layout.fragment_dashboard_table_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.fragment_dashboard_table_image);
            holder.textView = (TextView) convertView.findViewById(R.id.fragment_dashboard_table_text);
            //set color of ImageView
            this.arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            arrowImage.setColorFilter(appConfig.getListItemAccessoryColor(), PorterDuff.Mode.MULTIPLY);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs on every bind, including recycled views.
        DrawableUtil.processTableItemsTextColor(convertView);

        String menuitem;

        //Check if dashboard or subMenu

        if (this.subModuleName == null) {
            menuitem = PEConfigReader.firstLevelModulesWithTableIcons.get(position);
        } else {
            menuitem = (String) PEConfigReader.getSubModuleItems(this.subModuleName).get(position);
        }

        holder.textView.setText(PEConfigReader.getModuleByString(menuitem).getString("Title"));
        holder.textView.setTextColor(appConfig.getFontColor());

        // A submodule can turn icons off with IconsEnabled, which defaults to true; the icon then
        // takes no space. First-level rows never check this flag.
        if (this.subModuleName != null
                && !PEConfigReader.getModuleByString(this.subModuleName).getBoolOrDefault("IconsEnabled", true)) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            String imageName = PEConfigReader.getModuleByString(menuitem).getString("Icon");

            if (!"".equals(imageName)) {
                // Any failure resolving the drawable makes the icon INVISIBLE rather than GONE.
                // The slot keeps its space, so one bad name does not shift the row's text.
                try {
                    int drawableId = DrawableUtil.getDrawableIntByName(imageName);
                    holder.imageView.setImageResource(drawableId);
                    holder.imageView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    holder.imageView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.imageView.setVisibility(View.INVISIBLE);
            }
        }

        // The listener is set again on every bind because a recycled view would otherwise keep the
        // position of the row it showed before.
        convertView.setOnClickListener(getOnclickListener(position));
        return convertView;
    }

    /**
     * Returns an onClickListener that opens the feature of the given list position
     *
     * @param position the position of the list item
     * @return the click listener
     */
    private View.OnClickListener getOnclickListener(final int position) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // retrieve FeatureType based on field Entry
                Feature featureType = null;
                // The feature type is looked up by name across all modules; with no match it stays
                // null and the click does nothing.
                for (PEConfigReader.ACKFeaturePair feature : PEConfigReader.allModules) {
                    if (feature.FeatureName.equals(getFeatureName(position))) {
                        featureType = feature.FeatureType;
                        break;
                    }
                }
                checkAccessAndStartActivity(featureType, position);
            }
        };

    }

    /**
     * With OIDC, AccessForbidden shows an error dialog only while the host is not finishing.
     * NeedLogin opens the login screen and retries from the result callback. Any other state
     * starts the feature directly. Without OIDC, AccessControlHelper performs the check and start.
     */
    private void checkAccessAndStartActivity(Feature featureType, int position) {
        if (featureType != null) {
            Activity activity = AppRouter.getActivityClassByFeatureKey(featureType);
            if (activity != null) {
                String featureName = getFeatureName(position);
                if(PeAuthManager.getInstance().isAuthProviderOidc()){
                    AuthOidcLoginState loginState = AccessControlHelper.getAuthOidcLoginState(featureName);
                    if (loginState == AuthOidcLoginState.AccessForbidden) {
                        if (!this.activity.isFinishing()) {
                            AccessControlHelper.showErrorOidcAuthDialog(this.activity, featureName);
                        }
                    } else if(loginState == AuthOidcLoginState.NeedLogin) {
                        // startActivity when login successfull, operation handled in the result callback of registerAuthOidcActivityResultLauncher
                        startActivityForOidcLoginResult(position, featureType);
                    } else {
                        // The routed activity instance is used only for its class.
                        Intent intent = new Intent(App.getInstance(),
                                activity.getClass());
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // start next activity for all other login states
                        this.activity.startActivity(intent);
                    }
                } else {
                    // Start requested activity with access check
                    new AccessControlHelper().startActivityWithCheckedAccess(this.activity, featureName, null);
                }

            }
        }
    }

    private void startActivityForOidcLoginResult(int position, Feature featureType) {
        Intent intent = new Intent(App.getInstance(),
                OidcLoginActivity.class);

        Bundle mBundle = new Bundle();
        // "Feature" and "Position" are also used in "registerForActivityResult"
        mBundle.putSerializable("FEATURE", featureType);
        mBundle.putSerializable("POSITION", position);
        mBundle.putString("FEATURENAME", getFeatureName(position));
        intent.putExtras(mBundle);

        authOidcActivityResultLauncher.launch(intent);
    }

    /**
     * The login screen must return a result intent carrying the FEATURE and FEATURENAME extras set
     * in startActivityForOidcLoginResult. After a successful login the whole access check runs
     * again, so a forbidden feature still shows its dialog.
     */
    private void registerAuthOidcActivityResultLauncher() {
        authOidcActivityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Bundle extras = result.getData().getExtras();
            // "Feature" and "Position" are also used in "startActivityForOidcLoginResult"
            Feature featureType = (Feature) extras.getSerializable("FEATURE");
            // The login can change the rows (modules the user's rights forbid are left out), so
            // the module is found again by its name; a module left out is refused.
            String featureName = extras.getString("FEATURENAME");
            int position = (this.subModuleName == null ? PEConfigReader.firstLevelModulesWithTableIcons
                    : PEConfigReader.getSubModuleItems(this.subModuleName)).indexOf(featureName);
            if(PeAuthManager.getInstance().isLoggedIn() && position >= 0) {
                checkAccessAndStartActivity(featureType, position);
            } else {
                if (!this.activity.isFinishing()) {
                    AccessControlHelper.showErrorOidcAuthDialog(this.activity, featureName);
                }
            }
        });
    }

    /**
     * Returns the feature name of the current list item
     *
     * @param position the current position of the list
     * @return the feature name
     */
    public String getFeatureName(int position) {
        // The string shown at a position also serves as the feature name for lookups and access
        // checks.
        String featureName;
        if (this.subModuleName == null) {
            featureName = PEConfigReader.firstLevelModulesWithTableIcons.get(position);
        } else {
            featureName = (String) PEConfigReader.getSubModuleItems(this.subModuleName).get(position);
        }
        return featureName;
    }

    public static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

}
