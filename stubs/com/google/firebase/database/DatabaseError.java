// Stand-in for Firebase's DatabaseError (com.google.firebase:firebase-database, not served here).
// The stand-in database never cancels a read, so none is ever made.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() { }
}
