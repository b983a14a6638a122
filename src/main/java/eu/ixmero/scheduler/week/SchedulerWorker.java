/*
 * Runs the single worker loop of a MasterScheduler. Each round takes one scheduler from the
 * master's queues, snapshots first, then polls the synchronization string until it holds a
 * confirmed read lock ('R') for that scheduler, giving up when the state is 'E'. Holding the lock,
 * it either refreshes the eight day strings or writes a snapshot's days, waiting on dayLatch for
 * their echoes within the lock timeout; a write then requests a write lock ('w') and waits for
 * 'W'. Each path ends in master.unlock except a fast read with more work queued, which keeps the
 * lock for the next scheduler.
 */
package eu.ixmero.scheduler.week;

import eu.ixmero.device2.StringValue;
import eu.ixmero.scheduler.week.MasterScheduler.SchedulerSnapshot;
import eu.ixmero.scheduler.week.MasterScheduler.SyncString;
import eu.ixmero.util.AppLog;
import eu.ixmero.value.ValueStatus;

import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class SchedulerWorker implements Runnable {

  private final MasterScheduler master;

  private SchedulerWorker(final MasterScheduler master) {
    this.master = master;
  }

  public static Runnable create(final MasterScheduler master) {
    return new SchedulerWorker(master);
  }

  @Override
  public void run() {
    while (true) {

      try {

        // Take the next scheduler to process.
        while (true) {
          synchronized (master.queueLock) {

            // Blocks until a slave adds work and notifies queueLock.
            while ((master.pendingQueue.isEmpty() && master.pendingSnapshots.isEmpty())) {
              master.queueLock.wait();
            }

            // snapshots take precedence over plain refreshes
            final SchedulerSnapshot snapshot = master.pendingSnapshots.poll();
            if (snapshot != null) {
              master.currentSchedulerNumber = snapshot.schedulerNumber;
              master.currentSnapshot = snapshot;
              break;
            }

            master.currentSchedulerNumber = master.pendingQueue.poll();
            if (master.currentSchedulerNumber != null) {
              master.currentSnapshot = null;
              break;
            }
          }
        }

        if (master.currentSchedulerNumber == null) {
          AppLog.warn("Current Scheduler is null");
          Thread.sleep(1000);
          continue;
        }

      } catch (final InterruptedException ex) {
        // An interrupted wait sleeps a second and takes from the queues again.
        AppLog.warn("Taking fron queue interrupted", ex);
        try {
          Thread.sleep(1000);
        } catch (final InterruptedException ex1) {
        }

        continue;
      }

      // Lock loop: each continue below returns here with mutex released, and an exception sleeps a
      // second and retries the same scheduler.
      while (true) {
        try {

          int timeout;

          synchronized (master.mutex) {
            master.syncString = null;
            // The listener's answer sets syncString and notifies mutex, ending the one-second wait
            // early.
            master.syncStringUnit.refresh(true, false);
            master.mutex.wait(1000);

            // no answer to the refresh yet
            if (master.syncString == null) {
              continue;
            }

            final SyncString syncString = SyncString.parse(master.syncString);

            if (master.syncStringUnit.getStringValue().getStatus() != ValueStatus.KNOWN) {
              continue;
            }

            // someone else holds the lock, wait ...
            if ((syncString != null) && syncString.valid
                && !syncString.uid.equals(master.randomId)) {
              master.mutex.wait(1000);
              continue;
            }

            // A free lock is requested as a read lock for 15 seconds under this master's uid;
            // lockStartTime starts the budget and the answer is checked on the next pass.
            if ((syncString == null) || !syncString.valid) {
              final SyncString s = new SyncString();
              s.state = 'r';
              s.valid = true;
              s.timeoutSeconds = 15;
              s.schedulerNumber = master.currentSchedulerNumber;
              s.uid = master.randomId; // this is uid of our master.
              s.version = 0;

              new StringBuilder("LOCKING WITH: ").append(s.build());
              master.syncStringUnit.setValue(s.build());
              master.lockStartTime = System.currentTimeMillis();
              master.mutex.wait(1000);
              continue;
            } else if (syncString.valid
                && ((syncString.schedulerNumber != master.currentSchedulerNumber))
                && (syncString.timeoutSeconds >= 5)) {
              // our lock is held for another scheduler number, relock with the current one
              syncString.state = 'r';
              // Reached only with this master's uid, since a valid foreign uid was handled above;
              // the old timeout is kept and lockStartTime is not restarted.
              syncString.valid = true;
              syncString.schedulerNumber = master.currentSchedulerNumber;
              syncString.version = 0;

              new StringBuilder("RELOCKING WITH: ").append(syncString.build());
              master.syncStringUnit.setValue(syncString.build());
              master.mutex.wait(1000);
              continue;
            } else if (syncString.state == 'E') {

              // End state 'E' marks the slaves unknown before releasing; a later day update sets
              // them known again.
              for (final SlaveScheduler x : master.schedulerSlaves.get(master.currentSchedulerNumber)) {
                x.setStatus(ValueStatus.UNKNOWN);
              }

              master.unlock(System.currentTimeMillis() - master.lockStartTime);
              break;
            }

            // The only state that lets us go on is a confirmed read lock.
            if (syncString.state != 'R') {
              continue;
            }

            // Seconds granted by the lock, used to bound both latch waits.
            timeout = syncString.timeoutSeconds;
          }

          AppLog.info("WE HAVE LOCK and we have lock for "
              + (System.currentTimeMillis() - master.lockStartTime)
              + "ms");

          if (master.currentSnapshot == null) {

            // read all days of the current scheduler
            master.dayLatch = new CountDownLatch(8);
            // Each refreshed day echoes through the day listener, which counts down for the held
            // scheduler.
            for (final StringValue v : master.dayUnits) {
              v.refresh(false, false);
            }

            // With timeout 15 and 3200 ms since the request, the wait below is 15 - 3 - 1 = 11
            // seconds.
            long difference = System.currentTimeMillis() - master.lockStartTime;

            // wait at most for the remaining lock time, less one second
            master.dayLatch.await(timeout - (difference / 1000) - 1, TimeUnit.SECONDS);

            difference = System.currentTimeMillis() - master.lockStartTime;

            // take the next queued scheduler without unlocking
            if (!master.pendingQueue.isEmpty() && (difference < 1000)) {
              // The lock stays held: the next round sees this uid with another scheduler number
              // and takes the relock branch.
              break;
            }

            master.unlock(difference);
            break;
          }

          // Eight day strings with two null give minSize 8 and a count of six.
          final int minSize = Math.min(master.dayUnits.size(), master.currentSnapshot.dayStrings.size());
          // one count for each day string written: days that were not ready (null) are left out
          master.dayLatch = new CountDownLatch(minSize - Collections.frequency(master.currentSnapshot.dayStrings.subList(0, minSize), null));
          for (int i = 0; i < minSize; i++) {
            if (master.currentSnapshot.dayStrings.get(i) == null) {
              continue;
            }

            master.dayUnits.get(i).setValue(master.currentSnapshot.dayStrings.get(i));
          }

          // With timeout 15 and 2500 ms elapsed, the wait below is 15 - 2 - 5 = 8 seconds.
          final long difference = System.currentTimeMillis() - master.lockStartTime;
          // leave five seconds of the lock time for the commit
          master.dayLatch.await(timeout - (difference / 1000) - 5, TimeUnit.SECONDS);

          // Some written day never echoed back; refreshing the slaves queues their position to be
          // read again before the lock is released.
          if (master.dayLatch.getCount() != 0) {
            AppLog.warn("Unable to save all scheduler days, remaining="
              + master.dayLatch.getCount());

            for (final SlaveScheduler x : master.schedulerSlaves.get(master.currentSchedulerNumber)) {
              x.refresh(false, false);
            }

            master.unlock(System.currentTimeMillis() - master.lockStartTime);
            break;
          }

          // Write lock request, version 1; after one five-second wait the loop below polls once a
          // second.
          final SyncString s = new SyncString();
          s.state = 'w';
          s.valid = true;
          s.timeoutSeconds = 15;
          s.schedulerNumber = master.currentSchedulerNumber;
          s.uid = master.randomId;
          s.version = 1;
          boolean somethingWrong = false;

          synchronized (master.mutex) {

            new StringBuilder("LOCKING WITH WRITE: ").append(s.build());
            master.syncStringUnit.setValue(s.build());
            master.mutex.wait(5000);

            // wait until the write lock is confirmed with 'W'
            while (true) {
              // 'w' keeps polling; an unknown status, unparsable string, invalid flag, foreign
              // uid, other scheduler number or any other state aborts the commit.
              master.syncStringUnit.refresh(true, false);
              master.mutex.wait(1000);

              final SyncString sx = SyncString.parse(master.syncString);
              if ((master.syncStringUnit.getStringValue().getStatus() != ValueStatus.KNOWN)
                  || (sx == null)
                  || !sx.valid
                  || !sx.uid.equals(master.randomId)
                  || (sx.schedulerNumber != master.currentSchedulerNumber)
                  || ((sx.state != 'W') && (sx.state != 'w'))) {
                somethingWrong = true;
                break;
              }

              if (sx.state == 'W') {
                break;
              }
            }

          }

          if (somethingWrong) {
            AppLog.warn("Error commiting scheduler");

            // On a failed commit the slaves re-read their days so they show what the controller
            // holds.
            for (final SlaveScheduler x : master.schedulerSlaves.get(master.currentSchedulerNumber)) {
              x.refresh(false, false);
            }

            master.unlock(System.currentTimeMillis() - master.lockStartTime);
            break;
          }

          // Success: the lock is released and the outer loop takes the next scheduler.
          master.unlock(System.currentTimeMillis() - master.lockStartTime);

          break; // outer
        } catch (final Exception ex) {
          // A failure anywhere in the lock loop retries it after a second with the same scheduler
          // still current.
          AppLog.warn("SchedulerMaster main cycle exception", ex);

          try {
            Thread.sleep(1000);
          } catch (final InterruptedException e) {
            AppLog.warn("SchedulerMaster main cycle wait exception", ex);
          }
        }

      }

    }

  }
}
