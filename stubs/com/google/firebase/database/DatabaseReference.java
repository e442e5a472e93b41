// Stand-in for Firebase's DatabaseReference (com.google.firebase:firebase-database, not served
// here): a path in the process's tree of FirebaseDatabase.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + FirebaseDatabase.validPath(pathString));
    }

    /** Stores a value, a Map or a bean at this path, replacing what stood there. */
    public Task<Void> setValue(Object value) {
        database.write(keys(), value);
        return Tasks.forResult(null);
    }

    /** Reads this path once now and hands the snapshot to the listener on the main thread. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(database.read(keys()));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    private String[] keys() {
        return path.replaceAll("^/+|/+$", "").split("/+");
    }
}
