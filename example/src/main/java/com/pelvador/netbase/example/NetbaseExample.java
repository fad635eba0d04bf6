package com.pelvador.netbase.example;

import com.pelvador.netbase.constants.PelvadorHttpStream;
import com.pelvador.netbase.constants.PelvadorMediaController;
import com.pelvador.netbase.constants.ZReqEngine;
import com.pelvador.netbase.stubs.MediaService;
import com.pelvador.netbase.stubs.MessageServer;
import com.vinny.vinnylive.LiveObs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's part in a live webinar, against the stand-ins of stubs/, printing each answer as it comes.
 * Robolectric's sandbox is its Android host, so it runs as a JUnit class; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NetbaseExample {
    private static final String ROOM = "room-1001";
    private static final String KEY = "demo-app-key";
    private static final String SECRET = "demo-app-secret";
    private static final String TOKEN = "demo-access-token";

    @Test
    public void liveWebinar() throws Exception {
        try (MediaService service = new MediaService(); MessageServer messages = new MessageServer()) {
            Printer printer = new Printer();
            ZReqEngine.start(ROOM, KEY, SECRET, TOKEN, printer.named("ZReqEngine.start"));
            // optString yields an empty string when publish_url is absent rather than throwing.
            String publishUrl = new JSONObject(printer.next()).optString("publish_url");

            PelvadorMediaController controller = new PelvadorMediaController(RuntimeEnvironment.getApplication());
            controller.newInstance(new LiveObs.LiveCallback() {
            }, true);
            System.out.println("PelvadorMediaController.star(" + publishUrl + "): " + controller.star(publishUrl));

            PelvadorHttpStream.getDirectUrl(ROOM, printer.named("PelvadorHttpStream.getDirectUrl"));
            // The answer is only printed; waiting for it keeps the watch call after the live url
            // call.
            printer.next();
            ZReqEngine.watch(ROOM, KEY, SECRET, "viewer", "viewer@example.com", "secret", printer.named("ZReqEngine.watch"));
            printer.next();

            // Attend is an inner class and needs a ZReqEngine instance to be created.
            ZReqEngine.Attend attend = new ZReqEngine().new Attend(messages.url(), TOKEN);
            BlockingQueue<String> flashes = new LinkedBlockingQueue<>();
            attend.setFlashMsgListener(flashes::add);
            attend.attend();
            // Waits up to 100 × 100 ms, about 10 s, for the client to join under TOKEN, because a
            // push reaches only clients joined at that moment and would otherwise be lost.
            for (int i = 0; i < 100 && messages.clients(TOKEN) == 0; i++) {
                Thread.sleep(100);
            }
            messages.push(TOKEN, "Hello from the presenter");
            System.out.println("Attend onFlash: " + flashes.poll(10, TimeUnit.SECONDS));
            attend.disAttend();

            System.out.println("PelvadorMediaController.stop(): " + controller.stop());
            ZReqEngine.stop(ROOM, KEY, SECRET, TOKEN, printer.named("ZReqEngine.stop"));
            printer.next();
            PelvadorHttpStream.getNewVideoUrl(ROOM, printer.named("PelvadorHttpStream.getNewVideoUrl"));
            printer.next();
            PelvadorHttpStream.rtmpWatchUrl(ROOM, printer.named("PelvadorHttpStream.rtmpWatchUrl"));
        }
    }

    /** Prints each answer of a call as it comes and hands it to the example's thread. */
    private static class Printer {
        /**
         * Shared by every Callback of this Printer; callbacks add from their own threads and next
         * takes on the test thread.
         */
        private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

        Callback named(String call) {
            return new Callback(call);
        }

        String next() throws InterruptedException {
            return answers.poll(10, TimeUnit.SECONDS);
        }

        class Callback implements ZReqEngine.ReqCallback, PelvadorHttpStream.ReqNewCallback {
            private final String call;

            Callback(String call) {
                this.call = call;
            }

            @Override
            public void OnSuccess(String result) {
                System.out.println(call + " OnSuccess: " + result);
                answers.add(result);
            }

            @Override
            public void OnFail(String error) {
                System.out.println(call + " OnFail: " + error);
                // Failures are queued too, so next returns whichever answer came and does not wait
                // the full 10 s just because a call failed.
                answers.add(error);
            }
        }
    }
}
