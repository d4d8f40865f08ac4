/*
 * Lazily creates a single PeAuthManagerForOIDC on the first call and returns that same object on
 * every later call.
 */
package de.rennemex.mlfbase.utility.auth_oidc;

public class PeAuthManager {
    private static PeAuthManagerForOIDC managerForOIDCInstance;

    public static PeAuthManagerForOIDC getInstance() {
        if (managerForOIDCInstance == null) {
            managerForOIDCInstance = new PeAuthManagerForOIDC();
        }

        return managerForOIDCInstance;
    }
}
