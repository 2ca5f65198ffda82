/*
 * Plays one video from the "uri" intent extra in landscape, with its own overlay controls.
 * onCreate binds the views, disables the controls and sets the URI. onPrepared then reads the
 * duration in milliseconds, enables the controls, starts playback and starts a one-second Timer
 * whose task posts to a main-thread Handler that moves the seek bar. The seek bar works in
 * milliseconds, so its progress, the player position and the time labels share one unit. Taps on
 * the box slide the controller bar out or back, and onAnimationEnd flips the shown flag only when
 * a slide finishes.
 */
package com.quanovex.androidframework.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quanovex.androidframework.R;

import java.util.Timer;
import java.util.TimerTask;

public class VideoActivity extends Activity implements MediaPlayer.OnPreparedListener,View.OnClickListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,SeekBar.OnSeekBarChangeListener,Animator.AnimatorListener{

	private VideoView videoView;
	private ImageView videoBackBtn,videoForwardBtn,videoPauseBtn,videoScaleBtn,videoPlayImg;
	private ProgressBar loadingPb;
	private SeekBar videoSeekBar;
	private TextView videoTotalTime,videoCurTime;
	/**
	 * Length of the video in milliseconds, set in onPrepared; the forward button clamps to it and
	 * the seek bar uses it as its maximum.
	 */
	private int duration;
	private final int UPDATE_VIDEO_SEEKBAR = 1000;
	private ViewGroup videoControllerLayout,videoBox;
	/**
	 * True while the controller bar sits in its resting place; it changes only in onAnimationEnd,
	 * so it tells which way the next tap slides the bar.
	 */
	private boolean videoControllerShow = true;
	/**
	 * Jump in milliseconds for the back and forward buttons: 20000 ms is 20 seconds.
	 */
	private int step = 20000;
	/**
	 * Set while a slide animation runs; taps on the box do nothing until onAnimationEnd clears it,
	 * so two slides never stack and push the bar twice its height.
	 */
	private boolean animation = false;
	private Timer timer = new Timer();
	private Handler videoHandler;
	private TimerTask timerTask;
	/**
	 * Guards timer.schedule: a TimerTask may be scheduled only once, and a second schedule call
	 * throws IllegalStateException.
	 */
	private boolean timerScheduled = false;
	private int screenWidth,screenHeight;
	private boolean fullScreen = false;
	/**
	 * Size of the view as laid out when playback first became ready, which the scale button
	 * restores when leaving full screen.
	 */
	private int videoWidth,videoHeight;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String uri = intent.getStringExtra("uri");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//设置横屏
        setContentView(R.layout.quanovex_video);
        DisplayMetrics dm = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screenHeight = dm.heightPixels;
        screenWidth =  dm.widthPixels;
        videoBox = (ViewGroup) findViewById(R.id.videoBox);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoBackBtn = (ImageView) findViewById(R.id.videoBackBtn);
        videoForwardBtn = (ImageView) findViewById(R.id.videoForwardBtn);
        videoPauseBtn = (ImageView)findViewById(R.id.videoPauseBtn);
        loadingPb = (ProgressBar) findViewById(R.id.loadingPb);
        videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        videoControllerLayout = (ViewGroup) findViewById(R.id.videoControllerLayout);
        videoTotalTime = (TextView) findViewById(R.id.videoTotalTime);
        videoCurTime = (TextView) findViewById(R.id.videoCurTime);
        videoPlayImg = (ImageView) findViewById(R.id.videoPlayImg);
        videoScaleBtn = (ImageView) findViewById(R.id.videoScaleBtn);
        
