/*
 * Shows a moji, either a still image or a GIF, above a horizontal list of share targets, and sends
 * it to whichever target is tapped. onCreate reads the moji and flags from the Intent, fills
 * mShareAppsList, wires the views and, for still images, writes the bitmap to mImagefile up front.
 * A tap passes a permission check and the mIsClicked guard, then shareItemClicked routes still
 * images through perfromImageShare and GIFs through an asynchronous CFPWriteGif job. Both routes
 * end in onShareItemClick, which reports the share and calls shareOnMedia. splitMojiApp,
 * mImagefile and the popup and header views are inherited from ShareAppBaseActivity.
 */
package com.welmevan.cyanideandhappiness.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmevan.cyanideandhappiness.R;
import com.welmevan.cyanideandhappiness.activities.base.ShareAppBaseActivity;
import com.welmevan.cyanideandhappiness.animation.SpinnerRadarAnimator;
import com.welmevan.cyanideandhappiness.custom.RecyclerItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.welmevan.cyanideandhappiness.model.AppFileManager;
import com.welmevan.cyanideandhappiness.model.CFPMoji;
import com.welmevan.cyanideandhappiness.server.ItemShared;
import com.welmevan.cyanideandhappiness.sharing.RegisteredMessagingApps;
import com.welmevan.cyanideandhappiness.sharing.ShareAppItem;
import com.welmevan.cyanideandhappiness.sharing.ShareAppListAdapter;
import com.welmevan.cyanideandhappiness.util.AppUtil;
import com.welmevan.cyanideandhappiness.util.BitmapUtil;
import com.welmevan.cyanideandhappiness.util.CFPWriteGif;
import com.welmevan.cyanideandhappiness.util.GenerateAndWriteFilterGif;
import com.welmevan.cyanideandhappiness.util.MixpanelHelper;
import com.welmevan.cyanideandhappiness.util.ShareUtil;

import java.io.File;
import java.util.ArrayList;

public class CFPMojiShareAppActivity extends ShareAppBaseActivity implements View.OnClickListener {

	public static final int REQUEST_CODE_SHARE_TO_MESSENGER = 888;
	/**
	 * Static, so every instance shares it; it is stamped when a share starts and again before GIF
	 * writing, and onPostExecute logs the elapsed time in seconds.
	 */
	public static long takeStartTime = 0L;
	ImageView imageView;
	CFPMoji CFPMojiToShare;
	/**
	 * When true, the item click handler ignores every tap.
	 */
	boolean isNotBuyedContent;
	/**
	 * Blocks a second share while one is in progress; it is set on a permitted tap and cleared in
	 * onPostExecute, onActivityResult and saveBitmapToCameraRoll.
	 */
	private boolean mIsClicked;
	SpinnerRadarAnimator spinnerRadarAnimator;
	public static final String MOJI_CATEGORY_KEY = "MOJI_CATEGORY_KEY";
	public static final String MOJI_OBJECT_KEY = "MOJI_OBJECT_KEY";
	public static final String IS_NOT_BUYTED_CATEGORY = "IS_NOT_BUYTED_CATEGORY";
	public static final String TAG = "CFPMojiShareApp";
	RecyclerView mRecyclerViewShare;
	/**
	 * Filled by ShareUtil.updateShareList in onCreate before the adapter is built; the tapped
	 * RecyclerView position indexes straight into this list.
	 */
	private ArrayList<ShareAppItem> mShareAppsList = new ArrayList<ShareAppItem>();
	private ShareAppListAdapter mShareListAdapter;
	public static final String IS_USER_CREATED = "IS_USER_CREATED";
	private boolean mUserCreated;
	private LinearLayoutManager mLayoutManager;
	public static final String IS_GIF = "Is_GIF";
	public static final int WRITE_PERMISSON_REQUSET_CODE = 10;
	private ImageView mGIFImageView;
	/**
	 * Taken from the IS_GIF extra and OR-ed with CFPMojiToShare.isGif() wherever the code chooses
	 * between the GIF path and the still-image path.
	 */
	private boolean mIsGIF;


