package com.telvetor.dark3dangel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * Live wallpaper that plays the frames n0000..n0023 from the drawable folder.
 */


public class LWPService extends WallpaperService
{
    /**
     * The engine reads "SamaFpsRate" and "SamaSizeValue" from this file. Both are stored as
     * strings and parsed with Integer.parseInt, so a non-numeric value throws.
     */
    public static final String SHARED_PREFS_NAME = "samasettings";
    
    // This is how many frames is in he gif, change this if you change the
    // gif in the drawable folder.

	private static int MAX_FRAMES = 24;

    // This is the the current frame that is being drawn.
    int curFrame = 0;
    
    // This is TRUE when I'm done thinking (usually the brain runs
    // faster than the feet). We need to know if we can draw a new
    // frame or not.
    public boolean BrainOk = false;

    // This is a called refit, in Sama's settings we can choose how
    // to fit the gif into our screens (Since all phones have different
    // resolutions). We can choose 0 (Auto Fill), 1 (Maintain Aspect Ratio),
    // or 2 (No Match).
    public int sizeRefit = 0;

    // FPS rate is how many frames I will allow Sama to draw per second.
    private int fps_rate = 8;

    private String screenXstr = "dur";
    private String screenYstr = "dee";

    Bitmap currentFramePic;

    public float screenX;
    public float screenY;
    public float scaleX = 1;
    public float scaleY = 1;
    public float bitmapCenterX = 1;
    public float bitmapCenterY = 1;

	public void onCreate() {

        super.onCreate();

	}
	
	public void onDestroy() {

        super.onDestroy();

	}

    public Engine onCreateEngine()
    {
        return new SamaEngine();

    }

