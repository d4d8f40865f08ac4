/*
 * Runs the OpenID Connect login without a UI of its own and reports back to the caller through its
 * activity result. A progress indicator shows while `PeAuthManager` builds an authorization
 * request. The request is turned into an AppAuth intent and launched, and the launcher's callback
 * exchanges the response. After a successful exchange it refreshes the access-control cache before
 * finishing. Cancelling or leaving the authorization screen is recorded as an analytics event and
 * returns `RESULT_CANCELED`.
 */
package de.rennemex.mlfbase.features.auth_oidc;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.config.AuthOidcConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

public class OidcLoginActivity extends BaseAppCompatActivity {
    private String featureName;
    private ProgressBarHandler progressDialog;
    /**
     * Created only when a request is launched; it is disposed in `onDestroy`.
     */
    private AuthorizationService authService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        // A null request means nothing needs to be launched, and the activity ends at once with
        // `RESULT_CANCELED`.
        PeAuthManager.getInstance().authenticate((request, authException) -> {
            if (request != null) {
                doAuthorization(request);
            } else {
                setResult(RESULT_CANCELED, this.getIntent());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (authService != null) {
            authService.dispose();
            authService = null;
        }
        super.onDestroy();
    }

    public void doAuthorization(@NonNull AuthorizationRequest request) {
        authService = new AuthorizationService(this);

        Intent authIntent = authService.getAuthorizationRequestIntent(request);

        authActivityResultLauncher.launch(authIntent);
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which AndroidX
     * requires for `registerForActivityResult`.
     */
    ActivityResultLauncher<Intent> authActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            Intent resultData = result.getData();

            AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(resultData);
            AuthorizationException authException = AuthorizationException.fromIntent(resultData);

            // When the returned intent carries an error, the activity finishes without any token
            // exchange.
            if (authException != null) {
                setResult(RESULT_OK, this.getIntent());
                finish();
            } else {
                PeAuthManager.getInstance().onAuthorizationCompleted(authResponse, authException, (accessToken, ex) -> {
                    if (ex != null) {
                        setResult(RESULT_OK, this.getIntent());
                        finish();
                    } else {
                        AccessControlHelper accessControlHelper = new AccessControlHelper();
                        // The activity finishes only after the cache load reports back, whatever
                        // that load's outcome.
                        accessControlHelper.setOnDataLoadedListener((wasDataLoad, exception) -> {
                            setResult(RESULT_OK, this.getIntent());
                            finish();
                        });

                        accessControlHelper.updateAllCacheAndPossiblyStartActivity(this);
                    }
                });
            }
        } else {
            // Any result code other than `RESULT_OK`, such as the user backing out, is tracked
            // under the first AuthOidc feature's analytics title.
            GA.trackEvent(new AuthOidcConfig(PEConfigReader.getFirstFeatureName(Feature.AuthOidc)).getTitleAnalytics(), MLFGaIntStrings.AuthOidcLogInAction, MLFGaIntStrings.AuthOidcNotAuthorizedLabel);
            setResult(RESULT_CANCELED, this.getIntent());
            finish();
        }
    });
}
