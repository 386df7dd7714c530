/*
 * Races connection plans from routePlanner and returns the mi0 of the first plan that finishes
 * without a failure. tryConnect obtains one plan: a plan already done is returned at once, a ks
 * plan returns its stored result, and any other plan is added to connectingPlans and scheduled on
 * the task runner. c() launches a new plan at most every 250 ms while others are in flight.
 * Between launches it waits for results on routeQueue, removes the finished plan from
 * connectingPlans, and records IOException failures. The finally block cancels whatever is still
 * connecting.
 */
package unnamed;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

public final class ExchangeFinder implements tr {
  public final vi0 routePlanner;
  public final xr0 taskRunner;
  public long nextAttemptNanos;
  public final CopyOnWriteArrayList connectingPlans;
  public final LinkedBlockingDeque routeQueue;

  public ExchangeFinder(vi0 routePlanner, xr0 taskRunner) {
    taskRunner.getClass();
    this.routePlanner = routePlanner;
    this.taskRunner = taskRunner;
    // On the first pass connectingPlans is empty, so tryConnect runs whatever this value is.
    this.nextAttemptNanos = Long.MIN_VALUE;
    this.connectingPlans = new CopyOnWriteArrayList();
    this.routeQueue = new LinkedBlockingDeque();
  }

  /**
   * For each plan, a non-null retry plan from a() is queued at the back of routePlanner.p, and
   * then the whole list is cleared.
   */
  public final void cancelPlans() {
    Iterator it = this.connectingPlans.iterator();
    while (it.hasNext()) {
      nl0 plan = (nl0) it.next();
      plan.cancel();
      nl0 retryPlan = plan.a();
      if (retryPlan != null) {
        this.routePlanner.p.addLast(retryPlan);
      }
    }
    this.connectingPlans.clear();
  }

  public final ml0 tryConnect() {
    // If routePlanner.a(null) is false, no plan is started and null is returned.
    if (this.routePlanner.a(null)) {
      nl0 plan;
      try {
        plan = this.routePlanner.b();
      } catch (Throwable th) {
        // An exception from b() becomes a ks plan, and the caller receives its stored result.
        plan = new ks(th);
      }
      if (plan.c()) {
        return new ml0(plan, null, null, 6);
      }
      if (plan instanceof ks) {
        return ((ks) plan).a;
      }
      // The plan is added before it is scheduled, so it is already listed when c() removes it
      // after its result is taken from routeQueue.
      this.connectingPlans.add(plan);
      this.taskRunner
          .d()
          .d(
              new ns(
                  b21.b + " connect " + this.routePlanner.i.h.f(),
                  plan,
                  this),
              0L);
    }
    return null;
  }

  public final mi0 c() {
    try {
      IOException failure = null;
      try {
        while (!this.connectingPlans.isEmpty() || this.routePlanner.a(null)) {
          if (this.routePlanner.k.t) {
            throw new IOException("Canceled");
          }
          long nanoTime = System.nanoTime();
          long waitNanos = this.nextAttemptNanos - nanoTime;
          ml0 result;
          // With plans in flight and under 250 ms since the last launch, this only waits out the
          // rest. For example, with a launch at 0 ms and now at 100 ms, it waits up to 150 ms.
          if (!this.connectingPlans.isEmpty() && waitNanos > 0L) {
            result = null;
          } else {
            result = tryConnect();
            waitNanos = 250000000L;
            this.nextAttemptNanos = nanoTime + 250000000L;
          }
          if (result == null) {
            TimeUnit timeUnit = TimeUnit.NANOSECONDS;
            if (!this.connectingPlans.isEmpty()
                && (result = (ml0) this.routeQueue.poll(waitNanos, timeUnit)) != null) {
              this.connectingPlans.remove(result.a);
            } else {
              result = null;
            }
            if (result == null) {
              continue;
            }
          }
          // A result with neither a next plan nor a failure ends the race. The other plans are
          // cancelled, and a plan that is not yet done is finished through f(), whose result is
          // checked the same way.
          if (result.b == null && result.c == null) {
            cancelPlans();
            if (!result.a.c()) {
              result = result.a.f();
            }
            if (result.b == null && result.c == null) {
              return result.a.b();
            }
          }
          Throwable cause = result.c;
          if (cause != null) {
            // Throwables that are not IOExceptions are rethrown at once, after the finally block
            // cancels the plans.
            if (!(cause instanceof IOException)) {
              throw cause;
            }
            // The first IOException is kept, and each later one is passed to cx0.a together with
            // it.
            if (failure == null) {
              failure = (IOException) cause;
            } else {
              cx0.a(failure, cause);
            }
            // A failure of type no stops the loop instead of trying more plans.
            if (cause instanceof no) {
              break;
            }
          }
          nl0 nextPlan = result.b;
          if (nextPlan != null) {
            this.routePlanner.p.addFirst(nextPlan);
          }
        }
      } finally {
        cancelPlans();
      }
      // This is reached only when the loop ends without success. With no recorded failure,
      // getClass() throws NullPointerException.
      failure.getClass();
      throw failure;
    } catch (Throwable thrown) {
      // Checked exceptions pass through sneakyThrow unwrapped.
      throw sneakyThrow(thrown);
    }
  }

  public final vi0 e() {
    return this.routePlanner;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
