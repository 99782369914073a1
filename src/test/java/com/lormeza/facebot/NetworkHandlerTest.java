/*
 * Runs NetworkHandler against LoopbackServer: listeners registered through the static add and
 * remove calls get each reply or error, the body carries the model name and both images as JPEG
 * data URIs, an empty image sends nothing, and an auth failure is reported once per request, not
 * retried. Each test removes its own listeners, since the list is static.
 */
package com.lormeza.facebot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NetworkHandlerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Records replies and errors in one list, errors prefixed with "error ", so their order and
     * count can be checked together.
     */
    static class Heard implements NetworkHandler.IRESPONSE {
        final List<String> replies = new CopyOnWriteArrayList<>();

        @Override
        public void onReceived(String response) {
            replies.add(response);
        }

        @Override
        public void onError(String response) {
            replies.add("error " + response);
        }
    }

    @Test
    public void sendsBothImagesAsDataUrisAndTellsEveryAddedListener() throws Exception {
        String reply = "{\"pair_1\":{\"distance\":\"0.1\"}}";
        LoopbackServer.answer(200, reply);
        Heard one = new Heard(), two = new Heard(), removed = new Heard();
        NetworkHandler.addToResponsesList(one);
        NetworkHandler.addToResponsesList(two);
        NetworkHandler.addToResponsesList(removed);
        // Added and then removed, so it must hear nothing, which shows that removal works.
        NetworkHandler.removeToResponsesList(removed);

        new NetworkHandler(context, "AAA", "BBB").execute();
        // The test expects that once two has its reply, one has it as well.
        Start.idleUntil(() -> !two.replies.isEmpty());
        NetworkHandler.removeToResponsesList(one);
        NetworkHandler.removeToResponsesList(two);

        assertEquals(List.of(reply), one.replies);
        assertEquals(List.of(reply), two.replies);
        assertTrue(removed.replies.isEmpty());
        JSONObject body = new JSONObject(LoopbackServer.bodies.get(0));
        assertEquals("OpenFace", body.getString("model_name"));
        JSONObject images = body.getJSONArray("img").getJSONObject(0);
        assertEquals("data:image/jpeg;base64,AAA", images.getString("img1"));
        assertEquals("data:image/jpeg;base64,BBB", images.getString("img2"));
    }

    @Test
    public void anEmptyImageSendsNothing() throws Exception {
        LoopbackServer.answer(200, "{}");
        Heard heard = new Heard();
        NetworkHandler.addToResponsesList(heard);

        // The first call has an empty image; the single recorded body below, which holds AAA,
        // proves that it sent no request.
        NetworkHandler.postNewComment(context, "", "BBB");
        NetworkHandler.postNewComment(context, "AAA", "BBB");
        Start.idleUntil(() -> !heard.replies.isEmpty());
        NetworkHandler.removeToResponsesList(heard);

        assertEquals(1, LoopbackServer.bodies.size());
        assertTrue(LoopbackServer.bodies.get(0).contains("AAA"));
    }

    @Test
    public void anAuthFailureReachesTheListenersWithoutEndlessRetries() throws Exception {
        // Volley reports a 401 as AuthFailureError, and this test checks that it is reported
        // rather than retried.
        LoopbackServer.answer(401, "");
        Heard heard = new Heard();
        NetworkHandler.addToResponsesList(heard);

        new NetworkHandler(context, "AAA", "BBB").execute();
        // Sends through both entry points, so each one should produce a single request and a
        // single callback.
        NetworkHandler.postNewComment(context, "AAA", "BBB");
        Start.idleUntil(() -> heard.replies.size() == 2);
        NetworkHandler.removeToResponsesList(heard);

        // Two bodies for two calls means neither call was retried.
        assertEquals(2, LoopbackServer.bodies.size());
        // Only the second callback is checked; its text starts with the class name of the Volley
        // error.
        assertTrue(heard.replies.get(1).startsWith("error com.android.volley.AuthFailureError"));
    }
}
