// Stand-in for the Login with Amazon sign-in SDK (a plain sign-in service, no API key): authorize()
// answers at once with an authorization code made from the request, or an error when the scope data
// lacks a product id or a device serial number.
package com.amazon.identity.auth.device.authorization.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.shared.APIListener;

import org.json.JSONObject;

public class AmazonAuthorizationManager {

    private final String mPackageName;

    public AmazonAuthorizationManager(Context context, Bundle options) {
        mPackageName = context.getPackageName();
    }

    public void authorize(String[] scopes, Bundle options, AuthorizationListener listener) {
        StringBuilder code = new StringBuilder();
        try {
            JSONObject scopeData = new JSONObject(options.getString(AuthzConstants.BUNDLE_KEY.SCOPE_DATA.val, "{}"));
            for (String scope : scopes) {
                JSONObject product = scopeData.getJSONObject(scope);
                String productId = product.optString("productID");
                String dsn = product.getJSONObject("productInstanceAttributes").optString("deviceSerialNumber");
                if (productId.isEmpty() || dsn.isEmpty()) {
                    listener.onError(new AuthError("scope " + scope + " lacks productID or deviceSerialNumber"));
                    return;
                }
                code.append(productId).append('.').append(dsn).append('.');
            }
        } catch (Exception e) {
            listener.onError(new AuthError("bad scope data: " + e));
            return;
        }
        code.append(options.getString(AuthzConstants.BUNDLE_KEY.CODE_CHALLENGE.val, ""));
        Bundle response = new Bundle();
        response.putString(AuthzConstants.BUNDLE_KEY.AUTHORIZATION_CODE.val, code.toString());
        listener.onSuccess(response);
    }

    /**
     * Calls onSuccess at once with an empty bundle and clears nothing, whereas the real SDK clears
     * the app's stored sign-in state before it calls back.
     */
    public void clearAuthorizationState(APIListener listener) {
        listener.onSuccess(new Bundle());
    }

    public String getRedirectUri() throws AuthError {
        return "amzn://" + mPackageName;
    }

    /**
     * The real SDK takes the client id from the app's API key, but this stub builds it from the
     * package name and never throws AuthError.
     */
    public String getClientId() throws AuthError {
        return "client." + mPackageName;
    }
}
