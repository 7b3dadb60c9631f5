/*
 * Shows a progress screen while an UnzipTask extracts the archive named in the launching intent,
 * then hands the outcome back to the caller as the activity result. onCreate reads ZipPath,
 * targetPath and keepTarget, builds the layout, takes a wake lock and starts the task with five
 * listeners. The start listener switches the bar to a 0–100 scale, and the progress listener shows
 * each percentage. Each of the three ending listeners (complete, exception, cancel) releases the
 * wake lock, sets a result and finishes the activity.
 */
package com.ralvavan.zip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.framework.R;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.WakeLockManager;

public class UnzipActivity extends Activity implements View.OnClickListener
{

	private ProgressBar progressBar;
	private TextView statusText;
	private UnzipTask unzipTask;
	private boolean keepTarget;
	private String zipPath;
	private String targetPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.utils_extracting);

		Bundle extras = getIntent().getExtras();
		zipPath = extras.getString("ZipPath");
		targetPath = extras.getString("targetPath");
		keepTarget = extras.getBoolean("keepTarget", false);

		setupLayout();

		WakeLockManager.getInstance(getApplicationContext()).acquireWakeLock();

		// keepTarget becomes the task's inPlace flag, and the archive is not deleted afterwards
		// because deleteZip is passed as false.
		unzipTask = new UnzipTask(getApplicationContext(), zipPath, targetPath, false, keepTarget);
		// The listeners are fields of the activity, so the activity keeps them referenced for as
		// long as it lives.
		unzipTask.addWeakCancelListener(cancelListener);
		unzipTask.addWeakExceptionListener(exceptionListener);		
		unzipTask.addWeakStartListener(startListener);
		unzipTask.addWeakProgressListener(progressListener);
		unzipTask.addWeakCompleteListener(completeListener);
		unzipTask.execute();
	}

	private void setupLayout()
	{
		LinearLayout root = (LinearLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.progress_layout, null);

		progressBar = (ProgressBar) root.findViewById(R.id.progressBar1);
		// The bar stays indeterminate until the task reports its start, when startListener gives
		// it a maximum of 100.
		progressBar.setIndeterminate(true);

		statusText = (TextView) root.findViewById(R.id.textView2);
		statusText.setText(" ");

		Button cancelButton = (Button) root.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);

		setContentView(root);
	}

	@Override
	public void onClick(View v)
	{
		// Only a view tagged "cancel" acts here; the button is disabled first so repeated taps
		// cannot request cancellation again.
		if (v.getTag().toString().contentEquals("cancel"))
		{
			v.setEnabled(false);
			unzipTask.cancel(true);
		}
	}

	private SimpleEvent startListener = new SimpleEvent()
	{
		@Override
		public void performed(Object sender)
		{
			progressBar.setIndeterminate(false);
			progressBar.setMax(100);
			statusText.setText("0 %");
		}
	};

	private GenericEvent<SimpleProgress> progressListener = new GenericEvent<SimpleProgress>()
	{
		@Override
		public void performed(Object sender, final EventArgs<SimpleProgress> args)
		{
			// Progress may arrive off the main thread, so the view updates are posted with
			// runOnUiThread; the value is a whole percentage, so 42 shows as "42 %".
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					progressBar.setProgress(args.getValue().getProgress());
					statusText.setText(args.getValue().getProgress() + " %");
				}
			});
		}
	};

	private GenericEvent<String> completeListener = new GenericEvent<String>()
	{
		@Override
		public void performed(Object sender, EventArgs<String> args)
		{

			WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();

			// The caller gets RESULT_OK with the extraction directory under "result" and the
			// archive path under "ZipPathResult".
			Intent returnIntent = new Intent();
			returnIntent.putExtra("result", targetPath);
			returnIntent.putExtra("ZipPathResult", zipPath);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
	};

	private GenericEvent<Exception> exceptionListener = new GenericEvent<Exception>()
	{
		@Override
		public void performed(Object sender, final EventArgs<Exception> args)
		{

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
					Intent returnIntent = new Intent();
					// The exception's message, which may be null, is returned under ResultError
					// with RESULT_CANCELED; this extra lets callers tell a failure from a user
					// cancel.
					returnIntent.putExtra("ResultError", args.getValue().getMessage());
					setResult(RESULT_CANCELED, returnIntent);
					finish();
				}
			});
		}
	};

	private SimpleEvent cancelListener = new SimpleEvent()
	{
		@Override
		public void performed(Object sender)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
					// A user cancel returns RESULT_CANCELED with no extras, unlike the error path.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	};

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
