/*
 * Tracks a four-player Hearts-style game on one screen. Each round the user types four point
 * values that must sum to 26, with at least one value of 13 or more. Submit turns them into round
 * points, running totals, counts of exact-100 resets and counts of rounds with 13 or more points.
 * A running total that lands exactly on 100 resets to zero, while a total above 100 ends the game,
 * disables submit and opens a result dialog. Per-player state lives in parallel numbered fields (1
 * to 4) that the submit, undo and redo handlers read and write in a fixed order, with only one
 * level of undo. Names and database user ids come from the "playersName" and "playersUid" shared
 * preferences under keys "1" to "4", and at game end the ranks and counters can be added to each
 * player's record under the "Users" node of Firebase Realtime Database.
 */
package com.dratatec.heartscounter20;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.heartscounter20.Model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Activity that holds all game state for one session in memory; nothing is written locally, so
 * leaving the screen or clearing discards the game unless the end-of-game save runs.
 */
public class PlayGame extends AppCompatActivity  {

    //Declare buttons.
    Button clearAllButton, undoButton, redoButton, submitButton;

    //Declare textViews
    TextView setRemainder, player1, player2, player3, player4, totalPoints1, totalPoints2, totalPoints3, totalPoints4;

    //Declare editTexts
    EditText editText1, editText2, editText3, editText4;

    //Declare points variables
    private int roundPts1, roundPts2, roundPts3, roundPts4, totalPts1, totalPts2, totalPts3, totalPts4, amountHundred1, amountHundred2, amountHundred3,amountHundred4, queenOfSpades1, queenOfSpades2, queenOfSpades3, queenOfSpades4;

    //Declare and initialize gameEnded
    private boolean gameEnded = false;

    //declare userRanks
    private int userRank1, userRank2, userRank3, userRank4;

    //reference to the users in the database
    private DatabaseReference mUsers;

