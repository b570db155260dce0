/*
 * Tests registration against the stub server. The form is filled, validated in order and sent, and
 * then confirmed with the code the stub texts to the phone. The sendCode helper reads that code
 * from the stub's last SMS and types it, or a different code, into the dialog. The tests check
 * which users the stub ends up storing and how the chosen country code turns the typed phone into
 * the full number. They also cover failing endpoints, and a second registration from the same
 * device id.
 */
package com.belrotro.limezone;

import static com.belrotro.limezone.Phone.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * The device id is set on the telephony shadow before the activity is built, so the screen
     * sees it from the start. The tests pass null where no id is wanted.
     */
    private RegisterActivity open(String deviceId) {
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
        return Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private static void fill(RegisterActivity register, String password, String confirm, String phone) {
        type(register, R.id.etFname, "Aminata");
        type(register, R.id.etLname, "Kamara");
        type(register, R.id.etPassword, password);
        type(register, R.id.etConfirmPassword, confirm);
        type(register, R.id.etPhone, phone);
    }

    /** Registers up to the SMS code dialog, and types the code into it. */
    private static void sendCode(StubServer server, RegisterActivity register, boolean right) throws Exception {
        tap(register.findViewById(R.id.joinFree));
        await(() -> dialog() != null && dialog().findViewById(R.id.etSMS) != null);
        String code = server.lastSms(NUMBER).replaceAll("\\D", "");
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.etSMS)).setText(right ? code : code.equals("0000") ? "1111" : "0000");
        ok(dialog);
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        StubServer server = onBelrotro();
        RegisterActivity register = open("356938035643809");
        fill(register, "secret1", "secret1", "076123456");
        TextView male = register.findViewById(R.id.twMale);
        // Tapping the male option selects it, and the selected option turns white.
        tap(male);
        assertEquals(Color.WHITE, male.getCurrentTextColor());
        sendCode(server, register, true);
        await(() -> started(LoginActivity.class));
        // With the default +232 code, the typed 076123456 is stored under NUMBER, 23276123456,
        // without its leading 0. The fill in a later test shows that 76123456 gives the same
        // number.
        assertEquals("male", server.users.get(NUMBER).get("gender").getAsString());
        assertEquals("secret1", server.users.get(NUMBER).get("password").getAsString());
        // The flag is left for the login screen, which logs in by itself when started with this
        // intent.
        assertTrue(prefs().getBoolean("justRegistered", false));

        Robolectric.buildActivity(LoginActivity.class, started()).setup();
        await(() -> dialog() != null && message(dialog()).equals("You can freely surf the web now"));
    }

    @Test
    public void fieldsAreCheckedInOrder() throws Exception {
        onBelrotro();
        // Each tap stops at the first bad field. Filling fields one at a time shows the order:
        // first name, last name, password of at least 5 characters, matching confirmation, then
        // phone. No dialog appears while any field fails.
        RegisterActivity register = open(null);
        tap(register.findViewById(R.id.joinFree));
        assertEquals("First name is required", error(register, R.id.etFname));
        type(register, R.id.etFname, "Aminata");
        tap(register.findViewById(R.id.joinFree));
        assertEquals("Last name is required", error(register, R.id.etLname));
        fill(register, "1234", "1234", "");
        tap(register.findViewById(R.id.joinFree));
        assertEquals("Your password must be at least 5 characters long", error(register, R.id.etPassword));
        fill(register, "secret1", "secret2", "");
        tap(register.findViewById(R.id.joinFree));
        assertEquals("Passwords do not match", error(register, R.id.etConfirmPassword));
        fill(register, "secret1", "secret1", "");
        tap(register.findViewById(R.id.joinFree));
        assertEquals("Phone is required", error(register, R.id.etPhone));
        assertNull(dialog());
    }

    @Test
    public void anotherCountryFromTheListKeepsTheWholeNumber() throws Exception {
        // The country code list works off the hotspot network too. Validation and number building
        // happen before the Wi-Fi check, which only then shows its dialog.
        onWifi("Cafe");
        RegisterActivity register = open(null);
        TextView code = register.findViewById(R.id.twPhoneCodes);
        assertEquals("+232", code.getText().toString());
        tap(code);
        dialog().getListView().performItemClick(null, 1, 1);
        assertEquals("+44", code.getText().toString());
        fill(register, "secret1", "secret1", "07911123");
        tap(register.findViewById(R.id.joinFree));
        // For +44 the number keeps its leading 0: 44 plus 07911123 gives 4407911123.
        assertEquals("4407911123", register.phone);
        assertEquals("Please connect to Belrotro Wi-Fi", message(dialog()));

        StubServer server = onBelrotro();
        tap(code);
        // The third list entry prefixes a 1, so 3125550123 is texted as 13125550123.
        dialog().getListView().performItemClick(null, 2, 2);
        type(register, R.id.etPhone, "3125550123");
        tap(register.findViewById(R.id.joinFree));
        await(() -> server.lastSms("13125550123") != null);
    }

    @Test
    public void aServerErrorStopsRegistration() throws Exception {
        StubServer server = onBelrotro();
        RegisterActivity register = open(null);
        fill(register, "secret1", "secret1", "76123456");
        // While the hotspot login path fails, registration stops with a toast and no code is
        // texted.
        server.broken.add("/hotspot/login");
        tap(register.findViewById(R.id.joinFree));
        await(() -> "Failed. Check your Wi-Fi connection".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastSms(NUMBER));

        server.broken.clear();
        server.broken.add("/portal/verify.php");
        tap(register.findViewById(R.id.joinFree));
        // With verify failing, the progress dialog closes and no alert follows.
        await(() -> server.requests.contains("/portal/verify.php") && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(dialog());
    }

    @Test
    public void aWrongCodeOrASecondRegistrationRegistersNoOne() throws Exception {
        StubServer server = onBelrotro();
        RegisterActivity register = open("356938035643809");
        fill(register, "secret1", "secret1", "76123456");
        // A wrong code gets a toast and stores no user. Settling makes sure no late reply adds
        // one.
        sendCode(server, register, false);
        await(() -> ShadowToast.getTextOfLatestToast().endsWith("Verification code is wrong"));
        settle();
        assertTrue(server.users.isEmpty());

        // A second attempt in the same activity texts a fresh code. Typing that code registers the
        // user and opens login.
        sendCode(server, register, true);
        await(() -> started(LoginActivity.class));
        shadowOf(app()).clearNextStartedActivities();
        // the same device again, with another number
        register = open("356938035643809");
        fill(register, "secret2", "secret2", "77123456");
        tap(register.findViewById(R.id.joinFree));
        // The second number, 77123456, becomes 23277123456 and gets a code. Even with the right
        // code, the stub refuses a second registration from this device: login opens with a toast,
        // and the new number is not stored.
        await(() -> server.lastSms("23277123456") != null && dialog() != null);
        ((EditText) dialog().findViewById(R.id.etSMS)).setText(server.lastSms("23277123456").replaceAll("\\D", ""));
        ok(dialog());
        await(() -> started(LoginActivity.class));
        assertEquals("There was already a registration from this device", ShadowToast.getTextOfLatestToast());
        assertFalse(server.users.containsKey("23277123456"));
    }
}
