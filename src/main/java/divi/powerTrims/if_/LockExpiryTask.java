package divi.powerTrims.if_;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Releases a motion lock when its time is up.
 */
final class LockExpiryTask extends BukkitRunnable {
    private final MotionLocks.Lock lock;

    LockExpiryTask(MotionLocks.Lock lock) {
        this.lock = lock;
    }

    @Override
    public void run() {
        lock.close();
    }
}
