/*
 * Three login states: access allowed, access forbidden, or login needed.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

public enum AuthOidcLoginState {
    AccessAllowed,
    AccessForbidden,
    NeedLogin
}