    /**
     * Drawing runs every 1000 / fps_rate ms, and only while visible and BrainOk. drawCurrentFrame frees
     * frameSet00 after drawing it. processThought runs at twice that rate, moves the buffer along
     * and decodes the frame two ahead.
     */
    class SamaEngine extends Engine
        implements SharedPreferences.OnSharedPreferenceChangeListener  {
    	
        private final Handler mHandler = new Handler();

        private final Runnable samaDraw = new Runnable() {
            public void run() {
                drawFrame();

            }

        };

        private final Runnable samaBrain = new Runnable() {
            public void run() {
                processThought();

            }

        };

        private boolean mVisible;
        
        // Three-frame buffer: the frame to draw now and the next two.

        Bitmap frameSet00 = BitmapFactory.decodeResource(getResources(), R.drawable.n0000);
        Bitmap frameSet01 = BitmapFactory.decodeResource(getResources(), R.drawable.n0001);
        Bitmap frameSet02 = BitmapFactory.decodeResource(getResources(), R.drawable.n0002);

    	private final Paint mPaint = new Paint();

        private float mTouchX = -1;
        private float mTouchY = -1;


        private float mCenterX;
        private float mCenterY;

        Matrix mMatrix = new Matrix();
        
        private SharedPreferences mPrefs;
        
	    /**
	     * Calling the listener with a null key loads the stored settings at creation. Until a
	     * surface size arrives, screenX and screenY may still be 0, which gives zero scales.
	     */
	    SamaEngine() {

	        mPaint.setColor(Color.WHITE);
	        mPaint.setAntiAlias(true);
	        mPaint.setStrokeWidth(2);
	        mPaint.setStrokeCap(Paint.Cap.ROUND);
	        mPaint.setStyle(Paint.Style.STROKE);

            currentFramePic = frameSet00;

            mMatrix.reset();

	        mPrefs = LWPService.this.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	        mPrefs.registerOnSharedPreferenceChangeListener(this);
	        onSharedPreferenceChanged(mPrefs, null);
            
		}
	    
        /**
         * The key is ignored, and both settings are reread on any change. fps_rate must be
         * positive, since drawFrame and processThought divide by it.
         */
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        	
            fps_rate = Integer.parseInt(prefs.getString("SamaFpsRate", "8"));
            
            sizeRefit = Integer.parseInt(prefs.getString("SamaSizeValue", "1"));

            setMatrixScaling(screenX, screenY);

        }
	    
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {

            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);

        }
        
        @Override
        public void onDestroy() {

            super.onDestroy();
            mHandler.removeCallbacks(samaDraw);
            mHandler.removeCallbacks(samaBrain);
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);

        }

        @Override
        public void onVisibilityChanged(boolean visible) {

            mVisible = visible;
            if (visible) {
                processThought();
                drawFrame();

            } else {
                mHandler.removeCallbacks(samaDraw);
                mHandler.removeCallbacks(samaBrain);

            }

        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            super.onSurfaceChanged(holder, format, width, height);

            mCenterX = width/2.0f;
            mCenterY = height/2.0f;

            try {

                bitmapCenterX = frameSet01.getWidth()/2f;
                bitmapCenterY = frameSet01.getHeight()/2f;

                screenX = width;
                screenY = height;

                setMatrixScaling(width, height);

                processThought();
                drawFrame();

            } catch (NullPointerException e) {

                e.printStackTrace();

            }

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {

            super.onSurfaceCreated(holder);

        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {

            super.onSurfaceDestroyed(holder);
            mVisible = false;
            mHandler.removeCallbacks(samaDraw);
            mHandler.removeCallbacks(samaBrain);

        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                float xOffsetStep, float yOffsetStep,
                int xPixelOffset, int yPixelOffset) {

            processThought();
            drawFrame();

        }

        @Override
        public void onTouchEvent(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mTouchX = event.getX();
                mTouchY = event.getY();

            } else {
                mTouchX = -1;
                mTouchY = -1;

            }

            super.onTouchEvent(event);

        }

        /**
         * The canvas is unlocked in finally so the surface is not left locked if drawCurrentFrame throws.
         * Removing pending callbacks first keeps at most one draw queued. At 8 fps the next draw
         * is 125 ms away.
         */
        void drawFrame() {

            final SurfaceHolder holder = getSurfaceHolder();

            Canvas c = null;
            try {

                c = holder.lockCanvas();

                if (c != null) {
                    drawCurrentFrame(c);
                    drawTouchPoint(c);

                }

            } finally {

                if (c != null) {
                    holder.unlockCanvasAndPost(c);

                }

            }

            mHandler.removeCallbacks(samaDraw);

            if (mVisible && BrainOk) {
                mHandler.postDelayed(samaDraw, 1000 / fps_rate);

            }

        }

        void drawCurrentFrame(Canvas canvas) {
        	
        	canvas.save();

            // This puts the scaled bitmap's centre on the screen centre. For example, a 480 px
            // wide screen with a 240 px bitmap at scale 2 gives 240 - 120 * 2 = 0.
            canvas.translate(mCenterX - bitmapCenterX * scaleX,
                            mCenterY - bitmapCenterY * scaleY);
            canvas.drawColor(Color.BLACK);

            canvas.drawBitmap(frameSet00, mMatrix, null);

            // curFrame takes the values 0..MAX_FRAMES - 1.
            curFrame++;

            if (curFrame >= MAX_FRAMES)
                curFrame = 0;

        	canvas.restore();

        	// The drawn frame is freed; processThought() shifts the buffer.
        	frameSet00.recycle();
        	// From here until processThought refills frameSet00, it is null and must not be drawn
        	// or measured.
        	frameSet00 = null;

        }

        void drawLines(Canvas c) {

        }

        void drawTouchPoint(Canvas c) {

            if (mTouchX >=0 && mTouchY >= 0) {
            	c.drawCircle(mTouchX, mTouchY, 80, mPaint);
            }

        }

        /**
         * The frame decoded is curFrame + 2, wrapped past MAX_FRAMES. For example, curFrame 23
         * gives 1. At curFrame 22 neither branch runs, so 24 is passed and
         * getNewFrame falls back to n0000. The buffer only shifts after a draw has freed
         * frameSet00. At 8 fps this reposts every 1000 / 16 = 62 ms, using integer division.
         */
        public void processThought() {

            int brainFrame = curFrame + 2;

            if (frameSet00 == null) {
    
                BrainOk = false;
                if (curFrame < MAX_FRAMES - 2) {

                    brainFrame = curFrame + 2;

                } else if (curFrame > MAX_FRAMES - 2) {

                    brainFrame = (curFrame + 2) - MAX_FRAMES;

                }

                frameSet00 = frameSet01;
                frameSet01 = frameSet02;
                frameSet02 = getNewFrame(brainFrame);

                BrainOk = true;

            }

            mHandler.removeCallbacks(samaBrain);
            mHandler.postDelayed(samaBrain, 1000 / (fps_rate * 2));
            
        }

        /**
         * Values 0..23 map to n0000..n0023. Any other value, including 24, decodes n0000.
         */
        public Bitmap getNewFrame(int frame) {

            Bitmap temp_bitmap = null;

            switch (frame) {

            case 0:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0000);
                            break;

             case 1:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0001);
                            break;

             case 2:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0002);
                            break;

             case 3:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0003);
                            break;

             case 4:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0004);
                            break;

             case 5:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0005);
                            break;

             case 6:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0006);
                            break;

             case 7:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0007);
                            break;

             case 8:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0008);
                            break;

             case 9:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0009);
                            break;

             case 10:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0010);
                            break;

             case 11:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0011);
                            break;

             case 12:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0012);
                            break;

             case 13:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0013);
                            break;

             case 14:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0014);
                            break;

             case 15:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0015);
                            break;

             case 16:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0016);
                            break;

             case 17:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0017);
                            break;

             case 18:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0018);
                            break;

             case 19:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0019);
                            break;

             case 20:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0020);
                            break;

             case 21:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0021);
                            break;

             case 22:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0022);
                            break;

             case 23:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0023);
                            break;

             default:     temp_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.n0000);
                            break;
            }

            return temp_bitmap;
        }
        
        /**
         * Mode 0 stretches each axis to the screen. Mode 1 applies the smaller of the two ratios
         * to both axes, so the whole frame fits. Mode 2 draws at 1:1. Any other value resets
         * sizeRefit to 1 but leaves the matrix unchanged for this call. scaleX and scaleY mirror
         * the matrix so drawCurrentFrame can centre the frame. For example, a 480x800 screen with a
         * 240x320 frame gives ratios 2 and 2.5, and mode 1 uses 2.
         */
        public void setMatrixScaling(float x, float y) {

            float scaleBitSetX = x / frameSet01.getWidth();
            float scaleBitSetY = y / frameSet01.getHeight();
            boolean portrait = false;

            scaleX = scaleBitSetX;
            scaleY = scaleBitSetY;

            // When the ratios are equal, portrait stays false and the Y ratio is used, which is
            // the same value.
            if (scaleBitSetX < scaleBitSetY)
                portrait = true;
            else if (scaleBitSetX > scaleBitSetY)
                portrait = false;

            if (sizeRefit == 0) {

                mMatrix.setScale(scaleBitSetX, scaleBitSetY);

                scaleX = scaleBitSetX;
                scaleY = scaleBitSetY;

            } else if (sizeRefit == 1) {

                if (portrait) {

                    mMatrix.setScale(scaleBitSetX, scaleBitSetX);

                    scaleX = scaleBitSetX;
                    scaleY = scaleBitSetX;

                } else {

                    mMatrix.setScale(scaleBitSetY, scaleBitSetY);

                    scaleX = scaleBitSetY;
                    scaleY = scaleBitSetY;

                }

            } else if (sizeRefit == 2) {

                mMatrix.setScale(1, 1);

                scaleX = 1;
                scaleY = 1;

            } else {

                sizeRefit = 1;

            }

        }

	}

}
