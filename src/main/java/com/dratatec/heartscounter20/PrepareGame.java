/*
 * Lets the signed-in user assemble a four-player game: slot 1 holds that user, and slots 2 to 4
 * are filled with bots typed in by name or with friends confirmed by their pin. The start button
 * opens PlayGame only when all four slots are filled. Slot contents are kept in two preference
 * files, playersName and playersUid, keyed "2" to "4". An empty uid marks a bot and an empty name
 * marks a free slot, and onStart rebuilds the cards and amountOfPlayers from them. The friend list
 * comes from a per-user preference cache, which controlFriendsList refreshes from the Users node
 * in Firebase before controlCardViews drops slots of people who are no longer friends.
 */
package com.dratatec.heartscounter20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatec.heartscounter20.Adapters.addFriendToPlayAdapter;
import com.dratatec.heartscounter20.Model.Friend;
import com.dratatec.heartscounter20.Model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Map;

public class PrepareGame extends AppCompatActivity {
    private FirebaseUser currentUser;
    private RecyclerView mFriendsRecyclerView;
    private TextView noFriendsTextView;
    /**
     * Friends offered for selection, sorted by name; setFriends clears and refills it before
     * building a new adapter, and the adapter's click handler reads it by position.
     */
    private ArrayList<Friend> mFriendsList = new ArrayList<>();
    private DatabaseReference mUsers;

