/*
 * Lets the signed-in user link friends by QR code. A camera preview feeds a barcode detector, and
 * each recognised QR text is treated as a user key under the Users node of the Firebase Realtime
 * Database. When that key names another existing user, each user is written into the other's
 * friends map, and the current user's copy is mirrored into a per-user SharedPreferences file. The
 * floating button shows the user's own key as a QR image fetched from a web service, so two
 * devices can scan each other. On start, a missing pin (stored as 0) opens a modal dialog that
 * saves a four-digit pin.
 */
package com.dratatec.heartscounter20;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dratatec.heartscounter20.Model.User;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Map;

public class AddFriend extends AppCompatActivity {

    FloatingActionButton addFriendFab;

    private FirebaseUser currentUser;
    private DatabaseReference mUsers;

    // QR Scanner
    private SurfaceView cameraPreview;
    private BarcodeDetector mBarcodeDetector;
    private CameraSource mCameraSource;
    /**
     * Kept so onStart can remove the callback it added on an earlier start before adding a fresh
     * one; otherwise each return to the activity would register another callback on the same
     * surface.
     */
    private SurfaceHolder.Callback previewCallback;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, which
     * starts the camera once access is granted.
     */
    final int RequestCameraPermissionID = 1001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        //Firebase
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        mUsers = mFirebaseDatabase.getReference("Users");

        // Buttons setup
        addFriendFab = findViewById(R.id.addFriendFab);
        cameraPreview = findViewById(R.id.cameraPreview);

