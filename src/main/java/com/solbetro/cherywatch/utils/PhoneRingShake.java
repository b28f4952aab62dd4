/*
 * Drives call-style alerts through static state: vibration, a looping ringtone and a timed screen
 * wake-up. The flags isShake and isRing make start calls ignore repeats until the matching stop
 * call clears them.
 */
package com.solbetro.cherywatch.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import com.solbetro.cherywatch.BaseApplication;

public class PhoneRingShake {
	/**
	 * Milliseconds: wait 1 s, vibrate 20 s, pause 10 s, vibrate 10 s, pause 30 s; repeat 0 loops
	 * from the start.
	 */
	static long[] pattern = {1000,20000,10000,10000,30000};   // 停止 开启 停止 开启
	private static MediaPlayer mMediaPlayer;
	public static boolean isShake=false;
	public static boolean isRing=false;
	private static PowerManager.WakeLock mWakelock;
	/**
	 * 手机震动
	 * @param mill 震动时长（毫秒）
	 */
	public static void vibrateMill(long mill) {
		/**
		* 得到系统的震动服务
		*/
		Vibrator vibrator = (Vibrator)BaseApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat calls are ignored until virateCancle resets isShake, even after the vibration has
		// ended.
		if(!isShake){
			if(vibrator.hasVibrator()){
			   isShake=true;
			   vibrator.vibrate(mill);
			}
		}
	}
	
	public static void vibrate(Context context, int repeat) {
		/**
		* 得到系统的震动服务
		*/
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		/**
		* 会将long[] 数字作为节奏，震动，停止震动，再震动，停止震动。。。。。
		* repeat表示从long[] 数字的第几个位置开始重复
		* 如果repeat为-1,那么只震一次，不重复
		*/
		if(vibrator.hasVibrator()){
			vibrator.vibrate(pattern,repeat);
		}
	}
	
	/**
	 * 取消系统震动
	 */
	public static void virateCancle() {
		Vibrator vibrator = (Vibrator)BaseApplication.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
		isShake=false;
	}
	/**
	 * 播放电话来电铃声
	 * @param context
	 */
    public static void playRing(Context context){
        try {
        	// Stops a second player from replacing the field while the first keeps looping.
        	if(!isRing){
		        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			    mMediaPlayer= new MediaPlayer();
			    mMediaPlayer.setDataSource(context,notification);
			    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			    mMediaPlayer.setLooping(true);
			    mMediaPlayer.prepare();
			    mMediaPlayer.start();
			    isRing = true;
        	}
        } catch (Exception e) {
            e.printStackTrace();
            // Frees a half-set-up player when a step before start throws, so playRing can retry.
            if (mMediaPlayer != null && !isRing) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }
    /**
     * 停止播放铃声
     */
   public static void stopRing(){
	   // A player that exists but is not playing is left unreleased, and isRing keeps its value.
	   if(mMediaPlayer!=null&&mMediaPlayer.isPlaying()){
		   isRing=false;
		   mMediaPlayer.stop();//停止
		   mMediaPlayer.release();//释放
		   mMediaPlayer=null;
	   }
   }
   
   private static PowerManager.WakeLock wakeLock = null;
   
   public static void wakeUpScreen(){
	   PowerManager pManager = (PowerManager) BaseApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
	   if(wakeLock==null){
		   wakeLock = pManager.newWakeLock(
		            PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
		            "fjh");
		    // Not reference-counted, so repeated acquire calls do not stack up.
		    wakeLock.setReferenceCounted(false);
	   }
		if(!pManager.isScreenOn()){
			// The 30-second timeout releases the lock by itself; a screen already on is left
			// alone.
			wakeLock.acquire(30000);
		}
   }
}
