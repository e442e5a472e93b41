/*
 * Gives every test the parts of the app's host it needs. Before each test it resets the Users
 * tree, clears the Firebase Auth user and puts the network online. It also offers ways to sign an
 * account in and to store and read users, plus helpers that start activities, run the main looper,
 * and read views, dialogs and snackbars. start, click, signIn, readUser and snackbar each call
 * idle before returning, so a test can assert right after them.
 */
package com.dratatec.heartscounter20;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dratatec.heartscounter20.Model.User;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** What the app's host does in these tests: the database, the signed-in account, the network. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The signed-in account, when a test signs one in. */
    protected FirebaseUser me;

    /**
     * JUnit runs this before every test in each subclass, so no test sees users, a signed-in
     * account or an offline network left by another test.
     */
    @Before
    public void resetHost() throws Exception {
        // The stand-ins keep their state for the process, as Firebase does; each test starts empty.
        FirebaseDatabase.getInstance().getReference("Users").setValue(null);
        // Clearing the private field by reflection leaves nobody signed in, which the tests of
        // signed-out screens expect.
        java.lang.reflect.Field currentUser = FirebaseAuth.class.getDeclaredField("currentUser");
        currentUser.setAccessible(true);
        currentUser.set(FirebaseAuth.getInstance(), null);
        // Online is the default; a test goes offline only by calling setOnline(false) itself.
        setOnline(true);
    }

    /** A Google ID token with the claims Firebase reads. */
    static String idToken(String subject, String name, String email) {
        // The values go into the JSON unescaped, so they must hold no quote or backslash for the
        // claims to stay valid JSON.
        String claims = "{\"sub\":\"" + subject + "\",\"name\":\"" + name + "\",\"email\":\"" + email + "\"}";
        // The parts are URL-safe, unwrapped and unpadded, as the parts of a JSON Web Token are
        // written.
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        // Header, claims and signature are joined by dots; the trailing dot leaves the signature
        // part empty.
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.getBytes(StandardCharsets.UTF_8), flags) + ".";
    }

    /** The account chooser's answer, as Play Services hands it back to the sign-in screen. */
    static Intent chooserAnswer(String subject, String name, String email) {
        // The same subject goes into both the account and its token; aSecondSignInKeepsTheStats
        // relies on this by signing subject 1001 in twice.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(subject, idToken(subject, name, email), email, name,
                null, null, null, Long.MAX_VALUE / 1000, subject, new java.util.HashSet<>());
        // The account goes under the extra key that the sign-in screen's Play Services call reads
        // it from.
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** Signs the account into Firebase Auth and gives it a user in the database. */
    FirebaseUser signIn(String subject, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken(subject, name, subject + "@mail.example"), null));
        // The credential sign-in completes on the main looper, so getCurrentUser is set only after
        // idle.
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The user is stored with name and e-mail only; tests that need a pin, stats or friends
        // overwrite it afterwards with putUser.
        putUser(user.getUid(), new User(name, user.getEmail()));
        return user;
    }

    static void putUser(String uid, User user) {
        FirebaseDatabase.getInstance().getReference("Users").child(uid).setValue(user);
    }

    static User readUser(String uid) {
        // A one-slot array lets the anonymous listener hand back the value the method returns.
        User[] user = new User[1];
        FirebaseDatabase.getInstance().getReference("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                user[0] = dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) { }
        });
        idle();
        // This is null when no user is stored under the uid, or when the read was cancelled.
        return user[0];
    }

    static User user(String name, int pin, String... friends) {
        HashMap<String, String> friendsMap = new HashMap<>();
        // Friends come as uid, name pairs: ("b", "Bob", "c", "Carl") gives {b=Bob, c=Carl}. An odd
        // count throws ArrayIndexOutOfBoundsException at the last uid.
        for (int i = 0; i < friends.length; i += 2) friendsMap.put(friends[i], friends[i + 1]);
        // All seven counts after the pin start at 0, and the e-mail is made from the name.
        return new User(name, name + "@mail.example", pin, 0, 0, 0, 0, 0, 0, 0, friendsMap);
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected Wi-Fi network info counts as online; null active network info counts as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup runs create, start, resume and visible, so the views exist before idle lets queued
        // database callbacks fill them.
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        idle();
        return started;
    }

    static <T extends Activity> T start(Class<T> activity) {
        // This overload suits screens that need no extras.
        return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    static Intent nextStarted(Activity activity) {
        // Each call takes the next started intent off Robolectric's queue, so successive calls see
        // successive starts, and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        // This returns the latest dialog of the whole test, not just of one screen, and it may
        // already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * The text is set without idling; the dialog checks it only when a button is then clicked.
     */
    static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    /** The text of the Snackbar last shown in the window, or null. */
    static String snackbar(View root) {
        idle();
        // The view is looked up from the window root, so the snackbar is found wherever in the
        // window it is attached.
        TextView snackbar = root.getRootView().findViewById(R.id.snackbar_text);
        return snackbar == null ? null : snackbar.getText().toString();
    }

    /** Lays out the list, so that its cards exist, and gives the card at a position. */
    static View card(RecyclerView list, int position) {
        // Laying the list out at a fixed 1000 by 2000 pixels makes the RecyclerView bind its
        // cards; without a layout, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
