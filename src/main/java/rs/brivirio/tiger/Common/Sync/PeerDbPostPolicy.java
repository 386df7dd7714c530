package rs.brivirio.tiger.Common.Sync;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-peer state machine deciding whether/when a send-DB POST should fire to a
 * given peer:
 *
 * <ul>
 *   <li>If {@code peerVersion >= localVersion}, stop tracking the peer and
 *       never send (no need).
 *   <li>On the first tick for a new {@code localVersion}, arm
 *       {@code next_attempt_ms = now + graceMs + jitter} when the peer version
 *       is known (greater than 0), or {@code now} otherwise.
 *   <li>Don't attempt before {@code next_attempt_ms}. On attempt, start the
 *       backoff at {@link #minBackoffMs} or double it (capped at
 *       {@link #maxBackoffMs}) and re-arm the next attempt with fresh jitter.
 *   <li>Only one POST may be in flight across all peers. An in-flight flag
 *       older than {@link #inFlightExpiryMs} is treated as expired.
 * </ul>
 *
 * All public methods are synchronized on {@code this}.
 *
 * <p>The {@code jitter} source is injected so the timeline can be made
 * deterministic.
 */
public final class PeerDbPostPolicy {

    /** Per-peer jitter: returns a sample based on {@code bound}. */
    public interface Jitter {
        long nextMs(long bound);
    }

    private static final class PeerState {
        final long localVersion;
        long nextAttemptMs;
        /**
         * Zero means no attempt yet for this localVersion.
         */
        long backoffMs = 0;

        public PeerState(long localVersion, long nextAttemptMs) {
            this.localVersion = localVersion;
            this.nextAttemptMs = nextAttemptMs;
        }
    }

    private final long graceMs;
    private final long minBackoffMs;
    private final long maxBackoffMs;
    private final long inFlightExpiryMs;
    private final Jitter jitter;

    private final Map<String, PeerState> peers = new HashMap<>();
    private boolean inFlight = false;
    private long inFlightSinceMs = 0;

    public PeerDbPostPolicy(
            long graceMs,
            long minBackoffMs,
            long maxBackoffMs,
            long inFlightExpiryMs,
            Jitter jitter
    ) {
        this.graceMs = graceMs;
        this.minBackoffMs = minBackoffMs;
        this.maxBackoffMs = maxBackoffMs;
        this.inFlightExpiryMs = inFlightExpiryMs;
        this.jitter = jitter;
    }

    /** Clears the in-flight flag; to be called when a POST started after
     *  {@link #shouldPost} returned true has settled. */
    public synchronized void postFinished() {
        inFlight = false;
    }

    /**
     * Decide whether to POST our db to {@code peerId} right now.
     *
     * @param peerId   peer identification string.
     * @param peerVersion last known peer version, or 0 if unknown.
     * @param localVersion our current version.
     * @param nowMs    current time in ms.
     * @return true if the caller should fire a POST now; false otherwise.
     */
    public synchronized boolean shouldPost(
            String peerId, long peerVersion, long localVersion, long nowMs) {
        if (peerVersion >= localVersion) {
            peers.remove(peerId);
            return false;
        }

        PeerState state = peers.get(peerId);
        // A new localVersion replaces the state, which resets the backoff to zero.
        if (state == null || state.localVersion != localVersion) {
            // An unknown peer (version 0) is due at once; a known one waits the grace plus jitter.
            long initial = peerVersion > 0 ? graceMs + jitter.nextMs(graceMs) : 0;
            state = new PeerState(localVersion, nowMs + initial);
            peers.put(peerId, state);
        }
        if (nowMs < state.nextAttemptMs) return false;

        // An expired flag counts as free, so a POST whose postFinished never came cannot block
        // every peer for good. Returning false here leaves this peer's backoff untouched, so it
        // retries on the next tick.
        if (inFlight && (nowMs - inFlightSinceMs) < inFlightExpiryMs) {
            return false;
        }
        inFlight = true;
        inFlightSinceMs = nowMs;

        // The backoff doubles up to the cap, e.g. min 1000, max 8000 gives 1000, 2000, 4000, 8000,
        // 8000.
        long nextBackoff = state.backoffMs == 0
                ? minBackoffMs
                : Math.min(maxBackoffMs, state.backoffMs << 1);
        state.backoffMs = nextBackoff;
        // The re-arm happens at attempt time, not on failure, so even a POST that worked waits out
        // this backoff unless the peer version catches up first.
        state.nextAttemptMs = nowMs + nextBackoff + jitter.nextMs(nextBackoff);
        return true;
    }
}
