/*
 * Sign-in client contract that adds callback registration and state clearing to a generic API
 * client.
 */
package app.signin;

import app.api.Api;
import app.auth.SignInCallbacks;

public interface SignInClient extends Api.Client {

	void setCallbacks(SignInCallbacks callbacks);
	void clearState();

}
