package com.ironsource.adapters.custom.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import com.ironsource.mediationsdk.LoadWhileShowSupportState;

import games.my.mrgs.MRGService;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs in a process whose service never starts. */
@RunWith(RobolectricTestRunner.class)
public class MRGSCustomAdapterInitErrorsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Host init(String provider, String credential, Context context) throws Exception {
        MRGSCustomAdapter adapter = new MRGSCustomInterstitial(Host.settings(provider, credential, "inst")).getNetworkAdapter();
        assertNotNull(adapter);
        Host host = new Host();
        adapter.init(Host.adData(), context, host);
        return host;
    }

    @Test
    public void badSettingsAndCredentialsFailInit() throws Exception {
        Host noSettings = new Host();
        new MRGSCustomAdapter().init(Host.adData(), app, noSettings);
        assertEquals(Arrays.asList("initFailed 1002"), noSettings.events);

        String[] credentials = {"", "12345", ":secret", "12:"};
        for (String credential : credentials) {
            assertEquals(credential, Arrays.asList("initFailed 1002"), init("bad" + credential, credential, app).events);
        }

        Context broken = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                throw new IllegalStateException("no application");
            }
        };
        assertEquals(Arrays.asList("initFailed 1000"), init("broken", "12:secret", broken).events);
        assertFalse(MRGService.getInstance().isInitialized());
    }

    @Test
    public void loadWhileShowIsOffWithoutConfig() {
        assertEquals(LoadWhileShowSupportState.NONE, new MRGSCustomAdapter().getLoadWhileShowSupportedState(null));
    }
}
