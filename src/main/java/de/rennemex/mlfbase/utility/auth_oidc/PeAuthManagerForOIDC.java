/*
 * Drives an OpenID Connect login on Android through AppAuth. Configuration is read once into
 * fields, and the issuer's service configuration is discovered, or built from manual endpoints,
 * and then cached. An authorization request is handed back to the caller, and the returned code is
 * exchanged for tokens that are checked against the issuer's RSA signing key, audience, nonce,
 * expiry and issuer. The resulting AuthState lives in the authState field, and every change is
 * persisted through AuthStateManager in stateChanged, which also rederives the nonce that ID token
 * checks compare against. Later calls refresh tokens on demand to fetch user info, end the session
 * or log out, and read the ID token claims to decide access rights and content groups.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.JWTParser;
import com.nimbusds.jwt.SignedJWT;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MealPlan;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ResultHandler;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.AuthOidcConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.io.IOException;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.json.JSONObject;

public class PeAuthManagerForOIDC implements AuthOidcAuthorization {
    /**
     * Posts network callbacks from PeAuthOidcAPI onto the main thread, so completion handlers and
     * state updates run there.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Formats the expiry time only for the expired-token error message in verifyToken.
     */
    static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Regex patterns, with escaped braces, that match the literal markers {access-token},
     * {refresh-token} and {client-id} in configured templates; they are passed to replaceFirst and
     * replaceAll as patterns, not as plain text.
     */
    static final String ACCESS_TOKEN_PLACEHOLDER = "\\{access-token\\}";
    static final String REFRESH_TOKEN_PLACEHOLDER = "\\{refresh-token\\}";
    static final String CLIENT_ID_PLACEHOLDER = "\\{client-id\\}";

    /**
     * Set by loadConfigs; both stay null when init skips loading, which isAuthProviderOidc checks
     * for.
     */
    private AppConfig appConfig;
    private AuthOidcConfig authOidcConfig;

    /**
     * Copied from AuthOidcConfig in loadConfigs. When the config is disabled, or a getter throws
     * part way, the remaining fields keep these defaults. atAddClientId also adds the client
     * secret to the code exchange and client credentials to the userinfo call.
     */
    private boolean atAddClientId = false;
    private List<String> atScopes = new ArrayList<String>();
    private String authorizationEndpoint = "";
    private String certsEndpoint = "";
    private String clientId = "";
    private String clientSecret;
    private String endSessionEndpoint = "";
    private String issuer = "";
    private String logoutParams;
    private boolean logoutParamsInUrl = true;
    private String redirectUri = "";
    private String tokenClientCollection;
    private String tokenEndpoint = "";
    private String tokenGlobalCollection;
    private String tokenRolesCollection;
    private String userinfoEndpoint = "";
    private boolean userinfoAuthHeader = false;
    private String tokenAckContentgroup;
    private String tokenAckCollection;

    /**
     * Current login: null means logged out for isLoggedIn. It is replaced on login, cleared by
     * resetAuthState and saveState(null), and persisted through stateChanged.
     */
    public AuthState authState;
    public AuthorizationService authService;
    /**
     * Service configuration cached by fetchIssuerConfiguration after the first non-null lookup and
     * reused by every later call.
     */
    public AuthorizationServiceConfiguration configuration;
    /**
     * Nonce of the pending or stored authorization request; verifyIdToken requires the ID token's
     * nonce claim to equal it.
     */
    public String lastTokenRequestNonce;
    /**
     * One-entry cache of the signing key found by getPublicKeys. getPublicKeys clears all three
     * before refetching, and verifyToken rejects a token unless all three are set and the key ID
     * matches.
     */
    public JWSAlgorithm signatureAlgorithm;
    public String signatureKid;
    public RSAPublicKey signaturePublicKey;

    public PeAuthManagerForOIDC() {
        init();
    }

    /**
     * Loads configuration and the persisted login only when a config reader exists with an App
     * module; otherwise all fields stay at their defaults and authState stays null.
     */
    public void init() {
        // initialize only if a config with an App module is available
        if (PEConfigReader.instance != null && PEConfigReader.getModule(Feature.App) != null) {
            loadConfigs();

            loadState();
        }
    }

    /**
     * Reads the app config and the first AuthOidc section; the AuthOidc fields are copied only
     * when that section is enabled.
     */
    void loadConfigs() {
        appConfig = new AppConfig();

        String authOidcName = PEConfigReader.getFirstFeatureName(Feature.AuthOidc);

        authOidcConfig = new AuthOidcConfig(authOidcName);
        if (!authOidcConfig.isEnabled()) return;

        // Each getter runs in order inside one try, so an exception stops the copying at that
        // field and is only logged.
        try {
            atAddClientId = authOidcConfig.getATAddClientId();
            atScopes = authOidcConfig.getATScopes();
            authorizationEndpoint = authOidcConfig.getAuthorizationEndpoint();
            certsEndpoint = authOidcConfig.getCertificatesEndpoint();
            clientId = authOidcConfig.getClientId();
            clientSecret = authOidcConfig.getClientSecret();
            endSessionEndpoint = authOidcConfig.getEndSessionEndpoint();
            issuer = authOidcConfig.getIssuer();
            logoutParams = authOidcConfig.getLogoutParams();
            logoutParamsInUrl = authOidcConfig.getLogoutParamsInUrl();
            redirectUri = authOidcConfig.getRedirectUri();
            tokenClientCollection = authOidcConfig.getTokenClientCollection();
            tokenEndpoint = authOidcConfig.getTokenEndpoint();
            tokenGlobalCollection = authOidcConfig.getTokenGlobalCollection();
            tokenRolesCollection = authOidcConfig.getTokenRolesCollection();
            userinfoEndpoint = authOidcConfig.getUserinfoEndpoint();
            userinfoAuthHeader = authOidcConfig.getUIAuthHeader();
            tokenAckContentgroup = authOidcConfig.getTokenAckContentgroup();
            tokenAckCollection = authOidcConfig.getTokenAckCollection();
        } catch (Exception e) {
            Logger.LogDebug(e.getMessage());
        }
    }

    /**
     * Both branches end in authenticateWithManualCodeExchange; atAddClientId matters later in
     * onAuthorizationCompleted, where it adds the client secret to the code exchange.
     */
    public void authenticate(ResultHandler<AuthorizationRequest> callback) {
        if (atAddClientId) {
            authenticateWithManualCodeExchange(callback);
        } else {
            authenticateWithAutoCodeExchange(callback);
        }
    }

    /**
     * Delegates to the same request-building path; the two variants differ only in the token
     * exchange step chosen by atAddClientId.
     */
    private void authenticateWithAutoCodeExchange(ResultHandler<AuthorizationRequest> callback) {
        authenticateWithManualCodeExchange(callback);
    }

    /**
     * Requires a redirect URI, then resolves the service configuration and returns an
     * authorization-code request with the configured scopes and prompt=consent; the callback
     * receives either the request or an exception.
     */
    private void authenticateWithManualCodeExchange(ResultHandler<AuthorizationRequest> callback) {
        if (TextUtils.isEmpty(redirectUri)) {
            callback.onComplete(null, new Exception("redirectUri is null"));
            return;
        }

        // fetchIssuerConfiguration always reports a null error, so only a null configuration,
        // meaning no issuer discovery and no manual endpoints, is treated as failure here.
        this.fetchIssuerConfiguration((configuration, error) -> {
            if (configuration == null) {
                callback.onComplete(null, new Exception("authenticateWithAutoCodeExchange(): Issuer Configuration is null"));
                return;
            }

            GA.trackView(authOidcConfig.getTitleAnalytics(), MLFGaIntStrings.AuthOidcLogInLabel, MLFGaIntStrings.AuthOidcLogInLabel);

            // Use pre-registered AppAuth client to get initial authorization code
            // Then, after the code retrieval from AppAuth Auth Service, a call to token endpoint will be executed to get refresh & access tokens
            AuthorizationRequest request = new AuthorizationRequest.Builder(configuration, clientId, ResponseTypeValues.CODE, Uri.parse(redirectUri))
                    .setScopes(atScopes)
                    .setPrompt("consent")
                    .build();

            // Stored so verifyIdToken can match the nonce claim of the ID token returned for this
            // request.
            lastTokenRequestNonce = request.nonce;
            callback.onComplete(request, null);
        });
    }

    /**
     * Exchanges the authorization code from resp for tokens, builds a new AuthState from both
     * responses, persists it and verifies the ID token. Every failure path reports false to the
     * handler and clears the stored login.
     */
    @Override
    public void onAuthorizationCompleted(AuthorizationResponse resp, AuthorizationException ex, ResultHandler<Boolean> completionHandler) {
        // A null response ends the flow and also clears any previous login.
        if (resp == null) {
            completionHandler.onComplete(false, new Exception("onAuthorizationCompleted(): response is null"));
            resetAuthState();
            return;
        }

        // Created lazily and reused by the token exchange, refresh, userinfo and logout calls.
        authService = authService == null ? new AuthorizationService(App.getInstance()) : authService;
        TokenRequest tokenRequest = resp.createTokenExchangeRequest();

        // The exchange request is rebuilt field by field only to attach client_secret as an extra
        // parameter; a null secret is sent as an empty string.
        if (atAddClientId) {
            HashMap<String, String> additionalParams = new HashMap<>();
            additionalParams.put("client_secret", StringUtils.emptyIfNull(clientSecret));
            tokenRequest = new TokenRequest.Builder(tokenRequest.configuration, tokenRequest.clientId)
                    .setNonce(tokenRequest.nonce)
                    .setGrantType(tokenRequest.grantType)
                    .setRedirectUri(tokenRequest.redirectUri)
                    .setScope(tokenRequest.scope)
                    .setAuthorizationCode(tokenRequest.authorizationCode)
                    .setRefreshToken(tokenRequest.refreshToken)
                    .setCodeVerifier(tokenRequest.codeVerifier)
                    .setAdditionalParameters(additionalParams)
                    .build();
        }
        authService.performTokenRequest(tokenRequest, new AuthorizationService.TokenResponseCallback() {
            @Override
            public void onTokenRequestCompleted(TokenResponse tokenResp, AuthorizationException ex) {
                // Persists the state as it stands before the new tokens are applied.
                stateChanged();

                if (tokenResp == null) {
                    completionHandler.onComplete(false, new Exception("onAuthorizationCompleted(): token response is null"));
                    resetAuthState();

                    GA.trackEvent(authOidcConfig.getTitleAnalytics(), MLFGaIntStrings.AuthOidcLogInAction, MLFGaIntStrings.AuthOidcNotAuthorizedLabel);
                    return;
                }

                // Built from the cached service configuration that authenticate resolved, then
                // filled with the authorization response and the token response in that order.
                authState = new AuthState(configuration);
                authState.update(resp, null);
                authState.update(tokenResp, null);

                // Persisting now also resets lastTokenRequestNonce from resp's request, so the
                // nonce check in verifyIdToken compares against the request that produced these
                // tokens.
                stateChanged();

                // Login counts as successful only when the ID token's signature, audience, nonce,
                // expiry and issuer all pass; a failure clears the state that was just stored.
                verifyTokens(authState, ((verified, error) -> {
                    if (!verified) {
                        GA.trackEvent(authOidcConfig.getTitleAnalytics(), MLFGaIntStrings.AuthOidcLogInAction, MLFGaIntStrings.AuthOidcNotAuthorizedLabel);
                        completionHandler.onComplete(false, ex);
                        resetAuthState();
                        return;
                    }

                    GA.trackEvent(authOidcConfig.getTitleAnalytics(), MLFGaIntStrings.AuthOidcLogInAction, MLFGaIntStrings.AuthOidcAuthorizedLabel);
                    // On this path verifyTokens has reported true with a null error, so the
                    // handler receives true.
                    completionHandler.onComplete(error == null, error);

                }));
            }
        });
    }

    /**
     * Returns the cached configuration, or tries issuer discovery and falls back to manual
     * endpoints. The callback error is always null, and a null result leaves the cache empty, so
     * the next call tries again.
     */
    void fetchIssuerConfiguration(ResultHandler<AuthorizationServiceConfiguration> callback) {
        // reuse an already fetched service configuration
        if (this.configuration != null) {
            callback.onComplete(this.configuration, null);
            return;
        }

        getAutoDiscoverConfiguration(((configuration, error) -> {
            // fall back to the manually configured endpoints if auto-discovery failed
            if (configuration == null) {
                configuration = this.getManualConfiguration();
            }
            this.configuration = configuration;
            callback.onComplete(configuration, null);
        }));
    }

    /**
     * Discovery needs the issuer URL; AppAuth fetches the issuer's well-known OpenID configuration
     * document from it.
     */
    private void getAutoDiscoverConfiguration(ResultHandler<AuthorizationServiceConfiguration> callback) {
        if (!TextUtils.isEmpty(issuer)) {
            AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(issuer), (configuration, error) -> {
                callback.onComplete(configuration, error);
            });
        } else {
            callback.onComplete(null, new Exception("getAutoDiscoverConfiguration(): Issuer not defined"));
        }
    }

    /**
     * Needs both the authorization and token endpoints, else returns null. This configuration has
     * no discovery document, so user info and key lookup fall back to the configured userinfo and
     * certificates endpoints.
     */
    private AuthorizationServiceConfiguration getManualConfiguration() {
        if (!TextUtils.isEmpty(authorizationEndpoint) && !TextUtils.isEmpty(tokenEndpoint)) {
            return new AuthorizationServiceConfiguration(
                    Uri.parse(authorizationEndpoint),
                    Uri.parse(tokenEndpoint)
            );
        }
        return null;
    }

    /**
     * True only when the app config selects OIDC as auth provider and the AuthOidc config is
     * loaded and enabled.
     */
    public boolean isAuthProviderOidc() {
        return appConfig != null && appConfig.isAuthProviderOidc() && authOidcConfig != null && authOidcConfig.isEnabled();
    }

    /**
     * Checks only that a state is held; its tokens may be expired.
     */
    public boolean isLoggedIn() {
        return authState != null;
    }

    /**
     * A persisted state counts as a login only when it has both an authorization and a token
     * response; the nonce is restored from the stored request, so a later ID token check can match
     * it.
     */
    private void loadState() {
        AuthState state = AuthStateManager.getInstance(App.getInstance()).getCurrent();

        if (state.getLastAuthorizationResponse() != null && state.getLastTokenResponse() != null) {
            authState = state;
        } else {
            authState = null;
        }
        lastTokenRequestNonce = (authState != null && authState.getLastAuthorizationResponse() != null) ? authState.getLastAuthorizationResponse().request.nonce : null;
    }

    /**
     * Sets and persists in one step; saveState(null) logs out locally.
     */
    private void saveState(AuthState state) {
        authState = state;
        stateChanged();
    }

    /**
     * Gets fresh tokens through AppAuth, then calls the userinfo endpoint and returns the body as
     * a string; transport errors and HTTP 401 are recorded in authState before being reported.
     */
    public void getUserInfo(ResultHandler<String> completionHandler) {
        if (authState == null) {
            completionHandler.onComplete(null, new Exception("getUserInfo(): authState is null"));
            return;
        }

        fetchIssuerConfiguration((configuration, error) -> {
            if (configuration == null) {
                completionHandler.onComplete(null, new Exception("getUserInfo(): Issuer Configuration is null"));
                return;
            }

            authService = authService == null ? new AuthorizationService(App.getInstance()) : authService;
            // Without a stored ID token the request is refused at the end of this callback.
            if (!isIdTokenEmpty()) {
                authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        // Persists whatever the token refresh changed before the results are
                        // checked.
                        stateChanged();

                        if (ex != null) {
                            completionHandler.onComplete(null, ex);
                            return;
                        }
                        if (accessToken == null) {
                            completionHandler.onComplete(null, new Exception("getUserInfo(): accessToken is null"));
                            return;
                        }
                        if (idToken == null) {
                            completionHandler.onComplete(null, new Exception("getUserInfo(): idToken is null"));
                            return;
                        }
                        AuthorizationServiceConfiguration current = PeAuthManagerForOIDC.this.configuration;
                        // The discovery document's userinfo endpoint takes precedence; the
                        // configured userinfoEndpoint is used only when discovery gave none, as
                        // with a manual configuration.
                        String endpoint = current.discoveryDoc != null && current.discoveryDoc.getUserinfoEndpoint() != null ? current.discoveryDoc.getUserinfoEndpoint().toString() : userinfoEndpoint;
                        if (TextUtils.isEmpty(endpoint)) {
                            completionHandler.onComplete(null, new Exception("getUserInfo(): No userinfo endpoint configured"));
                            return;
                        }

                        Map<String, String> additionalParams = new HashMap<>();
                        // With atAddClientId the client credentials go along as extra parameters,
                        // otherwise the map stays empty; userinfoAuthHeader is passed through to
                        // PeAuthOidcAPI.
                        if (atAddClientId) {
                            additionalParams.put("client_id", clientId);
                            additionalParams.put("client_secret", StringUtils.emptyIfNull(clientSecret));
                        }

                        PeAuthOidcAPI.getInstance().getUserInfo(endpoint, accessToken, additionalParams, userinfoAuthHeader, (response, err) -> {
                            handler.post(() -> {
                                try {
                                    if (err != null) {
                                        // The transport error is wrapped as an
                                        // AuthorizationException with type and code 0 and handed
                                        // to authState.update before the state is persisted.
                                        AuthorizationException exWithResponse = new AuthorizationException(0, 0, err.getLocalizedMessage(), null, null, null);
                                        authState.update((AuthorizationResponse) null, exWithResponse);
                                        stateChanged();

                                        completionHandler.onComplete(null, err);
                                        return;
                                    }
                                    // On 401 the response is closed, since its body is not read,
                                    // and the same record-and-persist step runs.
                                    if (response.code() == 401) {
                                        response.close();
                                        AuthorizationException exWithResponse = new AuthorizationException(0, 0, "Response Code 401", null, null, null);
                                        authState.update((AuthorizationResponse) null, exWithResponse);
                                        stateChanged();
                                        completionHandler.onComplete(null, exWithResponse);
                                        return;
                                    }
                                    // err is null here, so the handler gets the body text; reading
                                    // the body can throw, and the catch below reports that.
                                    completionHandler.onComplete(response.body().string(), err);
                                } catch (Exception exception) {
                                    completionHandler.onComplete(null, exception);
                                }
                            });
                        });
                    }
                });
                return;
            }

            completionHandler.onComplete(null, new Exception("getUserInfo(): Authorization or Token Response is null"));
        });
    }

    /**
     * Ends the session on the server, then clears the local login whatever the outcome and passes
     * the server response or error through.
     */
    public void logout(ResultHandler<Response> completionHandler) {
        if (authState == null) {
            completionHandler.onComplete(null, new Exception("logout(): authState is null"));
            return;
        }

        this.endSession((response, error) -> {
            resetAuthState();
            completionHandler.onComplete(response, error);
        });
    }

    /**
     * Sends the end-session request with fresh tokens and parameters built from the logoutParams
     * template; only a successful HTTP response clears the stored state here.
     */
    public void endSession(ResultHandler<Response> completionHandler) {
        if (authState == null) {
            completionHandler.onComplete(null, new Exception("endSession(): authState is null"));
            return;
        }

        this.fetchIssuerConfiguration((configuration, error) -> {
            if (configuration == null) {
                completionHandler.onComplete(null, new Exception("endSession(): configuration is null"));
                return;
            }
            // A configuration built from manual endpoints carries no end-session endpoint, so it
            // ends here.
            if (configuration.endSessionEndpoint == null) {
                completionHandler.onComplete(null, new Exception("endSession(): configuration.endSessionEndpoint is null"));
                return;
            }

            authService = authService == null ? new AuthorizationService(App.getInstance()) : authService;

            if (!isIdTokenEmpty()) {
                authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
                    @Override
                    public void execute(String accessToken, String idToken, AuthorizationException ex) {
                        stateChanged();

                        if (ex != null) {
                            completionHandler.onComplete(null, ex);
                            return;
                        }
                        if (accessToken == null) {
                            completionHandler.onComplete(null, new Exception("endSession(): accessToken is null"));
                            return;
                        }
                        if (idToken == null) {
                            completionHandler.onComplete(null, new Exception("endSession(): idToken is null"));
                            return;
                        }
                        String endpoint = configuration.endSessionEndpoint.toString();

                        // The refresh token is read from the state after the refresh, so the
                        // template sees the latest tokens.
                        Map<String, String> additionalParams = getLogoutParams(logoutParams, accessToken, authState.getRefreshToken(), clientId);

                        // logoutParamsInUrl is passed through to PeAuthOidcAPI, which decides with
                        // it how the parameters are sent.
                        PeAuthOidcAPI.getInstance().endSession(endpoint, accessToken, additionalParams, logoutParamsInUrl, (response, err) -> {
                            handler.post(() -> {
                                // A failed or missing response keeps the stored state here; logout
                                // clears it anyway afterwards.
                                if (response != null && response.isSuccessful()) {
                                    saveState(null);
                                }
                                completionHandler.onComplete(response, err);
                            });
                        });
                    }
                });
                return;
            }

            completionHandler.onComplete(null, new Exception("endSession(): Authorization or Token Response is null"));
        });
    }

    /**
     * Turns a template of key=value pairs separated by | into a map, after substituting the first
     * occurrence of each token placeholder and any week-of-year placeholders. Example:
     * "token={access-token}|client={client-id}" with access token abc and client ID app yields
     * {token=abc, client=app}. A pair that does not split into exactly two parts on = is dropped,
     * a repeated key keeps its last value, and empty or null input yields an empty map.
     */
    private static Map<String, String> getLogoutParams(String input, String accessToken, String refreshToken, String clientId) {
        Map<String, String> output = new HashMap<>();
        if (!TextUtils.isEmpty(input)) {
            input = input.replaceFirst(ACCESS_TOKEN_PLACEHOLDER, StringUtils.emptyIfNull(accessToken));
            input = input.replaceFirst(REFRESH_TOKEN_PLACEHOLDER, StringUtils.emptyIfNull(refreshToken));
            input = input.replaceFirst(CLIENT_ID_PLACEHOLDER, StringUtils.emptyIfNull(clientId));
            input = MealPlan.replaceWeekOfYearPlaceholders(input);

            String[] pairs = input.split("\\|");
            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    output.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return output;
    }

    /**
     * Same parsing for any template, with the access and refresh tokens of the current state, or
     * empty values when logged out.
     */
    public Map<String, String> getParamsAsMap(String input) {
        return getLogoutParams(input, authState != null ? authState.getAccessToken() : null, authState != null ? authState.getRefreshToken() : null, clientId);
    }

    /**
     * Unlike getLogoutParams, every occurrence of each placeholder is replaced, and the access
     * token is taken from the last token response. Missing tokens become empty strings, and null
     * or empty input is returned unchanged.
     */
    public String replacePlaceholdersWithOidcParamsInString(String input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }

        // Replace some values like access and refresh token
        input = input.replaceAll(CLIENT_ID_PLACEHOLDER, StringUtils.emptyIfNull(clientId));
        input = input.replaceAll(ACCESS_TOKEN_PLACEHOLDER, (authState != null && authState.getLastTokenResponse() != null && authState.getLastTokenResponse().accessToken != null) ? authState.getLastTokenResponse().accessToken : "");
        input = input.replaceAll(REFRESH_TOKEN_PLACEHOLDER,  (authState != null && authState.getRefreshToken() != null) ? authState.getRefreshToken() : "");
        input = MealPlan.replaceWeekOfYearPlaceholders(input);

        return input;
    }

    /**
     * Logs out locally: clears the state and persists the cleared state, which also clears the
     * nonce.
     */
    void resetAuthState() {
        authState = null;
        stateChanged();
    }

    /**
     * Writes the current state, or null, through AuthStateManager and recomputes
     * lastTokenRequestNonce from the stored authorization request, so after each call the nonce
     * matches the persisted state.
     */
    void stateChanged() {
        AuthStateManager.getInstance(App.getInstance()).replace(authState);
        lastTokenRequestNonce = (authState != null && authState.getLastAuthorizationResponse() != null) ? authState.getLastAuthorizationResponse().request.nonce : null;
    }

    /**
     * A null or disabled config denies access, an enabled config without an access right allows
     * it, and otherwise the ID token claims decide through hasAccessRight.
     */
    public boolean checkAccessRights(BaseConfig config) {
        boolean result = false;
        if (config != null && config.isEnabled()) {
            String accessRight = config.getAuthAccessRight();
            result = TextUtils.isEmpty(accessRight) || hasAccessRight(accessRight);
        }
        return result;
    }

    /**
     * Gives a content group only for an enabled config with content groups turned on and a
     * logged-in user; otherwise null.
     */
    public String getContentGroupByFeatureConfig(BaseConfig config) {
        String result = null;
        if (config != null && config.isEnabled() && config.areContentGroupsEnabled() && isLoggedIn()) {
            result = getContentGroupByFeatureName(config.getFeatureName());
        }
        return result;
    }

    /**
     * Rejects a missing state or a stored state without an ID token, then verifies the ID token of
     * the given state.
     */
    public void verifyTokens(AuthState authState, ResultHandler<Boolean> completionHandler) {
        if (authState == null) {
            completionHandler.onComplete(false, new Exception("verifyTokens(): authState is null"));
            return;
        }

        if (isIdTokenEmpty()) {
            completionHandler.onComplete(false, new Exception("verifyTokens(): No Id Token in response"));
            return;
        }

        verifyIdToken(authState.getLastTokenResponse().idToken, ((verified, e) -> {
            completionHandler.onComplete(verified, e);
        }));
    }

    /**
     * After the signature and standard checks of verifyToken, the audience must include clientId
     * and the nonce claim must equal lastTokenRequestNonce; a null stored nonce rejects every
     * token.
     */
    public void verifyIdToken(String idToken, ResultHandler<Boolean> completionHandler) {
        verifyToken(idToken, ((verified, e) -> {
            if (!verified) {
                completionHandler.onComplete(false, e);
                return;
            }

            try {
                // The cast holds here because verifyToken already parsed the same string as a
                // SignedJWT.
                JWTClaimsSet claims = ((SignedJWT) JWTParser.parse(idToken)).getJWTClaimsSet();

                // Keeps the audience entries equal to clientId; an empty selection means this
                // client is not an audience. Example: aud ["web","app"] with clientId "app"
                // passes.
                if (CollectionUtils.isEmpty(CollectionUtils.select(claims.getAudience(), x -> x.equals(clientId)))) {
                    completionHandler.onComplete(false, new Exception("verifyIdToken(): Invalid - Unexpected audience"));
                    return;
                }

                // Example: request nonce n1 and claim n1 pass; a token without a nonce claim
                // fails, since equals(null) is false.
                boolean noncesAreEqual = (lastTokenRequestNonce != null && lastTokenRequestNonce.equals(claims.getStringClaim("nonce")));
                if (!noncesAreEqual) {
                    completionHandler.onComplete(false, new Exception("verifyIdToken(): Invalid - Unexpected nonce " + claims.getStringClaim("nonce")));
                    return;
                }

                completionHandler.onComplete(true, null);

            } catch (ParseException ex) {
                completionHandler.onComplete(false, ex);
            } catch (Exception ex) {
                completionHandler.onComplete(false, ex);
            }
        }));
    }

    /**
     * Checks in order that the token is non-empty, parses as a signed JWT, names a key ID, has a
     * cached RSA key with that ID and the same algorithm name, carries a valid RSA signature and a
     * payload, has an expiry that is present and not past, and has an issuer exactly equal to the
     * configured one. The first failing check reports false with its reason.
     */
    public void verifyToken(String token, ResultHandler<Boolean> completionHandler) {
        if (TextUtils.isEmpty(token)) {
            completionHandler.onComplete(false, new Exception("verifyToken(): Token is null"));
            return;
        }

        try {
            // An unsigned JWT makes this cast throw ClassCastException, which the general catch
            // below reports.
            SignedJWT jwt = (SignedJWT) JWTParser.parse(token);
            String keyId = jwt.getHeader().getKeyID();

            if (TextUtils.isEmpty(keyId)) {
                completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - No key ID specified in JWT header"));
                return;
            }

            // The retrieval flag is not read; the cached key fields are checked instead, and
            // getPublicKeys clears them before any fetch, so a failed fetch leaves them null and
            // rejects the token.
            this.getPublicKeys(keyId, (publicKeysRetrieved, e) -> {
                if (signaturePublicKey == null || signatureAlgorithm == null || signatureKid == null || !signatureKid.equals(keyId)) {
                    completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - No matching public key for signature"));
                    return;
                }

                // Compares algorithm names, so a JWK declaring RS256 accepts only tokens whose
                // header also says RS256.
                if (!signatureAlgorithm.getName().equals(jwt.getHeader().getAlgorithm().getName())) {
                    completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - Invalid signature Algorithm"));
                    return;
                }

                try {
                    // Only RSA signatures can be verified, since getPublicKeys() caches RSA keys
                    // only. A signature by another key is refused.
                    if (!jwt.verify(new RSASSAVerifier(signaturePublicKey))) {
                        completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - Signature does not match the key"));
                        return;
                    }
                } catch (JOSEException je) {
                    completionHandler.onComplete(false, new Exception("verifyToken(): " + je));
                    return;
                }

                Payload payload = jwt.getPayload();
                if (payload == null) {
                    completionHandler.onComplete(false, new Exception("verifyToken(): Invalid payload"));
                    return;
                }

                try {
                    Date expirationDate = jwt.getJWTClaimsSet().getExpirationTime();
                    if (expirationDate == null) {
                        completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - No expiration date in token"));
                        return;
                    }
                    // Example: a token with exp 10:00 checked at 10:05 is rejected; no clock skew
                    // is allowed.
                    if (expirationDate.before(new Date())) {
                        completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - Token is expired at " + SDF.format(expirationDate)));
                        return;
                    }

                    if (jwt.getJWTClaimsSet().getIssuer() == null) {
                        completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - No issuer in token"));
                        return;
                    }
                    // Compared exactly with the configured issuer string, so even a trailing slash
                    // difference fails.
                    if (!jwt.getJWTClaimsSet().getIssuer().equals(issuer)) {
                        completionHandler.onComplete(false, new Exception("verifyToken(): Invalid - Unexpected issuer in token"));
                        return;
                    }

                } catch (ParseException e1) {
                    completionHandler.onComplete(false, new Exception("verifyToken(): " + e1.getLocalizedMessage()));
                    return;
                }

                completionHandler.onComplete(true, null);
            });

        } catch (ParseException pe1) {
            completionHandler.onComplete(false, new Exception("verifyToken(): " + pe1.getLocalizedMessage()));
            return;
        } catch (Exception pe2) {
            completionHandler.onComplete(false, new Exception("verifyToken(): " + pe2.getLocalizedMessage()));
            return;
        }
    }

    /**
     * Looks up the signing key for keyId in the issuer's JWKS and caches the first entry with use
     * "sig", kty "RSA", a matching kid, a buildable RSA key and a non-empty alg. A cache hit
     * answers at once; otherwise the callback runs on the main thread after the HTTP fetch.
     */
    void getPublicKeys(String keyId, ResultHandler<Boolean> completionHandler) {
        if (TextUtils.equals(signatureKid, keyId) && signatureAlgorithm != null && signaturePublicKey != null) {
            // public key already retrieved earlier
            completionHandler.onComplete(true, null);
            return;
        }

        this.fetchIssuerConfiguration((serviceConfig, error) -> {
            // Cleared before fetching, so a failed or non-matching lookup leaves no stale key for
            // verifyToken.
            signatureAlgorithm = null;
            signatureKid = null;
            signaturePublicKey = null;

            if (serviceConfig == null) {
                completionHandler.onComplete(false, new Exception("getPublicKeys(): serviceConfig == null"));
                return;
            }

            // Reads the cached configuration field, which fetchIssuerConfiguration set to
            // serviceConfig before calling back; the discovery jwks_uri takes precedence over the
            // configured certificates endpoint.
            String endpoint = configuration.discoveryDoc != null && configuration.discoveryDoc.getJwksUri() != null ? configuration.discoveryDoc.getJwksUri().toString() : certsEndpoint;
            if (TextUtils.isEmpty(endpoint)) {
                completionHandler.onComplete(false, new Exception("getPublicKeys(): No certificate endpoint configured"));
                return;
            }

            PeAuthOidcAPI.getInstance().getCertificate(endpoint, (response, err) -> {
                handler.post(() -> {
                    if (err != null) {
                        completionHandler.onComplete(false, err);
                    } else if (!response.isSuccessful()) {
                        response.close();
                        completionHandler.onComplete(false, new Exception("getPublicKeys(): certificate not found"));
                    } else {
                        try {
                            // Expects a JSON object with a keys array; a body of another shape, or
                            // a missing keys member, throws and is reported by the catches below.
                            JsonObject jsonObject = (JsonObject) JsonParser.parseString(response.body().string());
                            JsonArray keys = jsonObject.get("keys").getAsJsonArray();
                            for (JsonElement key : keys) {
                                try {
                                    Map<String, Object> keyMap = JsonUtils.jsonToMap(new JSONObject(key.toString()));

                                    String kid = (String) keyMap.get("kid");
                                    String alg = (String) keyMap.get("alg");
                                    String kty = (String) keyMap.get("kty");
                                    String use = (String) keyMap.get("use");
                                    String n = (String) keyMap.get("n");
                                    String e = (String) keyMap.get("e");

                                    // An entry without use, of another key type, or for another
                                    // key ID is skipped.
                                    if (!"sig".equals(use) || !"RSA".equals(kty) || !keyId.equals(kid)) {
                                        continue;
                                    }

                                    // AuthOidcUtils builds the key from the modulus n and exponent
                                    // e; any exception here skips this entry through the inner
                                    // catch.
                                    PublicKey publicKey = AuthOidcUtils.getRSAPublicKey(n, e);
                                    if (!(publicKey instanceof RSAPublicKey) || TextUtils.isEmpty(alg)) {
                                        continue;
                                    }

                                    // Stored together so verifyToken can compare the key ID and
                                    // algorithm before checking the signature.
                                    signatureAlgorithm = JWSAlgorithm.parse(alg);
                                    signatureKid = kid;
                                    signaturePublicKey = (RSAPublicKey) publicKey;

                                    // Stops at the first usable key; the rest of the set is
                                    // ignored.
                                    completionHandler.onComplete(true, null);
                                    return;

                                } catch (Exception ex) {
                                    // Unknown certificate format, skip
                                }
                            }
                        } catch (IOException ioe) {
                            completionHandler.onComplete(false, new Exception("getPublicKeys(): " + ioe.getLocalizedMessage()));
                            return;
                        } catch (JsonSyntaxException jsonSyntaxException) {
                            completionHandler.onComplete(false, new Exception("getPublicKeys(): " + jsonSyntaxException.getLocalizedMessage()));
                            return;
                        } catch (Exception ex) {
                            completionHandler.onComplete(false, new Exception("getPublicKeys(): " + ex.getLocalizedMessage()));
                            return;
                        }

                        // Reached when no entry passed the filters, including an empty keys array.
                        completionHandler.onComplete(false, new Exception("getPublicKeys(): No certificate config found"));
                    }
                });
            });
        });
    }

    /**
     * Reads the map named by tokenAckCollection from the ID token claims; a feature-specific key
     * of the form featureName_tokenAckContentgroup takes precedence over the plain
     * tokenAckContentgroup key. Example: featureName news with tokenAckContentgroup cg reads
     * ack["news_cg"], else ack["cg"]. Non-string values and a missing map give null.
     */
    public String getContentGroupByFeatureName(String featureName) {
        Map<String, Object> claims = getPayload();
        if (claims == null) {
            return null;
        }

        if (!TextUtils.isEmpty(tokenAckCollection) && !TextUtils.isEmpty(tokenAckContentgroup) && claims.containsKey(tokenAckCollection) && (claims.get(tokenAckCollection) instanceof HashMap)) {
            HashMap ack = (HashMap) claims.get(tokenAckCollection);

            if (!TextUtils.isEmpty(featureName)) {
                String featureNameKey = featureName + "_" + tokenAckContentgroup;
                if (ack.containsKey(featureNameKey) && (ack.get(featureNameKey) instanceof String)) {
                    return (String) ack.get(featureNameKey);
                }
            }

            if (ack.containsKey(tokenAckContentgroup) && (ack.get(tokenAckContentgroup) instanceof String)) {
                return (String) ack.get(tokenAckContentgroup);
            }
        }

        return null;
    }

    /**
     * Searches the ID token claims in a fixed order and returns at the first place where the
     * expected shape exists, even if the right is absent there: a Boolean claim named after the
     * right, the top-level roles list, the roles list inside the global collection, the roles list
     * under the claim named clientId, then the roles list under clientId inside the client
     * collection. Example: claims {roles:[editor]} with tokenRolesCollection roles grant editor
     * and deny admin without looking further.
     */
    public boolean hasAccessRight(String accessRightName) {
        Map<String, Object> claims = getPayload();
        if (claims == null) {
            return false;
        }

        if (TextUtils.isEmpty(accessRightName)) return false;

        // check for AccessRight as Token Entry
        if (claims.keySet().contains(accessRightName) && claims.get(accessRightName) instanceof Boolean) {
            return (Boolean) claims.get(accessRightName);
        }

        // Every later check needs the roles collection name, so without it only the Boolean claim
        // above can grant access.
        if (TextUtils.isEmpty(tokenRolesCollection)) return false;

        // check for AccessRight in List
        if (claims.keySet().contains(tokenRolesCollection) && claims.get(tokenRolesCollection) instanceof ArrayList) {
            // When this top-level list exists it decides alone; the global and client collections
            // are then not consulted.
            return ((ArrayList) claims.get(tokenRolesCollection)).contains(accessRightName);
        }

        // check for AccessRight in List in Group
        if (!TextUtils.isEmpty(tokenGlobalCollection) && claims.keySet().contains(tokenGlobalCollection) && claims.get(tokenGlobalCollection) instanceof HashMap) {
            HashMap global = (HashMap) claims.get(tokenGlobalCollection);
            if (global.containsKey(tokenRolesCollection) && global.get(tokenRolesCollection) instanceof ArrayList) {
                return ((ArrayList) global.get(tokenRolesCollection)).contains(accessRightName);
            }
        }

        // check for AccessRight in List under the client id
        if (claims.keySet().contains(clientId) && claims.get(clientId) instanceof HashMap) {
            HashMap client = (HashMap) claims.get(clientId);
            if (client.containsKey(tokenRolesCollection) && client.get(tokenRolesCollection) instanceof ArrayList) {
                return ((ArrayList) client.get(tokenRolesCollection)).contains(accessRightName);
            }
        }

        // check for AccessRight in List under the client id in the client collection
        if (!TextUtils.isEmpty(tokenClientCollection) && claims.keySet().contains(tokenClientCollection) && claims.get(tokenClientCollection) instanceof HashMap) {
            HashMap client = (HashMap) claims.get(tokenClientCollection);
            if (client.containsKey(clientId) && client.get(clientId) instanceof HashMap) {
                HashMap application = (HashMap) client.get(clientId);
                if (application.keySet().contains(tokenRolesCollection) && application.get(tokenRolesCollection) instanceof ArrayList) {
                    return ((ArrayList) application.get(tokenRolesCollection)).contains(accessRightName);
                }
            }
        }

        return false;
    }

    /**
     * Returns the ID token's claims without checking its signature, or null when there is no ID
     * token or it cannot be parsed.
     */
    private Map<String, Object> getPayload() {
        if (isIdTokenEmpty())
            return null;

        String idToken = authState.getLastTokenResponse().idToken;

        try {
            return JWTParser.parse(idToken).getJWTClaimsSet().getClaims();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Lets AppAuth refresh tokens if needed; with both an access and an ID token it reports true,
     * otherwise it logs out, ending the server session and resetting locally, and reports false.
     */
    public void refreshTokensOrLogout(ResultHandler<Boolean> completionHandler) {
        if (authState == null) {
            completionHandler.onComplete(false, new Exception("refreshTokensOrLogout(): authState is null"));
            return;
        }

        authService = authService == null ? new AuthorizationService(App.getInstance()) : authService;

        if (!isIdTokenEmpty()) {
            authState.performActionWithFreshTokens(authService, new AuthState.AuthStateAction() {
                @Override
                public void execute(String accessToken, String idToken, AuthorizationException ex) {
                    // Persists whatever the refresh changed before deciding.
                    stateChanged();

                    if (accessToken != null && idToken != null) {
                        completionHandler.onComplete(true, null);
                        return;
                    }

                    // The logout result is ignored; the handler gets the refresh exception, which
                    // may be null.
                    logout((response, error) -> {
                        completionHandler.onComplete(false, ex);
                    });
                }
            });
            return;
        }

        completionHandler.onComplete(false, new Exception("refreshTokensOrLogout(): Last Token Response is null"));
    }

    /**
     * True when logged out or when the stored token response has no ID token; getUserInfo,
     * endSession, refreshTokensOrLogout, verifyTokens and the claim readers all refuse or return
     * nothing in that case.
     */
    private boolean isIdTokenEmpty() {
        return authState == null || authState.getLastTokenResponse() == null || authState.getLastTokenResponse().idToken == null;
    }
}
