/*
 * Every subclass runs under Robolectric. tearDown closes every AppDriver, resets Parse and clears
 * the stored sign-in before the next test. The static helpers build a Google account, mark
 * packages as installed and leave an account signed in.
 */
package com.talvenix.weightlost;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Scope;
import com.parse.ParseReset;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the tests that run the app in Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void tearDown() {
        AppDriver.closeAll();
        ParseReset.destroy();
        zbn.zbc(Program.getContext()).zbd();
    }

    /**
     * A real account as Google's sign-in service hands it out; its id token is a JWT whose "sub"
     * is the id.
     */
    static GoogleSignInAccount googleAccount(String id, Scope... scopes) {
        String payload = "{\"sub\":\"" + id + "\"}";
        // For id "u1" the middle part is the unpadded base64url of {"sub":"u1"}. Only the middle
        // part carries data, and the fixed "x" and "y" around it are not checked by this code.
        String token = "x." + Base64.getUrlEncoder().withoutPadding().encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".y";
        // A duplicate scope collapses in the set.
        Set<Scope> granted = new HashSet<>(java.util.Arrays.asList(scopes));
        return GoogleSignInAccount.zaa(id, token, id + "@example.com", "Test User", "Test", "User", null, Long.MAX_VALUE / 2, id, granted);
    }

    /** Makes the apps of those packages installed. */
    static void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Goes through the shadow package manager, so AppUtils.isInstalled sees the package.
            shadowOf(Program.getContext().getPackageManager()).installPackage(info);
        }
    }

    /** Leaves the account signed in, where the sign-in service keeps it. */
    static void signIn(GoogleSignInAccount account) {
        zbn.zbc(Program.getContext()).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
    }
}
