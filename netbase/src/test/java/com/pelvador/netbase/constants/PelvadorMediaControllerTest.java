/*
 * The tests run in name order, a_ to d_, because the engine's state is static: a_ creates it once,
 * b_ and later tests rely on it, and each test must leave publishing and receiving stopped for the
 * next. JUnit makes a new controller per test, but every controller reaches the same engine.
 */
package com.pelvador.netbase.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vinny.vinnylive.LiveObs;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The native engine is one per process, as on a device: the first test creates it, the others use it.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PelvadorMediaControllerTest {
    private final LiveObs.LiveCallback callback = new LiveObs.LiveCallback() {
    };
    private final PelvadorMediaController controller =
            new PelvadorMediaController(RuntimeEnvironment.getApplication());

    @Test
    public void a_createsTheEngineOnceAndToastsWhenAskedAgain() {
        // The first creation in the process succeeds without a toast.
        controller.newInstance(callback, false);
        assertEquals(0, ShadowToast.shownToastCount());

        controller.onCreate(callback, true);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("创建失败", ShadowToast.getTextOfLatestToast());

        // A fresh controller fails too, since the engine belongs to the process and not to a
        // controller.
        new PelvadorMediaController(RuntimeEnvironment.getApplication()).newInstance(callback, false);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void b_publishesWithParamsAndStops() {
        assertTrue(controller.setParam("{\"video_bitrate\":800}"));
        assertTrue(controller.star("rtmp://rtmp.media-host.example/live/room1"));
        assertTrue(controller.stop());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void c_refusesPublishingThatDoesNotFitTheState() {
        // With nothing started, a null url or param is refused, and stop has nothing to stop.
        assertFalse(controller.star(null));
        assertFalse(controller.setParam(null));
        assertFalse(controller.stop());

        assertTrue(controller.star("rtmp://rtmp.media-host.example/live/room1"));
        // A second publish while the first is running is refused and toasts; the stop below leaves
        // d_ a clean state.
        assertFalse(controller.star("rtmp://rtmp.media-host.example/live/room2"));
        assertEquals("开始直播失败", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.stop());
    }

    @Test
    public void d_receivesAStreamAndStops() {
        assertFalse(controller.connectRecvStar(null));
        assertFalse(controller.connectRecvStop());
        assertTrue(controller.connectRecvStar("rtmp://rtmp.media-host.example/live/room1"));
        assertTrue(controller.connectRecvStop());
        assertFalse(controller.connectRecvStop());
    }
}
