/*
 * Shows a legacy camera preview on a SurfaceView, passes its frames to a consumer and positions an
 * optional face overlay. start asks for the camera, which is opened on a background task (first
 * the configured facing, then a back camera); applyCamera then stores it on the UI thread.
 * configureCamera runs once both the camera and the first surface size are known. It sets focus,
 * preview and picture sizes and orientation, and sizes this view and the overlay so the preview
 * fills the surface. onPreviewFrame queues at most two frames, which getVideoFrame drains in
 * order. The started, finished and stopped flags decide whether frames are taken and what a
 * drained queue returns.
 */
package com.velletix.camera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velletix.camera.view.log.Logger;
import com.velletix.ocrcamera.view.VideoFrame;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Camera preview that buffers preview frames and can overlay the detected face rectangle.
 */
public class XYCameraPreview extends SurfaceView implements Camera.PreviewCallback, SurfaceHolder.Callback, PreviewController {

    private Camera camera;
    private Context context;
    private SurfaceHolder holder;

    private FaceOverlayView faceView;

    /**
     * The last frame queued by onPreviewFrame; cleanDataBuffer drops it.
     */
    private VideoFrame currentFrame;
    /**
     * Guarded by its own monitor, because frames are added in the preview callback and removed by
     * getVideoFrame and the clearing methods.
     */
    private final ArrayList<VideoFrame> frameBuffer;

    /**
     * Static, so every instance shares them; set from the applied preview size in configureCamera
     * and used as rotated dimensions for each frame.
     */
    private static int frameWidth, frameHeight;
    /**
     * Static and left at 0 until the first surfaceChanged; while either is 0, configureCamera does
     * nothing.
     */
    private static int surfaceWidth = 0, surfaceHeight = 0;

    /**
     * Index picked by openInBackground; configureCamera reads this camera's CameraInfo to work out
     * rotation.
     */
    private int cameraId = -1;
    /**
     * Image rotation from OrientationUtils, handed to every VideoFrame.
     */
    private int orientation = -1;
    private int cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Factor from preview pixels to view pixels, set in configureCamera; setRectInfo scales face
     * coordinates by it, so it is 0 until the preview has been configured.
     */
    private float scale = 0;
    private static float targetSize = 300f;

    /**
     * Set by the first surfaceChanged and never cleared here, so the surface size is recorded only
     * once.
     */
    private boolean surfaceReady;
    private boolean previewConfigured = false;

    /**
     * started is set by start and cleared by stop and stopPreview; finished is set by finish and
     * cleared by start and startPreview; stopped is set by stopPreview and cleared only when
     * startPreview has to open a camera.
     */
    private boolean started = false;
    private boolean finished = false;
    private boolean stopped = false;

    public XYCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.d(" FOSCameraPreview");
        this.context = context;
        // Install callbacks