        videoBox.setOnClickListener(this);
        videoPauseBtn.setOnClickListener(this);
        videoForwardBtn.setOnClickListener(this);
        videoBackBtn.setOnClickListener(this);
        videoSeekBar.setOnClickListener(this);
        videoScaleBtn.setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        // Controls stay disabled until onPrepared, because before then there is no duration for
        // the seek bar or for clamping seeks.
        videoPauseBtn.setEnabled(false);
        videoForwardBtn.setEnabled(false);
        videoBackBtn.setEnabled(false);
        videoSeekBar.setEnabled(false);
        videoScaleBtn.setEnabled(false);
        videoPlayImg.setOnClickListener(this);
        videoPlayImg.setVisibility(View.INVISIBLE);
        
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnClickListener(this);
        // Created in onCreate on the main thread, so handleMessage runs there and may touch views,
        // unlike the timer thread.
        videoHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
				case UPDATE_VIDEO_SEEKBAR:
					// Updates only while playing, so a paused video, or a drag in progress (which
					// pauses in onStartTrackingTouch), keeps the bar where it is.
					if(videoView.isPlaying()){
						videoSeekBar.setProgress(videoView.getCurrentPosition());
					}
					break;
				}
        	}
        };
        // Fires once a second after the first onPrepared schedules it, until onDestroy cancels the
        // timer, and only posts a message; it never touches views itself.
        timerTask = new TimerTask() {
			
			@Override
			public void run() {
				videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
			}
		};
        // Set last, after every listener is attached, so preparation reports back to this
        // activity.
        videoView.setVideoURI(Uri.parse(uri));
	}
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Worked example: a 125500 ms video gives 125 seconds, shown as 02:05, and the seek bar
		// runs from 0 to 125500.
		duration = videoView.getDuration();
		int totalTime[] = getMinuteAndSecond(duration);
		videoTotalTime.setText(String.format("%02d:%02d", totalTime[0],totalTime[1]));
		videoSeekBar.setMax(duration);
		loadingPb.setVisibility(View.GONE);
		videoPauseBtn.setEnabled(true);
        videoForwardBtn.setEnabled(true);
        videoBackBtn.setEnabled(true);
        videoSeekBar.setEnabled(true);
        videoScaleBtn.setEnabled(true);
        videoPauseBtn.setImageResource(R.drawable.icon_video_pause);
		mp.start();
		// Read after layout; these are the sizes the scale button goes back to.
		videoHeight = videoView.getHeight();
		videoWidth = videoView.getWidth();
		// onPrepared runs again when the user returns and the surface comes back: the task is
		// already scheduled then and keeps running.
		if(!timerScheduled){
			timer.schedule(timerTask, 0, 1000);
			timerScheduled = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the repeating task so no message is posted after the activity is gone; a cancelled
		// Timer cannot schedule again.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.videoScaleBtn){
			 // The cast requires the VideoView's parent to be a FrameLayout, or it throws
			 // ClassCastException.
			 FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) videoView.getLayoutParams();
			 // Leaving full screen restores the size taken in onPrepared and centers it; entering
			 // it fills the screen size read in onCreate from the top-left corner.
			 if(fullScreen){
				 p.height = videoHeight;
				 p.width = videoWidth;
				 p.gravity = Gravity.CENTER;
				 fullScreen = false;
			 }else{
				 fullScreen = true;
				 p.width = screenWidth;
				 p.height = screenHeight;
				 p.gravity = Gravity.TOP|Gravity.LEFT;
			 }
			 videoView.setLayoutParams(p);
		}else if(id == R.id.videoPlayImg){
			// The large play image shows only while paused, so tapping it resumes playback and
			// hides it, matching the pause button's playing state.
			videoView.start();
			videoPlayImg.setVisibility(View.INVISIBLE);
			videoPauseBtn.setImageResource(R.drawable.icon_video_pause);
		}else if(id == R.id.videoPauseBtn){
			if(videoView.isPlaying()){
				videoView.pause();
				videoPauseBtn.setImageResource(R.drawable.icon_video_play);
				videoPlayImg.setVisibility(View.VISIBLE);
			}else{
				videoView.start();
				videoPauseBtn.setImageResource(R.drawable.icon_video_pause);
				videoPlayImg.setVisibility(View.INVISIBLE);
			}
		}else if(id == R.id.videoBackBtn){
			int curPosition = videoView.getCurrentPosition();
			curPosition-=step;
			// Example: at 15000 ms, 15000 - 20000 = -5000, clamped to 0 so seekTo never gets a
			// negative position.
			if(curPosition<0) curPosition=0;
			videoView.seekTo(curPosition);
		}else if(id == R.id.videoForwardBtn){
			int curPosition = videoView.getCurrentPosition();
			curPosition+=step;
			// Clamped at duration so a jump near the end lands on the last position, not past it.
			if(curPosition>duration) curPosition=duration;
			videoView.seekTo(curPosition);
		}else if(id == R.id.videoBox){
			//Y轴每次加/减controller的高度
			float curY = videoControllerLayout.getY();
			// When shown, the bar moves down by its own height to hide; otherwise it moves up by
			// the same height back into place. Example: Y 600 and height 80 goes to 680, then back
			// to 600.
			if(!animation&&videoControllerShow){
				animation = true;
				ObjectAnimator animator =ObjectAnimator.ofFloat(videoControllerLayout, "y", curY,videoControllerLayout.getHeight()+curY);
				animator.setDuration(200);
				animator.start();
				// The listener is what clears the animation flag and flips videoControllerShow
				// when the 200 ms slide ends.
				animator.addListener(this);
			}else if(!animation){
				animation = true;
				ObjectAnimator animator =ObjectAnimator.ofFloat(videoControllerLayout, "y", curY,curY-videoControllerLayout.getHeight());
				animator.setDuration(200);
				animator.start();
				animator.addListener(this);
			}
		}
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Rewinds and leaves the player paused at the start with the play image shown, so the next
		// tap replays from 0.
		videoView.seekTo(0);
		videoSeekBar.setProgress(0);
		videoPauseBtn.setImageResource(R.drawable.icon_video_play);
		videoPlayImg.setVisibility(View.VISIBLE);
		mp.pause();
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false leaves the error unhandled here, so the VideoView's own error handling
		// applies.
		return false;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for both user drags and the handler's setProgress calls, so the current-time label
		// follows either.
		int curTime[] = getMinuteAndSecond(progress);
		videoCurTime.setText(String.format("%02d:%02d", curTime[0],curTime[1]));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pausing during a drag stops the handler from overwriting the thumb, since it updates
		// only while playing.
		videoView.pause();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the dragged millisecond position and always resumes, even if the video was
		// paused before the drag.
		videoView.seekTo(videoSeekBar.getProgress());
		videoView.start();
		videoPlayImg.setVisibility(View.INVISIBLE);
		videoPauseBtn.setImageResource(R.drawable.icon_video_pause);
	}

	/**
	 * Splits milliseconds into whole minutes and seconds, dropping the remainder below a second;
	 * minutes are not capped, so 3725000 ms gives 62 and 5.
	 */
	private int[] getMinuteAndSecond(int mils){
    	int seconds = mils/1000;
    	int[] minuteAndSecond = new int[2];
    	minuteAndSecond[0] = seconds/60;
    	minuteAndSecond[1] = seconds%60;
    	return minuteAndSecond;
    }
	@Override
	public void onAnimationStart(Animator animation) {
	}
	@Override
	public void onAnimationEnd(Animator animator) {
		// Clearing the flag here, not at start, is what keeps taps during the 200 ms slide from
		// starting another.
		animation = false;
		videoControllerShow = !videoControllerShow;
	}
	@Override
	public void onAnimationCancel(Animator animation) {
		
	}
	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}
}
