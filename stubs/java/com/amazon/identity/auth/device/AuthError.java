// Stand-in for the Login with Amazon sign-in SDK: the error its listeners receive.
package com.amazon.identity.auth.device;

public class AuthError extends Exception {

    public AuthError(String message) {
        super(message);
    }
}
