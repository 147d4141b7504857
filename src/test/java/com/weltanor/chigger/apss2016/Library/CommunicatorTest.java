/*
 * Tests call Communicator and JSONParser against the StandIn server over HTTPS and read the
 * results back through later requests. They cover a vote answer reaching the vote options, the
 * phone rule of a registration, and a null result from an unreachable host. The registration test
 * uses a unique email, because the server's state lasts for the whole run.
 */
package com.weltanor.chigger.apss2016.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.weltanor.chigger.apss2016.StandIn;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {
    final Communicator communicator = new Communicator();

    @Before
    public void setUp() throws Exception {
        StandIn.ready();
    }

    static JSONObject registration(String... pairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Arguments alternate name and value; an odd count throws ArrayIndexOutOfBoundsException
        // on pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        return new JSONParser().getJSONFromUrl("https://www.conference-api.example/mobile/api/registration.php", params, false);
    }

    @Test
    public void answerSentOverHttpsShowsInTheVoteOptions() throws Exception {
        String who = "c" + System.nanoTime();
        assertEquals("nothing", communicator.getVoting().getJSONArray("voting").getJSONObject(0).getString("ssid"));
        assertEquals(1, communicator.sendAnswer("1", "Laser", "conference-api.example/mobile/api", who, "false").getInt("success"));
        JSONObject options = communicator.getTableVoteOptions("1", who);
        // The answer is stored under the vote's playing question, id "12".
        assertEquals("12", options.getString("question"));
        assertEquals("[\"Laser\"]", options.getJSONArray("answers").toString());
    }

    @Test
    public void phoneShorterThanThreeGoesAsZero() throws Exception {
        String user = String.valueOf(System.nanoTime()), email = "phone" + user + "@test.example";
        // The phone number "12" is two characters long; the server stores it as "0".
        communicator.sendRegistration(email, "Eva", "Kral", "12", "Charles University", "Czech Republic");
        // the stored registration is handed back once the email is verified for a user
        registration("action", "sendPin", "user_id", user, "email", email);
        String password = registration("action", "checkPin", "user_id", user, "pin", StandIn.pin(email)).getString("password");
        JSONObject data = registration("getData", "registrationClick", "user_id", user, "user_password", password).getJSONObject("data");
        assertEquals("Kral", data.getString("surname"));
        assertEquals("0", data.getString("phone"));
    }

    @Test
    public void unreachableServerGivesNull() {
        // When the host cannot be reached the call returns null instead of throwing.
        assertNull(communicator.sendAnswer("1", "Laser", "unreachable.example/mobile/api", "x", "false"));
    }
}
