/*
 * Pins PeerDbPostPolicy's timing with fixed numbers. Each shouldPost call passes a peer id, the
 * peer's version, this display's version and a time in milliseconds.
 */
package rs.brivirio.tiger.Common.Sync;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PeerDbPostPolicy: only older peers, after the grace, with a doubling capped backoff, one post at a time. */
public class PeerDbPostPolicyTest {
    /**
     * 2000 ms grace, 1000 ms first backoff, a 4000 ms cap, and 10000 ms before an unfinished post
     * expires. The last function always returns 0, so the times below are exact.
     */
    private final PeerDbPostPolicy policy = new PeerDbPostPolicy(2000, 1000, 4000, 10000, bound -> 0);

    @Test
    public void olderKnownPeerWaitsGraceThenBacksOffDoublingToCap() {
        // Equal versions leave nothing to post.
        assertFalse(policy.shouldPost("a", 5, 5, 0));
        assertFalse(policy.shouldPost("a", 4, 5, 0));
        assertTrue(policy.shouldPost("a", 4, 5, 2000));
        policy.postFinished();
        assertFalse(policy.shouldPost("a", 4, 5, 2999));
        assertTrue(policy.shouldPost("a", 4, 5, 3000));
        policy.postFinished();
        assertFalse(policy.shouldPost("a", 4, 5, 4999));
        assertTrue(policy.shouldPost("a", 4, 5, 5000));
        policy.postFinished();
        assertTrue(policy.shouldPost("a", 4, 5, 9000));
        policy.postFinished();
        // The gaps after each finished post run 1000, 2000, 4000, then 4000 again at the cap, so
        // 9000 plus 4000 gives 13000.
        assertFalse(policy.shouldPost("a", 4, 5, 12999));
        assertTrue(policy.shouldPost("a", 4, 5, 13000));
    }

    @Test
    public void onePostInFlightAcrossPeersUntilFinishedOrExpired() {
        assertTrue(policy.shouldPost("a", 0, 5, 0));
        assertFalse(policy.shouldPost("b", 0, 5, 0));
        // The post for a is still open, but 10000 ms have passed, so b may post.
        assertTrue(policy.shouldPost("b", 0, 5, 10000));
        assertFalse(policy.shouldPost("c", 0, 5, 10000));
        policy.postFinished();
        assertTrue(policy.shouldPost("c", 0, 5, 10000));
    }
}
