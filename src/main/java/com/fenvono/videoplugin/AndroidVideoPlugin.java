/*
 * Plays a video file from the app's assets on top of an Android activity's content, with an
 * optional overlay image placed over it. One shared object builds a FrameLayout for the video
 * surface and a RelativeLayout for the image the first time a video is shown, then rebuilds only
 * the surface view on each play call. Playback is started at once if the surface already exists,
 * or is deferred to surfaceCreated through a pending flag. PlayVideo opens the asset, prepares a
 * MediaPlayer synchronously and resizes the surface to the video's aspect ratio; PlayVideo itself
 * never calls start. Stop, tap-to-skip and completion all end in androidMoviePlayerHide, which
 * releases the player and resets movieState_ for callers that poll the getters.
 */
package com.fenvono.videoplugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

public class AndroidVideoPlugin implements OnCompletionListener, OnPreparedListener, SurfaceHolder.Callback {

    /**
     * Commands and reported states share numbers: NONE and STOPPED are both 0, INITIALIZE and
     * INITIALIZING are both 1, and PAUSE equals PLAYING at 3. The values movieState_ actually
     * takes are 0, 1, 2 (failed), 3 (playing) and 4 (paused).
     */
    public static final int MOVIE_STATE_NONE                  = 0;
    public static final int MOVIE_STATE_INITIALIZE            = 1;
    public static final int MOVIE_STATE_PLAY                  = 2;
    public static final int MOVIE_STATE_PAUSE                  = 3;
    public static final int MOVIE_STATE_STOP                  = 4;

    public static final int MOVIE_STATE_STOPPED               = 0;
    public static final int MOVIE_STATE_INITIALIZING          = 1;
    public static final int MOVIE_STATE_PLAYING               = 3;
    public static final int MOVIE_STATE_PAUSED                = 4;
    public static final int MOVIE_STATE_INITIALIZATION_FAILED = 2;

    public static final int MOVIE_IMAGE_STATE_INVISIBLE = 0;
    public static final int MOVIE_IMAGE_STATE_VISIBLE   = 1;

    private int movieState_        = MOVIE_STATE_NONE;
    private int movieImageState_   = MOVIE_IMAGE_STATE_INVISIBLE;

    private Context context;

    /**
     * Overwritten by every constructor call, so instance() returns the object built most recently,
     * not necessarily the first.
     */
    private static AndroidVideoPlugin instance;

    /**
     * Set to "assets/" by SetAssetsDirectory, but PlayVideo and the image loader pass names
     * straight to AssetManager without this prefix.
     */
    public static String assetsDirectory = "";

    private String videoFileName_;

    public MediaPlayer mMediaPlayer = null;
    public VideoSurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;

    private FrameLayout mLayout = null;
    private RelativeLayout mRelativeLayout = null;

    /**
     * Tracks the surface lifecycle callbacks; the play methods read it to choose between playing
     * now and deferring.
     */
    private boolean bIsSurfaceViewCreated_ = false;
    /**
     * A pending-play request: set when play is called before the surface exists, and consumed and
     * cleared by surfaceCreated.
     */
    private boolean bPlayVideoFileAfterSurfaceCreated_ = false;

    /**
     * Static and rewritten by each play call, so the click listener uses the setting of the most
     * recent play, not the one active when the listener was attached.
     */
    static boolean moviePlayerIsTapToSkip_ = false;

    public ImageView mImageView = null;

	  public static final void MASS_LOG(String _logText) {
        // Logging is disabled.
    }

    /**
     * Creates an object lazily on the first call only when none has been constructed yet.
     */
    public static AndroidVideoPlugin instance()
    {
    	if (instance==null)
    	{
    		instance = new AndroidVideoPlugin();
    	}
    	return instance;
    }

    public AndroidVideoPlugin()
    {
        instance = this;

        MASS_LOG("AndroidVideoPlugin");
    }

    /**
     * The context must be an Activity, because the show method casts it to add views and window
     * flags. It must be set before any show, play or image call, which all use it.
     */
    public void setContext(Context context, String _applicationDataPath) {

        MASS_LOG("setContext");

        this.context = context;

        // _applicationDataPath is currently unused by SetAssetsDirectory
        SetAssetsDirectory(_applicationDataPath);
    }


