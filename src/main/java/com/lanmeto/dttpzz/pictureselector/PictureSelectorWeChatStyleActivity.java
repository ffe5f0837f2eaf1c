/*
 * Lists the device's media in a grid and returns the picks to the caller. onCreate reads the
 * Intent extras, loads every matching MediaStore row into medias in one synchronous query, then
 * hands the grid to MediaAdapter. Taps change selectList, which both the done button label and
 * each cell's number badge read from. done() copies the picks on a worker thread when running on
 * Android Q or later, then goes back to the UI thread to set the result and finish.
 */
package com.lanmeto.dttpzz.pictureselector;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmeto.dttpzz.Publicdata;
import com.lanmeto.dttpzz.R;
import com.lanmeto.dttpzz.pictureselector.app.PictureAppMaster;
import com.lanmeto.dttpzz.pictureselector.config.PictureMimeType;
import com.lanmeto.dttpzz.pictureselector.engine.PictureSelectorEngine;
import com.lanmeto.dttpzz.pictureselector.entity.LocalMedia;
import com.lanmeto.dttpzz.pictureselector.tools.SdkVersionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker: the device's pictures, videos or GIFs from MediaStore, newest first, in a grid.
 * Tapping an item marks it (with single selection a tap moves the mark); 完成 copies the picked
 * items into the app's huancun folder (Android Q on) and returns them with RESULT_OK. Back returns
 * RESULT_CANCELED with no data.
 */
public class PictureSelectorWeChatStyleActivity extends AppCompatActivity {
    /**
     * Used both as the grid's column count and to size cells: a 1080 px wide screen gives 1080 / 4
     * = 270 px per cell.
     */
    private static final int SPAN_COUNT = 4;

