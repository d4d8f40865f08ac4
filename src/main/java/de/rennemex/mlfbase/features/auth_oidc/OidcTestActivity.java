/*
 * A manual test screen for the `PeAuthManager` login flow. Each of the five buttons clears the
 * output text and calls one operation: authorize, logout, refresh-or-logout, user info or token
 * verification. Every callback writes a short status or the error's message into the text view
 * through `runOnUiThread`, then updates the checkbox from `isLoggedIn()`. Authorization uses the
 * same AppAuth intent and result-launcher steps as the login activity, but shows the outcome on
 * screen instead of finishing.
 */
package de.rennemex.mlfbase.features.auth_oidc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import org.json.JSONException;
import org.json.JSONObject;

public class OidcTestActivity extends BaseAppCompatActivity {
    String featureName;
    CheckBox isAuthorized;
    Button authorize;
    Button logout;
    Button refresh;
    Button userInfo;
    Button verifyToken;
    TextView output;
    /**
     * Kept so it can be disposed when the activity is destroyed or before a new authorization is
     * launched.
     */
    AuthorizationService authService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_oidc_test);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        output = findViewById(R.id.output);
        isAuthorized = findViewById(R.id.isAuthorized);
        // The checkbox only reflects login state; `setIsAuthorized` updates it after each
        // operation.
        isAuthorized.setChecked(PeAuthManager.getInstance().isLoggedIn());
        authorize = findViewById(R.id.authorize);
        authorize.setOnClickListener(view -> {
            resetOutput();

            // A null request with no exception is shown as "completed".
            PeAuthManager.getInstance().authenticate((request, authException) -> {
                if (request != null) {
                    doAuthorization(request);
                } else {
                    OidcTestActivity.this.runOnUiThread(() -> {
                        output.setText("AUTHORIZATION \n" + ((authException != null) ? authException.getLocalizedMessage() : "completed"));
                        setIsAuthorized();
                    });
                }
            });
        });
        logout = findViewById(R.id.logout);
        logout.setOnClickListener(view -> {
            resetOutput();

            PeAuthManager.getInstance().logout((logoutResponse, ex) -> {
                OidcTestActivity.this.runOnUiThread(() -> {
                    output.setText("LOGGED OUT \n" + ((ex != null) ? ex.getLocalizedMessage() : "completed"));
                    setIsAuthorized();
                });
            });
        });
        refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(view -> {
            resetOutput();

            PeAuthManager.getInstance().refreshTokensOrLogout((accessToken, ex) -> {
                OidcTestActivity.this.runOnUiThread(() -> {
                    output.setText("REFRESH OR LOGOUT \n" + ((ex != null) ? ex.getLocalizedMessage() : "completed"));
                    setIsAuthorized();
                });
            });
        });
        userInfo = findViewById(R.id.userinfo);
        userInfo.setOnClickListener(view -> {
            resetOutput();

            // A non-null response is shown as JSON indented by two spaces if it parses; otherwise
            // the raw text is shown.
            PeAuthManager.getInstance().getUserInfo((userInfoResponse, ex) -> {
                if (userInfoResponse != null) {
                    runOnUiThread(() -> {
                        try {
                            JSONObject jo = new JSONObject(userInfoResponse);

                            output.setText(jo.toString(2));
                        } catch (JSONException e) {
                            output.setText(userInfoResponse);
                        }

                        setIsAuthorized();
                    });
                } else {
                    runOnUiThread(() -> {
                        output.setText("USER INFO \n" + ((ex != null) ? ex.getLocalizedMessage() : "completed"));
                        setIsAuthorized();
                    });
                }
            });
        });
        verifyToken = findViewById(R.id.verifyToken);
        verifyToken.setOnClickListener((View view) -> {
            resetOutput();
            // Reads the manager's public `authState` field directly and passes it to
            // `verifyTokens`.
            AuthState authState = PeAuthManager.getInstance().authState;

            PeAuthManager.getInstance().verifyTokens(authState, (jsonObject, ex) -> {
                runOnUiThread(() -> {
                    output.setText("VERIFY TOKEN \n" + ((ex != null) ? ex.getLocalizedMessage() : "completed"));
                    setIsAuthorized();
                });
            });
        });
    }

    /**
     * Clicks already run on the UI thread, so `runOnUiThread` runs this at once and the output is
     * cleared before the operation starts.
     */
    void resetOutput() {
        OidcTestActivity.this.runOnUiThread(() -> {
            setIsAuthorized();

            if (output != null) {
                output.setText("");
            }
        });
    }

    void setIsAuthorized() {
        // The null checks cover calls that arrive before the views are bound.
        if (isAuthorized != null) {
            isAuthorized.setChecked(PeAuthManager.getInstance().isLoggedIn());
        }
    }

    @Override
    protected void onDestroy() {
        if (authService != null) {
            authService.dispose();
            authService = null;
        }
        super.onDestroy();
    }

    /**
     * Disposes any earlier service first, since the authorize button can be pressed again while
     * one already exists.
     */
    public void doAuthorization(@NonNull AuthorizationRequest request) {
        if (authService != null) {
            authService.dispose();
        }
        authService = new AuthorizationService(this);

        Intent authIntent = authService.getAuthorizationRequestIntent(request);

        authActivityResultLauncher.launch(authIntent);
    }

    ActivityResultLauncher<Intent> authActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Results other than `RESULT_OK` are ignored, so the output stays empty after a
            // cancelled authorization.
            if (result.getResultCode() == RESULT_OK) {
                Intent resultData = result.getData();

                AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(resultData);
                AuthorizationException authException = AuthorizationException.fromIntent(resultData);

                if (authException != null) {
                    runOnUiThread(() -> {
                        output.setText("LOGIN \n" + authException.getLocalizedMessage());
                        setIsAuthorized();
                    });
                } else {
                    PeAuthManager.getInstance().onAuthorizationCompleted(authResponse, authException, (accessToken, ex) -> {
                        OidcTestActivity.this.runOnUiThread(() -> {
                            // On success only "LOGIN" appears, and the checkbox shows whether a
                            // login now exists.
                            output.setText("LOGIN \n" + ((ex != null) ? ex.getLocalizedMessage() : ""));
                            setIsAuthorized();
                        });
                    });
                }
            }
        }
    });
}
