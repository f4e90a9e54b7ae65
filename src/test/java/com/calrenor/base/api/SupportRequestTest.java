/*
 * Submits two support requests through HttpService's singleton to the local SdkServer and checks
 * the ids that come back through RequestCallback.
 */
package com.calrenor.base.api;

import static org.junit.Assert.assertEquals;

import com.android.network.client.RequestCallback;
import com.calrenor.TestSupport;
import com.calrenor.server.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A banned user's support request goes to the configured server and comes back with its id. */
@RunWith(RobolectricTestRunner.class)
public class SupportRequestTest {
    private SdkServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void supportRequestIsAnsweredWithItsId() {
        // Every callback path adds one entry, so a failure or refusal still ends the wait and then
        // fails the id comparison with a readable value.
        final List<String> answers = new ArrayList<>();
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onResult(Object data, String code, String message) {
                answers.add((String) data);
            }

            @Override
            public void onFailure(Exception e) {
                answers.add("failure");
            }

            @Override
            public void onError(String code, String msg) {
                answers.add("refused");
            }
        };
        HttpService.getInstance().submitSupportRequest("player@example.com", "I was banned by mistake", 2, callback);
        TestSupport.waitFor(() -> answers.size() == 1);
        // Sent only after the first answer, so the ids arrive in a fixed order: "1" for the first
        // request, "2" for the second.
        HttpService.getInstance().submitSupportRequest("friend@example.com", "Mine too", 1, callback);
        TestSupport.waitFor(() -> answers.size() == 2);
        assertEquals("1", answers.get(0));
        assertEquals("2", answers.get(1));
    }
}
