package com.zenletro.engineroom.heatmiserneoss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the app as a device would under Robolectric: it follows the activities the app starts,
 * finishes and hands results back, lets the main looper's clock run and waits for the app's
 * background work (AsyncTask calls to the server) in between.
 */
public class AppDriver {
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final List<Integer> requestCodes = new ArrayList<>();
	/** The activity opened last. */
	Activity last;
	/** The app's AsyncTasks not yet done; they still run one after another, as on a device. */
	static final AtomicInteger pending = new AtomicInteger();

	public AppDriver() {
		// Counted before queuing, so waitBackground never sees 0 while a task is queued but not
		// yet running. SERIAL_EXECUTOR keeps the tasks in order.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			pending.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					// Decremented in finally, so a task that throws still lets waits end.
					pending.decrementAndGet();
				}
			});
		});
	}

	/** Starts the activity the manifest names as the launcher. */
	public Activity launch() {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(main);
	}

	public Activity start(Intent intent) {
		push(intent, -1);
		// run(0) lets the app settle without moving the clock.
		run(0);
		return current();
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets ms of the app's time pass (delayed posts run), following the screens it opens. */
	public Activity run(long ms) {
		for (long passed = 0; ; passed += 100) {
			// A round is quiet when no task was waited for and no screen changed. Two quiet rounds
			// in a row end settling, and 50 rounds is the limit, so an app that keeps changing
			// cannot hang the test.
			for (int round = 0, quiet = 0; quiet < 2 && round < 50; round++) {
				boolean waited = !waitBackground();
				shadowOf(Looper.getMainLooper()).idle();
				boolean changed = follow();
				quiet = (waited || changed) ? 0 : quiet + 1;
			}
			if (passed >= ms) {
				return current();
			}
			// The clock moves in steps of at most 100 ms, with settling after each step, so
			// screens opened by delayed posts are followed in time. For example, run(250) moves
			// 100, 100, then 50 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - passed)));
		}
	}

	/** Waits ms of real time for the app's own threads (not AsyncTasks), then lets it settle. */
	public Activity sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return run(0);
	}

	/** Clicks a view of the current screen and lets the app settle. */
	public Activity click(int id) {
		current().findViewById(id).performClick();
		return run(0);
	}

	/** Taps the items of the current screen's list or grid at these positions. */
	public Activity tap(int listId, int... positions) {
		AbsListView list = (AbsListView) current().findViewById(listId);
		for (int position : positions) {
			// Each item view is made fresh from the adapter, and id equals position. Handlers that
			// read the view's tag need getView to set it.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		return run(0);
	}

	/** Presses Back on the current screen. */
	public Activity back() {
		current().onBackPressed();
		return run(0);
	}

	/** True when nothing had to be waited for. */
	static boolean waitBackground() {
		boolean idle = true;
		// idle turns false after the first wait. After 5 s of real time it gives up and reports
		// that it waited, leaving the tasks running.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; idle = false) {
			if (pending.get() == 0) {
				return idle;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return idle;
	}

	/** Opens what the app started and closes what it finished; true when anything changed. */
	boolean follow() {
		boolean changed = false;
		ShadowActivity.IntentForResult next;
		// Robolectric hands the started activities back newest first: open them in the order started.
		List<ShadowActivity.IntentForResult> started = new ArrayList<>();
		// The queue is the whole app's: any activity's shadow reads it, even once all are finished.
		while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
			// Adding at index 0 turns the newest-first order back into start order.
			started.add(0, next);
		}
		for (ShadowActivity.IntentForResult intent : started) {
			if (!stack.isEmpty()) {
				// The covered screen is paused and stopped, as a device would do.
				stack.get(stack.size() - 1).pause().stop();
			}
			push(intent.intent, intent.requestCode);
			changed = true;
		}
		// Walks from the top, so removing by index does not shift entries still to be visited.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				boolean top = i == stack.size() - 1;
				// -1, as start() pushes, means no result is expected. The bottom screen has no one
				// to take a result.
				if (requestCodes.get(i) >= 0 && i > 0) {
					shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(),
							shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
				}
				// Only the top screen is running. Those below were stopped when they were covered.
				if (top) {
					stack.get(i).pause().stop();
				}
				stack.get(i).destroy();
				stack.remove(i);
				requestCodes.remove(i);
				// The screen beneath is resumed only if the finished one was on top. A screen that
				// is itself finishing is closed on a later pass of this loop.
				if (top && !stack.isEmpty() && i == stack.size() && !stack.get(i - 1).get().isFinishing()) {
					stack.get(i - 1).restart().resume();
				}
				changed = true;
			}
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	void push(Intent intent, int requestCode) {
		try {
			// The component must name an activity class on the test classpath.
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			stack.add(Robolectric.buildActivity(type, intent));
			requestCodes.add(requestCode);
			// Set before setup(), so follow() finds activities started from onCreate.
			last = stack.get(stack.size() - 1).get();
			stack.get(stack.size() - 1).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a user sees on the current screen, in layout order. */
	public List<String> visibleTexts() {
		List<String> texts = new ArrayList<>();
		collect(current().getWindow().getDecorView(), texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		// isShown also checks ancestors, so a hidden subtree is skipped whole. Empty texts are
		// left out.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
