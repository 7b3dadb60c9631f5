/*
 * Bridge exposed to JavaScript in a WebView: the page sends notifications as arrays, either as a
 * JSON string or directly, and each is matched on its entries and turned into calls on a
 * ReflowWebViewActivity or the stats controller. The context passed in must be a
 * ReflowWebViewActivity, since every UI action casts to it. Calls that touch the activity go
 * through runOnUiThread because JavaScript interface methods are not called on the UI thread. The
 * last event name and target id are kept for the getters.
 */
package com.ralvavan.dp.reader.reflow;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ralvavan.dp.reader.stats.StatsController;
import com.ralvavan.utils.Debug;
import com.google.gson.Gson;

public class ReflowWebAppInterface
{
	Context activity;

	private String lastEvent;

	private String targetId;

	/** Instantiate the interface and set the context */
	ReflowWebAppInterface(Context c)
	{
		activity = c;
	}

	@JavascriptInterface
	public void handleReaderNotificationJSON(String data)
	{

		Gson gson = new Gson();

		try
		{
			// Gson reads the JSON array into plain objects; parse errors and errors thrown by the
			// handler below are printed and dropped.
			Object[] datas = gson.fromJson(data, Object[].class);
			this.handleReaderNotification(datas);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}

	@JavascriptInterface
	public void handleReaderNotification(final Object[] notification)
	{
		if (notification != null)
		{
			// Share needs at least four entries with a string first; entries 1 and 3 are passed
			// on, and entry 2 is not used.
			if (notification.length >= 4 && ((String) notification[0]).equalsIgnoreCase("share"))
			{
				lastEvent = "share";

				if (Debug.LOGENABLED)
				{
					Log.d("ReflowWebAppInterface", "share");
				}

				((ReflowWebViewActivity) activity).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						((ReflowWebViewActivity) activity).share((String) notification[1], notification[3]);
					}
				});
			}
			else if (notification.length == 2 &&
					((String) notification[0]).equalsIgnoreCase("analyticsArticleChanged") &&
					!TextUtils.isEmpty((String) notification[1]))
			{
				// Tracks a content view for the article id; only an exactly two-entry array with a
				// non-empty id reaches here.
				StatsController.getInstance(activity.getApplicationContext()).trackContentView((String) notification[1]);
			}
			else
			{
				// Every string entry is checked in turn, not only the first, and non-string
				// entries are skipped. Example: ["currentArticleId", "abc"] records
				// currentArticleId, then "abc" matches no name and sets the target id from entry
				// 1, "abc".
				for (Object o : notification)
				{
					if (o instanceof String)
					{

						String notif = (String) o;

						if (notif.equalsIgnoreCase("ready"))
						{
							lastEvent = "ready";

							if (Debug.LOGENABLED)
							{
								Log.d("ReflowWebAppInterface", "ready");
							}

							((ReflowWebViewActivity) activity).runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									((ReflowWebViewActivity) activity).loadIssue();
								}
							});
						}
						else if (notif.equalsIgnoreCase("loaded"))
						{
							lastEvent = "loaded";

							if (Debug.LOGENABLED)
							{
								Log.d("ReflowWebAppInterface", "loaded");
							}
						}
						else if (notif.equalsIgnoreCase("exit"))
						{
							lastEvent = "exit";

							((ReflowWebViewActivity) activity).runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										((ReflowWebViewActivity) activity).finish();
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
							if (Debug.LOGENABLED)
							{
								Log.d("ReflowWebAppInterface", "exit");
							}
						}
						else if (notif.equalsIgnoreCase("currentArticleId"))
						{
							lastEvent = "currentArticleId";

							if (Debug.LOGENABLED)
							{
								Log.d("ReflowWebAppInterface", "currentArticleId");
							}
						}
						else
						{
							// Any unrecognized string takes entry 1 as the target id, whichever
							// entry triggered it.
							final String id = (String) notification[1];
							targetId = id;

							if (Debug.LOGENABLED)
							{
								Log.d("ReflowWebAppInterface", "target id = " + targetId);
							}

							((ReflowWebViewActivity) activity).runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									((ReflowWebViewActivity) activity).setTargetId(id);
								}
							});

						}
					}
				}
			}
		}
		else
		{
			// A null array clears both stored values.
			lastEvent = null;
			targetId = null;

			if (Debug.LOGENABLED)
			{
				Log.d("ReflowWebAppInterface", "notifcation null");
				Log.d("ReflowWebAppInterface", "target id = null");
			}
		}
	}

	public String getLastEvent()
	{
		return lastEvent;
	}

	public String getTargetId()
	{
		return targetId;
	}

}
