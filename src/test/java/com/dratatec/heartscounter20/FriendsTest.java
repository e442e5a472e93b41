/*
 * Tests the friends list and a friend's stats screen. Online, ViewFriends shows the database's
 * friends and drops any friend kept only on the device. Offline, it shows the friends kept in the
 * account's preferences, or the no-friends text. FriendStats is checked for stored stats, for a
 * uid with no user, and for a confirmed delete, which removes the friendship from both users and
 * from the kept list before going home.
 */
package com.dratatec.heartscounter20;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dratatec.heartscounter20.Model.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FriendsTest extends AppTest {

    /**
     * Writes the uid, name pairs straight into the account's friends preferences, the list the
     * screens fall back on offline.
     */
    private void keepLocally(String... friends) {
        android.content.SharedPreferences.Editor local = RuntimeEnvironment.getApplication()
                .getSharedPreferences(me.getUid() + "friends", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < friends.length; i += 2) local.putString(friends[i], friends[i + 1]);
        local.apply();
    }

    private static FriendStats openStats(String friendUid) {
        // The friend's uid travels as the friendUid extra, the same key a tapped card in
        // ViewFriends puts on its intent.
        return start(FriendStats.class, new Intent(RuntimeEnvironment.getApplication(), FriendStats.class).putExtra("friendUid", friendUid));
    }

    @Test
    public void viewFriendsRefreshesTheListAndOpensAFriendsStats() {
        me = signIn("1001", "Ann Example");
        // The pairs are uid then name, so the stored friends are b=Bob, c=carl and a=Anna.
        putUser(me.getUid(), user("Ann Example", 1234, "b", "Bob", "c", "carl", "a", "Anna"));
        // This friend is kept only on the device; loading online must drop it, because the
        // database list wins.
        keepLocally("gone", "Gone Friend");

        ViewFriends screen = start(ViewFriends.class);

        RecyclerView list = screen.findViewById(R.id.friendsRecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Anna", text(card(list, 0), R.id.userEmail));
        assertEquals("Bob", text(card(list, 1), R.id.userEmail));
        assertEquals("carl", text(card(list, 2), R.id.userEmail));
        assertFalse(screen.getSharedPreferences(me.getUid() + "friends", Context.MODE_PRIVATE).contains("gone"));

        // Card 1 is Bob, so the stats intent carries uid b.
        card(list, 1).performClick();
        Intent stats = nextStarted(screen);
        assertEquals(FriendStats.class.getName(), stats.getComponent().getClassName());
        assertEquals("b", stats.getStringExtra("friendUid"));

        // Offline, a tap only toasts, and nextStarted gives null because nothing new was started.
        setOnline(false);
        card(list, 1).performClick();
        assertNull(nextStarted(screen));
        assertEquals("Please connect to the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheKeptFriendsOrTheNoFriendsText() {
        me = signIn("1001", "Ann Example");
        // The screen goes offline before its first start, with nothing kept, so the empty text
        // shows and the list hides.
        setOnline(false);
        ViewFriends screen = start(ViewFriends.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noFriendsTextView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.friendsRecyclerView).getVisibility());

        keepLocally("b", "Bob");
        screen = start(ViewFriends.class);
        assertEquals(View.GONE, screen.findViewById(R.id.noFriendsTextView).getVisibility());
        assertEquals("Bob", text(card(screen.findViewById(R.id.friendsRecyclerView), 0), R.id.userEmail));
    }

    @Test
    public void showsAFriendsStatsOrThatTheyDoNotExist() {
        me = signIn("1001", "Ann Example");
        // After the pin come places one to four as 1, 2, 0, 0, then 3 queens, 1 hundred and 310
        // points. That gives 3 games, 1 win in 3 shown as 0.34, and 310 / 3 shown as 103.
        putUser("b", new User("Bob", "bob@mail.example", 4321, 1, 2, 0, 0, 3, 1, 310));

        FriendStats screen = openStats("b");
        assertEquals("Bob", text(screen, R.id.user));
        assertEquals("2", text(screen, R.id.setRankedSecond));
        assertEquals("3", text(screen, R.id.setAmountOfGames));
        assertEquals("0.34", text(screen, R.id.setWinRatio));
        assertEquals("103", text(screen, R.id.setAveragePointGame));
        assertEquals("1", text(screen, R.id.setExactlyHundred));
        assertEquals("3", text(screen, R.id.setNumberQueens));
        assertEquals(View.GONE, screen.findViewById(R.id.userNotExistTextView).getVisibility());

        // An unknown uid hides the stats layout and shows the not-exist text instead.
        screen = openStats("nobody");
        assertEquals(View.GONE, screen.findViewById(R.id.defaultLayout).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.userNotExistTextView).getVisibility());
    }

    @Test
    public void deletingAFriendRemovesTheFriendshipBothWaysAfterConfirming() {
        me = signIn("1001", "Ann Example");
        putUser(me.getUid(), user("Ann Example", 1234, "b", "Bob", "c", "Carl"));
        putUser("b", user("Bob", 4321, me.getUid(), "Ann Example"));
        keepLocally("b", "Bob", "c", "Carl");
        FriendStats screen = openStats("b");

        // Cancelling the confirm dialog changes nothing and opens no screen.
        screen.findViewById(R.id.deleteButton).performClick();
        ((android.support.v7.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(readUser(me.getUid()).getFriends().containsKey("b"));
        assertNull(nextStarted(screen));

        // Confirming removes b from Ann, Ann from b, and b from the kept preferences, then starts
        // the home screen.
        screen.findViewById(R.id.deleteButton).performClick();
        ((android.support.v7.app.AlertDialog) dialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        HashMap<String, String> left = new HashMap<>(readUser(me.getUid()).getFriends());
        assertEquals(1, left.size());
        assertTrue(left.containsKey("c"));
        assertTrue(readUser("b").getFriends().isEmpty());
        // The kept preferences end up equal to the database's remaining friends, here only c=Carl.
        assertEquals(left, screen.getSharedPreferences(me.getUid() + "friends", Context.MODE_PRIVATE).getAll());
        assertEquals(MainActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
