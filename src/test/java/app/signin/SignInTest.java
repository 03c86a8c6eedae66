/*
 * Checks under Robolectric that the sign-in adapter, given no options, builds a client holding the
 * shared default options, and that createClient on the placeholder builder throws
 * NoSuchMethodError.
 */
package app.signin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.api.Api;
import app.api.ConnectionCallbacks;
import app.api.ConnectionFailedListener;
import app.auth.SignInClientImpl;
import app.common.ClientSettings;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void withoutOptionsTheClientGetsTheDefaultOptions() {
        // The fourth argument is the options, and passing null is the case under test.
        SignInClientImpl client = SignIn.signInAdapter.createClient(RuntimeEnvironment.getApplication(),
                Looper.getMainLooper(), new ClientSettings(), null, new ConnectionCallbacks() {}, new ConnectionFailedListener() {});

        // assertSame checks identity, so an equal but separate options object would fail.
        assertSame(SignInOptions.DEFAULT_OPTIONS, client.getOptions());
    }

    @Test(expected = NoSuchMethodError.class)
    public void theInternalApisBuilderRefuses() {
        Api.ClientBuilder builder = new PlaceholderClientBuilder();
        builder.createClient(RuntimeEnvironment.getApplication(), Looper.getMainLooper(), new ClientSettings(), null, null, null);
    }
}
