// Stand-in for Firebase's ValueEventListener (com.google.firebase:firebase-database, not served here).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