    /**
     * Filled once by loadMedia in query order (newest first); adapter positions index straight
     * into it.
     */
    private final List<LocalMedia> medias = new ArrayList<>();
    /**
     * Picks in the order they were tapped, which gives each badge number. LocalMedia defines no
     * equals, so contains/indexOf/remove compare by identity; this works because every entry is an
     * object taken from medias.
     */
    private final List<LocalMedia> selectList = new ArrayList<>();
    private boolean singleSelection;
    private TextView picture_done;
    private PictureSelectorEngine engine;
    private int itemSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_selector_activity);
        // A missing extra falls back to images, and a missing EXTRA_SINGLE to single selection.
        int mimeType = getIntent().getIntExtra(PictureSelector.EXTRA_MIME_TYPE, PictureMimeType.ofImage());
        singleSelection = getIntent().getBooleanExtra(PictureSelector.EXTRA_SINGLE, true);
        engine = PictureAppMaster.getInstance().getPictureSelectorEngine();
        itemSize = getResources().getDisplayMetrics().widthPixels / SPAN_COUNT;

        TextView picture_title = findViewById(R.id.picture_title);
        // Any value other than video or GIF gets the image title.
        if (mimeType == PictureMimeType.ofVideo()) {
            picture_title.setText(R.string.picture_title_video);
        } else if (mimeType == PictureMimeType.ofMyGIF()) {
            picture_title.setText(R.string.picture_title_gif);
        } else {
            picture_title.setText(R.string.picture_title_image);
        }
        findViewById(R.id.picture_back).setOnClickListener(v -> finish());
        picture_done = findViewById(R.id.picture_done);
        picture_done.setOnClickListener(v -> done());
        // Must come after picture_done is assigned, since updateDone writes to it.
        updateDone();

        // Runs before the empty-view check and the adapter, both of which depend on medias being
        // filled.
        loadMedia(mimeType);
        findViewById(R.id.picture_empty).setVisibility(medias.isEmpty() ? View.VISIBLE : View.GONE);
        RecyclerView picture_recycler = findViewById(R.id.picture_recycler);
        picture_recycler.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        picture_recycler.setAdapter(new MediaAdapter());
    }

    private void loadMedia(int mimeType) {
        // GIFs come from the Images table filtered by MIME type; the plain image mode has no
        // filter, so it lists GIFs as well.
        Uri base = mimeType == PictureMimeType.ofVideo()
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        if (mimeType == PictureMimeType.ofMyGIF()) {
            selection = MediaStore.MediaColumns.MIME_TYPE + " = ?";
            selectionArgs = new String[]{PictureMimeType.MIME_GIF};
        }
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.WIDTH,
                MediaStore.MediaColumns.HEIGHT, MediaStore.MediaColumns.SIZE};
        // A null cursor is allowed by try-with-resources; any cursor returned is closed on exit.
        try (Cursor cursor = getContentResolver().query(base, projection, selection, selectionArgs,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 _ID, 1 DATA, 2 MIME_TYPE, 3 WIDTH,
                // 4 HEIGHT, 5 SIZE.
                long id = cursor.getLong(0);
                String uri = ContentUris.withAppendedId(base, id).toString();
                // From Q on, the DATA column is not used, and the content Uri stands in as the
                // path.
                String path = SdkVersionUtils.checkedAndroid_Q() ? uri : cursor.getString(1);
                medias.add(new LocalMedia(uri, path, cursor.getString(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getLong(5)));
            }
        }
    }

    /**
     * Single selection with A picked, tapping B clears A and picks B, and tapping B again leaves
     * nothing picked. With multiple selection A, B, C picked, tapping B removes it and C's badge
     * drops from 3 to 2.
     */
    private void onItemClick(int position) {
        LocalMedia media = medias.get(position);
        if (selectList.contains(media)) {
            selectList.remove(media);
        } else {
            if (singleSelection) {
                selectList.clear();
            }
            selectList.add(media);
        }
        updateDone();
        RecyclerView picture_recycler = findViewById(R.id.picture_recycler);
        // The whole grid is refreshed because removing one pick renumbers the badges of every
        // later pick.
        picture_recycler.getAdapter().notifyDataSetChanged();
    }

    private void updateDone() {
        picture_done.setEnabled(!selectList.isEmpty());
        // With three items picked the label reads the done text followed by "(3)".
        picture_done.setText(selectList.isEmpty() ? getString(R.string.picture_done)
                : getString(R.string.picture_done) + "(" + selectList.size() + ")");
    }

    // Copying a video can take a while, so it runs off the main thread.
    private void done() {
        // Disabled so a second tap cannot start another copy and a second finish while this one
        // runs.
        picture_done.setEnabled(false);
        picture_done.setText(R.string.picture_copying);
        // A snapshot, so the worker thread iterates a list that later taps cannot change; the
        // LocalMedia objects themselves are shared.
        final ArrayList<LocalMedia> result = new ArrayList<>(selectList);
        new Thread(() -> {
            // Below Q nothing is copied, androidQToPath stays null, and callers use getPath.
            if (SdkVersionUtils.checkedAndroid_Q()) {
                File dir = getExternalFilesDir(Publicdata.HUAUN_CUN_androidQ);
                dir.mkdirs();
                for (LocalMedia media : result) {
                    // Stores null for an item whose copy failed.
                    media.setAndroidQToPath(copyToApp(media, dir));
                }
            }
            // setResult and finish are posted back to the UI thread.
            runOnUiThread(() -> {
                Intent data = new Intent();
                data.putParcelableArrayListExtra(PictureSelector.EXTRA_RESULT, result);
                setResult(RESULT_OK, data);
                finish();
            });
        }).start();
    }

    /** Copies the item's bytes into dir; null if it cannot be read. */
    private String copyToApp(LocalMedia media, File dir) {
        Uri uri = Uri.parse(media.getUri());
        String mime = media.getMimeType();
        // The extension is the MIME subtype: "video/mp4" gives "mp4", "image/jpeg" gives "jpeg",
        // which becomes "jpg", and a null type or one without '/' gives "tmp".
        String ext = mime != null && mime.contains("/") ? mime.substring(mime.indexOf('/') + 1) : "tmp";
        if (ext.equals("jpeg")) {
            ext = "jpg";
        }
        // The name comes from the Uri's last segment, the MediaStore id. For example, …/media/123
        // as image/png becomes xz_123.png, so picking the same item again overwrites the same
        // file.
        File out = new File(dir, "xz_" + uri.getLastPathSegment() + "." + ext);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                os.write(buf, 0, n);
            }
            return out.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            // Removes a partly written file so no truncated copy is left behind.
            out.delete();
            return null;
        }
    }

    /**
     * Reads medias and selectList of the enclosing activity directly, so it has no list of its own
     * to keep in step.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            final ImageView picture_item_image;
            final TextView picture_item_check;

            Holder(View itemView) {
                super(itemView);
                picture_item_image = itemView.findViewById(R.id.picture_item_image);
                picture_item_check = itemView.findViewById(R.id.picture_item_check);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.picture_selector_item, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            LocalMedia media = medias.get(position);
            // itemSize is passed so the engine can sample the picture down to about one cell.
            engine.loadGridImage(holder.picture_item_image, media, itemSize);
            // -1 means not picked; otherwise the badge shows index + 1, so the first pick shows
            // "1".
            int index = selectList.indexOf(media);
            // A picked item shows its place in the order of picking.
            holder.picture_item_check.setSelected(index >= 0);
            holder.picture_item_check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // Reads the position when the tap happens rather than using the bound position,
            // because a recycled holder may have been rebound since.
            holder.itemView.setOnClickListener(v -> onItemClick(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // The item count is exactly medias, fixed after onCreate.
            return medias.size();
        }
    }
}
