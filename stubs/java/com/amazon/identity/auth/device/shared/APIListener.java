// Stand-in for the Login with Amazon sign-in SDK: the listener of its calls.
package com.amazon.identity.auth.device.shared;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;

public interface APIListener {

    void onSuccess(Bundle response);

    void onError(AuthError error);
}
