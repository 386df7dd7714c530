/*
 * Posts PuKK nfc and long_press_5s actions to the pukk/ route and uses the ShadowToast count to
 * tell whether a read reached validation. Since the toast may appear on another thread, absence is
 * checked after a fixed settle and presence by waiting for the count to change.
 */
package rs.brivirio.tiger.Helpers.IoT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * PuKK door actions: an NFC read goes to the door check only when iot_pukk_nfc_open_door is on; a
 * five-second press always does. Validation acknowledges each read it takes with a toast.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PukkDoorTest extends IotTestBase {
    /**
     * A read carrying an id and an empty value.
     */
    static final String NFC = "{\"data\":{\"nfcId\":\"04A22432\",\"nfcValue\":\"\"}}";

    @Test
    public void nfcOpensOnlyWhenEnabledAndLongPressAlways() throws Exception {
        start();
        setting("enable_iot_pukk", "1");
        // Lets the setting take hold before the toast count is taken as the baseline.
        settle();
        int before = ShadowToast.shownToastCount();
        // call returns only the body for codes under 300, so a 204 comes back as an empty string.
        assertEquals("", call("POST", PukkRouteTest.MAC + "nfc", NFC)); // 204
        settle();
        assertEquals(before, ShadowToast.shownToastCount());

        setting("iot_pukk_nfc_open_door", "1");
        call("POST", PukkRouteTest.MAC + "nfc", NFC);
        // toastsAfter waits up to fifty rounds of 100 ms for the count to move past the baseline.
        assertTrue(toastsAfter(before) > before);

        before = ShadowToast.shownToastCount();
        // The long press answers with a breathing LED command whose green is 255, and it also
        // brings a toast.
        JSONObject answer = new JSONObject(call("POST", PukkRouteTest.MAC + "long_press_5s", "{}"));
        assertEquals("set_leds_breathe", answer.getString("command"));
        assertEquals(255, answer.getJSONObject("led_values").getJSONObject("color").getInt("green"));
        assertTrue(toastsAfter(before) > before);
    }

    /**
     * Ten turns of about 100 ms each, roughly a second, with no exit condition: used where nothing
     * should happen.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            host.turn();
            Thread.sleep(100);
        }
    }

    /**
     * Returns as soon as the count differs from before, or after 50 rounds with it unchanged, so
     * the caller's assertion fails instead of hanging.
     */
    private int toastsAfter(int before) throws InterruptedException {
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == before; i++) {
            host.turn();
            Thread.sleep(100);
        }
        return ShadowToast.shownToastCount();
    }
}