        // QR-scanner
        mBarcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        // The camera source pushes its frames into the detector, whose processor is attached in
        // onStart; the preview size is requested at 640 by 480.
        mCameraSource = new CameraSource.Builder(this, mBarcodeDetector)
                .setRequestedPreviewSize(640, 480).build();

    }

    @Override
    protected void onStart() {
        super.onStart();

        /*
        Check internet connection before doing anything
         */
        if (!isNetworkAvailable()) Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_SHORT).show();
        else checkPin();

        /*
        Camera setup - start preview
         */
        cameraPreview.getHolder().removeCallback(previewCallback);
        cameraPreview.getHolder().addCallback(previewCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // Without camera permission the system request is shown, and the camera is started
                // later from onRequestPermissionsResult instead of here.
                if(ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(AddFriend.this, new String[] {Manifest.permission.CAMERA}, RequestCameraPermissionID);
                } else {
                    try {
                        mCameraSource.start(cameraPreview.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(AddFriend.this, "The camera could not be started", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) { }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // Only stops the preview when the surface goes away; the source is released in
                // onDestroy, so it can be started again on the next surfaceCreated.
                mCameraSource.stop();
            }
        });


        /*
        Check for recognized QR-code
         */
        mBarcodeDetector.setProcessor(new Detector.Processor<Barcode>() {
            @Override
            public void release() { }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> qrCodes = detections.getDetectedItems();
                // Detections arrive frame after frame, so the same code can be reported many times
                // in a row; each report triggers a fresh database read, and only the first
                // detected item is used. Nothing happens while no user is signed in.
                if (qrCodes.size() != 0 && currentUser != null) {
                    final String qrString = qrCodes.valueAt(0).displayValue;
                    // Ignore the user's own code
                    if (!qrString.equals(currentUser.getUid())) {
                        // Reads the whole Users node once so the scanned text can be looked up as
                        // a child key.
                        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
                            // Add friends in both directions
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // Only text that is a single key can be a uid; any other text names no user
                                User friendUser = qrString.matches("[^/.#$\\[\\]\\p{Cntrl}]+") ? dataSnapshot.child(qrString).getValue(User.class) : null;
                                // Check if this user exists
                                if (friendUser != null) {
                                    // Adds the scanned user to the current user's own list first;
                                    // that update runs in its own separate single read.
                                    addFriend(qrString, friendUser.getUserName());
                                    Map<String, String> friendsMap = friendUser.getFriends();
                                    int friendsMapLength = friendsMap.size();
                                    friendsMap.put(currentUser.getUid(), currentUser.getDisplayName());
                                    int friendsMapLengthAfter = friendsMap.size();
                                    mUsers.child(qrString).child("friends").setValue(friendsMap);
                                    // The size check shows the toast only when the current user
                                    // was not yet in the friend's map. Example: a map with one
                                    // entry grows to two on the first scan and the toast shows; on
                                    // later frames put only overwrites the value, the size stays
                                    // two and no toast shows, though the map is still written
                                    // back.
                                    if (friendsMapLength != friendsMapLengthAfter) {
                                        Toast.makeText(AddFriend.this, "Friend added!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    Toast.makeText(AddFriend.this, "User not recognized", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) { }
                        });
                    }
                }
            }
        });


        /*
        Show your own ID QR in a pop-up
         */
        addFriendFab.setOnClickListener(v -> {
            if (isNetworkAvailable()) showQrDialog();
            else Toast.makeText(this, "Please connect to the internet", Toast.LENGTH_SHORT).show();
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCameraSource.release();
    }

    /*
    Creates QR-code of own user_id
     */
    private void showQrDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddFriend.this);
        final View mView = getLayoutInflater().inflate(R.layout.my_qr_dialog, null);
        final ImageView qrImageView = mView.findViewById(R.id.qrImageView);
        Button cancelButton = mView.findViewById(R.id.cancelButton);

        final String urlStringFirst = "https://api.qrserver.com/v1/create-qr-code/?data=";
        final String urlStringLast = "&size=220x220&margin=0";
        // The QR image encodes only the current user's uid, which is exactly the text
        // receiveDetections looks up as a Users key; the image is loaded over the network, hence
        // the connectivity check before this dialog opens.
        Picasso.with(this).load(urlStringFirst + currentUser.getUid() + urlStringLast).into(qrImageView);

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();

        cancelButton.setOnClickListener(v -> dialog.dismiss());
    }

    /*
    Add friend to the own friends list, both in Users and locally
     */
    private void addFriend(final String friendUid, final String friendName) {

        // Reads all users once, merges the new friend into the current user's stored friends map
        // and writes the whole map back under friends.
        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.child(currentUser.getUid()).getValue(User.class);
                //Check if this user exists
                if (user != null) {
                    Map<String, String> friendsMap = user.getFriends();
                    friendsMap.put(friendUid, friendName);
                    mUsers.child(currentUser.getUid()).child("friends").setValue(friendsMap);
                }
                // Locally update
                SharedPreferences sharedPref = getSharedPreferences(currentUser.getUid() + "friends", Context.MODE_PRIVATE);
                // The local copy lives in a preferences file named after the uid plus "friends",
                // keyed by friend uid; it is written even when the current user has no record in
                // the database.
                sharedPref.edit().putString(friendUid, friendName).apply();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    /**
     * Returns the field's text, or an empty string when the text is null or empty, so callers can
     * compare and measure it without null checks.
     */
    private String getEditTextString(EditText mEditText) {
        if (mEditText.getText() != null && mEditText.getText().toString().length() > 0) {
            return mEditText.getText().toString();
        }
        else return "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case RequestCameraPermissionID:
            {
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Rechecks the permission before starting the camera, since starting the
                    // source requires it to be granted.
                    if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    try {
                        mCameraSource.start(cameraPreview.getHolder());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(AddFriend.this, "The camera could not be started", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
    }

    /*
    Checks if a pin has already been configured and asks if not
     */
    private void checkPin() {
        mUsers.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot.child(currentUser.getUid()).getValue(User.class);
                //Check if this user exists
                if (user != null) {
                    // A pin of 0 marks an unset pin; createPin rejects 0, so the prompt stops
                    // appearing once a pin has been saved.
                    if (user.getPin() == 0) {
                        createPin();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    private void createPin() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddFriend.this);
        final View mView = getLayoutInflater().inflate(R.layout.set_pin, null);

        final EditText pinEditText = mView.findViewById(R.id.givePin);
        final EditText pinConfirmEditText = mView.findViewById(R.id.verifyPin);
        Button confirmButton = mView.findViewById(R.id.confirmButton);
        Button clearButton = mView.findViewById(R.id.clearButton);

        mBuilder.setView(mView);
        final AlertDialog dialog = mBuilder.create();
        dialog.show();
        // The dialog cannot be cancelled, so it stays open until the confirm button accepts a pin.
        dialog.setCancelable(false);

        /*
        Button implementations!
         */
        clearButton.setOnClickListener(v -> {
            pinEditText.setText("");
            pinConfirmEditText.setText("");
        });

        // Checks run in order: exactly four characters, both fields equal, numeric value not zero.
        // The text is parsed as an int, so leading zeros are dropped: "0420" is stored as 420,
        // while "0000" parses to 0 and is rejected.
        confirmButton.setOnClickListener(v -> {
            //check if length of string is four characters
            if (getEditTextString(pinEditText).length() == 4) {
                //check if both strings are the same
                if (getEditTextString(pinEditText).equals(getEditTextString(pinConfirmEditText))) {
                    //check if pin isn't 0
                    if (Integer.parseInt(getEditTextString(pinEditText)) != 0) {
                        // If all checks are passed, store the new pin
                        if (currentUser != null) {
                            mUsers.child(currentUser.getUid()).child("pin").setValue(Integer.parseInt(getEditTextString(pinEditText)));
                        }
                        // The dialog closes once a pin passes every check, even when no user is
                        // signed in and nothing is stored.
                        dialog.dismiss();
                    } else Snackbar.make(v, "This is not a valid pin", Snackbar.LENGTH_SHORT).setAction("Action", null).show();
                } else Snackbar.make(v, "The two given pin-codes do not match", Snackbar.LENGTH_LONG).setAction("Action", null).show();
            } else Snackbar.make(v, "A pin must be four characters long", Snackbar.LENGTH_LONG).setAction("Action", null).show();
        });

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // True only when an active network exists and reports itself connected; a missing service
        // or no active network both give false.
        return networkInfo != null && networkInfo.isConnected();
    }

}
