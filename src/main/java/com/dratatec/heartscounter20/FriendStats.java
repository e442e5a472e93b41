/*
 * Shows one friend's card-game statistics, read from that friend's record under the Users node for
 * the uid passed in the "friendUid" intent extra, and lets the user remove the friendship. Totals
 * and ratios are derived on the client from the four rank counters; if the friend has no record,
 * the stats layout is hidden and a not-found message is shown. Deletion is a two-step flow: a
 * confirm dialog, then a single read of all users that removes each side from the other's friends
 * map, rebuilds the local friends preferences file and returns to MainActivity.
 */
package com.dratatec.heartscounter20;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.heartscounter20.Model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Map;

public class FriendStats extends AppCompatActivity {

    //Views and buttons
    TextView userTextView, setRankedFirst, setRankedSecond, setRankedThird, setRankedFourth, setAmountOfGames,
            setWinRatio, setAveragePoints, setAmount100, setAmountQueen, userNotExistTextView;
    LinearLayout mainLayout;
    Button deleteButton;

    //Database variables
    private FirebaseUser currentUser;
    private DatabaseReference mUsers;
    /**
     * Uid of the friend shown, taken from the launching intent; every lookup and delete here is
     * keyed on it.
     */
    private String friendUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_stats);

        //Firebase
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        friendUid = getIntent().getStringExtra("friendUid");
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        mUsers = mFirebaseDatabase.getReference("Users");

        // TextViews & buttons setup
        mainLayout = findViewById(R.id.defaultLayout);
        userNotExistTextView = findViewById(R.id.userNotExistTextView);
        userTextView = findViewById(R.id.user);
        setRankedFirst = findViewById(R.id.setRankedFirst);
        setRankedSecond = findViewById(R.id.setRankedSecond);
        setRankedThird = findViewById(R.id.setRankedThird);
        setRankedFourth = findViewById(R.id.setRankedFourth);
        setAmountOfGames = findViewById(R.id.setAmountOfGames);
        setWinRatio = findViewById(R.id.setWinRatio);
        setAveragePoints = findViewById(R.id.setAveragePointGame);
        setAmount100 = findViewById(R.id.setExactlyHundred);
        setAmountQueen = findViewById(R.id.setNumberQueens);
        deleteButton = findViewById(R.id.deleteButton);

        setFriendStats();
        deleteButton.setOnClickListener(v -> deleteFriendFaze1());


    }

    /*
    Fill in the TextViews with the specific values
     */
    @SuppressLint("SetTextI18n")
    private void setFriendStats() {

        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User friend = dataSnapshot.child(friendUid).getValue(User.class);

                //Check if this user exists
                if (friend != null) {

                    userTextView.setText(friend.getUserName());
                    setRankedFirst.setText(Integer.toString(friend.getRanked1()));
                    setRankedSecond.setText(Integer.toString(friend.getRanked2()));
                    setRankedThird.setText(Integer.toString(friend.getRanked3()));
                    setRankedFourth.setText(Integer.toString(friend.getRanked4()));

                    // Games played are the sum of the four placement counters, one per finishing
                    // position.
                    int amountGames = friend.getRanked1()+friend.getRanked2()+friend.getRanked3()+friend.getRanked4();
                    setAmountOfGames.setText(Integer.toString(amountGames));

                    double winRatio = 0.0;
                    if (amountGames != 0) {
                        winRatio = (double)friend.getRanked1()/(double)amountGames;
                    }
                    DecimalFormat df = new DecimalFormat("#.##");
                    // CEILING rounding to at most two decimals: 1 win in 3 games gives 0.3333,
                    // shown as "0.34"; with no games the ratio stays 0 and shows "0".
                    df.setRoundingMode(RoundingMode.CEILING);
                    setWinRatio.setText(df.format(winRatio));

                    int pointsPerGame = 0;
                    if (amountGames != 0) {
                        // Integer division truncates: 250 points over 3 games gives 83.
                        pointsPerGame = friend.getTotalPoints()/amountGames;
                    }
                    setAveragePoints.setText(Integer.toString(pointsPerGame));

                    setAmount100.setText(Integer.toString(friend.getAmountOf100()));
                    setAmountQueen.setText(Integer.toString(friend.getQueenOfSpades()));
                }
                else {
                    userNotExists();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    private void deleteFriendFaze1(){
        AlertDialog alertDialog = new AlertDialog.Builder(FriendStats.this).create();
        alertDialog.setTitle("Delete friend");
        alertDialog.setMessage("Are you sure you want to delete this friend?");
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", (dialog, which) -> dialog.dismiss());
        // Deletion runs only from the positive button; the dialog closes right after the read is
        // requested, before its result arrives.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Delete", (dialog, which) -> {
            deleteFriendFaze2();
            dialog.dismiss();
        });
        alertDialog.show();
    }

    private void deleteFriendFaze2() {

        // All changes come from one read of the whole Users node; MainActivity is opened
        // afterwards whether or not either record existed.
        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            // Remove the friendship in both directions
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User userMe = dataSnapshot.child((currentUser.getUid())).getValue(User.class);

                //Check if this user exists
                if (userMe != null) {
                    Map<String, String> friendsMap = userMe.getFriends();
                    friendsMap.remove(friendUid);
                    userMe.setFriends(friendsMap);
                    mUsers.child(currentUser.getUid()).child("friends").setValue(friendsMap);
                    //Update the local database
                    SharedPreferences sharedPref = getSharedPreferences(currentUser.getUid() + "friends", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // The local file is cleared and refilled from the updated remote map, so it
                    // ends up holding exactly the friends left after removal rather than only
                    // losing one entry.
                    editor.clear();
                    for (Map.Entry<String, String> entry : friendsMap.entrySet()) {
                        editor.putString(entry.getKey(), entry.getValue());
                    }
                    editor.apply();
                }

                User userFriend = dataSnapshot.child((friendUid)).getValue(User.class);

                //Check if this user exists
                if (userFriend != null) {
                    Map<String, String> friendsMap = userFriend.getFriends();
                    // Removes the current user from the friend's map as well, so neither side
                    // keeps the link.
                    friendsMap.remove(currentUser.getUid());
                    userFriend.setFriends(friendsMap);
                    mUsers.child(friendUid).child("friends").setValue(friendsMap);
                }

                // Show MainActivity
                startActivity(new Intent(FriendStats.this, MainActivity.class));

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });

    }

    private void userNotExists() {
        // Hides the whole stats layout so no empty values show for a uid with no record.
        mainLayout.setVisibility(View.GONE);
        userNotExistTextView.setVisibility(View.VISIBLE);
    }

}
