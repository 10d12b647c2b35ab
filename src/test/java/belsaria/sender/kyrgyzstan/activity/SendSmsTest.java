/*
 * Runs whole sends through the main screen for each operator against the running sites, and
 * compares the toast each result shows. OK and FAIL are the first lines of a result toast,
 * followed by the operator's own text. A missing connection gives a toast without either line.
 */
package belsaria.sender.kyrgyzstan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.Test;

import belsaria.sender.kyrgyzstan.R;

public class SendSmsTest extends AppTestSupport {

    /**
     * Indexed like the operator spinner: 0 is Beeline, 1 Megacom and 2 O!.
     */
    static final String[] CAPTCHA_SCREENS = {"BeeLineKgGetCaptchaActivity", "MegacomKgGetCaptchaActivity", "OKgGetCaptchaActivity"};
    static final String OK = "Message sent.\n";
    static final String FAIL = "Message not sent.\n";

    @Test
    public void theCodeWithANumberSelectsTheOperator() throws Exception {
        // Counts down from the last operator, so each dial must move the selection away from the
        // previous one.
        for (int operator = 2; operator >= 0; operator--) {
            dial(operator, "5123456", CAPTCHA_SCREENS[operator]);
            assertEquals(operator, spinner(R.id.operators).getSelectedItemPosition());
        }
    }

    @Test
    public void oShowsTheCaptchaOfItsPageAndBeelineNone() throws Exception {
        // The first pixel before any captcha loads. O! replaces the image with its captcha, and
        // Beeline, which has none, brings the first image back.
        int placeholder = captchaPixel();
        dial(2, "5123456", CAPTCHA_SCREENS[2]);
        assertNotEquals(placeholder, captchaPixel());
        dial(0, "7123456", CAPTCHA_SCREENS[0]);
        assertEquals(placeholder, captchaPixel());
    }

    @Test
    public void beelineSendsAndReportsABadNumber() throws Exception {
        dial(0, "7123456", CAPTCHA_SCREENS[0]);
        // The shared first line is followed by the site's own text; a two-line message is
        // accepted.
        assertEquals(OK + "Сообщение отправлено", send("Салам\nдосум", ""));
        // A five-digit number is reported as a bad number.
        field(R.id.numberField).setText("71234");
        assertEquals(FAIL + "Сообщение не отправлено: неверный номер", send("Салам", ""));
    }

    @Test
    public void megacomSendsWithTheCaptchaOfItsPageAndReportsAWrongOne() throws Exception {
        dial(1, "5123456", CAPTCHA_SCREENS[1]);
        // The code typed is the one the site drew last. lastDelivered shows the text arrives as
        // typed, & and = included.
        assertEquals(OK + "Сообщение отправлено", send("Чай & сахар = 2", sites.lastDrawnCode()));
        assertEquals("Чай & сахар = 2", sites.lastDelivered());
        // Waits for the captcha reloaded after the result before the next code is read.
        waitForScreen(CAPTCHA_SCREENS[1]);
        // Appending a digit makes the code wrong, and Megacom's text says so.
        assertEquals(FAIL + "Ошибка: неверный код с картинки", send("Привет", sites.lastDrawnCode() + "0"));
    }

    @Test
    public void oSendsWithTheCaptchaOfItsPageAndReportsABadNumber() throws Exception {
        dial(2, "5123456", CAPTCHA_SCREENS[2]);
        assertEquals(OK + "O! accepted the message.", send("Салам & 1+1=2, 100%", sites.lastDrawnCode()));
        assertEquals("Салам & 1+1=2, 100%", sites.lastDelivered());
        waitForScreen(CAPTCHA_SCREENS[2]);
        // A four-digit number makes O! return its form, which counts as a failure.
        field(R.id.numberField).setText("5123");
        assertEquals(FAIL + "O! returned the form: check the number and the captcha.", send("Салам", sites.lastDrawnCode()));
    }

    @Test
    public void withoutAConnectionNothingIsPosted() throws Exception {
        dial(0, "7123456", CAPTCHA_SCREENS[0]);
        // With no active network, the toast carries only the connection message.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("No Internet connection.", send("Салам", ""));
    }

    int captchaPixel() {
        ImageView image = (ImageView) activity.findViewById(R.id.captchaImage);
        // Pixel (0, 0) of the shown bitmap is enough to tell the images apart.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
