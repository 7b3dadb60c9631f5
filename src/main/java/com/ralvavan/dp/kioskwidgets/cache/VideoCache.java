package com.ralvavan.dp.kioskwidgets.cache;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.VideoView;

import com.ralvavan.utils.cache.CacheService;

/**
 * 
 * Singleton cache storing previous {@link VideoView} instances along with their playback state
 */

public class VideoCache
{
	/**
	 * The instance of the {@link VideoCache}
	 */
	private static VideoCache instance;
	
	/**
	 * The cache used by the {@link VideoCache}
	 */
	private CacheService<String, VideoEntry> cache = new CacheService<String, VideoEntry>(3, 3600000000l);
	
	private VideoCache()
	{
		
	}

	/**
	 * Provide you the instance of the {@link VideoCache}
	 */
	public static VideoCache getInstance()
	{
		// Created on first call; every later call returns this same instance.
		if (instance == null)
		{
			instance = new VideoCache();
		}
		
		return instance;
	}
	
	/**
	 * Check in the {@link CacheService} if the given context contains the requested {@link VideoView}
	 * If it does, return the associated {@link VideoEntry}
	 */
	public VideoEntry getEntry(Context context, String tag)
	{		
		// An entry is returned only when its VideoView was created with this exact Context object,
		// compared by reference, so another Activity instance gets null even for the same tag.
		VideoEntry entry = cache.get(tag);
		
		if (entry != null && entry.getVideoView() != null)
		{
			if (context == entry.getVideoView().getContext())
			{
				return entry;
			}
			else
			{
				//the context has been shut down, so remove the value !
				if(!isContextAlive(entry))
				{
					cache.removeValue(entry);
				}
				
				return null;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns true if and only if the Activity owning the {@link VideoView} of the given entry is not finishing
	 * 
	 * @param videoEntry the {@link VideoEntry} to check
	 * @return true if it's context is still alive, false otherwise
	 */
	private boolean isContextAlive(@NonNull final VideoEntry videoEntry)
	{
		Context videoContext = videoEntry.getVideoView().getContext();
		// Precondition: the cached view must have been created with an Activity context, otherwise
		// this cast throws ClassCastException.
		return !((Activity)videoContext).isFinishing();
	}

	/**
	 * Put into the {@link VideoCache} a {@link VideoView}
	 */
	public void putVideo(String tag, VideoView videoView, int pos, boolean isLoop, boolean isPlaying)
	{
		// The entry holds the view itself, so the view and its Activity stay reachable for as long
		// as the entry is cached.
		cache.put(tag, new VideoEntry(videoView, pos, isLoop, isPlaying));
	}
	
	/**
	 * 
	 * The {@link VideoEntry} is an utils class containing a {@link VideoView}
	 * and different information to retrieve its state
	 */
	public static class VideoEntry
	{
		/**
		 * Informs if the player is playing its Video or not
		 */
		private boolean playing;
		
		/**
		 * Informs if the player is in loop mode or not
		 */
		private boolean looping;
		
		/**
		 * The position of the player's Video
		 */
		private int position;
		
		/**
		 * The player
		 */
		private VideoView videoView;
		
		public boolean isPlaying()
		{
			return playing;
		}
		
		public boolean isLooping()
		{
			return looping;
		}
		
		public int getPosition()
		{
			return position;
		}
		
		public VideoView getVideoView()
		{
			return videoView;
		}
		
		public VideoEntry(VideoView videoView, int pos, boolean isLoop, boolean isPlaying)
		{
			this.videoView = videoView;
			this.position = pos;
			this.looping = isLoop;
			this.playing = isPlaying;
		}
	}
}