        holder = getHolder();
        holder.addCallback(this);
        this.frameBuffer = new ArrayList<>();
        this.surfaceReady = false;
    }

    /**
     * Uses the suggested minimum sizes within the parent's specs; configureCamera replaces the
     * layout params later to match the preview aspect.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int h = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

	/**
	 * openInBackground runs on the task's worker thread, and onPostExecute hands its result to
	 * applyCamera on the UI thread.
	 */
	@SuppressLint("StaticFieldLeak")
	private void openCamera() {
        Logger.d(" init Camera");
        try {
        	new AsyncTask<Void,Void,Camera>() {

    			@Override
    			protected void onPreExecute() {

    			}
    			@Override
    			protected Camera doInBackground(Void... params) {
    				return openInBackground();
    			}

    			@Override
    			protected void onPostExecute(Camera result) {
    				applyCamera(result);
    			}			
    		}.execute();
		} catch (Exception e) {
			Logger.error("camera open error:"+e.getMessage());
		}
    }
    
    /**
     * configureCamera runs even when no camera was stored; it then returns at once, because camera
     * is null.
     */
    protected void applyCamera(Camera result) {
		// If stopPreview ran while the camera was opening, the new device is released at once and
		// never stored.
		if (stopped) {
			if (result != null) {
				holder.removeCallback(this);
                result.setPreviewCallback(null);
				result.stopPreview();
				result.release();
				result=null;
			}
		}
		if(result!=null){
			camera=result;
		}
		this.configureCamera();
	}

	/**
	 * Returns null when a camera is already held. Example: with only a back camera and front
	 * facing wanted, the first loop finds nothing and the second picks the back camera.
	 */
	protected Camera openInBackground() {
    	if(camera==null){
    		int id = -1;
            Camera device = null;
            CameraInfo cameraInfo = new CameraInfo();
            int cameras = Camera.getNumberOfCameras();
            Logger.d(" Camera.getNumberOfCameras(): " + cameras);
            for (int i = 0; i < cameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                Logger.d(" camera: " + cameraInfo.facing);
                if (cameraInfo.facing == cameraFacing) {
                    id = i;
                    break;
                }
            }
            if (id == -1) {
                for (int i = 0; i < cameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    Logger.d(" camera: " + cameraInfo.facing);
                    if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                        id = i;
                        break;
                    }
                }
            }
            if (id == -1) {
                // This runs on the opening thread, which has no looper; the toast is shown on the
                // UI thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),"无摄像头",Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                Logger.d(" Trying to open camera with new open(" + id + ") ");
                try {
                    // If open throws, device stays null and cameraId keeps its old value;
                    // applyCamera then stores nothing.
                    device = Camera.open(id);
                    this.cameraId = id;
                } catch (RuntimeException e) {
                    Logger.error(" Camera #" + id + "failed to open: " + e.getMessage());
                }

            }
    		return device;		
    	}
		return null;
		
	}
    private void configureCamera() {
        try {
            Logger.d(" configureCamera ");
            // Setup waits for both the camera and the first surfaceChanged. previewConfigured
            // blocks a second setup until start clears it.
            if (previewConfigured || camera == null||surfaceWidth==0||surfaceHeight==0) {
                return;
            }

            Camera.Parameters cameraParams = camera.getParameters();
            List<Size> sizes = cameraParams.getSupportedPreviewSizes();
            List<Size> pictureSizes = cameraParams.getSupportedPictureSizes();
            List<String> focusModes = cameraParams.getSupportedFocusModes();
            // 连续对焦模式
            if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                cameraParams.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Parameters.FOCUS_MODE_AUTO)) {
                Logger.d("focusModes");
                cameraParams.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            }

            // After surfaceDestroyed sets context to null, this block is skipped, so
            // previewConfigured stays false and no preview starts.
            if (context != null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int rotation = windowManager.getDefaultDisplay().getRotation();
                boolean shouldExchange = OrientationUtils.shouldExchange(rotation);
                int degrees = OrientationUtils.getDegrees(rotation);
                Logger.d(" shouldExchange:" + shouldExchange);

                // When the display rotation calls for it, the surface dimensions are passed as
                // height, width, so that they compare with the camera's unrotated sizes.
                Size previewSize = shouldExchange ? OrientationUtils.findBestSize(sizes, surfaceHeight, surfaceWidth) :
                        OrientationUtils.findBestSize(sizes, surfaceWidth, surfaceHeight);
                cameraParams.setPreviewSize(previewSize.width, previewSize.height);

                // The picture size is picked separately from the preview size: the first listed
                // size wider than 800 with an aspect near 4:3, else the last listed size.
                Size pictureSize = chooseSize(pictureSizes, 800);
                cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
                Logger.d(String.format(Locale.getDefault(), " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
                Logger.d(String.format(Locale.getDefault(), " params previewSize.width:%d,previewSize.height%d", previewSize.width, previewSize.height));

                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraId, info);
                Logger.d(String.format(Locale.getDefault(), " degrees:%d,info.orientation:%d", degrees, info.orientation));

                int displayOrientation = OrientationUtils.getDisplayOrientation(info, degrees);
                orientation = OrientationUtils.getImageOrientation(info, degrees);
                camera.setDisplayOrientation(displayOrientation);
                camera.setParameters(cameraParams);

                try {
                    camera.setPreviewDisplay(holder);
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(" Exception: " + e.getMessage());
                }

                frameWidth = cameraParams.getPreviewSize().width;
                frameHeight = cameraParams.getPreviewSize().height;
                Logger.d(String.format(Locale.getDefault(), " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
                // Preview width and height are swapped to fit the rotated display. Example:
                // surface 1080x1920 with frame 1280x720 gives 0.5625 >= 0.5625, so scale =
                // 1080/720 = 1.5 and the height is 1280*1.5 = 1920. With a 1080x2160 surface, 0.5
                // < 0.5625, so scale = 2160/1280 = 1.6875 and the width is 720*1.6875 = 1215. The
                // view overflows the surface horizontally and is centred.
                if ((float) surfaceWidth / (float) surfaceHeight >= (float) frameHeight / (float) frameWidth) {
                    Logger.d("  充满屏幕1");
                    scale = ((float) surfaceWidth / (float) frameHeight);
                    FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(surfaceWidth, (int) (frameWidth * scale), Gravity.CENTER_VERTICAL);
                    setLayoutParams(layout);
                    // The overlay gets the same layout as the preview, so face coordinates
                    // multiplied by scale line up with the image.
                    if (faceView != null) {
                        faceView.setLayoutParams(layout);
                    }
                } else {
                    Logger.d("  充满屏幕2");
                    scale = (surfaceHeight / (float) frameWidth);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (frameHeight * scale), surfaceHeight, Gravity.CENTER_HORIZONTAL);
                    setLayoutParams(layoutParams);
                    if (faceView != null) {
                        faceView.setLayoutParams(layoutParams);
                    }
                }
                Logger.d(" mScale:%d" + scale);

                // The callback and flag are set before startPreview, so no frame arrives before
                // frames are accepted.
                camera.setPreviewCallback(this);
                previewConfigured = true;
                camera.startPreview();
            }
        } catch (Exception e) {
            Logger.error("config camea error:"+e.getMessage());
            // configureCamera runs on the UI thread; the user is told the preview could not start.
            Toast.makeText(getContext(),"无法打开相机",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Does nothing while a camera is held, so it clears stopped only on the path that opens a new
     * camera.
     */
    private void startPreview() {
        Logger.d(" startPreview() ");
        if (camera == null) {
        	 openCamera();
             finished = false;
             stopped = false;
        }
    }

    /**
     * Called by finish, stop and stopPreview. It drops queued frames and detaches and releases the
     * overlay; a later showFaceObjects(true) creates a new one.
     */
    private void cleanDataBuffer() {
        Logger.d("cleanDataBuffer");
        synchronized (frameBuffer) {
            frameBuffer.clear();
        }
        if (faceView != null) {
            faceView.setFaceRect(null);
            faceView.release();
            faceView = null;
        }
        if (currentFrame != null) {
            currentFrame = null;
        }
    }


    /**
     * Returns the first size wider than minWidth with a ratio near 4:3, else the last entry.
     * Example: [640x480, 1280x720, 1024x768] with 800: 640 is too narrow, 1280x720 has ratio 1.78,
     * 1024x768 matches, so index is 2.
     */
    public Size chooseSize(List<Size> list, int minWidth) {
        int index = 0;
        for (Size size : list) {
            if ((size.width > minWidth) && matchesRatio(size, 1.33f)) {
                Logger.e("最终设置图片尺寸:" + "w = " + size.width + "h = " + size.height);
                break;
            }
            index++;
        }

        return list.get(Math.min(index, list.size() - 1));
    }

    /**
     * Clearing previewConfigured lets the next configureCamera call set the preview up again.
     */
    @Override
    public void start() {
        Logger.d(" start() ");
        started = true;
        previewConfigured = false;
        finished = false;
        startPreview();
    }

    //是否显示人脸的轮廓
    @SuppressWarnings("unused")
	public void showFaceObjects(boolean showFaceObjects) {
        Logger.d(" showFaceObjects");
    	try {
            if (showFaceObjects) {
                if (faceView == null) {
                    faceView = new FaceOverlayView(context);
                    faceView.setShowFaces(showFaceObjects);
                    ((FrameLayout) getParent()).addView(faceView);
                } else {
                    faceView.setShowFaces(showFaceObjects);
                    faceView.invalidateFaces();
                }
            } else if (faceView != null) {
                faceView.release();
                faceView = null;
            }
		} catch (Exception e) {
			Logger.error("camera showFaceObjects error:"+e.getMessage());
		}
    }

    /**
     * Accepts a ratio within 0.2 of the target: for 1.33, 4:3 (1.333) and 3:2 (1.5) pass and 16:9
     * (1.778) fails.
     */
    public boolean matchesRatio(Size size, float ratio) {
        float sizeRatio = (float) size.width / (float) size.height;
        return Math.abs(sizeRatio - ratio) <= 0.2;
    }

    /**
     * Like cleanDataBuffer, except it keeps currentFrame and does all its work under the frame
     * buffer lock.
     */
    @Override
    public void clearBuffers() {
        Logger.d(" clearBuffers() ");
    	try {
            synchronized (frameBuffer) {
                if (faceView != null) {
                    faceView.setFaceRect(null);
                    faceView.release();
                    faceView = null;
                }
                frameBuffer.clear();
            }
		} catch (Exception e) {
			Logger.error("camera clearBuffers error:"+e.getMessage());
		}
    }

    /**
     * Stops new frames; getVideoFrame still returns frames already queued, then returns the end
     * marker.
     */
    @Override
    public void finish() {
        Logger.d(" finish() ");
        finished = true;
        cleanDataBuffer();
    }

    /**
     * Stops taking frames but keeps the camera open and previewing.
     */
    @Override
    public void stop() {
        Logger.d(" stop() ");
        started = false;
        cleanDataBuffer();
    }

    /**
     * Releases the camera and detaches the surface callback; after this the camera can be opened
     * again only through start.
     */
    public void stopPreview() {
        Logger.d(" stopPreview() ");
          
        // Repeat calls return at once; only startPreview clears stopped.
        if (stopped)
           {
        	Logger.d(" !mIsStopped() ");
        	return;
        }
        if ( camera!= null)
           {
            holder.removeCallback(this);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            Logger.d(" rea() ");
        }
        started = false;
        stopped = true;
        cleanDataBuffer();
    }

    /**
     * Frames arriving while two are queued are dropped. The frame gets height before width,
     * matching the rotated view.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!started||finished||stopped) return;

        synchronized (frameBuffer) {
            if (frameBuffer.size() < 2) {
                this.currentFrame = new VideoFrame(frameHeight, frameWidth, orientation, targetSize, data,false);
                this.frameBuffer.add(this.currentFrame);
            }
        }
    }

    /**
     * In the legacy API front is 1 and back is 0, so 1 or more selects front and anything else
     * back. The choice applies at the next camera open.
     */
    public void setCameraFace(int facing) {
        if (facing >= Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
    }

    /**
     * Returns the oldest queued frame; an end-marker frame when stopped, or when finished with an
     * empty queue; and null when no frame is ready yet or an exception is caught.
     */
    @Override
    public VideoFrame getVideoFrame() {
    	try {
            if (stopped) return new VideoFrame(true);
            synchronized (frameBuffer) {
                if (frameBuffer.size() > 0) {
                    return frameBuffer.remove(0);
                } else if (finished) {
                    return new VideoFrame(true);
                } else {
                    return null;
                }
            }
		} catch (Exception e) {
			Logger.error("camera getVideoFrame error:"+e.getMessage());
		}
    	return null;
    }

    /**
     * Ignored without an overlay. Example: {10, 20, 100, 120} at scale 1.5 becomes left 15, top
     * 30, right 165, bottom 210; an invalid array gives null, which is passed on unchanged.
     */
    @Override
    public void setRectInfo(float[] rect) {
        Logger.d(" setRectInfo() ");
    	try {
            if (faceView != null) {
                AnimateRect faceRect = AnimateRect.fromNormalized(rect, scale);
                faceView.setFaceRect(faceRect);
            }
		} catch (Exception e) {
			Logger.error("camera setRectInfo error:"+e.getMessage());
		}
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(" surface changed");
        // Only the first change records the surface size; later changes just reattach the holder
        // to an opened camera.
        if (!surfaceReady) {
            surfaceReady = true;
            XYCameraPreview.surfaceWidth = width;
            XYCameraPreview.surfaceHeight = height;
            Logger.d(String.format(Locale.getDefault(), " params mFrameWidth:%d,mFrameHeight%d,mSurfaceWidth:%d,mSurfaceHeight%d", frameWidth, frameHeight, surfaceWidth, surfaceHeight));
            // A camera opened before the size was known is configured now.
            configureCamera();
        } else if (camera != null) {
            try {
                camera.setPreviewDisplay(this.holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d(" surface created");
    }

    /**
     * The camera is released only when the activity is finishing, so a destroyed surface in a live
     * activity leaves the camera held.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.d(" surfaceDestroyed() ");
        if (context instanceof Activity&&((Activity) context).isFinishing()) {
			stopPreview();
			context=null;
			Logger.d("surfaceDestroyed  stopPreview() ");
		}
    }
}
