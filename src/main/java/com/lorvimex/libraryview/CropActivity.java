/*
 * Lets the user slide a fixed-size crop frame over a photo in a zoomable image view, then cuts
 * that rectangle out of what the view shows and passes it on. onCreate sizes and centres the
 * frame, lines two shadow views up with it, loads the photo from the intent's URI with Glide and
 * sets up the buttons. onTouch moves the frame and the shadows together. The crop handler
 * snapshots the image view, saves the cut region as a JPEG through getImageUri and starts
 * FilterActivity with the new URI and the incoming category. screenW and screenH start as the
 * display size and are later replaced by measured sizes, and onTouch clamps against whichever
 * values are current.
 */
package com.lorvimex.libraryview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lorvimex.R;
import com.lorvimex.libraryview.base.BaseActivity;
import com.lorvimex.libraryview.helper.TouchImageView;
import com.lorvimex.restlibrary.object.Category;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CropActivity extends BaseActivity implements View.OnTouchListener {

    private TouchImageView photoTouch;
    private Uri photoUri;

    private ViewGroup rootLayout;
    private FrameLayout cropFrame;

    private TextView cropButton;
    private ImageView backButton;

    private View topShadow;
    private View leftShadow;


    /**
     * Frame size in pixels, read once from dimension resources; only the frame's margins change
     * after that, never its size.
     */
    private int cropW;
    private int cropH;

    private Bitmap bitmap;
    private Bitmap croppedBitmap;

    /**
     * Drag bounds: the display size at first, then after each layout pass the image view's width,
     * and its height plus the title bar height.
     */
    private int screenW;
    private int screenH;

    /**
     * Read from the intent's category extra and only passed on to FilterActivity; getExtras() is
     * dereferenced directly, so the extras must be present.
     */
    private Category category;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);

        //recupero category
        category = (Category) getIntent().getExtras().get("category");

        rootLayout = (ViewGroup) findViewById(R.id.crop_root);
        photoTouch = (TouchImageView) findViewById(R.id.photo_touchimageview);
        cropFrame = (FrameLayout) findViewById(R.id.crop_frame);
        cropButton = (TextView) findViewById(R.id.titlebar_action_button);
        backButton = (ImageView) findViewById(R.id.titlebar_menu_button);

        topShadow = findViewById(R.id.topShadow);
        leftShadow = findViewById(R.id.leftShadow);


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenW = size.x; //screen width
        screenH = size.y; //screen height

        cropW = (int) getResources().getDimension(R.dimen.cropW);
        cropH = (int) getResources().getDimension(R.dimen.cropH);

        // The shadows follow the frame through negative margins: the top shadow's bottom margin is
        // minus the frame's top offset and the left shadow's right margin is minus its left
        // offset, the same relation onTouch keeps while dragging.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topShadow.getLayoutParams();
        lp.bottomMargin = -(screenH - cropH )/2;
        topShadow.setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) leftShadow.getLayoutParams();
        lp.rightMargin = -(screenW - cropW)/2;
        leftShadow.setLayoutParams(lp);

        // Centres the frame: on a 1080x1920 display with an 800x600 frame, leftMargin =
        // (1080-800)/2 = 140 and topMargin = (1920-600)/2 = 660, and the shadows above get -660
        // and -140.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(cropW, cropH);
        layoutParams.leftMargin = (screenW - cropW)/2;
        layoutParams.topMargin = (screenH - cropH)/2;
        cropFrame.setLayoutParams(layoutParams);

        cropFrame.setOnTouchListener(this);


        ViewTreeObserver vto = rootLayout.getViewTreeObserver();
        // The listener is never removed, so it runs on every layout pass and keeps the drag bounds
        // in step with the image view; screenH includes the title bar height because onTouch
        // clamps the frame's top margin against it.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                screenW = photoTouch.getWidth();
                screenH = (int) (photoTouch.getHeight() + getResources().getDimension(R.dimen.titlebar_bg));
            }
        });

        photoUri = (Uri) getIntent().getExtras().get("photo");

        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
        } catch (IOException e) {
            e.printStackTrace();
        }

        RequestOptions requestOptions;

        // With offline mode on (the default when the key is missing) Glide may cache on disk; with
        // it off, both the disk and memory caches are bypassed, so the URI is read fresh on each
        // load. The same drawable serves as placeholder and error image.
        SharedPreferences settingPrefs = getBaseContext().getSharedPreferences("settingsPreferences", Context.MODE_PRIVATE);
        boolean enableOfflineMode = settingPrefs.getBoolean("enableOfflineMode", true);

        if(enableOfflineMode){
            requestOptions = new RequestOptions ()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
        }else{
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true);
        }

        Glide.with(this)
                .load(photoUri.toString())
                .apply(requestOptions)
                .into(photoTouch);

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CropActivity that = CropActivity.this;

                // The drawing cache holds the image view as currently drawn, so the user's zoom
                // and pan are part of the cropped pixels.
                photoTouch.setDrawingCacheEnabled(true);
                photoTouch.buildDrawingCache();

                that.croppedBitmap = photoTouch.getDrawingCache();

                // Scale factors of 1 give an identity matrix, so createBitmap copies the region
                // without resizing.
                float scaleW = 1;
                float scaleH = 1;

                Matrix matrix = new Matrix();
                matrix.postScale(scaleW, scaleH);

                // Removing the title bar height from the frame's Y maps it into the snapshot's
                // coordinates; onTouch keeps the top margin at least that height, so y stays
                // non-negative. Example: frame at X 140, Y 660 with a 150 px title bar cuts an
                // 800x600 region starting at (140, 510).
                that.croppedBitmap = Bitmap.createBitmap(that.croppedBitmap, (int) cropFrame.getX(), (int) (cropFrame.getY() - getResources().getDimension(R.dimen.titlebar_bg)), cropFrame.getWidth(), cropFrame.getHeight(), matrix, false);

                // The cache is released once the region has been cut into croppedBitmap.
                photoTouch.setDrawingCacheEnabled(false);
                photoTouch.destroyDrawingCache();

                // photoUri is replaced by the saved crop's URI, and that is what FilterActivity
                // receives.
                that.photoUri = getImageUri(that.croppedBitmap);

                Intent it = new Intent(getBaseContext(), FilterActivity.class);
                that.grantUriPermission(that.getPackageName(), photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                it.putExtra("photo", photoUri);
                it.putExtra("category", category);
                startActivity(it);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Writes the bitmap as a quality-85 JPEG into images/ under the app cache directory and
     * returns a FileProvider URI for it. File names have second precision, so two saves within the
     * same second write the same file. If writing throws, the stack trace is printed and the URI
     * for the path is still returned. The authority comes from a string resource, and that
     * provider must expose this folder.
     */
    public Uri getImageUri(Bitmap inImage) {

        File path = new File(getCacheDir(), "images");
        String name = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(path, name);

        if(!path.exists()){
            path.mkdir();
        }

        try {

            OutputStream stream = new FileOutputStream(file);
            inImage.compress(Bitmap.CompressFormat.JPEG, 85, stream);
            stream.flush();
            stream.close();

        } catch (IOException e) {

            e.printStackTrace();

        }

        return FileProvider.getUriForFile(getBaseContext(), getString(R.string.file_provider), file);

    }

    /**
     * Offset between the finger's raw screen position and the frame's margins, set on ACTION_DOWN
     * and reused on every ACTION_MOVE so the grip point stays under the finger.
     */
    private int _xDelta;
    private int _yDelta;



    @Override
    public boolean onTouch(View view, MotionEvent event) {

        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        RelativeLayout.LayoutParams lParams;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                _xDelta = X - lParams.leftMargin;
                _yDelta = Y - lParams.topMargin;
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_POINTER_UP:
                break;

            case MotionEvent.ACTION_MOVE:


                lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // Clamps the frame: left within [0, screenW - width], top within [title bar
                // height, screenH - height]. Example: screenW 1080, width 800, _xDelta 40 and
                // finger X 1100 give max(0, min(280, 1060)) = 280.
                lParams.leftMargin = Math.max(0, Math.min(screenW-cropFrame.getWidth(), X - _xDelta));
                lParams.topMargin = (int) Math.max(getResources().getDimension(R.dimen.titlebar_bg), Math.min(screenH-cropFrame.getHeight(), Y - _yDelta));
                view.setLayoutParams(lParams);


                // Both shadows take the new margins so the darkened area stays aligned with the
                // frame.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topShadow.getLayoutParams();
                lp.bottomMargin = -lParams.topMargin;
                topShadow.setLayoutParams(lp);

                lp = (RelativeLayout.LayoutParams) leftShadow.getLayoutParams();
                lp.rightMargin = -lParams.leftMargin;
                leftShadow.setLayoutParams(lp);

                break;
        }
        rootLayout.invalidate();
        // Returning true consumes ACTION_DOWN, which lets this listener receive the later
        // ACTION_MOVE events.
        return true;
    }

}
