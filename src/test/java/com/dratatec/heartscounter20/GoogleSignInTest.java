/*
 * Checks the sign-in screen end to end. A chooser answer is fed back as the activity result,
 * Firebase signs the account in, and the user node is created or kept before the home screen
 * starts. The failure cases check that neither a cancelled chooser nor an unreadable token signs
 * anyone in or closes the screen.
 */
package com.dratatec.heartscounter20;

import android.app.Activity;
import android.content.Intent;

import com.dratatec.heartscounter20.Model.User;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoogleSignInTest extends AppTest {

    /** Taps the sign-in button and hands back the account chooser's answer. */
    static void answer(GoogleSignIn screen, int resultCode, Intent answer) {
        // The click starts the chooser for a result, and its intent is then answered with the
        // given code and data, as the system would answer it.
        screen.findViewById(R.id.signInButton).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, resultCode, answer);
        // idle runs Firebase's sign-in and the database read, so the caller sees their outcome.
        idle();
    }

    @Test
    public void signingInFromStartGameShowsTheAccountAtHome() {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.startGameButton).performClick();
        // The sign-in screen is started from the intent home asked for when start game was tapped
        // while signed out.
        GoogleSignIn screen = start(GoogleSignIn.class, nextStarted(home));

        answer(screen, Activity.RESULT_OK, chooserAnswer("1001", "Ann Example", "ann@mail.example"));

        User stored = readUser(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Ann Example", stored.getUserName());
        assertEquals("ann@mail.example", stored.getUserEmail());
        // Finishing is checked on the old screen; home is then rebuilt from the intent the sign-in
        // screen started, and shows the account in the drawer.
        assertTrue(screen.isFinishing());
        home = start(MainActivity.class, nextStarted(screen));
        assertEquals("Ann Example", text(home, R.id.userNameDrawer));
        assertEquals("ann@mail.example", text(home, R.id.userEmailDrawer));
    }

    @Test
    public void aSecondSignInKeepsTheStats() {
        String uid = signIn("1001", "Ann Example").getUid();
        // This overwrites the node signIn made with stats, so the second sign-in must find the
        // node and leave it as it is.
        putUser(uid, new User("Ann Example", "ann@mail.example", 1234, 3, 1, 0, 0, 2, 1, 150));

        answer(start(GoogleSignIn.class), Activity.RESULT_OK, chooserAnswer("1001", "Ann Example", "ann@mail.example"));

        User stored = readUser(uid);
        assertEquals(3, stored.getRanked1());
        assertEquals(1234, stored.getPin());
        assertEquals(150, stored.getTotalPoints());
    }

    @Test
    public void aCancelledOrRefusedSignInLeavesNobodySignedIn() {
        GoogleSignIn screen = start(GoogleSignIn.class);
        // A cancelled chooser comes back with no data at all.
        answer(screen, Activity.RESULT_CANCELED, null);
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Intent unreadable = chooserAnswer("1001", "Ann Example", "ann@mail.example");
        // The account under the same extra key is replaced by one whose token Firebase cannot
        // read, so the chooser succeeds but Firebase fails.
        unreadable.putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                "1001", "not a token", null, null, null, null, null, Long.MAX_VALUE / 1000, "1001", new java.util.HashSet<>()));
        answer(screen, Activity.RESULT_OK, unreadable);
        assertEquals("Sign in failed", ShadowToast.getTextOfLatestToast());

        // Both failures leave no current user and keep the screen open for another try.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(screen.isFinishing());
    }
}
