/*
 * Starts the system picker only on first creation, then in onActivityResult streams the chosen
 * content URI into a fixed file and finishes with the result extras set.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick one picture from the album for the game. The picture is copied to a file in
 * the app's own storage, and the file's path ("imageUrl") and the crop type ("type") it was started
 * with are handed back. Cropping is left to the game.
 */
public class AlbumActivity extends Activity {

    private static final int PICK_IMAGE_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: when the activity is recreated, the picker is already open and
        // its result comes to the new instance.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent result = new Intent();
        result.putExtra("type", getIntent().getIntExtra("type", 0));
        // Set first, so that every path that doesn't finish the copy (a cancelled pick, no data or
        // a read failure) returns RESULT_CANCELED with the type.
        setResult(Activity.RESULT_CANCELED, result);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // The same file name is used each time, so a new pick overwrites the last one.
            File image = new File(getFilesDir(), "album_image");
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(image)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
                result.putExtra("imageUrl", image.getAbsolutePath());
                setResult(Activity.RESULT_OK, result);
            } catch (IOException ex) {
                Log.e("AlbumActivity", ex.toString());
            }
        }
        finish();
    }

}
