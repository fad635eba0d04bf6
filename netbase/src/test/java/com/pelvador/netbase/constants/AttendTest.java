/*
 * Checks that an Attend client receives the flashMsg texts pushed for its own token, in push
 * order, and stops receiving them once it has left.
 */
package com.pelvador.netbase.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pelvador.netbase.stubs.MessageServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttendTest {

    @Test
    public void receivesTheMessagesOfItsTokenUntilItLeaves() throws Exception {
        try (MessageServer server = new MessageServer()) {
            BlockingQueue<String> received = new LinkedBlockingQueue<>();
            ZReqEngine.Attend attend = new ZReqEngine().new Attend(server.url(), "token-1");
            attend.setFlashMsgListener(received::add);
            attend.attend();
            awaitClients(server, "token-1", 1);

            // Pushed first, so if it leaked to token-1 the first poll would return it instead of
            // 欢迎.
            server.push("token-2", "not for this viewer");
            server.push("token-1", "欢迎");
            server.push("token-1", "second");
            assertEquals("欢迎", received.poll(10, TimeUnit.SECONDS));
            assertEquals("second", received.poll(10, TimeUnit.SECONDS));

            attend.disAttend();
            // Waiting for the leave to reach the server keeps the next push from arriving while
            // the client is still joined.
            awaitClients(server, "token-1", 0);
            server.push("token-1", "after leaving");
            assertNull(received.poll(1, TimeUnit.SECONDS));
        }
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 s, then asserts, so a timeout fails showing the
     * count.
     */
    private static void awaitClients(MessageServer server, String token, int count) throws InterruptedException {
        for (int i = 0; i < 100 && server.clients(token) != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, server.clients(token));
    }
}
