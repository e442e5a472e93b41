/*
 * Tests the home screen. Stats are read from the database or, offline, from preferences named by
 * the account's uid, and games, win ratio and average are derived from them. The tests also cover
 * which screens the start button and drawer items open with and without a signed-in account, back
 * with an open drawer, and the share and feedback mail intents. Each navigation is observed
 * through the next started intent rather than by running the started screen.
 */
package com.dratatec.heartscounter20;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.dratatec.heartscounter20.Model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Runs a drawer item's action directly, as a tap on it would, without opening the drawer.
     */
    private static void choose(MainActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    private static String started(MainActivity home) {
        return nextStarted(home).getComponent().getClassName();
    }

    @Test
    public void showsTheStatsReadFromTheDatabaseAndKeepsThem() {
        me = signIn("1001", "Ann Example");
        // Places one to four are 1, 1, 1, 0, followed by 5 queens, 2 hundreds and 250 points. That
        // gives 3 games, 1 win in 3 shown as 0.34, and 250 / 3 shown as 83.
        putUser(me.getUid(), new User("Ann Example", "1001@mail.example", 0, 1, 1, 1, 0, 5, 2, 250));

        MainActivity home = start(MainActivity.class);

        assertEquals("1", text(home, R.id.setRankedFirst));
        assertEquals("1", text(home, R.id.setRankedThird));
        assertEquals("0", text(home, R.id.setRankedFourth));
        assertEquals("3", text(home, R.id.setAmountOfGames));
        assertEquals("0.34", text(home, R.id.setWinRatio));
        assertEquals("83", text(home, R.id.setAveragePointGame));
        assertEquals("2", text(home, R.id.setExactlyHundred));
        assertEquals("5", text(home, R.id.setNumberQueens));
        assertEquals("Ann Example", text(home, R.id.userNameDrawer));
        assertEquals("1001@mail.example", text(home, R.id.userEmailDrawer));
        // The home screen copies the stats it read into preferences named by the uid, the source
        // it uses offline.
        assertEquals(250, home.getSharedPreferences(me.getUid(), Context.MODE_PRIVATE).getInt("totalPoints", 0));
    }

    @Test
    public void offlineShowsTheKeptStats() {
        me = signIn("1001", "Ann Example");
        SharedPreferences kept = RuntimeEnvironment.getApplication().getSharedPreferences(me.getUid(), Context.MODE_PRIVATE);
        // Only these keys are kept, and the results show the others count as 0: 2 games, 2 wins in
        // 2 shown as 1, and 90 / 2 = 45.
        kept.edit().putInt("ranked1", 2).putInt("ranked2", 0).putInt("totalPoints", 90).apply();
        setOnline(false);

        MainActivity home = start(MainActivity.class);

        assertEquals("2", text(home, R.id.setRankedFirst));
        assertEquals("2", text(home, R.id.setAmountOfGames));
        assertEquals("1", text(home, R.id.setWinRatio));
        assertEquals("45", text(home, R.id.setAveragePointGame));
    }

    @Test
    public void startGameAndTheDrawerOpenTheirScreensOrTheSignInScreen() {
        // Nobody is signed in yet, so each entry point opens the sign-in screen instead of its
        // own.
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.startGameButton).performClick();
        assertEquals(GoogleSignIn.class.getName(), started(home));
        choose(home, R.id.view_friends);
        assertEquals(GoogleSignIn.class.getName(), started(home));
        choose(home, R.id.add_friend);
        assertEquals(GoogleSignIn.class.getName(), started(home));
        // The drawer header's picture also leads to sign-in while signed out.
        home.findViewById(R.id.imageViewDrawer).performClick();
        assertEquals(GoogleSignIn.class.getName(), started(home));

        // Home is started afresh after signing in, because the first instance saw the signed-out
        // state when it was created.
        me = signIn("1001", "Ann Example");
        home = start(MainActivity.class);
        home.findViewById(R.id.startGameButton).performClick();
        assertEquals(PrepareGame.class.getName(), started(home));
        choose(home, R.id.view_friends);
        assertEquals(ViewFriends.class.getName(), started(home));
        choose(home, R.id.add_friend);
        assertEquals(AddFriend.class.getName(), started(home));
        choose(home, R.id.user_sign_in);
        assertEquals(GoogleSignIn.class.getName(), started(home));
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity home = start(MainActivity.class);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);

        // The first back only closes the drawer, and the activity keeps running.
        home.onBackPressed();
        // The drawer slides closed as frames are drawn.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // computeScroll moves the drawer to the end of its slide, so isDrawerOpen sees it closed.
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        // With the drawer closed, back finishes the activity.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void sharesTheStoreLink() {
        MainActivity home = start(MainActivity.class);
        choose(home, R.id.nav_share);

        Intent share = nextStarted(home);
        // The share is plain text, and its body holds the store link.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/search?q=examplepublisher"));
    }

    @Test
    public void mailsUsWithTodaysDateOrSaysThatNoAppCan() {
        MainActivity home = start(MainActivity.class);
        choose(home, R.id.nav_mail);

        Intent chooser = nextStarted(home);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser and is read back from its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject ends with day/month/year without zero padding, and the month is Calendar's
        // value plus 1 because Calendar counts months from 0.
        Calendar c = Calendar.getInstance();
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(
                "date: " + c.get(Calendar.DAY_OF_MONTH) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR)));

        // With activity checking on, starting an intent that no installed app handles throws, and
        // the home screen shows that as a snackbar.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(home, R.id.nav_mail);
        assertEquals("There is no app to support this option installed on your device", snackbar(home.getWindow().getDecorView()));
    }
}
