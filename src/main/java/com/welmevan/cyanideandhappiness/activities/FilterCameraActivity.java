/*
 * Runs a camera screen that shows a live preview with a pager of filter overlays on top of it.
 * When a picture is taken, it crops the picture to the part of the preview the user could see and
 * draws the selected filter onto it. Still filters are composited at once in the picture callback.
 * GIF filters are passed to a background task that writes a GIF file. Bitmaps and GIF bytes travel
 * between these steps and on to the share screen through the splitMojiApp object. The filter list
 * from SmileMore is fetched again by FilterTask, and the pager is rebuilt when that fetch succeeds
 * or when a local broadcast arrives. The camera is opened in onResume and released in onPause and
 * onDestroy.
 */
package com.welmevan.cyanideandhappiness.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.activities.base.BaseActivity;
import com.welmevan.cyanideandhappiness.adapter.FilterPagerAdapter;
import com.welmevan.cyanideandhappiness.app.SmileMore;
import com.welmevan.cyanideandhappiness.camera.CFPCameraPreview;
import com.welmevan.cyanideandhappiness.camera.CameraUtil;
import com.welmevan.cyanideandhappiness.custom.CFPViewPager;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.gif.GifResourceDecoder;
import com.bumptech.glide.request.target.Target;
import com.welmevan.cyanideandhappiness.interfaces.ServerCallBack;
import com.welmevan.cyanideandhappiness.model.CFPMoji;
import com.welmevan.cyanideandhappiness.model.Filter;
import com.welmevan.cyanideandhappiness.server.FilterTask;
import com.welmevan.cyanideandhappiness.util.AppUtil;
import com.welmevan.cyanideandhappiness.util.AttachmentUtil;
import com.welmevan.cyanideandhappiness.util.CFPWriteGif;
import com.welmevan.cyanideandhappiness.util.GenerateAndWriteFilterGif;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Camera screen where the user picks a filter from a pager; the selected filter
 * (image or GIF) is drawn over the captured picture.
 */
public class FilterCameraActivity extends BaseActivity implements View.OnClickListener {

    public final static int TAKE_SELFIE_CODE = 103;
    public static final int CLOSE_TAKE_SELFIE = 103;
    public static final int ADJUST_ACTIVITY_Code = 102;
    public static final int CAMERA_REQUEST_CODE = 91;
    /**
     * Action name of the local broadcast that this activity registers for in onCreate. Receiving
     * it rebuilds the filter pager.
     */
    public static final String FILTER_FETCHED_B = "FILTER_FETCHED_B";

    /**
     * Stays null when the device has no front camera, which is why the lifecycle methods check it
     * before use.
     */
    private CFPCameraPreview cameraPreview;
    ImageView backUseImageView;
    ImageView faceImageView;

    CFPViewPager viewPager;

    /**
     * Its height is recomputed after the first layout, so that this bar fills whatever screen
     * height the preview and the header leave over.
     */
    RelativeLayout bottomLayout;
    RelativeLayout topPanel;
    /**
     * Processing dialog shown only for GIF filter captures. It is dismissed when the GIF task
     * finishes, or by the catch block in onClick if takePicture throws.
     */
    Dialog dialog;
    FilterPagerAdapter filterPagerAdapter;


    static final String TAG = "FilterCameraActivity";

    /**
     * Maps a filter to where it is drawn on the picture. Aspect-preserving filters are centred,
     * and all others fill the whole picture. These are the only two values this method returns.
     */
    public static FilterAlignType getAlignType(Filter filter) {
        FilterAlignType align;
        if (filter.isAspect()) {
            align = FilterAlignType.Center;
        } else {

            align = FilterAlignType.Fill;
        }
        return align;
    }

