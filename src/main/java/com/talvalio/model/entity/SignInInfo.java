package com.talvalio.model.entity;

/**
 * Today's sign-in state (points.getSignupMsg), read from the reply's JSON keys.
 */
public class SignInInfo {
    public String currentSignInTip;
    public String nextSignInTip;
    /** Points the sign-in of today earns. */
    public String currentSignInPoints;
    /** "true" when the user has signed in today. */
    private String isSignIn;

    public boolean isSignIn() {
        return "true".equalsIgnoreCase(isSignIn);
    }
}
