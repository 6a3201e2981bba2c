// Stand-in for the host: the plain server's scheduler.
package standin;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Sync tasks run by tick on the main thread; async ones on a small pool. */
final class StandinScheduler implements BukkitScheduler {
	private final Map<Integer, Task> queued = new ConcurrentSkipListMap<>();
	private final Set<Integer> running = ConcurrentHashMap.newKeySet();
	private final AtomicInteger ids = new AtomicInteger();
	private final ExecutorService pool = Executors.newFixedThreadPool(4, work -> {
		final Thread thread = new Thread(work, "Standin async");
		thread.setDaemon(true);
		return thread;
	});
	private int busy;
	private volatile long currentTick;

	/** A scheduled task. */
	private final class Task implements BukkitTask {
		private final int id = ids.incrementAndGet();
		private final Runnable runnable;
		private final long nextRun;

		private Task(final Runnable runnable, final long delay) {
			this.runnable = runnable;
			this.nextRun = currentTick + delay;
		}

		@Override
		public int getTaskId() {
			return id;
		}

		@Override
		public void cancel() {
			queued.remove(id);
		}

		private void run() {
			running.add(id);
			try {
				runnable.run();
			} catch (final Throwable t) {
				Bukkit.getLogger().log(Level.WARNING, "Task #" + id + " generated an exception", t);
			} finally {
				running.remove(id);
			}
		}
	}

	/** Runs the work on the pool, counted until it ends so that {@link #waitIdle()} waits for it. */
	synchronized void async(final Runnable work) {
		busy++;
		pool.execute(() -> {
			try {
				work.run();
			} finally {
				synchronized (this) {
					busy--;
					notifyAll();
				}
			}
		});
	}

	/** Waits until no async work is left. */
	synchronized void waitIdle() {
		while (busy > 0)
			try {
				wait();
			} catch (final InterruptedException ex) {
				Thread.currentThread().interrupt();
				return;
			}
	}

	/** One tick: runs the sync tasks that are due. */
	void tick() {
		currentTick++;
		for (final Task task : new ArrayList<>(queued.values()))
			if (task.nextRun <= currentTick && queued.remove(task.id) != null)
				task.run();
	}

	void shutdown() {
		pool.shutdownNow();
	}

	@Override
	public boolean isCurrentlyRunning(final int taskId) {
		return running.contains(taskId);
	}

	@Override
	public BukkitTask runTask(final Plugin plugin, final Runnable task) {
		return runTaskLater(plugin, task, 0);
	}

	@Override
	public BukkitTask runTaskAsynchronously(final Plugin plugin, final Runnable task) {
		final Task scheduled = new Task(task, 0);
		async(scheduled::run);
		return scheduled;
	}

	@Override
	public BukkitTask runTaskLater(final Plugin plugin, final Runnable task, final long delay) {
		final Task scheduled = new Task(task, Math.max(0, delay));
		queued.put(scheduled.id, scheduled);
		return scheduled;
	}
}
