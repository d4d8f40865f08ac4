/*
 * Runs the sample configuration with OIDC login switched on against a local HTTPS backend that
 * also answers the identity provider's requests. It drives the app from the dashboard through
 * sign-in, module access checks, token verification and logout. Each test gets a fresh backend and
 * app run from startToDashboard, and stop closes both afterwards. Results are checked in three
 * places: the screens and dialogs shown, the login state held by the PeAuthManager singleton, and
 * the request lines the backend records, such as "POST /oidc/token".
 */
package de.rennemex.mlfbase.features.auth_oidc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.jwk.RSAKey;
import com.nimbusds.jose.jwk.gen.RSAKeyGenerator;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import backend.standin.BackendStandIn;
import backend.standin.IdentityProviderStandIn;
import de.rennemex.mlfbase.AppRun;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.submenu.SubMenuActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManagerForOIDC;

/**
 * The sample configuration with OIDC as its login: modules behind a login, the identity provider
 * stand-in's sign-in, its tokens checked, and the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class OidcTest {
    /**
     * Serves the edited sample data and records each request line, which shows which endpoints the
     * app called.
     */
    private BackendStandIn backend;
    /**
     * The app under test; closed in stop.
     */
    private AppRun run;
    private DashboardActivity dashboard;

    @Before
    public void startToDashboard() throws Exception {
        // The config is edited by plain text replacement, so it switches to OIDC only if the
        // sample file holds exactly "\"AuthProvider\": \"none\"" with that spacing.
        backend = new BackendStandIn(AppRun.sampleData(config -> config.replace("\"AuthProvider\": \"none\"", "\"AuthProvider\": \"oidc\"")),
                Paths.get("stubs/backend/tls/backend.p12"));
        run = new AppRun();
        // Done before the launch, so it is in place when the app starts.
        AppRun.installBrowser();
        dashboard = run.launchToDashboard();
    }

    @After
    public void stop() {
        // The app is closed before the backend it talks to.
        run.close();
        backend.close();
    }

    @Test
    public void aModuleBehindLoginOpensAfterASignInWithItsRightAndTheLogoutEndsTheSession() throws Exception {
        // Opening a module behind the login leads to the sign-in first; the user signed in here
        // holds the module's right.
        dashboard.displayMainMenuFeature("Mitarbeiter", null);
        run.signIn(dashboard, "anna", "anna123");
        // The module page opens only after the sign-in and token requests finish, hence the long
        // 20 second wait.
        WebAppActivity page = run.follow(WebAppActivity.class, 20_000);
        // The module name travels in CALLER_FEATURENAME, so this shows the page opened for the
        // module that was tapped.
        assertEquals("Mitarbeiter", page.getIntent().getStringExtra("CALLER_FEATURENAME"));
        assertTrue(PeAuthManager.getInstance().isLoggedIn());
        // The token endpoint must have been called, showing the app fetched its tokens from the
        // backend.
        assertTrue(backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /oidc/token")));

        // Logout is a dashboard tile that asks for confirmation; the positive button confirms it.
        AppRun.tapTile(dashboard, "Abmelden");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout completes asynchronously, so the state is polled for up to 10 seconds.
        assertTrue(AppRun.waitFor(() -> !PeAuthManager.getInstance().isLoggedIn(), 10_000));
        assertTrue(backend.getRequests().stream().anyMatch(r -> r.startsWith("POST /oidc/logout")));
        // the data loaded again, the dashboard says so
        assertTrue(AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && "Sie sind abgemeldet.".equals(
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString()), 10_000));
        // nothing of the session is kept for the next start
        assertFalse(new PeAuthManagerForOIDC().isLoggedIn());
    }

    /**
     * Here the login is reached from a submenu entry, and the signed-in user lacks the module's
     * right.
     */
    @Test
    public void aSignInWithoutTheRightIsRefusedAndTheSubMenuThenHidesTheModule() throws Exception {
        dashboard.displayMainMenuFeature("Service", null);
        SubMenuActivity subMenu = run.follow(SubMenuActivity.class, 5_000);
        ListView table = subMenu.findViewById(android.R.id.list);
        // Builds the row view at the module's index in the configured submenu items and clicks it,
        // as a tap on that row would.
        table.getAdapter().getView(PEConfigReader.getSubModuleItems("Service").indexOf("Mitarbeiter"), null, table).performClick();
        AppRun.idle();
        // The login screen is not run by Robolectric on its own, so the test reads the started
        // intent, checks its target and starts it itself.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OidcLoginActivity.class.getName(), login.getComponent().getClassName());
        OidcLoginActivity loginScreen = run.start(OidcLoginActivity.class, login);

        run.signIn(loginScreen, "gast", "gast123");
        assertTrue(AppRun.waitFor(loginScreen::isFinishing, 20_000));
        // The login screen's result code and intent are handed back to the submenu by hand through
        // receiveResult.
        shadowOf(subMenu).receiveResult(login, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        AppRun.idle();

        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sie haben keinen Zugang zu diesem Bereich.", ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // The refusal concerns only the module: the user stays signed in.
        assertTrue(PeAuthManager.getInstance().isLoggedIn());
        // After the refusal the module is dropped from the submenu's items.
        assertFalse(PEConfigReader.getSubModuleItems("Service").contains("Mitarbeiter"));
    }

    @Test
    public void anIdTokenSignedByAnotherKeyIsRejected() throws Exception {
        // a key of the same name as the provider's, but not its own
        RSAKey otherKey = new RSAKeyGenerator(2048).keyID(backend.getIdentityProvider().getKeyId()).generate();
        // Issuer, audience "mlfbase", subject and an expiry 600000 ms (10 minutes) ahead are all
        // valid, leaving the signature as the token's sole fault.
        SignedJWT token = new SignedJWT(new JWSHeader.Builder(JWSAlgorithm.RS256).keyID(otherKey.getKeyID()).build(),
                new JWTClaimsSet.Builder().issuer(IdentityProviderStandIn.ISSUER).audience("mlfbase").subject("anna")
                        .expirationTime(new Date(System.currentTimeMillis() + 600_000)).build());
        token.sign(new RSASSASigner(otherKey));

        // The callback may run on another thread; the reference stays null for a valid token, so
        // the wait below times out if the token were accepted.
        AtomicReference<Exception> refused = new AtomicReference<>();
        PeAuthManager.getInstance().verifyToken(token.serialize(), (valid, error) -> refused.set(valid ? null : error));
        assertTrue(AppRun.waitFor(() -> refused.get() != null, 10_000));
        // The error message is also the failure text, so a different refusal reason shows in the
        // report.
        assertTrue(refused.get().getMessage(), refused.get().getMessage().contains("Signature"));
    }
}
