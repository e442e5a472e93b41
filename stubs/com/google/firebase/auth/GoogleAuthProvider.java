// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase:firebase-auth, not served here).
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() { }

    /** A credential of a Google account, from its ID token; the access token is not used here. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
