package com.elledor.mytaxidriver.helper;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Handler;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.activities.other.BaseActivityHolder;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.interactors.IConfigurator;

/**
 * Plays the app's short notification sounds. One mediaPlayer field holds the most recently created
 * player, and every play call overwrites it. No sound is played while the ringer is in silent
 * mode, and failures are swallowed, so a caller never sees an exception.
 */
public class Sounds implements ISounds {
	MediaPlayer mediaPlayer;
	public Activity mActivity = null;
	private Handler handler;
	/**
	 * Static, so setConfigurator on any instance changes the choice made by the static
	 * createAlarmPlayer for all callers.
	 */
	private static IConfigurator config;
	
	/**
	 * The holder may return null; the activity is then resolved from the registry on the first
	 * play call.
	 */
	public Sounds()
	{
		mActivity = BaseActivityHolder.getBaseActivity();
		// The no-argument Handler binds to the looper of the constructing thread, so instances
		// must be created on a thread that has a Looper (normally the main thread). Delayed stops
		// run on that thread.
		handler = new Handler();
	}
	
	
	/**
	 * Uses the custom sound file if MainActivity.soundFileName is set. Otherwise default sound
	 * number 0, 1 or 2 picks chord3, dingdingding or dingdong2, and any other number or a missing
	 * configurator gives erfolg2. Returns null when c is null or the player cannot be created.
	 */
	public static MediaPlayer createAlarmPlayer(Context c)
	{
		MediaPlayer result = null;
		if(c != null)
		{
			if(MainActivity.soundFileName != null)
			{
				// Uri.parse does not check the path; MediaPlayer.create returns null if the file
				// cannot be opened.
				result = MediaPlayer.create(c, Uri.parse(MainActivity.soundFileName));	
			}
			else
			{
				if(config != null && config.getDefaultSoundNumber()==0)
					result = MediaPlayer.create(c, R.raw.chord3);
				else if (config != null && config.getDefaultSoundNumber()==1)
					result = MediaPlayer.create(c, R.raw.dingdingding);
				else if (config != null && config.getDefaultSoundNumber()==2)
					result = MediaPlayer.create(c, R.raw.dingdong2);
				else
					result = MediaPlayer.create(c, R.raw.erfolg2);
			}
		}
		return result;
	}
	