    CardView card1, card2, card3, card4;
    TextView player1, player2, player3, player4;
    /**
     * Number of filled slots including the current user, from 1 to 4; onStart recounts it from
     * preferences, each add or delete moves it by one, and the create, friend-click and start
     * checks all rely on it.
     */
    private int amountOfPlayers;
    Button createButton, infoButton, startGameButton;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_game);

        //Get current user's details
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        mUsers = FirebaseDatabase.getInstance().getReference("Users");

        // add objects
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);
        card4 = findViewById(R.id.card4);
        player1 = findViewById(R.id.player1);
        player2 = findViewById(R.id.player2);
        player3 = findViewById(R.id.player3);
        player4 = findViewById(R.id.player4);
        createButton = findViewById(R.id.createButton);
        infoButton = findViewById(R.id.infoButton);
        startGameButton = findViewById(R.id.startGameButton);

        //Configure friend's card view
        mFriendsRecyclerView = findViewById(R.id.friendsRecyclerView);
        mFriendsRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mFriendsRecyclerView.setLayoutManager(layoutManager);
        noFriendsTextView = findViewById(R.id.noFriendsTextView);

        //set default variables and values
        player1.setText(currentUser.getDisplayName());
        // Slot 1 is rewritten on every creation, so the stored slots start with the signed-in
        // user's name and uid.
        getSharedPreferences("playersName", MODE_PRIVATE).edit().putString("1", currentUser.getDisplayName()).apply();
        getSharedPreferences("playersUid", MODE_PRIVATE).edit().putString("1", currentUser.getUid()).apply();
        // Shows the locally cached friends straight away; controlFriendsList below may replace the
        // cache and rebuild the list once the server answers.
        setFriends();


        //Create bot
        createButton.setOnClickListener(v -> {
            // The count includes the current user, so a bot can only be added while one of slots 2
            // to 4 is free.
            if (amountOfPlayers < 4) {
                addBotUser();
            } else {
                Toast.makeText(this, "You can not play with more than four players!", Toast.LENGTH_SHORT).show();
            }
        });

        infoButton.setOnClickListener(v -> infoDialog());

        //Start game
        startGameButton.setOnClickListener(v -> {
            // Exactly four filled slots are required; the chosen players remain in the playersName
            // and playersUid preferences after this activity is left.
            if(amountOfPlayers == 4) {
                startActivity(new Intent(this, PlayGame.class));
            } else {
                Toast.makeText(this, "You must be with four players to start a game!", Toast.LENGTH_SHORT).show();
            }
        });

        //Buttons to delete player
        card2.setOnClickListener(v -> {
            deleteCard(card2, player2, "2");
        });
        card3.setOnClickListener(v -> {
            deleteCard(card3, player3, "3");
        });
        card4.setOnClickListener(v -> {
            deleteCard(card4, player4, "4");
        });

        // Without a connection the cached friends list and the stored slots are left as they are,
        // and no former friends are removed.
        if(isNetworkAvailable()) {
            controlFriendsList();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Counting restarts at 1 for the current user and adds one per stored non-empty name. For
        // example, names stored only under "2" and "4" give a count of 3 and show cards 2 and 4.
        amountOfPlayers = 1;
        SharedPreferences sharedPreferences = getSharedPreferences("playersName", MODE_PRIVATE);
        if(!sharedPreferences.getString("2", "").equals("")) {
            card2.setVisibility(View.VISIBLE);
            player2.setText(sharedPreferences.getString("2", ""));
            amountOfPlayers++;
        }
        if(!sharedPreferences.getString("3", "").equals("")) {
            card3.setVisibility(View.VISIBLE);
            player3.setText(sharedPreferences.getString("3", ""));
            amountOfPlayers++;
        }
        if(!sharedPreferences.getString("4", "").equals("")) {
            card4.setVisibility(View.VISIBLE);
            player4.setText(sharedPreferences.getString("4", ""));
            amountOfPlayers++;
        }
    }

    //When clicked on create button
    private void addBotUser() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.create_bot, null);

        //View objects
        EditText userNameEditText = mView.findViewById(R.id.giveUserName);
        Button confirmButton = mView.findViewById(R.id.confirmButton);
        Button cancelButton = mView.findViewById(R.id.cancelButton);

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();

        //cancel.
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        //make new.
        confirmButton.setOnClickListener(v -> {
            // getEditTextString returns "" for a missing or empty text, so length 0 means nothing
            // was typed.
            if(getEditTextString(userNameEditText).length() > 0) {
                String newUserName = getEditTextString(userNameEditText);
                // The name is compared exactly with all four card texts, slot 1 included, so a bot
                // cannot share a name with a current player; empty cards never match because the
                // name is non-empty here.
                if (!newUserName.equals(player1.getText().toString()) && !newUserName.equals(player2.getText().toString()) && !newUserName.equals(player3.getText().toString()) && !newUserName.equals(player4.getText().toString())) {
                    addBot(newUserName);
                    dialog.dismiss();
                } else {
                    Toast.makeText(this, "Person already added!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(v, "Please enter a username", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        });
    }

    private void addBot(String botName) {
        SharedPreferences sharedPreferencesUid = getSharedPreferences("playersUid", MODE_PRIVATE);
        SharedPreferences sharedPreferencesName = getSharedPreferences("playersName", MODE_PRIVATE);

        // Fills the first card whose text is empty, checking 2, 3, then 4, which relies on the
        // delete methods clearing the text. The uid is stored as "", so setFriends matches no
        // friend against it and controlCardViews never removes the slot.
        if(player2.getText().toString().equals("")) {
            card2.setVisibility(View.VISIBLE);
            player2.setText(botName);
            sharedPreferencesUid.edit().putString("2", "").apply();
            sharedPreferencesName.edit().putString("2", botName).apply();
            amountOfPlayers++;
        } else if(player3.getText().toString().equals("")) {
            card3.setVisibility(View.VISIBLE);
            player3.setText(botName);
            sharedPreferencesUid.edit().putString("3", "").apply();
            sharedPreferencesName.edit().putString("3", botName).apply();
            amountOfPlayers++;
        } else if(player4.getText().toString().equals("")) {
            card4.setVisibility(View.VISIBLE);
            player4.setText(botName);
            sharedPreferencesUid.edit().putString("4", "").apply();
            sharedPreferencesName.edit().putString("4", botName).apply();
            amountOfPlayers++;
        }

    }

    //add player to game when clicked on a player
    private void tryToAddPlayer(String friendUid) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.get_pin, null);

        //View objects
        EditText pinEditText = mView.findViewById(R.id.givePin);
        Button confirmButton = mView.findViewById(R.id.confirmButton);
        Button cancelButton = mView.findViewById(R.id.cancelButton);

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();

        //cancel.
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        //make new.
        confirmButton.setOnClickListener(v -> {
            // The length check only counts characters; the text is then parsed as an integer and
            // compared with the friend's stored pin.
            if(getEditTextString(pinEditText).length() == 4) {
                if(isNetworkAvailable()) {
                    // Reads the whole Users node once and looks the friend up by uid inside the
                    // snapshot; the answer arrives asynchronously, so the dialog stays open until
                    // the callback dismisses it or shows an error.
                    mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            User newUser = dataSnapshot.child(friendUid).getValue(User.class);
                            // A missing user record and a pin mismatch both produce the same
                            // wrong-pin message.
                            if(newUser != null && (Integer.parseInt(getEditTextString(pinEditText)) == newUser.getPin())) {
                                String newUserName = newUser.getUserName();
                                // The duplicate check uses the name read from the database, not
                                // the cached friend name.
                                if (!newUserName.equals(player1.getText().toString()) && !newUserName.equals(player2.getText().toString()) && !newUserName.equals(player3.getText().toString()) && !newUserName.equals(player4.getText().toString())) {
                                    addPlayer(friendUid, newUser.getUserName());
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(PrepareGame.this, "Person already added!", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Snackbar.make(v, "Wrong pin!", Snackbar.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Snackbar.make(v, "The pin could not be checked", Snackbar.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Snackbar.make(v, "Please connect to the internet", Snackbar.LENGTH_SHORT).show();
                }
            } else {
                Snackbar.make(v, "A pin must be four characters long", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
            }
        });
    }

    private void addPlayer(String friendUid, String userName) {
        SharedPreferences sharedPreferencesUid = getSharedPreferences("playersUid", MODE_PRIVATE);
        SharedPreferences sharedPreferencesName = getSharedPreferences("playersName", MODE_PRIVATE);

        // Picks the first empty slot the same way addBot does, but stores the friend's uid so the
        // slot can later be checked against the friends list.
        if(player2.getText().toString().equals("")) {
            card2.setVisibility(View.VISIBLE);
            player2.setText(userName);
            sharedPreferencesUid.edit().putString("2", friendUid).apply();
            sharedPreferencesName.edit().putString("2", userName).apply();
            amountOfPlayers++;
        } else if(player3.getText().toString().equals("")) {
            card3.setVisibility(View.VISIBLE);
            player3.setText(userName);
            sharedPreferencesUid.edit().putString("3", friendUid).apply();
            sharedPreferencesName.edit().putString("3", userName).apply();
            amountOfPlayers++;
        } else if(player4.getText().toString().equals("")) {
            card4.setVisibility(View.VISIBLE);
            player4.setText(userName);
            sharedPreferencesUid.edit().putString("4", friendUid).apply();
            sharedPreferencesName.edit().putString("4", userName).apply();
            amountOfPlayers++;
        }

        // Rebuilding the list hides the friend who was just added, because setFriends skips uids
        // stored in slots 2 to 4.
        setFriends();
    }

    private void setFriends() {
        mFriendsList.clear();

        // The cache file is named by the current user's uid followed by "friends" and maps each
        // friend uid to a user name, as written by controlFriendsList.
        Map<String, String> friendsMap = (Map<String, String>) getSharedPreferences(currentUser.getUid() + "friends", MODE_PRIVATE).getAll();

        for(Map.Entry<String, String> friend : friendsMap.entrySet()) {
            boolean stopFor = false;

            // friends that are already selected as players are not listed
            SharedPreferences sharedPreferencesUid = getSharedPreferences("playersUid", MODE_PRIVATE);
            // Friends whose uid is stored in slot 2, 3 or 4 are already playing and are left out
            // of the list.
            if(!(friend.getKey().equals(sharedPreferencesUid.getString("2", ""))) && !(friend.getKey().equals(sharedPreferencesUid.getString("3", ""))) && !(friend.getKey().equals(sharedPreferencesUid.getString("4", "")))) {

                // Insertion sort by name, ignoring case: the friend goes before the first listed
                // name that compares greater, otherwise at the end. With Anna and Carl listed, bob
                // is not placed before Anna, but Carl compares greater, so the list becomes Anna,
                // bob, Carl. Names that compare equal give 0, so a later one lands after the
                // earlier one.
                for (int i = 0; (i < mFriendsList.size()) && !stopFor; i++) {
                    int alphabetOrder = (mFriendsList.get(i).getUserName()).compareToIgnoreCase(friend.getValue());
                    if (alphabetOrder > 0) {
                        mFriendsList.add(i, new Friend(friend.getKey(), friend.getValue()));
                        stopFor = true;
                    }
                }

                if (!stopFor) {
                    mFriendsList.add(mFriendsList.size(), new Friend(friend.getKey(), friend.getValue()));
                }

            }

        }

        //change view in the scenario that currentUser has no friends.
        if(mFriendsList.size() != 0) {
            noFriendsTextView.setVisibility(View.GONE);
            mFriendsRecyclerView.setVisibility(View.VISIBLE);
            // A new adapter is built on every call, and the four-player check runs at click time,
            // not when the list is built.
            mFriendsRecyclerView.setAdapter(new addFriendToPlayAdapter(mFriendsList, (v, position, longClick) -> {
                if(amountOfPlayers < 4) {
                    tryToAddPlayer(mFriendsList.get(position).getUserUid());
                } else {
                    Toast.makeText(PrepareGame.this, "There are already four players selected!", Toast.LENGTH_SHORT).show();
                }
            }));
        } else {
            noFriendsTextView.setVisibility(View.VISIBLE);
            mFriendsRecyclerView.setVisibility(View.GONE);
        }

    }



    //Auxiliary Functions
    //Returns the string of the editText.
    private String getEditTextString(EditText editText) {
        // Returns "" rather than null, so callers can use length and equals directly.
        if(editText.getText() != null && editText.getText().toString().length() > 0) {
            return editText.getText().toString();
        }
        return "";
    }

    private void controlFriendsList() {
        // Refreshes the cache from the current user's record, then checks the slots against it; if
        // the record is missing or the read is cancelled, neither the cache nor the slots change.
        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User mUser = dataSnapshot.child(currentUser.getUid()).getValue(User.class);

                if(mUser != null) {
                    Map<String, String> friendMap = mUser.getFriends();

                    SharedPreferences.Editor friendsEditor = getSharedPreferences(currentUser.getUid() + "friends", MODE_PRIVATE).edit();
                    // Clearing before writing makes friends removed on the server disappear from
                    // the cache, not just new ones appear.
                    friendsEditor.clear();

                    for (Map.Entry<String, String> friendsElement : friendMap.entrySet()) {
                        friendsEditor.putString(friendsElement.getKey(), friendsElement.getValue());

                    }
                    friendsEditor.apply();

                    // apply updates the in-memory preferences at once, so controlCardViews already
                    // reads the new friends map.
                    controlCardViews();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    // removes selected players that are no longer friends
    private void controlCardViews() {
        Map<String, String> friendsMap = (Map<String, String>) getSharedPreferences(currentUser.getUid() + "friends", MODE_PRIVATE).getAll();

        SharedPreferences sharedPreferencesUid = getSharedPreferences("playersUid", MODE_PRIVATE);

        // A slot is cleared only when it holds a non-empty uid, meaning a real player rather than
        // a bot, and that uid is missing from the refreshed friends map.
        if(!(sharedPreferencesUid.getString("2", "").equals("")) && !friendsMap.containsKey(sharedPreferencesUid.getString("2", ""))) {
            deleteCardNoDialog(card2, player2, "2");
        }
        if(!(sharedPreferencesUid.getString("3", "").equals("")) && !friendsMap.containsKey(sharedPreferencesUid.getString("3", ""))) {
            deleteCardNoDialog(card3, player3, "3");
        }
        if(!(sharedPreferencesUid.getString("4", "").equals("")) && !friendsMap.containsKey(sharedPreferencesUid.getString("4", ""))) {
            deleteCardNoDialog(card4, player4, "4");
        }
    }

    private void deleteCard(CardView card, TextView player, String cardNr) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        final View mView = getLayoutInflater().inflate(R.layout.delete_dialog, null);

        //View objects
        Button confirmButton = mView.findViewById(R.id.confirmButton);
        Button cancelButton = mView.findViewById(R.id.cancelButton);

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();

        //cancel.
        cancelButton.setOnClickListener(v -> dialog.dismiss());

        //delete player.
        confirmButton.setOnClickListener(v -> {
            // Clearing the card text matters because addBot and addPlayer find free slots by empty
            // text, and clearing both preferences stops onStart from restoring the slot.
            card.setVisibility(View.GONE);
            player.setText("");
            getSharedPreferences("playersUid", MODE_PRIVATE).edit().putString(cardNr, "").apply();
            getSharedPreferences("playersName", MODE_PRIVATE).edit().putString(cardNr, "").apply();
            amountOfPlayers--;
            // Lists the removed player again if they are a friend, since their uid is no longer in
            // playersUid.
            setFriends();
            dialog.dismiss();
        });
    }

    private void deleteCardNoDialog(CardView card, TextView player, String cardNr) {
        // Same effect as confirming in deleteCard, but without asking; controlCardViews uses it
        // for former friends, and each call rebuilds the friend list.
        card.setVisibility(View.GONE);
        player.setText("");
        getSharedPreferences("playersUid", MODE_PRIVATE).edit().putString(cardNr, "").apply();
        getSharedPreferences("playersName", MODE_PRIVATE).edit().putString(cardNr, "").apply();
        amountOfPlayers--;
        setFriends();
    }

    private void infoDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.info_dialog, null);

        Button closeButton = mView.findViewById(R.id.closeButton);

        mBuilder.setView(mView);
        AlertDialog dialog = mBuilder.create();
        dialog.show();

        //close
        closeButton.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * A missing ConnectivityManager and the absence of an active network both count as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
