/*
 * Checks that init reports initFailed with the right code when settings or credentials are bad.
 * Missing settings or a malformed credential give 1002, and a context that cannot give its
 * application gives 1000. No init here succeeds, so no config is fetched and the load-while-show
 * state stays NONE.
 */
package com.ironsource.adapters.custom.mrgs;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.ContextWrapper;

import com.ironsource.mediationsdk.LoadWhileShowSupportState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in a process whose service never starts. */
@RunWith(RobolectricTestRunner.class)
public class MRGSCustomAdapterInitErrorsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private String init(String credential, Context context) throws Exception {
        Host host = new Host();
        new MRGSCustomInterstitial(Host.settings("p" + credential, credential, credential)).getNetworkAdapter().init(Host.adData(), context, host);
        return host.events.toString();
    }

    @Test
    public void badSettingsAndCredentialsFailInit() throws Exception {
        Host noSettings = new Host();
        new MRGSCustomAdapter().init(Host.adData(), app, noSettings);
        assertEquals("[initFailed 1002]", noSettings.events.toString());
        // An empty credential, one with no colon, one with an empty id, one with an empty secret,
        // and null each fail with 1002. The credential doubles as the assertion message, so a
        // failing case names itself.
        for (String credential : new String[] {"", "12345", ":secret", "12:", null}) {
            assertEquals(credential, "[initFailed 1002]", init(credential, app));
        }
        // This context's getApplicationContext throws, so even a well-formed credential fails
        // init, with 1000.
        Context broken = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                throw new IllegalStateException("no application");
            }
        };
        assertEquals("[initFailed 1000]", init("12:secret", broken));
        assertEquals(LoadWhileShowSupportState.NONE, new MRGSCustomAdapter().getLoadWhileShowSupportedState(null));
    }
}
