/*
 * Runs Google sign-in for the app. The button opens Play Services' account chooser, asking for an
 * ID token and the e-mail, and the chooser's answer comes back through onActivityResult. A
 * readable account is exchanged for a Firebase credential. Once Firebase accepts it, addUser reads
 * the account's node under Users once, writes a fresh User only if none is stored, then opens the
 * home screen and finishes. A failure at the chooser or at Firebase shows a toast and leaves this
 * screen open for another try.
 */
package com.dratatec.heartscounter20;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.dratatec.heartscounter20.Model.User;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Signs a Google account into Firebase, makes sure it has a user in the database, and goes back to
 * the home screen.
 */
public class GoogleSignIn extends AppCompatActivity {

    /**
     * Tags the chooser request so that onActivityResult can tell its answer from any other result;
     * only equality with requestCode matters.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_sign_in);

        // The ID token lets Firebase know the account.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, gso);

        // Every tap starts a new chooser round, and its answer arrives in onActivityResult under
        // RC_SIGN_IN.
        findViewById(R.id.signInButton).setOnClickListener(v ->
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult rethrows the task's failure as ApiException, so a chooser answer
                // without an account lands in the catch; a success hands the account on to
                // Firebase.
                GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn
                        .getSignedInAccountFromIntent(data).getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Cancelled, or Google's sign-in failed.
                Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        // The credential is built from the ID token alone, with the access token passed as null.
        // The listener is bound to this activity, so it is dropped if the activity stops first.
        FirebaseAuth.getInstance()
                .signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null))
                .addOnCompleteListener(this, task -> {
                    // A token Firebase cannot read fails the task and ends in the same toast as a
                    // cancelled chooser.
                    if (task.isSuccessful()) addUser(task.getResult().getUser());
                    else Toast.makeText(this, "Sign in failed", Toast.LENGTH_SHORT).show();
                });
    }

    /*
    A new account gets a user in the database; one that signed in before keeps its stats and friends
     */
    private void addUser(final FirebaseUser firebaseUser) {
        // There is one node per Firebase uid under Users.
        final DatabaseReference userReference = FirebaseDatabase.getInstance().getReference("Users").child(firebaseUser.getUid());
        userReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Only an absent node counts as a new account. Writing every time would overwrite
                // a returning player's stored pin, stats and friends.
                if (dataSnapshot.getValue(User.class) == null) {
                    userReference.setValue(new User(firebaseUser.getDisplayName(), firebaseUser.getEmail()));
                }
                // A new home screen shows the signed in account.
                startActivity(new Intent(GoogleSignIn.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                // Finishing takes the sign-in screen off the back stack, so back from the new home
                // screen does not return here.
                finish();
            }

            // A cancelled read neither writes nor navigates, so the sign-in screen stays open.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }
}