	private void addItemTouchListeners() {
		mRecyclerViewShare.addOnItemTouchListener(new RecyclerItemClickListener(
				this, new RecyclerItemClickListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, final int position) {
						if (isNotBuyedContent || mIsClicked)
							return;
						boolean permission = true;
						// On Android M and above without storage permission, the permission prompt
						// is opened and this tap is dropped; mIsClicked stays false, so the user
						// can tap again after granting.
						if(AppUtil.isAndroidMOrGreater()){
							if (!AppUtil.isExternalStoragePermissonGiven(CFPMojiShareAppActivity.this)) {
								AppUtil.openExternalStoragePermissonIfNotGiven(CFPMojiShareAppActivity.this);
								permission  = false;
							}
						}
						if (permission) {
							mIsClicked = true;
                            takeStartTime = System.currentTimeMillis();
							shareItemClicked(position);
						}
					}
				}));
	}

	/**
	 * Drops the listener, adapter, list, file and view references so the views and bitmaps they
	 * hold can be collected.
	 */
	private void destroyItems() {
		if (mRecyclerViewShare != null) {
			mRecyclerViewShare.addOnItemTouchListener(null);
			mShareAppsList = null;
			mImagefile = null;
			mRecyclerViewShare.setAdapter(null);
			mRecyclerViewShare = null;
			imageView = null;
			popupTextView = null;
			mShareListAdapter = null;
		}
	}

	/**
	 * A filter moji loads from the file GenerateAndWriteFilterGif holds with disk caching off, so
	 * the current file contents are read; other mojis load from getImgUrl with the source data
	 * cached.
	 */
	private void loadGif() {

		Glide.with(getBaseContext())
				.load(CFPMojiToShare.isFilter() ? GenerateAndWriteFilterGif
						.getFile() : CFPMojiToShare.getImgUrl())
				.diskCacheStrategy(
						CFPMojiToShare.isFilter() ? DiskCacheStrategy.NONE
								: DiskCacheStrategy.SOURCE)
				.animate(R.anim.no_anim_zero_duration)
				.into(new GlideDrawableImageViewTarget(imageView) {
					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
					}

					@Override
					public void onResourceReady(GlideDrawable resource,
							GlideAnimation<? super GlideDrawable> animation) {
						super.onResourceReady(resource, animation);
					}
				});
	}

	/**
	 * Shared tail of both share paths: it records the share on the server, sends an analytics
	 * event, then hands mImagefile to shareOnMedia.
	 */
	private void onShareItemClick(final ShareAppItem thisShareAppItem, boolean isShareVideo) {

		// The server call is made only for a moji that is neither local nor user-created.
		if (CFPMojiToShare != null && !CFPMojiToShare.isLocal()
				&& !mUserCreated) {
		
			ItemShared.itemShared(
					this,
					CFPMojiToShare.getmId(),
					CFPMojiToShare.isFilter(),
					getIntent().getStringExtra(MOJI_CATEGORY_KEY), null);
		}
		// With a moji, the event carries its local path or its id; with no moji, a background
		// share event records whether it was a GIF.
		if (CFPMojiToShare != null)
			MixpanelHelper.sendContentSharedEvent(
					thisShareAppItem.getShareAppImage(),
					CFPMojiToShare.isLocal() ? CFPMojiToShare.getLocalPath()
							: CFPMojiToShare.getmId());
		else
			MixpanelHelper.sendBackGroundSharedEvent(
					thisShareAppItem.getShareAppImage(), mIsGIF);
		// The GIF flag here uses the same test as onCreate, so the share target receives the same
		// kind of file the list was built for.
		shareOnMedia(thisShareAppItem, mIsGIF || (CFPMojiToShare != null && CFPMojiToShare.isGif()));
		AppUtil.clearMemoryIfNeeded(getBaseContext());
	}

	/**
	 * Prepares mImagefile for a still image: the SAVE target writes it to the camera roll and
	 * registers it with MediaStore, and every other target gets a resized white-background copy.
	 */
	private void perfromImageShare(final ShareAppItem thisShareAppItem) {
		if (thisShareAppItem.getShareAppImage().equals(ShareUtil.SAVE)) {
			// User-created content is watermarked from the shared bitmap; otherwise the file
			// written in onCreate is decoded again.
			Bitmap bitmap = mUserCreated ? BitmapUtil.getWaterMarkedBitmap(splitMojiApp.getShareMojiAppBitmap()) : new BitmapDrawable(getResources(), mImagefile.getAbsolutePath()).getBitmap();
			
			mImagefile = AppUtil.saveBitmapToCameraRoll(
					getBaseContext(), bitmap,
					"213123213123");

			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.DATE_TAKEN,
					System.currentTimeMillis());
			image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			image.put(MediaStore.Images.Media.DATA, mImagefile.getAbsolutePath());

			Uri uriSavedImage = getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
			// If the external MediaStore insert returns null, the same record is tried in internal
			// storage.
			if (uriSavedImage == null)
				uriSavedImage = getContentResolver().insert(
						MediaStore.Images.Media.INTERNAL_CONTENT_URI, image);
		} else {
			// A watermark is added for user-created content unless the target is the default
			// messaging app.
			if(!RegisteredMessagingApps.DEFAULT_MESSAGING.equalsIgnoreCase(thisShareAppItem.getPackageName()) && mUserCreated) {
				mImagefile =  AppUtil.convertBitmapToFile(AppUtil.getWhiteBackgroundBitmapWithResizeForShareable(BitmapUtil.getWaterMarkedBitmap(splitMojiApp.getShareMojiAppBitmap())), "", true,
						AppFileManager.FileType.SHARING);
			} else {
				mImagefile = AppUtil.convertBitmapToFile(AppUtil.getWhiteBackgroundBitmapWithResizeForShareable(splitMojiApp.getShareMojiAppBitmap()), "", true,
						AppFileManager.FileType.SHARING);
			}
			// If the white-background conversion returns null, the unprocessed bitmap is written
			// instead, so mImagefile is set before it is read back below.
			if(mImagefile == null) {
				mImagefile = AppUtil.convertBitmapToFile(splitMojiApp.getShareMojiAppBitmap(), "", true,
						AppFileManager.FileType.SHARING);
			}
			// Reads back the file just written and writes it again through the Context overload of
			// convertBitmapToFile.
			mImagefile = AppUtil.convertBitmapToFile(getBaseContext(), new BitmapDrawable(getResources(), mImagefile.getAbsolutePath()).getBitmap(), true, false, AppFileManager.FileType.SHARING);
		}

		onShareItemClick(thisShareAppItem, false);
	}

	/**
	 * Must run after mShareAppsList is filled, because the adapter is built over that list here.
	 */
	private void setLayoutAndAdapter() {

		mRecyclerViewShare = (RecyclerView) findViewById(R.id.recyclerView_ShareAppImagesList);
		spinnerRadarAnimator = (SpinnerRadarAnimator) findViewById(R.id.spinnerRadar);
		headerLayout = (LinearLayout) findViewById(R.id.headerLayout);
		popupLayout = (FrameLayout) findViewById(R.id.popupLayout);
		imageView = (ImageView) findViewById(R.id.emoji_ImageView);
		mGIFImageView = (ImageView) findViewById(R.id.gifImageView);
		mRecyclerViewShare.setHasFixedSize(true);
		mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerViewShare.setLayoutManager(mLayoutManager);
		mShareListAdapter = new ShareAppListAdapter(getBaseContext(),
				mShareAppsList);
		mRecyclerViewShare.setAdapter(mShareListAdapter);

		
		// A GIF with isAspect keeps its own height through CENTER_INSIDE and WRAP_CONTENT; any
		// other GIF is fitted into the view's existing bounds.
		if(mIsGIF && CFPMojiToShare!=null && CFPMojiToShare.isGif()){
			if (CFPMojiToShare.isAspect()) {
				mGIFImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mGIFImageView.setAdjustViewBounds(false);
				mGIFImageView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			} else {
				mGIFImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				mGIFImageView.setAdjustViewBounds(false);
			}
		} else{

			// Still images wrap their content and keep their aspect ratio through
			// adjustViewBounds.
			imageView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			imageView.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	/**
	 * Chooses between the still-image path and the GIF-writing path for the tapped target.
	 */
	private void shareItemClicked(final int position) {
		final ShareAppItem thisShareAppItem = mShareAppsList.get(position);
		// This flag, combined with mUserCreated, is passed on to CFPWriteGif.
		boolean isMessagingApp = RegisteredMessagingApps.DEFAULT_MESSAGING
				.equals(thisShareAppItem.getPackageName())
				|| "com.twitter.android".equals(thisShareAppItem
						.getPackageName());
		// With neither the GIF extra nor a GIF moji, the still-image path handles the tap
		// completely.
		if (!mIsGIF && (CFPMojiToShare == null|| !CFPMojiToShare.isGif())) {
			perfromImageShare(thisShareAppItem);
			return;
		}

		boolean isSaveToCameraRoll = ShareUtil.isSaveToCameraRoll(thisShareAppItem);
		boolean isVideoLoop = ShareUtil.isVideoLoop(thisShareAppItem);
		boolean isShareVideo = ShareUtil.isShareVideo(thisShareAppItem);
		// An existing file is reused only for a plain share of a moji GIF, meaning no camera-roll
		// save, no video and no IS_GIF extra.
		if (!isSaveToCameraRoll && !isShareVideo && !mIsGIF) {
			// Reuse an already written GIF for this moji if one exists
			if (CFPWriteGif.getFileExistForMoji(CFPMojiToShare, false)) {
				mImagefile = CFPWriteGif.getFileForMoji(CFPMojiToShare);
				onShareItemClick(thisShareAppItem, isShareVideo);
				return;
			}
		}
		GifDecoder decoder = new GifDecoder(new GifDecoder.
				BitmapProvider() {
					@Override
					public Bitmap obtain(int width, int height, Bitmap.Config config) {
						return null;
					}

					@Override
					public void release(Bitmap bitmap) {

					}
				}
			);
		// The decoder reads the same GIF resource that CFPWriteGif receives alongside it.
		decoder.read(splitMojiApp.getShareMojiGifResource());
			// The overlay text follows the action: "saving" for a camera-roll save, otherwise
			// video or GIF generation.
			showSaveViewAnimatly(isSaveToCameraRoll ? R.string.saving : isShareVideo ? R.string.generating_video : R.string.generating_gif, false, false);
			takeStartTime = System.currentTimeMillis();
			// execute() starts the write, and the resulting file, or null, arrives in
			// onPostExecute, where the share continues.
			new CFPWriteGif(CFPMojiShareAppActivity.this, decoder,
					splitMojiApp.getShareMojiGifResource(), imageView, isShareVideo,
					isSaveToCameraRoll, isVideoLoop, CFPWriteGif.GIF_SHARE_FROM.collegefootball_APP, CFPMojiToShare, null, isMessagingApp && mUserCreated) {

				@Override
				protected void onPostExecute(File result) {
					super.onPostExecute(result);
					mImagefile = result;
					mIsClicked = false;
					Log.d(TAG,
							"ResponseDone: "
									+ (float) (System.currentTimeMillis() - takeStartTime)
									/ 1000);
					// A null result only hides the overlay, so nothing is shared, and mIsClicked
					// has already been cleared above.
					if (result == null) {
						hideSlidingViewOnUIThread();
					} else {
						// A camera-roll save registers the written GIF with MediaStore as
						// image/gif, falling back to internal storage if the external insert
						// returns null.
						if (isSaveToCameraRoll) {

							ContentValues image = new ContentValues();
							image.put(MediaStore.Images.Media.DATE_TAKEN,
									System.currentTimeMillis());
							image.put(MediaStore.Images.Media.MIME_TYPE,
									"image/gif");
							image.put(MediaStore.Images.Media.DATA,
									mImagefile.getAbsolutePath());

							Uri uriSavedImage = getContentResolver()
									.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											image);
							if (uriSavedImage == null)
								uriSavedImage = getContentResolver()
										.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
												image);
						}


						// Instagram is logged as a camera-roll share and goes through
						// saveBitmapToCameraRoll instead of onShareItemClick.
						if (thisShareAppItem.getPackageName()
								.equalsIgnoreCase(ShareUtil.INSTAGRAM)) {
							if (CFPMojiToShare != null)
								MixpanelHelper.sendContentSharedEvent(
										"Camera Roll", CFPMojiToShare
												.isLocal() ? CFPMojiToShare
												.getLocalPath() : CFPMojiToShare.getmId());
							else
								MixpanelHelper.sendBackGroundSharedEvent(
										"Camera Roll", mIsGIF);
							saveBitmapToCameraRoll();
						} else {
							hideSlidingViewOnUIThread();
							onShareItemClick(thisShareAppItem, isShareVideo);
						}

						
					}
				}
			}.execute();

	}

	/**
	 * Clears mIsClicked when a launched share target returns, so the list responds to taps again.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mIsClicked = false;

	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.backImageView:
			this.onBackPressed();
			break;
		// Returns result code 15 and closes; the fall-through into default only breaks.
		case R.id.cross_imageview:
			setResult(15);
			finish();
		default:
			break;
		}

	}



	/**
	 * Extras are read first because updateShareList, setLayoutAndAdapter and the file and drawable
	 * setup below all depend on mIsGIF and CFPMojiToShare.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cfpmoji_share_activity);
		// Any exception during setup is caught and printed, and the activity stays open with
		// whatever was set up before it.
		try {

			if (getIntent() != null) {
				CFPMojiToShare = (CFPMoji) getIntent().getSerializableExtra(
						MOJI_OBJECT_KEY);
					isNotBuyedContent = getIntent().getBooleanExtra(
							IS_NOT_BUYTED_CATEGORY, false);
					isNotBuyedContent = false;
				mUserCreated = getIntent().getBooleanExtra(IS_USER_CREATED,
						false);
				
				mIsGIF = getIntent().getBooleanExtra(IS_GIF, false);
			}
			AppUtil.setHeaderTitleFont(CFPMojiShareAppActivity.this);
			ShareUtil.updateShareList(this, mShareAppsList, mIsGIF || (CFPMojiToShare != null && CFPMojiToShare.isGif()));
			setLayoutAndAdapter();
			// For still images the bitmap is written now, so the SAVE branch of perfromImageShare
			// can decode mImagefile later.
			if (!mIsGIF && (CFPMojiToShare == null || !CFPMojiToShare.isGif())) {
				mImagefile = AppUtil.convertBitmapToFile(splitMojiApp.getShareMojiAppBitmap(), "", true,
						AppFileManager.FileType.SHARING);
				

			}
			// loadGif is skipped for user-created content, which takes its drawable from
			// splitMojiApp below.
			if (!mUserCreated)
			    loadGif();
			if (mIsGIF || (CFPMojiToShare!=null && CFPMojiToShare.isGif())) {
				// A new GifDrawable is built from the shared drawable's first frame and
				// transformation and started in mGIFImageView, and imageView is hidden.
				final GifDrawable drawable = (GifDrawable) splitMojiApp.getShareMojiDrawable();
				GifDrawable gifDrawable = new GifDrawable(drawable, drawable.getFirstFrame(), drawable.getFrameTransformation());
				gifDrawable.start();
				imageView.setVisibility(View.GONE);
				mGIFImageView.setVisibility(View.VISIBLE);
				mGIFImageView.setImageDrawable(gifDrawable);
			} else
				imageView.setImageDrawable(splitMojiApp.getShareMojiDrawable());

			addItemTouchListeners();

			setResult(RESULT_OK);
			popupTextView = (TextView) findViewById(R.id.popupTextView);
			popupTextView.setTypeface(Typeface.createFromAsset(getAssets(),
					"fonts/Quicksand_Bold.otf"));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * If imageView shows a frame animation, it is replaced with the drawable from splitMojiApp and
	 * restarted when the activity returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (imageView != null && imageView.getDrawable() != null
				&& imageView.getDrawable() instanceof AnimationDrawable) {
			imageView.setImageDrawable(splitMojiApp.getShareMojiDrawable());
			((AnimationDrawable) imageView.getDrawable()).start();
		}
	}

	/**
	 * The Instagram path in onPostExecute calls this, so the base save runs first and then
	 * mIsClicked is cleared to re-enable the list.
	 */
	@Override
	public void saveBitmapToCameraRoll() {
		super.saveBitmapToCameraRoll();
		mIsClicked = false;
	}


}