	@Override
	public void playSound(int id)
	{
		try{
			// The activity is resolved lazily from the registry and then cached. If neither gives
			// one, the call returns without playing.
			if(mActivity == null) {
				if (DependencyRegistry.getInstance().notNull()) {
					if(DependencyRegistry.getInstance().activity() != null) {
						mActivity = DependencyRegistry.getInstance().activity();	
					} else {
						return;
					}
				}
				else {
					return;
				}
			}
			AudioManager am = (AudioManager)mActivity.getSystemService( Context.AUDIO_SERVICE );
			int ringMode = am.getRingerMode();
			// Only silent mode suppresses sound; vibrate mode still plays.
			if(ringMode != AudioManager.RINGER_MODE_SILENT)
			{
				mediaPlayer = MediaPlayer.create(mActivity, id);
				// The sector rank sound is played at 10% volume on both channels.
				if(id == R.raw.sectorrank) {
					mediaPlayer.setVolume(0.1f, 0.1f);
				}
				
				if (mediaPlayer != null) {
	
					mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Return true so that Complete callback is not called in case of error
							return true;
						}
						
					});

					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mp != null)
							{
								try
								{
									mp.stop();
									mp.release();
								}
								catch(Exception e) {}
							}
						}
					});
	
					// MediaPlayer.create returns an already prepared player, so it can be started
					// directly. Each step goes through a wrapper that ignores a null player and
					// swallows state errors.
					doSeekTo(mediaPlayer, 0);
					doStart(mediaPlayer);
					doLooping(mediaPlayer, false);
					
				}
			}
		}
		catch(Exception e) {}
	}
	
	@Override
	public void playTalkSound()
	{
		try{
			if(mActivity == null) {
				if (DependencyRegistry.getInstance().notNull()) {
					if(DependencyRegistry.getInstance().activity() != null) {
						mActivity = DependencyRegistry.getInstance().activity();	
					} else {
						return;
					}
				}
				else {
					return;
				}
			}
			AudioManager am = (AudioManager)mActivity.getSystemService( Context.AUDIO_SERVICE );
			int ringMode = am.getRingerMode();
			if(ringMode != AudioManager.RINGER_MODE_SILENT)
			{
				mediaPlayer = MediaPlayer.create(mActivity, R.raw.talk2);

				if (mediaPlayer != null) {
	
					mediaPlayer.setOnErrorListener(new OnErrorListener() {
	
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Return true so that Complete callback is not called in case of error
							return true;
						}
						
					});

					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mp != null)
							{
								try 
								{
									doStop(mp);
								} 
								catch(Exception e) {}
								
								try 
								{
									doRelease(mp);
									
								} 
								catch(Exception e) {}
							}
						}
					});
	
					doSeekTo(mediaPlayer, 0);
					doStart(mediaPlayer);
					doLooping(mediaPlayer, false);
					
				}
			}
		}
		catch(Exception e) {}
	}
	
	@Override
	public void playChatSound()
	{
		try
		{
			// Unlike the other play methods, this one stops and releases the previous player
			// before creating a new one. The field is nulled so later calls do not touch the
			// released player.
			if (mediaPlayer != null) 
			{
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
		
		if(mActivity == null) 
		{
			if (DependencyRegistry.getInstance().notNull()) 
			{
				if(DependencyRegistry.getInstance().activity() != null) 
				{
					mActivity = DependencyRegistry.getInstance().activity();	
				} 
				else 
				{
					return;
				}
			}
			else 
			{
				return;
			}
		}
		
		try
		{
			AudioManager am = (AudioManager)mActivity.getSystemService( Context.AUDIO_SERVICE );
			int ringMode = am.getRingerMode();
			if(ringMode != AudioManager.RINGER_MODE_SILENT)
			{
				mediaPlayer = MediaPlayer.create(mActivity, R.raw.chatsuccess);

				if (mediaPlayer != null) {

					mediaPlayer.setOnErrorListener(new OnErrorListener() 
					{

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) 
						{
							// Return true so that Complete callback is not called in case of error
							return true;
						}
						
					});

					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							if (mp != null)
							{
								try
								{
									mp.stop();
									mp.release();
									// Clearing the field lets the next playChatSound skip stopping
									// a player that is already released.
									mediaPlayer = null;
								}
								catch(IllegalStateException e)
								{
									e.printStackTrace();
								}
							}
						}
					});
	
					doSeekTo(mediaPlayer, 0);
					doStart(mediaPlayer);
					doLooping(mediaPlayer, false);
					
			}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void playAlarmSound()
	{
		try{
			if(mActivity == null) {
				if (DependencyRegistry.getInstance().notNull()) {
					if(DependencyRegistry.getInstance().activity() != null) {
						mActivity = DependencyRegistry.getInstance().activity();	
					} else {
						return;
					}
				}
				else {
					return;
				}
			}
			AudioManager am = (AudioManager)mActivity.getSystemService( Context.AUDIO_SERVICE );
			int ringMode = am.getRingerMode();
			if(ringMode != AudioManager.RINGER_MODE_SILENT)
			{
				mediaPlayer = createAlarmPlayer(mActivity);

				if (mediaPlayer != null) {
	
					mediaPlayer.setOnErrorListener(new OnErrorListener() {
	
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Return true so that Complete callback is not called in case of error
							return true;
						}
						
					});

					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mp != null) {
								try {
									doStop(mp);
								} catch(Exception e) {}
								try {
									doRelease(mp);
									
								} catch(Exception e) {}
							}
						}
					});

					doSeekTo(mediaPlayer, 0);
					doStart(mediaPlayer);
					doLooping(mediaPlayer, false);
					// Sounds longer than 2500 ms are cut off after 2.5 s. For example, a 4000 ms
					// file stops at 2500 ms, while a 2000 ms file plays to its end and is released
					// by the completion listener. The runnable acts on whichever player the field
					// holds when it runs.
					if(mediaPlayer.getDuration() > 2500) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if(mediaPlayer!=null) {
									doStop(mediaPlayer);
									doRelease(mediaPlayer);
									mediaPlayer = null;
								}
							}
						}, 2500);
					}
					
				}
			}
		}
		catch(Exception e) {}
	}
	
	/**
	 * Null-tolerant wrapper; exceptions such as IllegalStateException from a player in the wrong
	 * state are swallowed.
	 */
	@Override
	public void doLooping(MediaPlayer p, boolean loop) {
		try {
			if(p != null)
				p.setLooping(loop);
		} catch (Exception e) {}
	}
	
	/**
	 * Null-tolerant wrapper; exceptions from seekTo are swallowed.
	 */
	@Override
	public void doSeekTo(MediaPlayer p, int msec) {
		try {
			if(p != null)
				p.seekTo(msec);
		} catch (Exception e) {}
	}
	
	/**
	 * Null-tolerant wrapper; exceptions from start are swallowed.
	 */
	@Override
	public void doStart(MediaPlayer p) {
		try {
			if(p != null)
				p.start();
		} catch (Exception e) {}
	}
	
	/**
	 * Null-tolerant wrapper; exceptions from stop are swallowed.
	 */
	@Override
	public void doStop(MediaPlayer p) {
		try {
			if(p != null)
				p.stop();
		} catch (Exception e) {}
	}
	
	/**
	 * Null-tolerant wrapper; exceptions from release are swallowed.
	 */
	@Override
	public void doRelease(MediaPlayer p) {
		try {
			if(p != null)
				p.release();
		} catch (Exception e) {}
	}
	
	@Override
	public void playBingSound()
	{
		try{
			if(mActivity == null) {
				if (DependencyRegistry.getInstance().notNull()) {
					if(DependencyRegistry.getInstance().activity() != null) {
						mActivity = DependencyRegistry.getInstance().activity();	
					} else {
						return;
					}
				}
				else {
					return;
				}
			}
			AudioManager am = (AudioManager)mActivity.getSystemService( Context.AUDIO_SERVICE );
			int ringMode = am.getRingerMode();
			if(ringMode != AudioManager.RINGER_MODE_SILENT)
			{
				if(MainActivity.soundFileName != null)
				{
					mediaPlayer = MediaPlayer.create(mActivity, Uri.parse(MainActivity.soundFileName));
					if (mediaPlayer != null) {
		
						mediaPlayer.setOnErrorListener(new OnErrorListener() {
		
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// Return true so that Complete callback is not called in case of error
								return true;
							}
							
						});
	
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
	
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								try {
									if (mp != null) {
											mp.stop();
											mp.release();
										}
									if(mediaPlayer != null) {
										mediaPlayer.stop();
										mediaPlayer.release();
									}
								} catch (Exception ex) {}
							}
						});
		
						doSeekTo(mediaPlayer, 0);
						doStart(mediaPlayer);
						doLooping(mediaPlayer, false);
						if(mediaPlayer.getDuration() > 2500) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(mediaPlayer!=null) {
										doStop(mediaPlayer);
										doRelease(mediaPlayer);
										mediaPlayer = null;
									}
								}
							}, 2500);
						}
					}
				}
				else	// Standard Klingelton!!!
				{
					mediaPlayer = createAlarmPlayer(mActivity);

		
					if (mediaPlayer != null) {
		
						mediaPlayer.setOnErrorListener(new OnErrorListener() {
		
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// Return true so that Complete callback is not called in case of error
								return true;
							}
							
						});
		
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
		
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mp != null) {
										try
										{
											doStop(mp);
										}
										catch(Exception e) {}
										try
										{
											doRelease(mp);
										}
										catch(Exception e) {}
								}
							}
						});
		
						doSeekTo(mediaPlayer, 0);
						doStart(mediaPlayer);
						doLooping(mediaPlayer, false);
						if(mediaPlayer.getDuration() > 2500) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(mediaPlayer!=null) {
										doStop(mediaPlayer);
										doRelease(mediaPlayer);
										mediaPlayer = null;
									}
								}
							}, 2500);
						}
		
					}					
				}
			}
		}
		catch(Exception e) {}
	}
		
	/**
	 * Uses the given Context instead of the cached activity, so it works without an activity being
	 * available. Here the MediaPlayer methods are called directly, so a state error jumps to the
	 * outer catch and skips the remaining steps.
	 */
	@Override
	public void playAlarmSoundForPushAlert(Context c, String assignedflag, String token)
	{
		try{
			AudioManager am = (AudioManager)c.getSystemService( Context.AUDIO_SERVICE );
			int ringMode = am.getRingerMode();
			if(ringMode != AudioManager.RINGER_MODE_SILENT)
			{
				// Flag "1" plays the alarm player without recording the token. Any other value,
				// including null, records the token and prefers the custom file.
				if(assignedflag != null && assignedflag.equals("1"))
				{
					mediaPlayer = createAlarmPlayer(c);
					if (mediaPlayer != null) {
		
						mediaPlayer.setOnErrorListener(new OnErrorListener() {
		
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// Return true so that Complete callback is not called in case of error
								return true;
							}
							
						});
		
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
		
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mp != null) {
										try
										{
											doStop(mp);
										}
										catch(Exception e) {}
								   
										try
								    	{
									   		doRelease(mp);
								    	}
								    	catch(Exception e) {}  
								}
							}
						});
		
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
						mediaPlayer.setLooping(false);
		
						if(mediaPlayer.getDuration() > 2500) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(mediaPlayer!=null) {
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer = null;
									}
								}
							}, 2500);
						}
					}
				}
				else
				{
					// Stored before the player is created, so the token is recorded even when
					// playback then fails.
					MainActivity.soundPlayedForToken = token;
					if(MainActivity.soundFileName != null)
					{
						mediaPlayer = MediaPlayer.create(c, Uri.parse(MainActivity.soundFileName));
						mediaPlayer.setOnErrorListener(new OnErrorListener() {
		
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// Return true so that Complete callback is not called in case of error
								return true;
							}
							
						});
	
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	
							
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(mediaPlayer != null) {
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer=null;
								}
							}
						});
		
						mediaPlayer.seekTo(0);
						mediaPlayer.start();
						mediaPlayer.setLooping(false);
						if(mediaPlayer.getDuration() > 2500) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(mediaPlayer!=null) {
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer=null;
									}
								}
							}, 2500);
						}
						
					}
					else	// Standard Klingelton!!!
					{
						mediaPlayer = createAlarmPlayer(c);
		
						if (mediaPlayer != null) {
		
							mediaPlayer.setOnErrorListener(new OnErrorListener() {
		
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									// Return true so that Complete callback is not called in case of error
									return true;
								}
								
							});
		
							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		
								@Override
								public void onCompletion(MediaPlayer mp) {
									if(mediaPlayer != null) {
										mediaPlayer.stop();
										mediaPlayer.release();
										mediaPlayer=null;
									}
								}
							});
		
							mediaPlayer.seekTo(0);
							mediaPlayer.start();
							mediaPlayer.setLooping(false);
							if(mediaPlayer.getDuration() > 2500) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if(mediaPlayer!=null) {
											mediaPlayer.stop();
											mediaPlayer.release();
											mediaPlayer=null;
										}
									}
								}, 2500);
							}
						}
					}
				}
			}
		}
		catch(Exception e) {}
	}
	
	@Override
	public void playChordSound()
	{
		try{
			if(mActivity == null) {
				if (DependencyRegistry.getInstance().notNull()) {
					if(DependencyRegistry.getInstance().activity() != null) {
						mActivity = DependencyRegistry.getInstance().activity();	
					} else {
						return;
					}
				}
				else {
					return;
				}
			}
			AudioManager am = (AudioManager)mActivity.getSystemService( Context.AUDIO_SERVICE );
			int ringMode = am.getRingerMode();
			if(ringMode != AudioManager.RINGER_MODE_SILENT)
			{
				// Always chord3, whatever the configured default sound.
				mediaPlayer = MediaPlayer.create(mActivity, R.raw.chord3);

				if (mediaPlayer != null) {
	
					mediaPlayer.setOnErrorListener(new OnErrorListener() {
	
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {
							// Return true so that Complete callback is not called in case of error
							return true;
						}
						
					});

					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							if (mp != null) 
							{
								try
								{
									doStop(mp);
								}
								catch(Exception e) {}
								
								try
								{
									doRelease(mp);
								}
								catch(Exception e) {}
								
							}
						}
					});
	
					doSeekTo(mediaPlayer, 0);
					doStart(mediaPlayer);
					doLooping(mediaPlayer, false);
					
				}
			}
		}
		catch(Exception e) {}
	}

	@Override
	public void playSectorChangeSound() 
	{
		playSound(R.raw.sectorchange);
	}
	
	@Override
	public void playSectorRankSound() 
	{
		playSound(R.raw.sectorrank);
	}
	
	/**
	 * Replaces the cached activity. Passing null makes the next play call resolve it from the
	 * registry again.
	 */
	@Override
	public void setActivity(Activity a) {
		mActivity = a;
	}
	
	/**
	 * Writes the static configurator shared by all instances and by createAlarmPlayer.
	 */
	public void setConfigurator(IConfigurator configurator) {
		config = configurator;
	}
}
