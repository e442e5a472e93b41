// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service that is not
// served here. Like Firebase it takes the user from the claims of a Google ID token (a JWT) and
// keeps the signed-in user for the whole process; it checks no signature. Only what the app calls
// is here.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JsonObject claims;
        try {
            String payload = credential.idToken.split("\\.")[1];
            claims = JsonParser.parseString(new String(Base64.decode(payload, Base64.URL_SAFE),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return Tasks.forException(new IllegalArgumentException("The ID token cannot be read", e));
        }
        if (!claims.has("sub")) return Tasks.forException(new IllegalArgumentException("The ID token names no account"));
        FirebaseUser user = new FirebaseUser(uidOf(claims.get("sub").getAsString()), claim(claims, "name"),
                claim(claims, "email"), claims.has("picture") ? Uri.parse(claim(claims, "picture")) : null);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    private static String claim(JsonObject claims, String name) {
        return claims.has(name) ? claims.get(name).getAsString() : null;
    }

    /** The same Google account always gets the same uid, of hex digits, so a valid database key. */
    private static String uidOf(String subject) {
        try {
            StringBuilder uid = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(subject.getBytes(StandardCharsets.UTF_8))) {
                uid.append(String.format("%02x", b));
            }
            return uid.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
