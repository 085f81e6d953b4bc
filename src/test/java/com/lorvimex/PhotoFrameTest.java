/*
 * Takes the Photo frame flow from the home grid through the camera intent, the crop screen, the
 * frame picker and the share chooser, with Robolectric shadows acting as camera app, file provider
 * and media store. The main test writes a solid-coloured JPEG to the URI the app gives in
 * EXTRA_OUTPUT, and isPicture later recognises that colour in the shown and cropped bitmaps.
 * framesScreen builds a FilterActivity directly from content 601 and category 5 after an edit of
 * the content's stored JSON, so the other tests can try a frame with no name, a recycled row, and
 * a media store (FullStorage) whose files cannot be opened. Every test runs between freshCache and
 * dropCache.
 */
package com.lorvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvimex.libraryview.CropActivity;
import com.lorvimex.libraryview.FilterActivity;
import com.lorvimex.libraryview.HomeActivity;
import com.lorvimex.restlibrary.database.DatabaseContract;
import com.lorvimex.restlibrary.object.Category;
import com.lorvimex.restlibrary.object.Content;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.function.UnaryOperator;

/** Job 17: photo with a frame, from the Photo frame category through the camera, crop, frames and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFrameTest {

    /**
     * JUnit runs this before each test, so every test starts from AppTestSupport.freshCache.
     */
    @Before
    public void freshProcess() throws Exception {
        AppTestSupport.freshCache();
    }

    /**
     * JUnit runs this after each test, failed ones included, so dropCache follows every
     * freshCache.
     */
    @After
    public void endProcess() throws Exception {
        AppTestSupport.dropCache();
    }

    @Test
    public void cameraPictureIsCroppedFramedAndShared() throws Exception {
        AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        // The host: storage permission granted, and a camera app answering ACTION_IMAGE_CAPTURE.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The filter needs CATEGORY_DEFAULT, since an implicit activity intent only resolves to
        // filters that carry it.
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        View root = home.getWindow().getDecorView();
        // A category seen first, then back to the grid: the one tapped next is the one photographed.
        AppTestSupport.showCategory(home, "News");
        // Back on the grid, the Photo frame tile tapped next is the one whose flow is checked.
        home.onBackPressed();
        AppTestSupport.settle(() -> AppTestSupport.findText(root, "Photo frame") != null);
        AppTestSupport.row(root, "Photo frame").performClick();
        // A one-element array lets the wait's lambda store the intent it finds; the wait ends once
        // a started-for-result intent shows up.
        ShadowActivity.IntentForResult[] capture = new ShadowActivity.IntentForResult[1];
        AppTestSupport.settle(() -> (capture[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture[0].intent.getAction());

        // The camera writes its picture where the app asked (its FileProvider file) and answers OK.
        Uri output = capture[0].intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app passes a file provider URI, so the test writes the picture through the content
        // resolver.
        assertEquals("com.lorvimex.fileprovider", output.getAuthority());
        // A 640 x 480 picture of plain rgb(40, 120, 200), stored as a JPEG at quality 90;
        // isPicture allows for the loss this brings.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.rgb(40, 120, 200));
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data: the picture is only at the output URI.
        shadowOf(home).receiveResult(capture[0].intent, Activity.RESULT_OK, null);

        Intent toCrop = shadowOf(home).getNextStartedActivity();
        // The crop screen is handed the Photo frame category.
        assertEquals("Photo frame", ((Category) toCrop.getSerializableExtra("category")).get_name());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, toCrop).setup().get();
        ImageView photo = crop.findViewById(R.id.photo_touchimageview);
        // The wait ends once the crop view shows a bitmap whose pixel at (8, 8) is the camera's
        // colour.
        AppTestSupport.settle(() -> photo.getDrawable() instanceof BitmapDrawable
                && isPicture(((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(8, 8)));
        // The title bar's action button confirms the crop.
        crop.findViewById(R.id.titlebar_action_button).performClick();

        // The crop is the frame's square (cropW x cropH), handed on as a FileProvider file.
        Intent toFilter = shadowOf(crop).getNextStartedActivity();
        Uri cropped = toFilter.getParcelableExtra("photo");
        try (InputStream in = app.getContentResolver().openInputStream(cropped)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // getDimension gives pixels as a float; cast to int it must match the decoded width,
            // and cropH the height.
            assertEquals((int) app.getResources().getDimension(R.dimen.cropW), bitmap.getWidth());
            assertEquals((int) app.getResources().getDimension(R.dimen.cropH), bitmap.getHeight());
            // The centre of the crop must still be the camera's colour.
            assertTrue(isPicture(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
        }

        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        View frames = filter.findViewById(R.id.frame_recyclerview);
        AppTestSupport.settle(() -> AppTestSupport.findText(frames, "White") != null);
        // No frame comes first, then the frames in stored order.
        assertEquals(List.of("No frame", "Gold", "White"), AppTestSupport.texts(frames));
        // The click goes to the row's base_img, not to the row itself.
        AppTestSupport.row(frames, "Gold").findViewById(R.id.base_img).performClick();
        ImageView frame = filter.findViewById(R.id.frame_preview);
        // The gold frame's picture (its border is gold, #D4AF37) over the photo.
        AppTestSupport.settle(() -> frame.isShown() && frame.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(2, 2) == 0xFFD4AF37);

        // Confirms the framed picture; the share button that follows opens the chooser.
        filter.findViewById(R.id.titlebar_action_button).performClick();
        filter.findViewById(R.id.yes_share_button).performClick();
        Intent chooser = shadowOf(filter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Greetings from the city! #cityguide", share.getStringExtra(Intent.EXTRA_TEXT));
        // The framed picture, saved into the media store.
        Uri framed = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a URI under the external images collection, so the framed picture was
        // saved to the media store.
        assertTrue(framed.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    /** A frame stored without its name: the frames are left out, and the screen stays up with "No frame". */
    @Test
    public void aFrameWithoutANameLeavesOnlyNoFrame() throws Exception {
        // Only the White frame's name field is removed, yet not even Gold must be listed.
        FilterActivity filter = framesScreen(json -> json.replace(",\"original_image_name\":\"White\"", ""));
        View frames = filter.findViewById(R.id.frame_recyclerview);
        AppTestSupport.settle(() -> AppTestSupport.findText(frames, "No frame") != null);
        assertEquals(List.of("No frame"), AppTestSupport.texts(frames));
    }

    /** A row that showed a frame's thumbnail, bound again for "No frame" as a scrolled list does, shows none. */
    @Test
    public void aRecycledRowShowsNoThumbnailForNoFrame() throws Exception {
        // The identity edit leaves the stored content as it was.
        FilterActivity filter = framesScreen(json -> json);
        RecyclerView frames = filter.findViewById(R.id.frame_recyclerview);
        AppTestSupport.settle(() -> AppTestSupport.findText(frames, "Gold") != null);
        // The holder of the Gold row, which is then reused for position 0.
        RecyclerView.ViewHolder gold = frames.getChildViewHolder(AppTestSupport.row(frames, "Gold"));
        ImageView thumbnail = gold.itemView.findViewById(R.id.filter_img);
        // The Gold thumbnail must be loaded first, or the later null check would prove nothing.
        AppTestSupport.settle(() -> thumbnail.getDrawable() != null);
        // Binds position 0, No frame, into the Gold holder, as a scrolled list reuses rows.
        frames.getAdapter().bindViewHolder(gold, 0);
        // A wait that holds at once, so queued work gets one pass before the checks.
        AppTestSupport.settle(() -> true);
        assertEquals("No frame", ((TextView) gold.itemView.findViewById(R.id.filter_name)).getText().toString());
        // No frame must clear the image left over from Gold.
        assertNull(thumbnail.getDrawable());
    }

    /** The media store cannot write the framed picture: sharing still starts, with the text. */
    @Test
    public void aPictureTheMediaStoreCannotWriteStillSharesTheText() throws Exception {
        // FullStorage is registered under the media store's authority, so the app's insert and
        // write reach it.
        Robolectric.buildContentProvider(FullStorage.class).create(MediaStore.AUTHORITY);
        FilterActivity filter = framesScreen(json -> json);
        filter.findViewById(R.id.titlebar_action_button).performClick();
        filter.findViewById(R.id.yes_share_button).performClick();
        // The chooser still starts; its wrapped send intent is read.
        Intent share = shadowOf(filter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Greetings from the city! #cityguide", share.getStringExtra(Intent.EXTRA_TEXT));
        // With the file unwritable there is no stream, only the text.
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The media store of a full storage: a new entry's file cannot be opened. */
    public static class FullStorage extends ContentProvider {
        /**
         * Nothing to set up.
         */
        public boolean onCreate() { return true; }
        /**
         * No rows to query.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        /**
         * Insert succeeds with id 1, so the failure comes only when the file is opened.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        public int delete(Uri uri, String selection, String[] args) { return 1; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        /**
         * Every open fails, as on a full device.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("No space left on device");
        }
    }

    /** The frames screen of the Photo frame category, once its stored content's JSON has gone through edit. */
    private static FilterActivity framesScreen(UnaryOperator<String> edit) throws Exception {
        // The server must run so the home screen can load the contents.
        AppTestSupport.startCms();
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AppTestSupport.launcherIntent()).setup().get();
        List<Content> contents = AppTestSupport.allContents(home);
        // get throws if content 601 is missing.
        Content photo = contents.stream().filter(c -> c.get_id() == 601).findFirst().get();
        // The edit is applied to the JSON kept in the content before it is stored.
        photo.setJsonString(edit.apply(photo.getJsonString()));
        // The edited content is written into the app's content store, where the frames screen
        // reads it.
        app.getContentResolver().insert(DatabaseContract.getContentUri(app), photo.getContentValues());
        Category category;
        // Category 5 is read from the database; moveToNext puts the cursor on its first row, which
        // must exist.
        try (Cursor c = app.getContentResolver().query(DatabaseContract.getCategoryUri(app), null, "_id = 5", null, null)) {
            c.moveToNext();
            category = new Category(c);
        }
        // Opening the frames screen directly with the category skips the camera and crop steps.
        return Robolectric.buildActivity(FilterActivity.class, new Intent(app, FilterActivity.class).putExtra("category", category)).setup().get();
    }

    /** The camera's picture colour, within JPEG's error. */
    private static boolean isPicture(int pixel) {
        // Each channel must be within 8 of the camera's rgb(40, 120, 200): 45 red passes, 48 does
        // not.
        return Math.abs(Color.red(pixel) - 40) < 8 && Math.abs(Color.green(pixel) - 120) < 8 && Math.abs(Color.blue(pixel) - 200) < 8;
    }
}