    void SetAssetsDirectory(String _applicationDataPath)
    {
        assetsDirectory = "assets/";

        MASS_LOG("SetAssetsDirectory: " + assetsDirectory);
    }


    /**
     * Each call releases any existing player and surface view and builds a new surface view. The
     * two layouts are created once and reused. Returns false if building the views throws.
     */
    public boolean androidMoviePlayerShow()
    {
        // A second show or play tears down the previous player and surface first, so at most one
        // surface view is attached to mLayout at a time.
        if (mMediaPlayer != null || mSurfaceView != null)
        {
            androidMoviePlayerHide();
        }

        ((Activity) context).getWindow().addFlags(
               WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        try
        {
            // Both layouts fill the parent and are added once; the RelativeLayout is added second,
            // so it sits after the video layout in the content view.
            if (mLayout == null)
            {
                mLayout = new FrameLayout(context);

                ((Activity) context).addContentView(
                       mLayout,
                       new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

                mRelativeLayout = new RelativeLayout(context);

                ((Activity) context).addContentView(
                       mRelativeLayout,
                       new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            }

            mSurfaceView = new VideoSurfaceView(context);
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);

            FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,Gravity.CENTER);

           mLayout.addView(mSurfaceView, lp);

           mSurfaceView.setZOrderOnTop(true);
           mSurfaceView.setZOrderMediaOverlay(true);
           mSurfaceView.getHolder().setFormat(PixelFormat.RGB_888);

           mSurfaceView.setVisibility(View.VISIBLE);

           // Tapping stops only when the last play call was the tap-to-skip variant; otherwise the
           // tap is ignored.
           mSurfaceView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (moviePlayerIsTapToSkip_)
                    {
                        androidMoviePlayerStop();
                    }
                }
            });
        }
        catch (Exception e)
        {
            // The play methods ignore this result and still set movieState_ to INITIALIZE and go
            // on with playback.
            return false;
        }

        MASS_LOG("androidMoviePlayerShow");

        return true;
    }


    /**
     * Exceptions from releasing or removing views are swallowed, so the overlay image is always
     * hidden and movieState_ always returns to 0 afterwards. mSurfaceView keeps pointing at the
     * removed view until the next show replaces it.
     */
    public void androidMoviePlayerHide()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            if (mSurfaceView != null)
            {
              mSurfaceView.setVisibility(View.INVISIBLE);

              if (mLayout != null)
              {
                  mLayout.removeView(mSurfaceView);
              }
            }
        }
        catch (Exception e) {
        }

        MASS_LOG("androidMoviePlayerHide");

        androidMoviePlayerHideMovieImage();

        movieState_ = MOVIE_STATE_NONE;
    }


    /**
     * Identical to androidMoviePlayerPlay except that a tap on the video stops and hides it.
     */
    public void androidMoviePlayerPlayTapToSkip(String _fileName)
    {
        moviePlayerIsTapToSkip_ = true;

        videoFileName_ = _fileName;

        try
        {
            androidMoviePlayerShow();
            movieState_=MOVIE_STATE_INITIALIZE;
            // Clearing the pending flag first drops any deferred request from an earlier call, so
            // one play call leads to at most one PlayVideo.
            bPlayVideoFileAfterSurfaceCreated_ = false;

            if (bIsSurfaceViewCreated_)
            {
                PlayVideo();
            }
            else
            {
                bPlayVideoFileAfterSurfaceCreated_ = true;
            }
        }
        catch (Exception ex)
        {
            MASS_LOG("moviePlayerPlay error: " + ex.toString());
        }
    }


    /**
     * If the surface already exists, PlayVideo runs now; otherwise surfaceCreated runs it later.
     * Tapping the video does nothing in this mode.
     */
    public void androidMoviePlayerPlay(String _fileName)
    {
        moviePlayerIsTapToSkip_ = false;

        videoFileName_ = _fileName;

        try
        {
            androidMoviePlayerShow();
            movieState_=MOVIE_STATE_INITIALIZE;
            bPlayVideoFileAfterSurfaceCreated_ = false;

            if (bIsSurfaceViewCreated_)
            {
                PlayVideo();
            }
            else
            {
                bPlayVideoFileAfterSurfaceCreated_ = true;
            }
        }
        catch (Exception ex)
        {
            MASS_LOG("moviePlayerPlay error: " + ex.toString());
        }
    }


    /**
     * Any failure, such as a missing asset, sets movieState_ to 2 and leaves the partly configured
     * player in mMediaPlayer.
     */
    void PlayVideo()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mMediaPlayer = new MediaPlayer();

            AssetManager assetManager = context.getAssets();
            AssetFileDescriptor afd = assetManager.openFd(videoFileName_);

            try
            {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            }
            finally
            {
                // The descriptor is closed once the player has taken the data source, or failed to.
                afd.close();
            }

            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // Synchronous prepare, so the video dimensions read below are already known.
            mMediaPlayer.prepare();

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);

            int _width = mSurfaceView.getWidth();
            int _height = mSurfaceView.getHeight();

            float boundsWidth  = _width;
            float boundsHeight = _height;

            MASS_LOG("Surface width: " + _width + " height: " + _height);

            float videoWidth  = mMediaPlayer.getVideoWidth();
            float videoHeight = mMediaPlayer.getVideoHeight();

            MASS_LOG("vide width: " + videoWidth + " height: " + videoHeight);

            // Whichever side has the larger scale factor is filled and the other is derived from
            // the aspect ratio. Example: a 1920x1080 surface and a 640x480 video give bx=3.0 and
            // by=2.25, so the width stays 1920 and the height becomes 1920/1.333=1440.
            float bx = boundsWidth/videoWidth;
            float by = boundsHeight/videoHeight;

            float aspectRatio = videoWidth/videoHeight;

            // Keep the video's aspect ratio, adjusting only one side of the surface
            if (bx>by)
            {
                _height = (int)(boundsWidth/aspectRatio);
            }
            else
            {
                _width = (int)(boundsHeight*aspectRatio);
            }

            // These are the FrameLayout params created with center gravity in show, so the resized
            // surface stays centered.
            LayoutParams lp=mSurfaceView.getLayoutParams();

            lp.width = _width;
            lp.height = _height;

            mSurfaceView.setLayoutParams(lp);
        }
        catch (Exception ex)
        {
            MASS_LOG("PlayVideo error: " + ex.toString());
            movieState_ = MOVIE_STATE_INITIALIZATION_FAILED;
        }
    }


    /**
     * Besides onPrepared, this is the only place that starts the player.
     */
    public void androidMoviePlayerResume() {
        try
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.start();
                movieState_ = MOVIE_STATE_PLAYING;
            }
        }
        catch (Exception ex)
        {
            MASS_LOG("androidMoviePlayerResume error: " + ex.toString());
        }
    }


    public void androidMoviePlayerPause()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.pause();
                movieState_ = MOVIE_STATE_PAUSED;
            }
        }
        catch (Exception ex)
        {
            MASS_LOG("androidMoviePlayerPause error: " + ex.toString());
        }
    }


    /**
     * With no player nothing happens: the surface stays and movieState_ keeps its value.
     */
    public void androidMoviePlayerStop()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                androidMoviePlayerHide();
            }
        }
        catch (Exception ex)
        {
            MASS_LOG("androidMoviePlayerStop error: " + ex.toString());
        }
    }


    /**
     * Converts milliseconds to seconds, e.g. 2500 ms gives 2.5; without a player, or if the call
     * throws, it reports 0.
     */
    public float androidMoviePlayerGetTime()
    {
        try
        {
            if (mMediaPlayer != null)
            {
                return mMediaPlayer.getCurrentPosition() / 1000.0f;
            }
        }
        catch (Exception ex)
        {
            return 0.0f;
        }

        return 0.0f;
    }


    /**
     * Natural end of the video tears everything down the same way as an explicit stop.
     */
    public void onCompletion(MediaPlayer mp)
    {
        MASS_LOG("onCompletion");
        androidMoviePlayerHide();
    }


    /**
     * A failure to start reports STOPPED, whose value 0 matches NONE.
     */
    public void onPrepared(MediaPlayer mp)
    {
        try
        {
            MASS_LOG("onPrepared");
            mMediaPlayer.start();
            movieState_=MOVIE_STATE_PLAYING;
        }
        catch (Exception e)
        {
            movieState_ = MOVIE_STATE_STOPPED;
        }
    }


    /**
     * Playback requested before the surface existed is started here.
     */
    public void surfaceCreated(SurfaceHolder holder)
    {
        bIsSurfaceViewCreated_ = true;

        MASS_LOG("surfaceCreated 2");
        if (bPlayVideoFileAfterSurfaceCreated_)
        {
            bPlayVideoFileAfterSurfaceCreated_ = false; 
            PlayVideo();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,int height)
    {
        MASS_LOG("surfaceChanged 2");
    }

    /**
     * After this, the next play call defers playback until a new surface is created.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        bIsSurfaceViewCreated_ = false;

        MASS_LOG("surfaceDestroyed 2");
    }


    /**
     * Returns silently, with the image state unchanged, unless a player exists and its surface has
     * been created. A previous image is removed first, so only one overlay is shown.
     */
    public void androidMoviePlayerShowMovieImage(
        String _name, float _canvasScaler, float _canvasWidth, float _canvasHeight, float _width, float _height, float _anchorX, float _anchorY)
    {
        MASS_LOG("androidMoviePlayerShowMovieImage");

        if (mImageView != null)
        {
            androidMoviePlayerHideMovieImage();
        }

        if (mMediaPlayer==null)
        {
            MASS_LOG("androidMoviePlayerShowMovieImage 1");
            return;
        }

        if (mSurfaceView==null)
        {
            MASS_LOG("androidMoviePlayerShowMovieImage 2");
            return;
        }

         if (!bIsSurfaceViewCreated_) {
            return;
        }

        try
        {
            mImageView = new ImageView(context);
            InputStream inputstream = context.getAssets().open(_name);
            Drawable _drawable = Drawable.createFromStream(inputstream, null);
            inputstream.close();
            mImageView.setImageDrawable(_drawable);

            float boundsWidth      = mRelativeLayout.getWidth();
            float boundsHeight     = mRelativeLayout.getHeight();
            float _scaleLandscape = boundsWidth/_canvasWidth;
            float _scalePortrait = boundsHeight/_canvasHeight;

            // The scaler blends height-based and width-based scaling: 1 uses the height ratio, 0
            // the width ratio. Example: canvas 1920x1080, layout 2400x1080 and scaler 0.5 give
            // 0.5*1.0 + 0.5*1.25 = 1.125, so a 200x100 image becomes 225x112.
            float _scale = (_scalePortrait * _canvasScaler) + (_scaleLandscape * (1.0f - _canvasScaler));

            float _imageWidth  = _width * _scale;
            float _imageHeight = _height * _scale;

            // Anchors place the image in the free space: 0 at the left or top edge, 1 at the right
            // or bottom edge. With the numbers above and anchors of 0.5, the origin is
            // (2400-225)*0.5=1087 and (1080-112.5)*0.5=483 after truncation.
            float _imageOriginX = (boundsWidth - _imageWidth) * _anchorX;
            float _imageOriginY = (boundsHeight - _imageHeight) * _anchorY;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)_imageWidth, (int)_imageHeight);
            lp.leftMargin = (int)_imageOriginX;
            lp.topMargin = (int)_imageOriginY;

            mRelativeLayout.addView(mImageView, lp);

            mImageView.setVisibility(View.VISIBLE);
            mImageView.bringToFront();

            movieImageState_ = MOVIE_IMAGE_STATE_VISIBLE;
        }
        catch (Exception ex)
        {
            MASS_LOG("androidMoviePlayerShowMovieImage error: " + ex.toString());
        }
    }

    /**
     * mImageView keeps its reference after removal, so the next show call runs this again, which
     * only repeats the hide on the detached view.
     */
    public void androidMoviePlayerHideMovieImage()
    {
        MASS_LOG("androidMoviePlayerHideMovieImage");

        try
        {
            if (mImageView != null)
            {
              mImageView.setVisibility(View.INVISIBLE);

              if (mRelativeLayout != null)
              {
                  mRelativeLayout.removeView(mImageView);
              }
            }
        }
        catch (Exception e) {
        }

        movieImageState_ = MOVIE_IMAGE_STATE_INVISIBLE;
    }


    /**
     * Reflects the last assignment only; nothing here queries the MediaPlayer itself.
     */
    public int androidMoviePlayerGetMovieState()
    {
        return movieState_;
    }


    public int androidMoviePlayerGetMovieImageState()
    {
        return movieImageState_;
    }
}
