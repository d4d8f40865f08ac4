/*
 * Two-value enum selecting either Legacy or Oidc authentication.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

public enum AckAuthProvider {
    Legacy,
    Oidc
}
