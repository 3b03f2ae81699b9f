// Stand-in for FirebaseUI's com.firebase.ui.auth.util.ExtraConstants: the intent extras of the sign-in screens.
package com.firebase.ui.auth.util;

public final class ExtraConstants {
    public static final String FLOW_PARAMS = "extra_flow_params";
    public static final String IDP_RESPONSE = "extra_idp_response";
    public static final String EMAIL = "extra_email";
    public static final String EMAIL_LINK_SIGN_IN = "email_link_sign_in";

    private ExtraConstants() {}
}
