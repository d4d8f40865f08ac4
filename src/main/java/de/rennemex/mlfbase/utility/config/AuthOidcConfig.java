/*
 * Exposes OpenID Connect client settings for an auth feature: client id and secret, the provider's
 * endpoint strings, issuer, redirect and logout options, access-token scopes and a set of Token*
 * strings. Every getter is a single lookup in the feature module, with no validation, defaulting
 * or caching.
 */
package de.rennemex.mlfbase.utility.config;

import java.util.List;

public class AuthOidcConfig extends BaseConfig {

    public AuthOidcConfig(String featureName) {
        super(featureName);
    }

    /**
     * Declared to return Boolean, whereas BaseConfig.getBool returns boolean; like
     * LogoutParamsInUrl and UIAuthHeader, the key is read with getBool rather than
     * getBoolOrDefault.
     */
    public Boolean getATAddClientId() {
        return module.getBool("ATAddClientId");
    }

    /**
     * Uses getStringList, not the getStringListOrNew reader that AppConfig and AgendaConfig use.
     */
    public List<String> getATScopes() {
        return module.getStringList("ATScopes");
    }

    public String getClientId() {
        return module.getString("ClientId");
    }

    public String getClientSecret() {
        return module.getString("ClientSecret");
    }

    /**
     * The endpoint getters return the configured strings unchanged; no URL parsing or consistency
     * check against the issuer happens here.
     */
    public String getAuthorizationEndpoint() {
        return module.getString("AuthorizationEndpoint");
    }

    public String getEndSessionEndpoint() {
        return module.getString("EndSessionEndpoint");
    }

    public String getTokenEndpoint() {
        return module.getString("TokenEndpoint");
    }

    public String getUserinfoEndpoint() {
        return module.getString("UserinfoEndpoint");
    }

    public String getCertificatesEndpoint() {
        return module.getString("CertificatesEndpoint");
    }

    public String getNotAuthorizedText() {
        return module.getString("NotAuthorizedText");
    }

    public String getIssuer() {
        return module.getString("Issuer");
    }

    public String getLogoutParams() {
        return module.getString("LogoutParams");
    }

    public Boolean getLogoutParamsInUrl() {
        return module.getBool("LogoutParamsInUrl");
    }

    public String getRedirectUri() {
        return module.getString("RedirectUri");
    }

    public String getTokenAckCollection() {
        return module.getString("TokenAckCollection");
    }

    /**
     * The Token* getters only return configured strings; this class reads no token contents.
     */
    public String getTokenUsername() {
        return module.getString("TokenUsername");
    }

    public String getTokenClientCollection() { return module.getString("TokenClientCollection"); }

    public String getTokenGlobalCollection() { return module.getString("TokenGlobalCollection"); }

    public String getTokenAckContentgroup() {
        return module.getString("TokenAckContentgroup");
    }

    public String getTokenLastname() {
        return module.getString("TokenLastname");
    }

    public String getTokenFirstname() {
        return module.getString("TokenFirstname");
    }

    public String getTokenRolesCollection() {
        return module.getString("TokenRolesCollection");
    }

    public Boolean getUIAuthHeader() {
        return module.getBool("UIAuthHeader");
    }
}