    /**
     * Linear search that returns true on the first match. It returns false for an empty array.
     */
    private static boolean containId(int[] ids, int id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Crops a captured bitmap to the area the preview displayed. First it takes the largest
     * centred region with the preview's width/height ratio. Then it removes the parts covered by
     * the top and bottom bars, scaled from preview pixels to bitmap pixels.
     */
    public static Bitmap getCroppedOrignalBitmap(Bitmap orignalBitmap, Context context, int cameraPreviewHeight, int cameraPreviewWidth, int bottomExtraOffset, int topExtraOffset) {
        float cameraPreviewAR = (float) cameraPreviewWidth / cameraPreviewHeight;
        float bitmapAR = (float) orignalBitmap.getWidth() / (float) orignalBitmap.getHeight();
        Point aspectFitCapteruInPreview;
        // Example: a 1080x1330 preview (ratio about 0.812) and a 1080x1920 picture (ratio 0.5625)
        // take this branch. The region is 1080 wide by round(1080/0.812) = 1330 tall, so yOffset
        // is 590 and xOffset is 0.
        if (cameraPreviewAR > bitmapAR) {
            // width fix to capture width
            aspectFitCapteruInPreview = new Point(orignalBitmap.getWidth(), Math.round(orignalBitmap.getWidth() / cameraPreviewAR));

        } else {
            // height fix to capture height
            aspectFitCapteruInPreview = new Point((int) (orignalBitmap.getHeight() * cameraPreviewAR), orignalBitmap.getHeight());

        }
        int xOffset = orignalBitmap.getWidth() - aspectFitCapteruInPreview.x;
        int yOffset = orignalBitmap.getHeight() - aspectFitCapteruInPreview.y;
        int newHeight = orignalBitmap.getHeight() - yOffset;
        // The bar heights are in preview pixels, so they are rescaled by
        // newHeight/cameraPreviewHeight. In the example above, a 150 px top bar gives
        // 150/1330*1330 = 150, so the crop starts at y = 295 + 150 = 445.
        int topOffset = (int) (((float) topExtraOffset / (float) cameraPreviewHeight) * newHeight);
        int bottomOffset = Math.round(((float) bottomExtraOffset / (float) cameraPreviewHeight) * newHeight);
        // Half of each offset is trimmed from each side, which keeps the crop centred before the
        // top and bottom bar heights are removed.
        return Bitmap.createBitmap(orignalBitmap, (xOffset / 2), (yOffset / 2) + topOffset, orignalBitmap.getWidth() - xOffset, newHeight - topOffset - bottomOffset);
    }

    /**
     * Composites a filter bitmap onto a photo and returns a new bitmap. When isCroppedBitmap is
     * false, the photo is first cropped to the visible preview area. Otherwise the photo is used
     * as is, and it is copied so that the caller's bitmap is not drawn on.
     */
    public static Bitmap getFilterAppliedBitmap(Bitmap orignalBitmap, Bitmap bitmapForFilter, Context context, int cameraPreviewHeight, int cameraPreviewWidth, boolean isCroppedBitmap, Filter filter, int bottomExtraOffset, int topExtraOffset) {
        Bitmap drawingBitmap = null;
        if (!isCroppedBitmap) {
            drawingBitmap = getCroppedOrignalBitmap(orignalBitmap, context, cameraPreviewHeight, cameraPreviewWidth, bottomExtraOffset, topExtraOffset);

        } else {
            // The copy is requested as mutable, because the Canvas below draws into this bitmap.
            drawingBitmap = orignalBitmap.copy(orignalBitmap.getConfig(), true);

        }


        Point aspectFitShapeBitmapSize;
        // Aspect filters are sized by AppUtil to fit inside the picture. Other filters take the
        // picture's full size and are therefore stretched over it.
        if (filter.isAspect()) {
            aspectFitShapeBitmapSize = AppUtil.aspectFitSizeForActualSize(new Point(bitmapForFilter.getWidth(), bitmapForFilter.getHeight()), new Point(drawingBitmap.getWidth(), drawingBitmap.getHeight()));
        } else {
            aspectFitShapeBitmapSize = new Point(drawingBitmap.getWidth(), drawingBitmap.getHeight());

        }
        // The subtraction is integer division, so Math.round sees a value that is already
        // truncated. For example, a 1080x1080 filter size on a 1080x1180 picture gives a
        // horizontal offset of 0 and a vertical offset of 50.
        int horizontalOffset = Math.round((drawingBitmap.getWidth() - aspectFitShapeBitmapSize.x) / 2);
        int verticalOffset = Math.round((drawingBitmap.getHeight() - aspectFitShapeBitmapSize.y) / 2);


        int xPos = 0;
        int yPos = 0;
        FilterAlignType filterAlignType = getAlignType(filter);
        // Because getAlignType yields only Center or Fill, the edge-aligned cases are reached only
        // if that mapping changes. They place the rectangle flush against the named edges.
        switch (filterAlignType) {
            case Center:
                xPos = horizontalOffset;
                yPos = verticalOffset;
                break;
            case Center_Top:
                xPos = horizontalOffset;
                yPos = 0;
                break;
            case Center_Bottom:
                xPos = horizontalOffset;
                yPos = drawingBitmap.getHeight() - aspectFitShapeBitmapSize.y;
                break;
            case Left_Top:
                xPos = 0;
                yPos = 0;
                break;
            case Left_Center:
                xPos = 0;
                yPos = verticalOffset;
                break;
            case Left_Bottom:
                xPos = 0;
                yPos = drawingBitmap.getHeight() - aspectFitShapeBitmapSize.y;
                break;
            case Right_Top:
                xPos = drawingBitmap.getWidth() - aspectFitShapeBitmapSize.x;
                yPos = 0;
                break;
            case Right_Center:
                xPos = drawingBitmap.getWidth() - aspectFitShapeBitmapSize.x;
                yPos = verticalOffset;
                break;
            case Right_Bottom:
                xPos = drawingBitmap.getWidth() - aspectFitShapeBitmapSize.x;
                yPos = drawingBitmap.getHeight() - aspectFitShapeBitmapSize.y;
                break;
            case Fill:
                xPos = 0;
                yPos = 0;
                break;
        }
        Canvas canvas = new Canvas(drawingBitmap);
        Rect rect = new Rect();
        // The destination rectangle is the aspect-fit size placed at the chosen position.
        // drawBitmap with a null source rectangle scales the whole filter into it.
        rect.set(xPos, yPos, xPos + aspectFitShapeBitmapSize.x, yPos + aspectFitShapeBitmapSize.y);
        canvas.drawBitmap(bitmapForFilter, null, rect, null);
        canvas.save();
        return drawingBitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_take_selfie_activity);
        ButterKnife.inject(this);
        AppUtil.setHeaderTitleFont(FilterCameraActivity.this);
        // initLayouts must run before initPager, because the pager adapter is built around the
        // viewPager it finds.
        initLayouts();
        initPager();

        if (AppUtil.deviceHaveFrontCamera(this)) {
            cameraPreview = (CFPCameraPreview) findViewById(R.id.surfaceView);
            // Bar and pager sizes depend on measured views, so they are set once after the first
            // layout pass. The listener removes itself so that this runs only once.
            cameraPreview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    cameraPreview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // 0.8121827 is the camera preview width / height ratio
                    bottomLayout.getLayoutParams().height = (int) (AppUtil.getScreenHeightInPixels(FilterCameraActivity.this) - ((AppUtil.getScreenDimension(getBaseContext()).x / 0.8121827F) + topPanel.getLayoutParams().height));
                    // The pager's margins are set to the header height and the bottom bar height,
                    // so the filters overlay only the preview region.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(viewPager.getLayoutParams());
                    layoutParams.bottomMargin = bottomLayout.getLayoutParams().height;
                    layoutParams.topMargin = (int) getBaseContext().getResources().getDimension(R.dimen.cross_back_header_height);
                    viewPager.setLayoutParams(layoutParams);
                }
            });

        }

        if (AppUtil.isAndroidMOrGreater()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
        // The receiver is registered before the filter fetch starts, and it is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(FILTER_FETCHED_B));
        loadFilterIfNeeded();


    }


    private void initLayouts() {
        faceImageView = (ImageView) findViewById(R.id.faceImageView);
        backUseImageView = (ImageView) findViewById(R.id.back_use_imageview);
        findViewById(R.id.camera_button).setOnClickListener(this);
        viewPager = (CFPViewPager) findViewById(R.id.viewpager);
        bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
        topPanel = (RelativeLayout) findViewById(R.id.header_layout);

    }

    /**
     * Builds a new adapter from the current filter list each time it is called. The success
     * callback of loadFilterIfNeeded and the broadcast receiver both call it to show newly fetched
     * filters.
     */
    private void initPager() {
        ArrayList<Filter> filters = SmileMore.getFilterList();
        filterPagerAdapter = new FilterPagerAdapter(this, viewPager, filters);
        filterPagerAdapter.viewWidth = AppUtil.getScreenWidthInPixels(this);
        // This value is overwritten a few lines below with the preview height, which is the screen
        // width divided by the preview ratio.
        filterPagerAdapter.viewHeight = AppUtil.getScreenHeightInPixels(this);
        Point screen = AppUtil.getScreenDimension(getBaseContext());
        screen.y = (int) (screen.x / 0.8121827F);
        filterPagerAdapter.viewHeight = screen.y;
        viewPager.setAdapter(filterPagerAdapter);
        // Set after the adapter is attached, to the list size rather than to any index within the
        // list.
        filterPagerAdapter.selectedPos = SmileMore.getFilterList().size();
    }


    /**
     * Loads the GIF filter's raw bytes into a Glide GifDecoder and starts
     * GenerateAndWriteFilterGif with the rotated selfie. It passes the same preview and bar sizes
     * that the still path uses for cropping.
     */
    private void generateAndWriteFilterGif(final Drawable drawable, Bitmap selfieBitmap, Filter filter) {
        GifDecoder gifDecoder = new GifDecoder(new GifDecoder.BitmapProvider() {
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return null;
            }

            public void release(Bitmap bitmap) {
            }
        });
        byte[] gifData = ((GifDrawable) drawable).getData();
        gifDecoder.read(gifData);
        new GenerateAndWriteFilterGif(this, gifDecoder, selfieBitmap, cameraPreview.getHeight(), cameraPreview.getWidth(), filter, bottomLayout.getHeight(), topPanel.getHeight()) {

            @Override
            protected void onPostExecute(final File file) {
                // The dialog opened in onClick is always dismissed here, even when no file was
                // written. A null file ends the flow without moving on.
                super.onPostExecute(file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (file != null) {
                            // The task's resultBytes become the shared GIF resource.
                            // moveToNextView and shareToFloatingPackage read this resource back.
                            splitMojiApp.setShareMojiGifResource(resultBytes);
                            moveToNextView(true, file);
                        }
                    }
                });


            }
        }.execute();


    }


    /**
     * Handles a finished capture. It fixes the picture's rotation and mirroring, finds the
     * selected filter's ImageView by the filter id, and takes a bitmap from its drawable by
     * drawable type.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            Bitmap filterBitmap = null;
            Bitmap cameraBitmap = getFixedRotationBitmap(data);
            boolean isGif = false;
            FilterPagerAdapter filterAdapter = (FilterPagerAdapter) viewPager.getAdapter();
            final ImageView imageView = filterAdapter.imageViewArrayList.get(filterAdapter.getSelectedDrawable().getmId());
            Drawable filterDrawable = imageView.getDrawable();
            Filter selectedFilter = filterAdapter.getSelectedDrawable();
            // Only three drawable types are handled. Any other type leaves filterBitmap null, and
            // then the capture is silently dropped.
            if (filterDrawable instanceof GlideBitmapDrawable) {
                filterBitmap = ((GlideBitmapDrawable) filterDrawable).getBitmap();
            } else if (filterDrawable instanceof GifDrawable) {
                // For GIFs the first frame only marks that a bitmap exists. The whole GIF drawable
                // is passed on for frame-by-frame compositing.
                filterBitmap = ((GifDrawable) filterDrawable).getFirstFrame();
                isGif = true;
            } else if (filterDrawable instanceof BitmapDrawable) {
                filterBitmap = ((BitmapDrawable) filterDrawable).getBitmap();
            }
            if (filterBitmap != null) {
                if (!isGif) {
                    Bitmap bitmap = getFilterAppliedBitmap(cameraBitmap, filterBitmap, FilterCameraActivity.this, cameraPreview.getHeight(), cameraPreview.getWidth(), false, selectedFilter, bottomLayout.getHeight(), topPanel.getHeight());
                    // The composite is reduced to 40 % in each dimension before it is stored, for
                    // example 1080x1180 becomes 432x472.
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round((float) bitmap.getWidth() * 0.4f), Math.round((float) bitmap.getHeight() * 0.4f), false);
                    splitMojiApp.setTakeSelfieBitmap(bitmap);
                    moveToNextView(isGif, null);
                } else {
                    generateAndWriteFilterGif(filterDrawable, cameraBitmap, selectedFilter);

                }
            }


        }


    };


    /**
     * Decodes the JPEG bytes and rotates them by the angle CameraUtil gives for the active camera.
     * Front camera pictures are also flipped horizontally so that they match the mirrored preview.
     */
    private Bitmap getFixedRotationBitmap(byte[] data) {
        Bitmap displayingBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(CameraUtil.getRotationAngle(FilterCameraActivity.this, cameraPreview.frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));
        if (cameraPreview.frontCamera) {
            // mirror the front camera picture
            matrix.postScale(-1, 1);
            matrix.postTranslate(displayingBitmap.getWidth(), 0);
        }
        return Bitmap.createBitmap(displayingBitmap, 0, 0, displayingBitmap.getWidth(), displayingBitmap.getHeight(), matrix, true);
    }


    /**
     * Posts to the UI thread, because it is also reached from the GIF task's callback. It builds a
     * moji from the selected filter and either shares it through the floating flow or opens the
     * share activity.
     */
    private void moveToNextView(final boolean isGif, final File gifFile) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    CFPMoji cfpMoji = filterPagerAdapter.getSelectedDrawable().filterToMoji();
                    cfpMoji.setGif(isGif);
                    if (SmileMore.isFloatingIconMode) {
                        shareToFloatingPackage(cfpMoji, gifFile);
                    } else {
                        // GIF results are decoded at their original size from the bytes stored by
                        // generateAndWriteFilterGif. Still results wrap the stored selfie bitmap.
                        splitMojiApp.setShareMojiDrawable(isGif ? new GifResourceDecoder(FilterCameraActivity.this).decode(new ByteArrayInputStream(splitMojiApp.getShareMojiGifResource()), Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get()
                                : new BitmapDrawable(getResources(), splitMojiApp.getTakeSelfieBitmap()));
                        splitMojiApp.setShareMojiAppBitmap(splitMojiApp.getTakeSelfieBitmap());
                        Intent intent = new Intent(FilterCameraActivity.this, CFPMojiShareAppActivity.class);
                        intent.putExtra(CFPMojiShareAppActivity.IS_USER_CREATED, true);
                        intent.putExtra(CFPMojiShareAppActivity.MOJI_OBJECT_KEY, cfpMoji);
                        intent.putExtra(CFPMojiShareAppActivity.MOJI_CATEGORY_KEY, "");
                        // The share activity is started with request code 1. onActivityResult
                        // reacts to its result code 15 by clearing state and closing this screen.
                        startActivityForResult(intent, 1);
                    }

                } catch (JSONException e) {
                    // If filterToMoji fails with JSONException, nothing is shared or opened.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A moji that is not a GIF is attached from the selected filter's ImageView. A null moji or a
     * GIF moji goes to the else branch, which sends the GIF file as is or first converts the
     * stored GIF bytes to a video.
     */
    private void shareToFloatingPackage(CFPMoji shareMoji, File gifFile) {
        if (shareMoji != null && !shareMoji.isGif()) {
            ImageView imageView = filterPagerAdapter.imageViewArrayList.get(filterPagerAdapter.getSelectedDrawable().getmId());
            AttachmentUtil.attachPictureFromImageView(FilterCameraActivity.this, imageView, false);
        } else {
            final boolean shareVideo = AttachmentUtil.needToShareVideoOnFloating();
            GifDecoder gifDecoder = new GifDecoder(new GifDecoder.BitmapProvider() {
                public Bitmap obtain(int width, int height, Bitmap.Config config) {
                    return null;
                }

                public void release(Bitmap bitmap) {
                }
            });
            gifDecoder.read(splitMojiApp.getShareMojiGifResource());
            if (!shareVideo) {

                Uri imageUri = Uri.fromFile(gifFile);
                AttachmentUtil.openTargetApp(imageUri, this, shareVideo);


            } else {


                // In the video branch the bytes are written by CFPWriteGif in the background while
                // a progress dialog is shown. The target app opens only if that task produces a
                // file.
                final Dialog dialog = AppUtil.progressDialog(this);
                CFPWriteGif cfpWriteGif = new CFPWriteGif(this, gifDecoder, splitMojiApp.getShareMojiGifResource(), null, shareVideo, false, false, CFPWriteGif.GIF_SHARE_FROM.Collegefootball_FLoatingICON, shareMoji, null) {
                    @Override
                    protected void onPostExecute(File file) {
                        super.onPostExecute(file);
                        dialog.dismiss();
                        if (file != null) {
                            Uri videoUri = Uri.fromFile(file);
                            AttachmentUtil.openTargetApp(videoUri, FilterCameraActivity.this, shareVideo);
                        }
                    }
                };
                cfpWriteGif.execute();
                dialog.show();

            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backImageView: {
                onBackPressed();
            }
            break;
            case R.id.cross_imageview: {
                onBackPressed();
            }
            break;
            case R.id.camera_button: {

                try {

                    // The selected filter's ImageView is looked up by filter id. A capture starts
                    // only if that view already holds a drawable and the preview has an open
                    // camera.
                    final ImageView imageView = filterPagerAdapter.imageViewArrayList.
                            get(filterPagerAdapter.getSelectedDrawable().getmId());
                    if (imageView.getDrawable() != null) {
                        Camera camera = cameraPreview.getCamera();
                        if (camera != null) {


                            if (imageView.getDrawable() instanceof GifDrawable) {
                                // Any earlier dialog is dismissed before a new one is created, so
                                // that only one stays on screen.
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                dialog = AppUtil.filterDialog(this);
                                dialog.show();


                            }

                            // Camera.takePicture throws RuntimeException when the preview isn't
                            // running or a capture is already in progress; the catch below absorbs
                            // it and closes the dialog.
                            camera.takePicture(null, null, mPictureCallback);
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    dismissDialog(dialog);
                }


            }
            break;
            case R.id.flip_camera_imageview: {

                cameraPreview.flipCamera(FilterCameraActivity.this);


            }
            break;
            default:
                break;
        }

    }

    /**
     * Checks the write permission first and only asks for it when it is missing. When it is
     * granted, it snapshots the current screen into splitMojiApp, opens the image picker with
     * request code 8, and records that code in splitMojiApp.
     */
    private void takePictureFromGallery() {

        if (!AppUtil.isWritePermissonGiven()) {
            AppUtil.openWritePermissonDialogIfNeeded(this);
        } else {
            AppUtil.captureActivityImage(splitMojiApp, this, findViewById(R.id.mainLayoutRoot));

            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 8);
            splitMojiApp.setRequestCode(8);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image comes back as request code 8. Result code 15 clears the shared bitmaps,
        // passes 15 on to the caller, and closes this screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8:
                    if (data != null && data.getData() != null) {
                        processGallaryImageResult(data.getData());
                    }
                    break;
            }
        } else if (resultCode == 15) {
            splitMojiApp.setTakeSelfieBitmap(null);
            splitMojiApp.setShareMojiAppBitmap(null);
            setResult(15);
            finish();
        }
    }

    /**
     * Decodes the picked image and scales it to a width of 200 with the same proportions. For
     * example, 1000x1500 becomes 200x300 before AppUtil.scalingFactor adjusts the size. It then
     * rotates the image as AppUtil decides from its file path, stores it as the selfie, and opens
     * the share screen.
     */
    private void processGallaryImageResult(Uri uri) {
        Bitmap customBitmap = null;
        InputStream input = null;
        try {
            input = getContentResolver().openInputStream(uri);
            customBitmap = BitmapFactory.decodeStream(input);
        } catch (FileNotFoundException e) {

        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (customBitmap != null) {
            int width = 200;
            float oldRatio = (float) width / (float) customBitmap.getWidth();
            int height = (int) ((float) customBitmap.getHeight() * oldRatio);
            Point newSize = AppUtil.scalingFactor(this, width, height);
            Bitmap scaledCustom = Bitmap.createScaledBitmap(customBitmap, newSize.x, newSize.y, false);
            try {
                String path = AppUtil.getRealPathFromURI(this, uri);
                scaledCustom = AppUtil.rotateImageIfRequired(scaledCustom, path);
                this.splitMojiApp.setTakeSelfieBitmap(scaledCustom);
                // Must run after setTakeSelfieBitmap, because captureActivityImage blurs that
                // stored bitmap.
                captureActivityImage();

                Intent intent = new Intent(this, CFPMojiShareAppActivity.class);
                startActivityForResult(intent, 1);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraPreview != null) {
            // Releases the camera whenever the activity leaves the foreground, and onResume opens
            // it again.
            cameraPreview.releaseCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraPreview != null) {
            cameraPreview.initCamera(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        // Matches the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only rebuilds when a pager adapter is already attached.
                    if (viewPager.getAdapter() != null) {
                        initPager();
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            });

        }
    };

    /**
     * Makes a blurred copy of the stored selfie for splitMojiApp's activity image. On KitKat and
     * later it shrinks the bitmap to 30 %, for example 432x472 becomes 130x142, and blurs it with
     * RenderScript.
     */
    private void captureActivityImage() {
        Bitmap overlayActivityImage = splitMojiApp.getTakeSelfieBitmap();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int width = Math.round(0.30f * (float) overlayActivityImage.getWidth());
            int height = Math.round(0.30f * (float) overlayActivityImage.getHeight());
            overlayActivityImage = Bitmap.createScaledBitmap(overlayActivityImage, width, height, false);
            RenderScript rs = RenderScript.create(getBaseContext());
            Allocation input = Allocation.createFromBitmap(rs, overlayActivityImage);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            // The radius is 17 pixels, within the 0–25 range that ScriptIntrinsicBlur accepts.
            script.setRadius(17f);
            script.setInput(input);
            script.forEach(output);
            // The blurred output is copied back into the scaled bitmap. All RenderScript objects
            // are destroyed afterwards to free their native memory.
            output.copyTo(overlayActivityImage);
            input.destroy();
            output.destroy();
            script.destroy();
            rs.destroy();
            splitMojiApp.setmActivityImage(overlayActivityImage);
        } else {
            // On older versions there is no blur step, so the image is only shrunk to 20x20 with
            // filtering.
            overlayActivityImage = Bitmap.createScaledBitmap(overlayActivityImage, 20, 20, true);
            splitMojiApp.setmActivityImage(overlayActivityImage);
        }
    }

    /**
     * Where the filter rectangle is placed on the picture in getFilterAppliedBitmap. Fill and
     * Left_Top both draw from the origin.
     */
    public enum FilterAlignType {Left_Top, Left_Center, Left_Bottom, Right_Top, Right_Center, Right_Bottom, Center_Top, Center, Center_Bottom, Fill}

    /**
     * Asks FilterTask to fetch filters if needed. The callbacks may arrive off the UI thread, so
     * each one posts its work. Success rebuilds the pager, and failure only closes the progress
     * dialog.
     */
    private void loadFilterIfNeeded() {
        final Dialog dialog = AppUtil.progressDialog(this);
        FilterTask.getFilterIfNeeded(this, new ServerCallBack() {
            @Override
            public void onSucess(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(dialog);
                        initPager();
                    }
                });

            }

            @Override
            public void onFail(Object o) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog(dialog);
                    }
                });
            }
        }, false);
    }


    /**
     * Accepts null and dismisses the dialog only while it is showing, so it can be called more
     * than once for the same dialog.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


}
