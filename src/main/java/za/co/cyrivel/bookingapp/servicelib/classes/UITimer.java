/*
 * Wraps one delayed post on a Handler, so the task runs on that handler's thread after the
 * interval.
 */
package za.co.cyrivel.bookingapp.servicelib.classes;

import android.os.Handler;

/**
 * Runs a task on the handler's thread once the interval has passed after start. Stopping before
 * then cancels the task.
 */
public class UITimer
{
	private Handler _handler;
	private Runnable _task;
	private int _intervalMs;

	public UITimer(Handler handler, Runnable task, int intervalMs)
	{
		_handler = handler;
		_task = task;
		_intervalMs = intervalMs;
	}

	public void start()
	{
		// Each start posts another run, so calling it twice before the delay ends runs the task
		// twice.
		_handler.postDelayed(_task, _intervalMs);
	}

	public void stop()
	{
		// Removes every pending post of this task, including ones from repeated starts.
		_handler.removeCallbacks(_task);
	}
}