    /**
     * Binds the views first, because setPlayers and clearAllNoDialog both touch them;
     * clearAllNoDialog also sets the starting state, with submit enabled and undo and redo
     * disabled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_game);

        //Get reference of database
        mUsers = FirebaseDatabase.getInstance().getReference("Users");

        //Set buttons
        clearAllButton = findViewById(R.id.clearAllButton);
        undoButton = findViewById(R.id.undoButton);
        redoButton = findViewById(R.id.redoButton);
        //Set textViews
        setRemainder = findViewById(R.id.setRemainder);
        player1 = findViewById(R.id.player1);
        player2 = findViewById(R.id.player2);
        player3 = findViewById(R.id.player3);
        player4 = findViewById(R.id.player4);
        totalPoints1 = findViewById(R.id.totalPoints1);
        totalPoints2 = findViewById(R.id.totalPoints2);
        totalPoints3 = findViewById(R.id.totalPoints3);
        totalPoints4 = findViewById(R.id.totalPoints4);
        //Set editTexts
        editText1 = findViewById(R.id.editText1);
        editText2 = findViewById(R.id.editText2);
        editText3 = findViewById(R.id.editText3);
        editText4 = findViewById(R.id.editText4);
        //Set submit button
        submitButton = findViewById(R.id.submitButton);

        setPlayers();
        clearAllNoDialog();


        // Clear all asks for confirmation through a dialog, while undo, redo and submit act at
        // once.
        clearAllButton.setOnClickListener(view -> clearAll());
        undoButton.setOnClickListener(view -> undo());
        redoButton.setOnClickListener(view -> redo());
        submitButton.setOnClickListener(view -> submit());

        //Add textWatcher to all the editText fields
        editText1.addTextChangedListener(textWatcher);
        // One watcher instance serves all four fields; it works because it never looks at which
        // field changed and always recomputes the remainder from all four.
        editText2.addTextChangedListener(textWatcher);
        editText3.addTextChangedListener(textWatcher);
        editText4.addTextChangedListener(textWatcher);
    }

    //textWatcher for when user input is changed in one of the editTexts
    private TextWatcher textWatcher = new TextWatcher() {
        // This field is initialized when the activity object is constructed, so it already exists
        // when onCreate attaches it; only onTextChanged does any work.
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Runs on every edit, including the programmatic clears in clearEditText, so after
            // each submit or reset the remainder display goes back to 26.
            updateRemainder();}

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    //will give a dialog before leaving this screen.
    //All current data will get lost and will not be saved to database.
    @Override
    public void onBackPressed() {
        // Back does not leave straight away; super.onBackPressed inside the Quit lambda calls the
        // AppCompatActivity version, so the default back behaviour runs only after confirmation,
        // and Cancel keeps all state.
        AlertDialog alertDialog= new AlertDialog.Builder(PlayGame.this).create();
        alertDialog.setTitle("Quit");
        alertDialog.setMessage("Are you sure you want to quit? All unsaved data will be lost if you continue.");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "Cancel",
                (dialog, which) -> dialog.dismiss());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quit",
                (dialog, which) -> {
                    super.onBackPressed();
                });

        alertDialog.show();
    }

    //This method is gets executed when the submit button is pressed.
    private void submit(){
        // Two gates in order: the sum must be 26, then at least one entry must be 13 or more.
        // Example: 13, 5, 5, 3 passes; 10, 8, 5, 3 sums to 26 but fails the second check; 13, 5, 5
        // with an empty fourth field sums to 23 and the message says 3 more points must be
        // distributed.
        if (getRoundPoints() == 26){
            if (validInput()){
                // Order matters: setRoundPts reads the fields and then clears them, and
                // setTotalPts and setQueenOfSpades work only from the stored roundPts values,
                // which stay in place so undo and redo can reverse or reapply this round.
                setRoundPts();
                setTotalPts();
                setQueenOfSpades();
                // Only one step of history exists: after a submit undo is offered and redo is not.
                undoButton.setEnabled(true);
                redoButton.setEnabled(false);
                // gameEnded is set inside setTotalPts as soon as any total goes above 100.
                if (gameEnded){
                    displayScore();
                }
            } else {
                Snackbar.make(getWindow().getDecorView().findFocus(), "One person must get at least 13 points", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            Snackbar.make(getWindow().getDecorView().findFocus(), "Total points is not equal to 26 \n" + getRemainderString() + " more points must be distributed", Snackbar.LENGTH_LONG).show();
        }

    }

    //This method is gets executed when the redo button is pressed.
    private void redo(){
        // Reapplies the roundPts still held from the last submitted round, since undo leaves them
        // untouched; the edit fields are not read and setRoundPts is not run again.
        setTotalPts();
        setQueenOfSpades();
        undoButton.setEnabled(true);
        redoButton.setEnabled(false);
        if (gameEnded){
            displayScore();
        }
    }

    //This method is gets executed when the undo button is pressed.
    private void undo(){
        // undoHundred must run before undoTotalPts, because it detects an exact-100 reset by
        // seeing a total of 0, and undoTotalPts replaces that 0. Example: total 74, round 26;
        // submit makes 100, resets to 0 and counts one hundred; undo sees round 26 and total 0,
        // removes the hundred, then undoTotalPts restores 100 - 26 = 74.
        setGameEndedFalse();
        undoHundred();
        undoQueenOfSpades();
        undoTotalPts();
        undoButton.setEnabled(false);
        redoButton.setEnabled(true);
    }

    //display message when the game ended.
    private void displayScore(){
        // Not cancelable, so the user must pick a button. Undo reverts the last round and
        // re-enables submit; Continue tries to save; Don't save only closes the dialog, leaving
        // the game ended with submit disabled until Undo or Clear all.
        AlertDialog alertDialog= new AlertDialog.Builder(PlayGame.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("Game ended");
        alertDialog.setMessage(displayWinnerMessage());

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Undo",
                (dialog, which) -> {
                    undo();
                    dialog.dismiss();
                });

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Continue",
                (dialog, which) -> {
                    // When offline, the no-internet dialog takes over and offers a retry of the
                    // save.
                    if (isNetworkAvailable()) {
                        updateStatsToDatabase();
                    } else {
                        noInternetDialog();
                    }
                    dialog.dismiss();
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Don't save",
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }

    //Update every time when input in one of the edittext gets change.
    @SuppressLint("SetTextI18n")
    private void updateRemainder(){
        // Shows how many points are still missing; it turns negative when entries exceed 26, for
        // example 20 and 10 show -4.
        setRemainder.setText(getRemainderString());
    }

    //update all players data to the database by their uid
    private void updateStatsToDatabase(){
        // Ranks are recomputed right before saving so the userRank fields match the current
        // totals. A slot is saved only when its stored uid is non-empty, so seats without a uid
        // are skipped, and each save is its own asynchronous read followed by a write.
        if (isNetworkAvailable()) {
            determineWhichPlace();
            SharedPreferences uidSetting = getSharedPreferences("playersUid", MODE_PRIVATE);
            if (!uidSetting.getString("1", "").equals("")) {
                updatePlayerStats(uidSetting.getString("1", ""), "1");
            }
            if (!uidSetting.getString("2", "").equals("")) {
                updatePlayerStats(uidSetting.getString("2", ""), "2");
            }
            if (!uidSetting.getString("3", "").equals("")) {
                updatePlayerStats(uidSetting.getString("3", ""), "3");
            }
            if (!uidSetting.getString("4", "").equals("")) {
                updatePlayerStats(uidSetting.getString("4", ""), "4");
            }
        } else {
            noInternetDialog();
        }
    }

    //initialize all the players at the beginning of the game.
    private void setPlayers(){
        // A missing name key leaves that player's label empty.
        SharedPreferences nameSetting = getSharedPreferences("playersName", MODE_PRIVATE);
        player1.setText(nameSetting.getString("1", ""));
        player2.setText(nameSetting.getString("2", ""));
        player3.setText(nameSetting.getString("3", ""));
        player4.setText(nameSetting.getString("4", ""));
    }

    //Get the sum of all the points given this current round. If the integer isn't 26 then there is a mistake.
    private int getRoundPoints(){
        // Empty fields count as 0 through getIntEditText, so a partly filled round yields a
        // smaller sum and submit reports the remainder.
        return getIntEditText(editText1) +
                getIntEditText(editText2) +
                getIntEditText(editText3) +
                getIntEditText(editText4);
    }

    //method to set the points that the players scored this current round.
    private void setRoundPts(){
        // An entry of 26 means one player took every point: that player scores 0 and the other
        // three score 26 each. Fields are checked in order 1 to 4, and when no field holds 26 the
        // entries are copied as typed.
        if (getIntEditText(editText1) == 26){
            roundPts1 = 0;
            roundPts2 = 26;
            roundPts3 = 26;
            roundPts4 = 26;
        } else if (getIntEditText(editText2) == 26){
            roundPts1 = 26;
            roundPts2 = 0;
            roundPts3 = 26;
            roundPts4 = 26;
        } else if (getIntEditText(editText3) == 26){
            roundPts1 = 26;
            roundPts2 = 26;
            roundPts3 = 0;
            roundPts4 = 26;
        } else if (getIntEditText(editText4) == 26){
            roundPts1 = 26;
            roundPts2 = 26;
            roundPts3 = 26;
            roundPts4 = 0;
        } else {
            roundPts1 = getIntEditText(editText1);
            roundPts2 = getIntEditText(editText2);
            roundPts3 = getIntEditText(editText3);
            roundPts4 = getIntEditText(editText4);
        }
        // Clearing the fields here fires the watcher, which resets the remainder display to 26.
        clearEditText();
    }

    //method to set the total points of the players
    private void setTotalPts(){
        // For each player, round points are added to the total. Exactly 100 resets the total to 0
        // and counts one hundred, and anything above 100 ends the game. Example: 74 + 26 = 100
        // becomes 0 with amountHundred raised by 1; 90 + 13 = 103 ends the game and the total
        // stays 103. All four players are checked, so several can pass 100 in the same round.
        totalPts1 += roundPts1;
        if (totalPts1 == 100) {
            totalPts1 = 0;
            amountHundred1 += 1;
        } else if (totalPts1 > 100) {
            setGameEndedTrue();
        }

        totalPts2 += roundPts2;
        if (totalPts2 == 100) {
            totalPts2 = 0;
            amountHundred2 += 1;
        } else if (totalPts2 > 100) {
            setGameEndedTrue();
        }


        totalPts3 += roundPts3;
        if (totalPts3 == 100) {
            totalPts3 = 0;
            amountHundred3 += 1;
        } else if (totalPts3 > 100) {
            setGameEndedTrue();
        }


        totalPts4 += roundPts4;
        if (totalPts4 == 100) {
            totalPts4 = 0;
            amountHundred4 += 1;
        } else if (totalPts4 > 100) {
            setGameEndedTrue();
        }

        // Refreshes all four displayed totals after the changes.
        updateTotalPoints();
    }

    //method to undo the total points that the players have obtained this current round
    private void undoTotalPts(){
        // Reverses setTotalPts. A total of 0 with nonzero round points means the round hit 100 and
        // was reset, so the earlier total is 100 minus the round, as in 100 - 26 = 74; otherwise
        // the round is subtracted, so 103 - 13 = 90. A player who scored 0 that round keeps the
        // same total.
        if (totalPts1 == 0 & roundPts1 != 0){
            totalPts1 = 100 - roundPts1;
        } else {
            totalPts1 = totalPts1 - roundPts1;
        }
        if (totalPts2 == 0 & roundPts2 != 0){
            totalPts2 = 100 - roundPts2;
        } else {
            totalPts2 = totalPts2 - roundPts2;
        }
        if (totalPts3 == 0 & roundPts3 != 0){
            totalPts3 = 100 - roundPts3;
        } else {
            totalPts3 = totalPts3 - roundPts3;
        }
        if (totalPts4 == 0 & roundPts4 != 0){
            totalPts4 = 100 - roundPts4;
        } else {
            totalPts4 = totalPts4 - roundPts4;
        }

        updateTotalPoints();
    }

    //method to display total points on the right place.
    @SuppressLint("SetTextI18n")
    private void setTotalPoints(TextView textView, int totalPts){
        // Totals are shown in parentheses, so 42 appears as "(42)".
        textView.setText("(" + Integer.toString(totalPts) + ")");
    }

    //method to get the remaining points to arrive at 26 pts this round
    private String getRemainderString(){
        return Integer.toString(26 - (getIntEditText(editText1) + getIntEditText(editText2) + getIntEditText(editText3) + getIntEditText(editText4)));
    }

    //method to set queenOfSpades for the players when they have 13 or more pts
    private void setQueenOfSpades(){
        // Counts, for each player, the rounds in which that player took 13 or more points. In the
        // all-26 case from setRoundPts, each of the three players given 26 gets a count and the
        // zero scorer gets none.
        if (roundPts1 >= 13){
            queenOfSpades1++;
        }
        if (roundPts2 >= 13){
            queenOfSpades2++;
        }
        if (roundPts3 >= 13){
            queenOfSpades3++;
        }
        if (roundPts4 >= 13){
            queenOfSpades4++;
        }
    }

    //method that undo queenOfSpades when the players have 13 or more pts.
    private void undoQueenOfSpades(){
        // Uses the same roundPts test as setQueenOfSpades, so it removes exactly the counts that
        // the last submit or redo added.
        if (roundPts1 >= 13){
            queenOfSpades1--;
        }
        if (roundPts2 >= 13){
            queenOfSpades2--;
        }
        if (roundPts3 >= 13){
            queenOfSpades3--;
        }
        if (roundPts4 >= 13){
            queenOfSpades4--;
        }
    }

    //method to undo hundred points.
    private void undoHundred(){
        // A positive round together with a total of 0 only happens after an exact-100 reset, so
        // the hundred counted then is taken back. This relies on the totals not having been undone
        // yet.
        if (roundPts1 > 0 && totalPts1 == 0) {
            amountHundred1--;
        }
        if (roundPts2 > 0 && totalPts2 == 0){
            amountHundred2--;
        }
        if (roundPts3 > 0 && totalPts3 == 0){
            amountHundred3--;
        }
        if (roundPts4 > 0 && totalPts4 == 0){
            amountHundred4--;
        }
    }

    //method to declare the game as ended if one of the players must have passed the 100 pts.
    private void setGameEndedTrue(){
        // Disabling submit blocks any new round until Undo or Clear all re-enables it; the undo
        // and redo buttons are left as they are.
        submitButton.setEnabled(false);
        gameEnded = true;
    }

    //method to declare the game as not ended.
    private void setGameEndedFalse(){
        submitButton.setEnabled(true);
        gameEnded = false;
    }

    //method to get the integer from editText. If editText is empty it returns 0.
    private int getIntEditText(EditText editText){
        // Empty text counts as 0; any other text goes through Integer.parseInt.
        return editText.getText().toString().equals("") ? 0 : Integer.parseInt(editText.getText().toString());
    }

    //method to valid the input data; at least one person should have 13 pts when the round ended.
    private boolean validInput(){
        // Checked on the raw entries, so a single entry of 26 also passes.
        return getIntEditText(editText1) >= 13 || getIntEditText(editText2) >= 13 || getIntEditText(editText3) >= 13 || getIntEditText(editText4) >= 13;
    }

    //display the total points of every player.
    private void updateTotalPoints(){
        setTotalPoints(totalPoints1, totalPts1);
        setTotalPoints(totalPoints2, totalPts2);
        setTotalPoints(totalPoints3, totalPts3);
        setTotalPoints(totalPoints4, totalPts4);
    }

    //will add the stats of this game to the stats of the player in the database.
    private void updatePlayerStats(String userUid, final String playerNr) {
        // Reads the whole "Users" node once, then takes the child stored under this uid; if no
        // such child exists, nothing is written. playerNr picks which numbered counters are added,
        // and the updated object then replaces that child through setValue. The callback runs
        // later and reads the fields as they are at that moment. A failed read only shows a toast.
        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.child(userUid).getValue(User.class);

                if (user != null) {
                    switch (playerNr) {
                        case "1":
                            // The total added is the running total after any exact-100 resets, and
                            // the number of resets is added separately through setAmountOf100.
                            user.setAmountOf100(user.getAmountOf100() + amountHundred1);
                            user.setQueenOfSpades(user.getQueenOfSpades() + queenOfSpades1);
                            user.setTotalPoints(user.getTotalPoints() + totalPts1);
                            // Rank 1 is the lowest total, and exactly one of the four ranked
                            // counters is raised, matching the rank from determineWhichPlace.
                            if (userRank1 == 1) {
                                user.setRanked1(user.getRanked1() + 1);
                            } else if (userRank1 == 2) {
                                user.setRanked2(user.getRanked2() + 1);
                            } else if (userRank1 == 3) {
                                user.setRanked3(user.getRanked3() + 1);
                            } else if (userRank1 == 4) {
                                user.setRanked4(user.getRanked4() + 1);
                            }
                            break;
                        case "2":
                            user.setAmountOf100(user.getAmountOf100() + amountHundred2);
                            user.setQueenOfSpades(user.getQueenOfSpades() + queenOfSpades2);
                            user.setTotalPoints(user.getTotalPoints() + totalPts2);
                            if (userRank2 == 1) {
                                user.setRanked1(user.getRanked1() + 1);
                            } else if (userRank2 == 2) {
                                user.setRanked2(user.getRanked2() + 1);
                            } else if (userRank2 == 3) {
                                user.setRanked3(user.getRanked3() + 1);
                            } else if (userRank2 == 4) {
                                user.setRanked4(user.getRanked4() + 1);
                            }
                            break;
                        case "3":
                            user.setAmountOf100(user.getAmountOf100() + amountHundred3);
                            user.setQueenOfSpades(user.getQueenOfSpades() + queenOfSpades3);
                            user.setTotalPoints(user.getTotalPoints() + totalPts3);
                            if (userRank3 == 1) {
                                user.setRanked1(user.getRanked1() + 1);
                            } else if (userRank3 == 2) {
                                user.setRanked2(user.getRanked2() + 1);
                            } else if (userRank3 == 3) {
                                user.setRanked3(user.getRanked3() + 1);
                            } else if (userRank3 == 4) {
                                user.setRanked4(user.getRanked4() + 1);
                            }
                            break;
                        case "4":
                            user.setAmountOf100(user.getAmountOf100() + amountHundred4);
                            user.setQueenOfSpades(user.getQueenOfSpades() + queenOfSpades4);
                            user.setTotalPoints(user.getTotalPoints() + totalPts4);
                            if (userRank4 == 1) {
                                user.setRanked1(user.getRanked1() + 1);
                            } else if (userRank4 == 2) {
                                user.setRanked2(user.getRanked2() + 1);
                            } else if (userRank4 == 3) {
                                user.setRanked3(user.getRanked3() + 1);
                            } else if (userRank4 == 4) {
                                user.setRanked4(user.getRanked4() + 1);
                            }
                            break;
                    }
                    mUsers.child(userUid).setValue(user);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Toast.makeText(PlayGame.this, "The stats could not be saved", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Determine for every player which place that person ended.
    private void determineWhichPlace(){
        // Ranks by distinct totals in ascending order: the lowest total gets 1, tied players share
        // a rank, and the next distinct total gets the next number, so ranks stay consecutive.
        // Example: 40, 40, 60, 103 gives the sorted list [40, 60, 103] and ranks 1, 1, 2, 3, with
        // nobody fourth. The set holds at most four values, so indexes 0 to 3 cover it, and every
        // player's total appears in it, so each userRank is rewritten on every call.
        Set<Integer> pointsSet = new HashSet<>();
        pointsSet.add(totalPts1);
        pointsSet.add(totalPts2);
        pointsSet.add(totalPts3);
        pointsSet.add(totalPts4);

        List<Integer> pointsList = new ArrayList<>();
        pointsList.addAll(pointsSet);
        Collections.sort(pointsList);

        for (int i = 0; i < pointsList.size(); i++){
            if (i == 0){
                if (totalPts1 == pointsList.get(i)) {
                    userRank1 = 1;
                }
                if (totalPts2 == pointsList.get(i)) {
                    userRank2 = 1;
                }
                if (totalPts3 == pointsList.get(i)) {
                    userRank3 = 1;
                }
                if (totalPts4 == pointsList.get(i)) {
                    userRank4 = 1;
                }
            } else if (i == 1){
                if (totalPts1 == pointsList.get(i)) {
                    userRank1 = 2;
                }
                if (totalPts2 == pointsList.get(i)) {
                    userRank2 = 2;
                }
                if (totalPts3 == pointsList.get(i)) {
                    userRank3 = 2;
                }
                if (totalPts4 == pointsList.get(i)) {
                    userRank4 = 2;
                }
            } else if (i == 2){
                if (totalPts1 == pointsList.get(i)) {
                    userRank1 = 3;
                }
                if (totalPts2 == pointsList.get(i)) {
                    userRank2 = 3;
                }
                if (totalPts3 == pointsList.get(i)) {
                    userRank3 = 3;
                }
                if (totalPts4 == pointsList.get(i)) {
                    userRank4 = 3;
                }
            } else if (i == 3){
                if (totalPts1 == pointsList.get(i)) {
                    userRank1 = 4;
                }
                if (totalPts2 == pointsList.get(i)) {
                    userRank2 = 4;
                }
                if (totalPts3 == pointsList.get(i)) {
                    userRank3 = 4;
                }
                if (totalPts4 == pointsList.get(i)) {
                    userRank4 = 4;
                }
            }
        }
    }

    //will display who won the game and in what position the other players did. From best to worst.
    private String displayWinnerMessage(){
        // Computes the ranks first; any place with no players yields an empty string and its line
        // is left out, while first place always has at least one name.
        determineWhichPlace();

        StringBuilder winnerMessage = new StringBuilder();
        winnerMessage.append("First place: ").append(getFirstPlace());
        String secondPlace = getSecondPlace();
        if (!secondPlace.equals("")){
            winnerMessage.append("\n").append("Second place: ").append(secondPlace);
        }
        String thirdPlace = getThirdPlace();
        if (!thirdPlace.equals("")) {
            winnerMessage.append("\n").append("Third place: ").append(thirdPlace);
        }
        String fourthPlace = getFourthPlace();
        if (!fourthPlace.equals("")){
            winnerMessage.append("\n").append("Fourth place: ").append(fourthPlace);
        }

        return winnerMessage.toString();

    }

    //method to get who has won the game.
    private String getFirstPlace(){

        // Joins the names of all players with rank 1, in seat order 1 to 4, separated by ", ";
        // isFirstPlayer tracks whether a separator is needed before the next name. Example: seats
        // 2 and 4 tied for lowest give "name2, name4".
        StringBuilder firstPlace = new StringBuilder();
        SharedPreferences nameSettings = getSharedPreferences("playersName", MODE_PRIVATE);

        boolean isFirstPlayer = true;
        if (userRank1 == 1){
            firstPlace.append(nameSettings.getString("1", ""));
            isFirstPlayer = false;
        }
        if (userRank2 == 1){
            if (!isFirstPlayer){
                firstPlace.append(", ");
            }
            firstPlace.append(nameSettings.getString("2", ""));
            isFirstPlayer = false;
        }
        if (userRank3 == 1){
            if (!isFirstPlayer){
                firstPlace.append(", ");
            }
            firstPlace.append(nameSettings.getString("3", ""));
            isFirstPlayer = false;
        }
        if (userRank4 == 1){
            if (!isFirstPlayer){
                firstPlace.append(", ");
            }
            firstPlace.append(nameSettings.getString("4", ""));
        }
        return firstPlace.toString();
    }

    //method to get the 2nd place of the other players. This can be empty.
    private String getSecondPlace(){

        // Same joining pattern for rank 2; it is empty when no player holds that rank, for
        // instance when all four totals are equal.
        StringBuilder secondPlace = new StringBuilder();
        SharedPreferences nameSettings = getSharedPreferences("playersName", MODE_PRIVATE);

        boolean isFirstPlayer = true;
        if (userRank1 == 2){
            secondPlace.append(nameSettings.getString("1", ""));
            isFirstPlayer = false;
        }
        if (userRank2 == 2){
            if (!isFirstPlayer){
                secondPlace.append(", ");
            }
            secondPlace.append(nameSettings.getString("2", ""));
            isFirstPlayer = false;
        }
        if (userRank3 == 2){
            if (!isFirstPlayer){
                secondPlace.append(", ");
            }
            secondPlace.append(nameSettings.getString("3", ""));
            isFirstPlayer = false;
        }
        if (userRank4 == 2){

            if (!isFirstPlayer){
                secondPlace.append(", ");
            }
            secondPlace.append(nameSettings.getString("4", ""));
        }
        return secondPlace.toString();
    }

    //method to get the 3rd place of the other players.
    private String getThirdPlace(){

        // Same joining pattern for rank 3; it is empty when there are fewer than three distinct
        // totals.
        StringBuilder thirdPlace = new StringBuilder();
        SharedPreferences nameSettings = getSharedPreferences("playersName", MODE_PRIVATE);

        boolean isFirstPlayer = true;
        if (userRank1 == 3){
            thirdPlace.append(nameSettings.getString("1", ""));
            isFirstPlayer = false;
        }
        if (userRank2 == 3){
            if (!isFirstPlayer){
                thirdPlace.append(", ");
            }
            thirdPlace.append(nameSettings.getString("2", ""));
            isFirstPlayer = false;
        }
        if (userRank3 == 3){
            if (!isFirstPlayer){
                thirdPlace.append(", ");
            }
            thirdPlace.append(nameSettings.getString("3", ""));
            isFirstPlayer = false;
        }
        if (userRank4 == 3){

            if (!isFirstPlayer){
                thirdPlace.append(", ");
            }
            thirdPlace.append(nameSettings.getString("4", ""));
        }
        return thirdPlace.toString();
    }

    //method to get the 4th place of the other players.
    private String getFourthPlace(){

        // Same joining pattern for rank 4; it has names only when all four totals differ.
        StringBuilder fourthPlace = new StringBuilder();
        SharedPreferences nameSettings = getSharedPreferences("playersName", MODE_PRIVATE);

        boolean isFirstPlayer = true;
        if (userRank1 == 4){
            fourthPlace.append(nameSettings.getString("1", ""));
            isFirstPlayer = false;
        }
        if (userRank2 == 4){
            if (!isFirstPlayer){
                fourthPlace.append(", ");
            }
            fourthPlace.append(nameSettings.getString("2", ""));
            isFirstPlayer = false;
        }
        if (userRank3 == 4){
            if (!isFirstPlayer){
                fourthPlace.append(", ");
            }
            fourthPlace.append(nameSettings.getString("3", ""));
            isFirstPlayer = false;
        }
        if (userRank4 == 4){

            if (!isFirstPlayer){
                fourthPlace.append(", ");
            }
            fourthPlace.append(nameSettings.getString("4", ""));
        }
        return fourthPlace.toString();
    }

    //asks for confirmation before resetting the whole game without saving.
    private void clearAll(){
        // Asks before resetting, because a reset drops every total and counter without saving.
        AlertDialog alertDialog= new AlertDialog.Builder(PlayGame.this).create();
        alertDialog.setTitle("Clear all");
        alertDialog.setMessage("Are you sure you want to proceed this action? All unsaved data will be lost if you continue.");

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "Cancel",
                (dialog, which) -> dialog.dismiss());

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Clear all",
                (dialog, which) -> {
                    clearAllNoDialog();
                    dialog.dismiss();
                });

        alertDialog.show();
    }

    //resets all game data and clears the editTexts without asking.
    private void clearAllNoDialog(){
        // Returns to a fresh game with the same player names, enabling only submit. The userRank
        // fields are not reset here, since determineWhichPlace rewrites all of them before they
        // are read.
        gameEnded = false;
        submitButton.setEnabled(true);
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        totalPts1 = 0;
        totalPts2 = 0;
        totalPts3 = 0;
        totalPts4 = 0;
        updateTotalPoints();

        // Clearing the fields fires the watcher, so the remainder display reads 26 again.
        clearEditText();

        roundPts1 = 0;
        roundPts2 = 0;
        roundPts3 = 0;
        roundPts4 = 0;

        amountHundred1 = 0;
        amountHundred2 = 0;
        amountHundred3 = 0;
        amountHundred4 = 0;

        queenOfSpades1 = 0;
        queenOfSpades2 = 0;
        queenOfSpades3 = 0;
        queenOfSpades4 = 0;

    }

    /**
     * Each setText("") fires the shared watcher, once for each field.
     */
    private void clearEditText(){
        editText1.setText("");
        editText2.setText("");
        editText3.setText("");
        editText4.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()){
            //The home button acts as back button so clicking it calls onBackPressed.
            case android.R.id.home:{
                onBackPressed();
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    //method to know whether there is any internet or not.
    private boolean isNetworkAvailable() {
        // Returns false when the service is absent or there is no active network, and true only
        // for an active network that reports itself connected.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    //a dialog will be presented telling that there is no internet connection.
    private void noInternetDialog(){
        // Not cancelable. Retry checks the connection again and then either saves or shows a fresh
        // copy of this dialog, so the user keeps looping until connected or chooses Don't save,
        // which drops this game's stats.
        AlertDialog alertDialog= new AlertDialog.Builder(PlayGame.this).create();
        alertDialog.setCancelable(false);
        alertDialog.setTitle("No internet");
        alertDialog.setMessage("You need to be connected to the internet if you want your data to be saved. Please make an internet connection and retry. \nIf you continue all your progress from this game will be lost.");


        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                "Retry",
                (dialog, which) -> {
                    if (isNetworkAvailable()) {
                        updateStatsToDatabase();
                    } else {
                        noInternetDialog();
                    }
                    dialog.dismiss();
                });


        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Don't save",
                (dialog, which) -> dialog.dismiss());

        alertDialog.show();
    }

}
