/*
 * All tests share one MediaService, created before the class and closed after it, since it binds
 * the fixed ports 443 and 80 and a second instance could not bind them. Its live rooms and
 * recordings carry over from test to test, so each test uses a room id of its own. Every call
 * reports on a callback thread, and Answer turns that into a blocking read with the OnSuccess or
 * OnFail outcome checked.
 */
package com.pelvador.netbase.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pelvador.netbase.stubs.MediaService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The calls to the media service, against its stand-in: stubs/hosts sends the service's hosts to it.
 * It takes the webinar calls over HTTPS alone, and its sign check fails each when the sign is made wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaServiceCallsTest {
    private static final String KEY = "key-1";
    private static final String SECRET = "secret-1";
    private static final String TOKEN = "token-1";
    private static MediaService service;

    @BeforeClass
    public static void startService() throws Exception {
        service = new MediaService();
    }

    @AfterClass
    public static void stopService() {
        service.close();
    }

    @Test
    public void startsAndStopsAWebinarOverBothClients() throws Exception {
        Answer started = new Answer();
        ZReqEngine.start("room-a", KEY, SECRET, TOKEN, started);
        JSONObject data = new JSONObject(started.success());
        assertEquals("room-a", data.getString("id"));
        assertEquals("rtmp://rtmp.media-host.example/live/room-a", data.getString("publish_url"));

        Answer stopped = new Answer();
        ZReqEngine.stop("room-a", KEY, SECRET, TOKEN, stopped);
        assertEquals("webinar room-a stopped", stopped.success());
        Answer stoppedAgain = new Answer();
        ZReqEngine.stop("room-a", KEY, SECRET, TOKEN, stoppedAgain);
        assertEquals("webinar room-a is not live", stoppedAgain.failure());

        Answer startedOverOkHttp = new Answer();
        // start2 must give the same data shape as start; room-b is left live, which no other test
        // reads.
        ZReqEngine.start2("room-b", KEY, SECRET, TOKEN, startedOverOkHttp);
        assertEquals("room-b", new JSONObject(startedOverOkHttp.success()).getString("id"));
    }

    @Test
    public void watchSignsAViewerInOnlyWhileTheRoomIsLive() throws Exception {
        start("room-w");
        Answer watching = new Answer();
        // The non-ASCII name must come back unchanged through form encoding, the UTF-8 MD5 sign on
        // both sides and the JSON reply.
        ZReqEngine.watch("room-w", KEY, SECRET, "小明", "ming@example.com", "pass-1", watching);
        JSONObject viewer = new JSONObject(watching.success());
        assertEquals("room-w", viewer.getString("id"));
        assertEquals("小明", viewer.getString("name"));

        stop("room-w");
        Answer late = new Answer();
        ZReqEngine.watch("room-w", KEY, SECRET, "小明", "ming@example.com", "pass-1", late);
        assertEquals("webinar room-w is not live", late.failure());
    }

    @Test
    public void liveUrlComesOnlyWhileTheRoomIsLive() throws Exception {
        Answer early = new Answer();
        // room-l has not been started, so watch-server answers 404 and its message reaches OnFail.
        PelvadorHttpStream.getDirectUrl("room-l", early);
        assertEquals("room room-l is not live", early.failure());

        start("room-l");
        Answer live = new Answer();
        PelvadorHttpStream.getDirectUrl("room-l", live);
        // The success text is the hls url from the reply's data.videourl, not the whole reply.
        assertEquals("http://hls.media-host.example/live/room-l.m3u8", live.success());
        Answer liveFromHttpStream = new Answer();
        HttpStream.getDirectUrl("room-l", liveFromHttpStream);
        assertEquals("http://hls.media-host.example/live/room-l.m3u8", liveFromHttpStream.success());
    }

    @Test
    public void playbackUrlComesOnlyAfterTheRoomStopped() throws Exception {
        start("room-p");
        Answer early = new Answer();
        PelvadorHttpStream.getNewVideoUrl("room-p", early);
        // A recording is kept only when stop runs, so while the room is live hlsvod finds none.
        assertEquals("no recording of room room-p", early.failure());

        stop("room-p");
        Answer recorded = new Answer();
        PelvadorHttpStream.getNewVideoUrl("room-p", recorded);
        assertEquals("http://hls.vod-host.example/vod/room-p.m3u8", recorded.success());
        Answer recordedFromHttpStream = new Answer();
        HttpStream.getNewVideoUrl("room-p", recordedFromHttpStream);
        assertEquals("http://hls.vod-host.example/vod/room-p.m3u8", recordedFromHttpStream.success());
    }

    @Test
    public void rtmpWatchUrlNamesTheRoom() throws Exception {
        Answer url = new Answer();
        // Passes without starting room-r, so this url does not depend on the room being live.
        PelvadorHttpStream.rtmpWatchUrl("room-r", url);
        assertEquals("rtmp://rtmp.media-host.example/live/room-r", url.success());
    }

    /**
     * Calls success so the test fails if the start fails, and so the next call sees the room live.
     */
    private static void start(String id) throws InterruptedException {
        Answer started = new Answer();
        ZReqEngine.start(id, KEY, SECRET, TOKEN, started);
        started.success();
    }

    private static void stop(String id) throws InterruptedException {
        Answer stopped = new Answer();
        ZReqEngine.stop(id, KEY, SECRET, TOKEN, stopped);
        stopped.success();
    }

    /** Takes the one answer of a call, on whatever thread it comes. */
    private static class Answer implements ZReqEngine.ReqCallback, PelvadorHttpStream.ReqNewCallback,
            HttpStream.ReqNewCallback {
        private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

        @Override
        public void OnSuccess(String result) {
            answers.add("OnSuccess " + result);
        }

        @Override
        public void OnFail(String error) {
            answers.add("OnFail " + error);
        }

        String success() throws InterruptedException {
            return take("OnSuccess ");
        }

        String failure() throws InterruptedException {
            return take("OnFail ");
        }

        /**
         * Waits up to 10 s; no answer fails as "no answer", the wrong kind fails showing the
         * answer, and the prefix is cut, so "OnFail webinar room-a is not live" with kind "OnFail
         * " gives "webinar room-a is not live".
         */
        private String take(String kind) throws InterruptedException {
            String answer = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            assertTrue(answer, answer.startsWith(kind));
            return answer.substring(kind.length());
        }
    }
}
