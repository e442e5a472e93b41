/*
 * Drives the add-friend screen in Robolectric on top of the host that AppTest resets before each
 * test. Each test signs Ann in with a chosen stored pin and then follows one path: scanning a
 * code, the pin dialog's checks, the cases that ask for no pin, and showing one's own QR code.
 * Scans go through the camera preview's surface callbacks, so the scanner starts and stops as it
 * would around a real preview. Outcomes are read back from the database, from the account's
 * friends preferences, and from the latest toast or snackbar.
 */
package com.dratatec.heartscounter20;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddFriendTest extends AppTest {

    /** The addresses Picasso is asked for; it fetches none of them. */
    private static List<String> picassoAsked;

    /**
     * A stored pin of 0 makes the screen open the pin dialog, as
     * setsAPinOfFourEqualCharactersThatIsNotZero shows; any other stored pin skips it.
     */
    private AddFriend openWithPin(int pin) {
        me = signIn("1001", "Ann Example");
        putUser(me.getUid(), user("Ann Example", pin));
        return start(AddFriend.class);
    }

    /** Gives the app the camera and its preview surface, then holds the QR code of a uid up to it. */
    private static void scan(AddFriend screen, String uid) {
        // The permission is granted before the surface callbacks run, so the camera may be started
        // from them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SurfaceView preview = screen.findViewById(R.id.cameraPreview);
        // Robolectric's fake holder never creates a surface on its own, so each registered
        // callback is told by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Barcode qrCode = new Barcode();
        qrCode.displayValue = uid;
        // idle runs the database reads and writes the scan triggers before the surface is torn
        // down.
        CameraSource.see(qrCode);
        idle();
        // Destroying the surface after each scan lets a later scan in the same test create it
        // afresh.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(preview.getHolder());
        }
    }

    @Test
    public void scanningAFriendsCodeMakesThemFriendsBothWays() {
        // Bob is stored before the screen opens, so the scanned uid resolves to an existing user.
        putUser("friend2", user("Bob Builder", 4321));
        AddFriend screen = openWithPin(1234);

        scan(screen, "friend2");

        // The friendship is written on both users, each keyed by the other's uid with that user's
        // name. It is also kept in the preferences named by the uid plus "friends".
        assertEquals("Bob Builder", readUser(me.getUid()).getFriends().get("friend2"));
        assertEquals("Ann Example", readUser("friend2").getFriends().get(me.getUid()));
        assertEquals("Bob Builder", screen.getSharedPreferences(me.getUid() + "friends", Context.MODE_PRIVATE).getString("friend2", null));
        assertEquals("Friend added!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownCodeIsNotRecognizedAndOnesOwnIsIgnored() {
        AddFriend screen = openWithPin(1234);
        // A uid with no user and text that is not a uid at all both end in the same toast.
        scan(screen, "nobody");
        assertEquals("User not recognized", ShadowToast.getTextOfLatestToast());

        // Resetting makes the next assertion see only this scan's toast, not one left over from
        // before.
        ShadowToast.reset();
        scan(screen, "https://example.com/menu");
        assertEquals("User not recognized", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Scanning one's own code shows no toast at all and adds no friend.
        scan(screen, me.getUid());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(readUser(me.getUid()).getFriends().isEmpty());
    }

    @Test
    public void setsAPinOfFourEqualCharactersThatIsNotZero() {
        // The dialog swallows back, so it cannot be skipped.
        AddFriend screen = openWithPin(0);
        Dialog pinDialog = dialog();
        assertTrue(pinDialog.isShowing());
        pinDialog.onBackPressed();
        assertTrue(pinDialog.isShowing());

        // The checks come in order. Length is checked first, while verifyPin is still empty. Then
        // the two fields must match (1234 against 4321). Finally 0000 is refused although it
        // matches.
        type(pinDialog, R.id.givePin, "123");
        click(pinDialog, R.id.confirmButton);
        assertEquals("A pin must be four characters long", snackbar(pinDialog.findViewById(R.id.givePin)));
        type(pinDialog, R.id.verifyPin, "4321");
        type(pinDialog, R.id.givePin, "1234");
        click(pinDialog, R.id.confirmButton);
        assertEquals("The two given pin-codes do not match", snackbar(pinDialog.findViewById(R.id.givePin)));
        type(pinDialog, R.id.givePin, "0000");
        type(pinDialog, R.id.verifyPin, "0000");
        click(pinDialog, R.id.confirmButton);
        assertEquals("This is not a valid pin", snackbar(pinDialog.findViewById(R.id.givePin)));
        // Clear empties both fields and stores nothing, so the stored pin stays 0.
        click(pinDialog, R.id.clearButton);
        assertEquals("", text(pinDialog.findViewById(R.id.givePin).getRootView(), R.id.givePin));
        assertEquals("", text(pinDialog.findViewById(R.id.givePin).getRootView(), R.id.verifyPin));
        assertEquals(0, readUser(me.getUid()).getPin());

        // Only a valid, matching pair closes the dialog and stores the number, here 2468.
        type(pinDialog, R.id.givePin, "2468");
        type(pinDialog, R.id.verifyPin, "2468");
        click(pinDialog, R.id.confirmButton);
        assertFalse(pinDialog.isShowing());
        assertEquals(2468, readUser(me.getUid()).getPin());
    }

    @Test
    public void aStoredPinOrNoInternetAsksForNone() {
        openWithPin(1234);
        assertNull(dialog());

        // Offline, the screen toasts instead of asking for a pin. dialog() is still null because
        // no dialog has been shown in this test.
        setOnline(false);
        start(AddFriend.class);
        assertNull(dialog());
        assertEquals("Please connect to the internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsMyQrCodeFromTheQrServiceOnline() {
        // Picasso's singleton can be set only once per process, so the first run installs the
        // recorder and later runs only clear its list.
        if (picassoAsked == null) {
            picassoAsked = new ArrayList<>();
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .requestTransformer(request -> {
                        picassoAsked.add(request.uri.toString());
                        return request;
                    })
                    .downloader(new Downloader() {
                        @Override
                        public Response load(Uri uri, int networkPolicy) throws IOException {
                            throw new IOException("No machine here reaches the QR service");
                        }

                        @Override
                        public void shutdown() { }
                    }).build());
        }
        // Clearing per run makes index 0 this test's first request.
        picassoAsked.clear();
        AddFriend screen = openWithPin(1234);

        screen.findViewById(R.id.addFriendFab).performClick();
        Dialog qrDialog = dialog();
        assertTrue(qrDialog.isShowing());
        // The QR address is built from the signed-in uid, the same text a friend's scan passes to
        // the lookup in scanningAFriendsCodeMakesThemFriendsBothWays.
        assertEquals("https://api.qrserver.com/v1/create-qr-code/?data=" + me.getUid() + "&size=220x220&margin=0", picassoAsked.get(0));
        click(qrDialog, R.id.cancelButton);
        assertFalse(qrDialog.isShowing());

        // Offline, the button toasts and opens no new dialog. dialog() still returns the one
        // cancelled above, so isShowing is checked rather than null.
        setOnline(false);
        screen.findViewById(R.id.addFriendFab).performClick();
        assertEquals("Please connect to the internet", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog().isShowing());
    }
}
