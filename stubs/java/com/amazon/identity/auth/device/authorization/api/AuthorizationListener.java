// Stand-in for the Login with Amazon sign-in SDK: the listener of authorize().
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.shared.APIListener;

public interface AuthorizationListener extends APIListener {

    void onCancel(Bundle cause);
}
