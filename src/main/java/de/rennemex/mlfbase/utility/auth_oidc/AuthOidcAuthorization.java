/*
 * Callback for a finished AppAuth authorization, which gets the response or exception plus a
 * handler for reporting a Boolean result.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

import de.rennemex.mlfbase.utility.ResultHandler;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;

public interface AuthOidcAuthorization {
    void onAuthorizationCompleted(AuthorizationResponse response,
                                  AuthorizationException exception, ResultHandler<Boolean> completionHandler);
}
