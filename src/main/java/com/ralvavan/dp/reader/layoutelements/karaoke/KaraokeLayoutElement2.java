/*
 * Plays a karaoke audio track with MediaPlayer and steps a highlight through the lyrics of a
 * sibling KaraokeLayoutElement in time with playback. Taps, view actions and lifecycle callbacks
 * go through onHide (start or resume), onShow (pause), onStart (toggle) and onStop2 (release). A
 * loop on handler2 re-posts one "what 0" message that carries the next highlight index. The fields
 * paused, pendingHighlight and lastHighlight choose which index each tick shows. onStartHide must
 * set highlightElement and timeOffset before onPrepared, a tap or a loop tick uses them.
 */
package com.ralvavan.dp.reader.layoutelements.karaoke;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.AbstractMediaLayoutElement;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementStateListener;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfMediaElement;
import com.ralvavan.dp.reader.layoutelements.sublayout.ChildTouchWellListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.ReaderEvents;
import com.ralvavan.utils.SafeHandler;

import es.rba.historianationalgeographic.android.R;

import java.util.List;
import java.util.Map;

public class KaraokeLayoutElement2 extends SubLayoutElement
		implements
			OnCompletionListener,
			OnErrorListener,
			OnPreparedListener,
			ActionListLoadListener<Map<String, String>>,
			LayoutElementStateListener
{

	private MediaPlayer			mediaPlayer;
	/**
	 * Set when prepareAudio runs and cleared on a prepare exception or a release; onHide uses it
	 * to choose between resuming the existing player and preparing a new one.
	 */
	private boolean				loading;
	private boolean				prepared;
	private boolean				completed;
	private boolean				paused, wasPlaying;
	/**
	 * Index into the description's audio sources; 0 until a tap picks an item with another track
	 * id.
	 */
	private int					currentTrack;
	/**
	 * Added to the player position before it is compared with highlight start times; read from the
	 * highlight element's time sync in onStartHide.
	 */
	private int					timeOffset;
	private KaraokeLayoutElement	highlightElement;
	/**
	 * Runs the highlight loop; it is created in the constructor, so it exists before any message
	 * is sent to it.
	 */
	private Handler				handler2;
	private Message				message;
	/**
	 * Posted from onPrepared after the description's duration. It starts the player and seeds the
	 * loop with index 0, and lastHighlight then lifts that index to the furthest highlight already
	 * reached.
	 */
	private Runnable			highlightTick	= new Runnable()
												{

													@Override
													public void run()
													{
														if (mediaPlayer != null)
														{
															mediaPlayer.start();

															// A fresh Bundle, so this first message does not
															// share data with the loop's reused messageData.
															messageData = new Bundle();
															message = handler2.obtainMessage(0);
															messageData.putInt("highLightIndex", 0);
															message.setData(messageData);
															handler2.sendMessage(message);

															dispatchEvent(1061);
														}
													}

												};
	/**
	 * Reused by every loop message; each tick overwrites "highLightIndex" before the message is
	 * sent.
	 */
	private Bundle				messageData = new Bundle();

	/**
	 * pendingHighlight is the highlight from which playback goes on after a
	 * tap or a pause. It is reset to -1 once the highlight loop has picked it
	 * up.
	 */
	private int					pendingHighlight	= -1;
	/**
	 * the last highlight that the mediaplayer reached. the highlight loop
	 * never goes back before it.
	 */
	private int					lastHighlight		= 0;

	/**
	 * The loop handler must exist before onLoad or a tap can post to it.
	 */
	public KaraokeLayoutElement2(Context context)
	{
		super(context);

		showPreviousArrow();
	}

	@Override
	public ChildTouchWellListener initialize()
	{
		return new KaraokeTouchLayoutElement(this);
	}

	@SuppressLint("HandlerLeak")
	private void showPreviousArrow()
	{

		// A Handler built with no arguments binds to the looper of the thread that runs this
		// runnable.
		SafeHandler.getInstance().postAndWait(new Runnable()
		{

			@Override
			public void run()
			{
				handler2 = new Handler()
				{
					/**
					 * This handles and runs the karaoke main loop
					 */
					@Override
					public void handleMessage(Message msg)
					{
						switch (msg.what)
						{
							case 0:

								// Picks the index for this tick from paused and pendingHighlight.
								// While paused, the index is held in pendingHighlight. When
								// playback resumes, the loop goes on from that held index once and
								// then clears it.
								int index;

								// paused is false & first tap == -1
								if (!paused && pendingHighlight == -1)
								{
									index = msg.getData().getInt("highLightIndex");
									// Keeps the index from going back: a message with 2 after
									// lastHighlight reached 5 is handled as 5.
									if (!(lastHighlight > index))
									{
										lastHighlight = index;
									}
									else
										index = lastHighlight;

									// paused is true & first tap == -1
								}
								else
									if (paused && pendingHighlight == -1)
									{
										// The first paused tick stores the running index and polls
										// highlight 0 until play resumes.
										pendingHighlight = msg.getData().getInt("highLightIndex");
										index = 0;
									}
									else
										// paused is false & tap has been
										// assigned a value
										if (!paused && pendingHighlight != -1)
										{
											index = pendingHighlight;
											pendingHighlight = -1;
										}
										else
											index = pendingHighlight; // paused
																		// is
																		// true
																		// &
																		// tap
																		// has
																		// been
																		// assigned

								message = handler2.obtainMessage(0);

								// Advances only while playing and once the highlight's start has
								// passed. Example: starts 0, 1500, 3000, position 1600, index 1:
								// item 1 is shown and the next message carries 2; at index 2 the
								// message keeps 2 until 3000.
								if (mediaPlayer != null && !paused
										&& isHighlightReached(mediaPlayer.getCurrentPosition() + timeOffset, index))
								{
									messageData.putInt("highLightIndex", index + 1);
									highlightElement.setItemAtVisible(index);
								}
								else
									messageData.putInt("highLightIndex", index);

								message.setData(messageData);

								// The loop stops re-posting once the index passes the last
								// highlight or the player is released.
								if (mediaPlayer != null && ((LEKaraokeDescription) description).getHighlights().size() > index
										&& index >= 0)
								{
									// The delay is measured to the start of the current index, so
									// right after an advance it is usually 0 and the next index is
									// checked at once.
									handler2.sendMessageDelayed(message,
											getDelayUntil(mediaPlayer.getCurrentPosition() + timeOffset, index));
								}

								break;
							default:
								break;
						}
					}
				};
			}

		});

	}

	@Override
	public void onStartShow()
	{
		super.onStartShow();
	}

	@Override
	public void onStartHide()
	{

		super.onStartHide();

		// Only the first layout container is scanned; if several KaraokeLayoutElements are
		// present, the last one found is used.
		List<LayoutElement<?>> elements = getLayoutContainers().get(0).getLayoutElements();

		for (LayoutElement<?> element : elements)
		{
			if (element instanceof KaraokeLayoutElement)
			{
				highlightElement = (KaraokeLayoutElement) element;

				timeOffset = highlightElement.getLayoutElementDescription().getTimeSync().getOffset();

			}
			else
				if (element instanceof PdfMediaElement)
				{
					((PdfMediaElement) element).setDisplayFlags(true, false);
				}
		}

	}

	@Override
	public void onLoad()
	{
		super.onLoad();

		// Auto-scroll descriptions start track 0 as soon as the element loads.
		if (((LEKaraokeDescription) description).isAutoScroll())
		{
			prepareAudio(getSourcePath(0), true);
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Releases the player and clears the highlighted items.
		AbstractMediaLayoutElement.unregister(((LEKaraokeDescription) description).getZIndex(), this);
		hidePreviousArrow();

		highlightElement.clearItems();
	}

	@Override
	public void onBeforeLoad()
	{
		super.onBeforeLoad();
		// Records whether audio was actually playing, so onAfterLoad resumes only playback that
		// the reload interrupted.
		if (!paused && mediaPlayer != null && mediaPlayer.isPlaying())
			wasPlaying = true;

		// Pauses playback and sets paused.
		onShow();
	}

	@Override
	public void onAfterLoad()
	{
		super.onAfterLoad();

		if (wasPlaying)
		{
			onHide();
			wasPlaying = false;
		}

	}

	@Override
	public void onUnload()
	{
		super.onUnload();

		// Drops the pending loop tick so the loop stops after unload.
		handler2.removeMessages(0);

	}

	public void prepareAudio(final String sourcePath, final boolean autoplay)
	{

		// Runs on the inherited handler. The element is registered under its z-index before the
		// player exists, so onError can unregister it.
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				loading = true;

				AbstractMediaLayoutElement.register(((LEKaraokeDescription) description).getZIndex(), KaraokeLayoutElement2.this);

				try
				{
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setOnPreparedListener(KaraokeLayoutElement2.this);
					mediaPlayer.setOnCompletionListener(KaraokeLayoutElement2.this);
					mediaPlayer.setOnErrorListener(KaraokeLayoutElement2.this);

					// http URLs go in as plain strings; any other path is parsed as a Uri and
					// resolved with the application context.
					if (sourcePath.startsWith("http://"))
					{
						mediaPlayer.setDataSource(sourcePath);
					}
					else
					{
						mediaPlayer.setDataSource(getContext().getApplicationContext(), Uri.parse(sourcePath));
					}
					mediaPlayer.prepare();
				}
				catch (Exception e)
				{
					loading = false;
					// Any failure while setting up or preparing goes through the same path as a
					// player error.
					onError(mediaPlayer, 0, 0);
				}

			}

		});

	}

	public void handleTap(Point point)
	{
		// With lyrics shown a tap selects a line; without lyrics any tap toggles play and pause.
		if (getDescription().isShowLyrics())
		{

			highlightAt(point);

		}
		else
		{
			onStart();
		}

	}

	private void highlightAt(Point point)
	{
		// A tap outside every item stops playback entirely and clears the highlights.
		int index = highlightElement.findItemAt(point);
		if (index != -1)
		{
			int track = highlightElement.getItemIdAt(index);

			if (track != -1)
			{
				// A different track releases the current player, so onHide below then prepares the
				// new track from getSourcePath.
				if (track != currentTrack)
				{
					onStop2();
					currentTrack = track;
				}
				else
					// if is prepared & completed have set to false
					if (prepared && !completed)
					{
						// Same track not yet completed: pause, then rewind, before resuming from
						// the tapped item.
						onShow();
						mediaPlayer.seekTo(0);
					}

				// The loop picks this up on its next unpaused tick and jumps to the tapped item.
				pendingHighlight = index;

				onHide();

			}
			else
			{
				Log.d("LEKaraoke", "Couldn't determine highlight/track for this point = " + point + ", highlight = " + index
						+ ", track = " + track);
			}
		}
		else
		{
			hidePreviousArrow();
			handler2.removeMessages(0);
			highlightElement.clearItems();
		}
	}

	/**
	 * Unregisters even when nothing is playing; paused is set only if the player was really
	 * playing.
	 */
	public void pausePlayback()
	{
		AbstractMediaLayoutElement.unregister(((LEKaraokeDescription) description).getZIndex(), this);
		if (prepared && mediaPlayer.isPlaying())
		{
			paused = true;
			mediaPlayer.pause();
		}
	}

	/**
	 * Returns 0 before preparation, so callers never query an unprepared player.
	 */
	public int getMediaPlayerCurrentPosition()
	{
		if (prepared)
			return mediaPlayer.getCurrentPosition();

		return 0;
	}

	/**
	 * Resumes an already prepared player and registers the element again if a pause had
	 * unregistered it.
	 */
	public void clearAnimationState()
	{
		if (prepared)
		{
			if (!AbstractMediaLayoutElement.isRegistered(((LEKaraokeDescription) description).getZIndex(), this))
				AbstractMediaLayoutElement.register(((LEKaraokeDescription) description).getZIndex(), this);

			mediaPlayer.start();
		}
	}

	/**
	 * Only acts when a player exists. It resets every playback flag, so the next onHide prepares
	 * audio anew.
	 */
	private void hidePreviousArrow()
	{
		if (mediaPlayer != null)
		{
			lastHighlight = 0;

			mediaPlayer.stop();

			mediaPlayer.release();
			mediaPlayer = null;

			prepared = false;
			loading = false;
			completed = false;
			paused = false;
			wasPlaying = false;
		}

	}

	@Override
	public void onHide()
	{
		// Resumes a loaded player. After completion it reruns onPrepared, which schedules
		// highlightTick again. With no player it prepares currentTrack.
		if (loading && !completed)
			clearAnimationState();
		else
			if (completed)
			{
				completed = false;
				onPrepared(mediaPlayer);
			}
			else
				prepareAudio(getSourcePath(currentTrack), true);

		// Clearing paused lets the loop use pendingHighlight on its next tick.
		paused = false;
	}

	@Override
	public void onShow()
	{
		// Event 1062 is dispatched even when nothing was playing.
		pausePlayback();

		dispatchEvent(1062);
	}

	@Override
	public void onStart()
	{
		// Toggles playback: pauses while playing, otherwise starts or resumes through onHide.
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			pausePlayback();
		}
		else
		{
			onHide();
		}
	}

	@Override
	public void onStop2()
	{
		// The event is sent after the player is released, so it reports position 0.
		AbstractMediaLayoutElement.unregister(((LEKaraokeDescription) description).getZIndex(), this);
		hidePreviousArrow();

		dispatchEvent(1063);
	}

	@Override
	public void onStateChanged(int state)
	{
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Item views are added before highlightTick starts the player and the loop.
		prepared = true;

		highlightElement.addItemViews();

		postDelayed(highlightTick, ((LEKaraokeDescription) description).getDuration());
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Stops the loop and clears highlights, then runs every action declared for the
		// FinishedMedia event.
		completed = true;
		AbstractMediaLayoutElement.unregister(((LEKaraokeDescription) description).getZIndex(), this);
		lastHighlight = 0;
		handler2.removeMessages(0);
		highlightElement.clearItems();

		/* Handle the actions on finished media */
		for (AveActionDescription action : ((LEKaraokeDescription) description)
				.getActionsByType(AveActionDescription.EventType.FinishedMedia))
		{
			performAction(action);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Shows a toast and runs the completion handling at once. Unregistering, clearing prepared
		// and releasing the player are posted to run later.
		Log.e("LESound", "onError : " + what + ", " + extra);

		Toast.makeText(getContext(), R.string.afdpreaderengine_lekaraoke_error, Toast.LENGTH_LONG).show();

		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				AbstractMediaLayoutElement.unregister(((LEKaraokeDescription) description).getZIndex(), KaraokeLayoutElement2.this);

				prepared = false;

				onStop2();

			}

		});

		onCompletion(mediaPlayer);
		return true;
	}

	private LEKaraokeDescription getDescription()
	{
		return (LEKaraokeDescription) description;
	}

	public String getSourcePath(int track)
	{
		// Returns null when the description, the source list, the entry or its path is null.
		return (description != null && getDescription().getAudioSources() != null && getDescription().getAudioSources().get(track) != null && getDescription()
				.getAudioSources().get(track).getAbsolutePath() != null) ? getDescription().getAudioSources()
				.get(track).getAbsolutePath() : null;
	}

	private int getDelayUntil(int pointInTime, int toHighlight)
	{
		// Example: start 3000 at position 2500 gives 500 ms; at position 3200 the result is
		// clamped to 0.
		int delay = ((LEKaraokeDescription) description).getHighlights().get(toHighlight).getStart() - pointInTime;

		return delay < 0 ? 0 : delay;
	}

	private boolean isHighlightReached(int pointInTime, int highlight)
	{

		boolean isHighlightReached = false;

		// With lyrics shown every highlight counts as reached, so each tick advances one item
		// whatever the position.
		if (getDescription().isShowLyrics())
		{
			isHighlightReached = true;
		}
		else
			if (((LEKaraokeDescription) description).getHighlights().size() > highlight
					&& ((LEKaraokeDescription) description).getHighlights().get(highlight).getStart() <= pointInTime)
			{
				isHighlightReached = true;
			}

		return isHighlightReached;

	}

	public void handleAction(AveGenAction action)
	{
		// Each command is matched by its word or by an equivalent numeric string; other type names
		// are ignored.
		if (action.getTypeName().equals("start")
				|| action.getTypeName().equals("812"))
		{
			onHide();
		}
		else
			if (action.getTypeName().equals("pause")
					|| action.getTypeName().equals("814"))
			{
				onShow();
			}
			else
				if (action.getTypeName().equals("reset")
						|| action.getTypeName().equals("813"))
				{
					onStop2();
				}
				else
					if (action.getTypeName().equals("toggle")
							|| action.getTypeName().equals("815"))
					{
						onStart();
					}
	}

	@Override
	public void onActionsLoaded(AveGenAction action, List<Map<String, String>> resultList)
	{

	}

	@Override
	public void onViewAction(View v, AveGenAction action)
	{
		handleAction(action);

	}

	private void dispatchEvent(int eventID)
	{
		// Sends the event only when the context is an AVEReaderContext, with the current position
		// as a Float.
		if (getContext() instanceof AVEReaderContext)
		{
			// the player is already released after a reset
			ReaderEvents.dispatchForElement((AVEReaderContext) getContext(), eventID, getLayoutElementDescription(),
					new Object[] { Float.valueOf(mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0) });
		}
	}

}
