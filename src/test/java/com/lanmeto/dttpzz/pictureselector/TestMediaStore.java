/*
 * A ContentProvider registered under the media authority that serves an in-memory list of files to
 * the picker, with static helpers that drive the picker as a user would. add gives each file an id
 * equal to its 1-based insertion index, and that id doubles as DATE_ADDED. query filters by table
 * and, when asked, by MIME type, then reverses for a DESC sort, which puts the newest file at grid
 * position 0. openFile and getType resolve the same table-plus-id URIs that add returns. The pick
 * helper runs openPicker, tap, finishPicking and returnTo in that order. insert, delete and update
 * change nothing.
 */
package com.lanmeto.dttpzz.pictureselector;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.R;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the system media store (authority "media") under Robolectric, and drives the
 * picker as a user would.
 * <pre>
 *   TestMediaStore media = TestMediaStore.install();      // per test
 *   media.add(file, "image/png");                         // or "image/gif", "video/mp4"
 *   ... the screen calls PictureSelector.startMyPictureSelector ...
 *   TestMediaStore.pick(screen, 0);                       // tap grid items, 完成, result to screen
 * </pre>
 * Grid positions are newest first: the file added last is position 0.
 */
public class TestMediaStore extends ContentProvider {
    private static class Item {
        long id;
        File file;
        String mimeType;
        int width;
        int height;
    }

    /**
     * Held in insertion order, oldest first; nothing is ever removed.
     */
    private final List<Item> items = new ArrayList<>();

    /** Registers a new, empty media store for this test. */
    public static TestMediaStore install() {
        // Each call builds a new provider instance whose list starts empty.
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds a file as the newest item; image/* goes to images, video/* to videos. */
    public Uri add(File file, String mimeType) {
        Item item = new Item();
        // Ids run 1, 2, 3 in insertion order; with no removal, an id is never reused.
        item.id = items.size() + 1;
        item.file = file;
        item.mimeType = mimeType;
        if (mimeType.startsWith("image")) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the header bounds without allocating pixels; if decoding fails,
            // BitmapFactory sets outWidth and outHeight to -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            item.width = options.outWidth;
            item.height = options.outHeight;
        }
        items.add(item);
        // The table URI with the id appended, e.g. the images table plus "/2" for the second file
        // added.
        return ContentUris.withAppendedId(base(mimeType), item.id);
    }

    /** Opens the picker the caller started, taps the grid positions, presses 完成 and hands the
     * result to the caller's onActivityResult. */
    public static void pick(Activity caller, int... positions) {
        PictureSelectorWeChatStyleActivity picker = openPicker(caller);
        for (int position : positions) {
            tap(picker, position);
        }
        finishPicking(picker);
        returnTo(caller, picker);
    }

    /** Opens the picker from the caller's started intents (others before it are skipped). */
    public static PictureSelectorWeChatStyleActivity openPicker(Activity caller) {
        Intent intent;
        do {
            // Each call consumes one started intent, so intents skipped on the way to the picker
            // are gone for later checks.
            intent = Shadows.shadowOf(caller).getNextStartedActivity();
            if (intent == null) {
                // Reached once the caller's started intents run out without a picker intent.
                throw new AssertionError("the picker was not started");
            }
        } while (!PictureSelectorWeChatStyleActivity.class.getName().equals(intent.getComponent().getClassName()));
        PictureSelectorWeChatStyleActivity picker =
                Robolectric.buildActivity(PictureSelectorWeChatStyleActivity.class, intent).setup().get();
        // Idling lets the picker's media loading finish and fill the grid before any tap.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    public static void tap(PictureSelectorWeChatStyleActivity picker, int position) {
        RecyclerView recycler = picker.findViewById(R.id.picture_recycler);
        // Scrolling first makes the cell bound; findViewHolderForAdapterPosition returns null for
        // a position with no bound view.
        recycler.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        recycler.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling after the click lets the selection change settle before the next tap or done.
        ShadowLooper.idleMainLooper();
    }

    /** Presses 完成 and waits until the picker has copied the files and finished. */
    public static void finishPicking(PictureSelectorWeChatStyleActivity picker) {
        picker.findViewById(R.id.picture_done).performClick();
        // Waits up to 10 s; on timeout it returns anyway, and the caller's result checks then
        // fail.
        long end = System.currentTimeMillis() + 10000;
        while (!picker.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void returnTo(Activity caller, PictureSelectorWeChatStyleActivity picker) {
        // Passing the picker's launch intent lets Robolectric match it to the caller's
        // startActivityForResult and deliver that request code with the result.
        Shadows.shadowOf(caller).receiveResult(picker.getIntent(),
                Shadows.shadowOf(picker).getResultCode(), Shadows.shadowOf(picker).getResultIntent());
    }

    private static Uri base(String mimeType) {
        return mimeType.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    private Item find(Uri uri) throws FileNotFoundException {
        for (Item item : items) {
            // Compares the full URI, so an id only matches under its own table.
            if (ContentUris.withAppendedId(base(item.mimeType), item.id).equals(uri)) {
                return item;
            }
        }
        // openFile passes this exception on, while getType turns it into null.
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<Item> found = new ArrayList<>();
        for (Item item : items) {
            // Exact equality with a table URI, so a query on an item URI returns no rows.
            boolean sameTable = base(item.mimeType).equals(uri);
            // The MIME filter applies only when the selection mentions the MIME_TYPE column, and
            // then it compares just selectionArgs[0]; any other clause is ignored.
            boolean mimeOk = selection == null || !selection.contains(MediaStore.MediaColumns.MIME_TYPE)
                    || item.mimeType.equals(selectionArgs[0]);
            if (sameTable && mimeOk) {
                found.add(item);
            }
        }
        // Any sort ending in DESC reverses insertion order, whatever column it names; any other
        // order keeps oldest first.
        if (sortOrder != null && sortOrder.endsWith("DESC")) {
            Collections.reverse(found);
        }
        // One row per matched item, with the columns in the order the projection requests.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Item item : found) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = column(item, projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object column(Item item, String name) {
        switch (name) {
            case MediaStore.MediaColumns._ID: return item.id;
            case MediaStore.MediaColumns.DATA: return item.file.getPath();
            case MediaStore.MediaColumns.MIME_TYPE: return item.mimeType;
            case MediaStore.MediaColumns.WIDTH: return item.width;
            case MediaStore.MediaColumns.HEIGHT: return item.height;
            case MediaStore.MediaColumns.SIZE: return item.file.length();
            // DATE_ADDED reuses the id, so sorting by date gives insertion order.
            case MediaStore.MediaColumns.DATE_ADDED: return item.id;
            case MediaStore.MediaColumns.DISPLAY_NAME: return item.file.getName();
            // Columns not listed come back as null.
            default: return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always opened read-only, whatever mode is requested.
        return ParcelFileDescriptor.open(find(uri).file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        try {
            return find(uri).mimeType;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
