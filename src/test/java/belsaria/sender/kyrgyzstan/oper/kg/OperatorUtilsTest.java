/*
 * Feeds each operator's response parser a page as bytes in that operator's charset, then checks
 * the message and the success flag. isSuccessfully gives true, false or null. It is null when the
 * page has none of the known markers, and the message is then UNKNOWN. The captcha tests check
 * which image URL each parser picks out of a page.
 */
package belsaria.sender.kyrgyzstan.oper.kg;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belsaria.sender.freesmsmainapp.oper.AUtils;
import belsaria.sender.kyrgyzstan.oper.kg.beeline.BeeLineKgUtils;
import belsaria.sender.kyrgyzstan.oper.kg.megacom.MegacomKgUtils;
import belsaria.sender.kyrgyzstan.oper.kg.o.OKgUtils;

@RunWith(RobolectricTestRunner.class)
public class OperatorUtilsTest {
    /**
     * The first line of each result message; any operator text follows after a line break.
     */
    static final String OK = "Message sent.", BAD = "Message not sent.", UNKNOWN = "The result of the send is unknown.";

    static AUtils bee() { return new BeeLineKgUtils(RuntimeEnvironment.getApplication()); }
    static AUtils mega() { return new MegacomKgUtils(RuntimeEnvironment.getApplication()); }
    static AUtils o() { return new OKgUtils(RuntimeEnvironment.getApplication()); }

    static InputStream in(String page, String cs) throws Exception { return new ByteArrayInputStream(page.getBytes(cs)); }

    static void check(AUtils u, String page, String cs, Boolean ok, String message) throws Exception {
        // Every case here passes false as the second argument.
        assertEquals(message, u.analyzeResponse(in(page, cs), false));
        assertEquals(ok, u.isSuccessfully());
    }

    /**
     * Beeline pages are encoded as windows-1251 and the others as UTF-8.
     */
    static void bee(String page, Boolean ok, String message) throws Exception { check(bee(), page, "windows-1251", ok, message); }
    static void mega(String page, Boolean ok, String message) throws Exception { check(mega(), page, "UTF-8", ok, message); }
    static void o(String page, Boolean ok, String message) throws Exception { check(o(), page, "UTF-8", ok, message); }

    @Test public void beelineOkToken() throws Exception {
        // Tags are stripped from the line holding the token, so the text after the bold part
        // stays: "Сообщение отправлено в 12:00".
        bee("<html>\n<p><b>Сообщение отправлено</b> в 12:00</p>", true, OK + "\nСообщение отправлено в 12:00");
    }

    @Test public void beelineBadToken() throws Exception {
        // The negative token gives false, with its line as the message.
        bee("<p>Сообщение не отправлено</p>", false, BAD + "\nСообщение не отправлено");
    }

    @Test public void beelinePhoneInputFallback() throws Exception {
        // With no token, the phone input decides: a value left in it means failure and an empty
        // one success. A page with neither marker is unknown.
        bee("<input type=\"text\" name=\"phone\" value=\"555\">", false, BAD);
        bee("<input type=\"text\" name=\"phone\" value=\"\">", true, OK);
        bee("<p>hi</p>", null, UNKNOWN);
    }

    @Test public void megacomSuccessJoinsUpTo3MoreLines() throws Exception {
        // The success div's line and up to three more are joined with no separator. Lines a, b, c
        // and d give "abcd", and e is dropped.
        mega("<p>\n<div class=\"success\">a\nb\nc\nd\ne</div>", true, OK + "\nabcd");
    }

    @Test public void megacomError() throws Exception {
        // Error lines join the same way. A page with "Ошибка" but no error div also counts as a
        // failure.
        mega("<div class=\"error\">Неверный\nкод</div>", false, BAD + "\nНеверныйкод");
        mega("<p>Ошибка</p>", false, BAD + "\nОшибка");
    }

    @Test public void megacomUnknown() throws Exception {
        mega("<p>hi</p>", null, UNKNOWN);
    }

    @Test public void oMsisdnInput() throws Exception {
        // O! is judged by its _MSISDN input: empty means the message was taken, and a remaining
        // value means the form came back.
        o("<input name=\"_MSISDN\" value=\"\">", true, OK + "\nO! accepted the message.");
        o("<input name=\"_MSISDN\" value=\"555\">", false, BAD + "\nO! returned the form: check the number and the captcha.");
    }

    @Test public void oUnknown() throws Exception {
        // An input with another name is not enough to decide.
        o("<input name=\"phone\">", null, UNKNOWN);
    }

    @Test public void beelineHasNoCaptcha() throws Exception {
        // Beeline gives an empty URL even when the page has an image.
        assertEquals("", bee().getCaptchaUrlAndDeText(in("<img src=\"captcha.png\">", "UTF-8")).getUrl());
    }

    @Test public void megacomCaptchaIsFirstCaptchaImg() throws Exception {
        // Only images with the captcha class count, and the first one wins.
        assertEquals("/c/1.png", mega().getCaptchaUrlAndDeText(in("<img src=\"/logo.png\">\n<img class=\"captcha\" "
                + "src=\"/c/1.png\">\n<img class=\"captcha\" src=\"/c/2.png\">", "UTF-8")).getUrl());
    }

    @Test public void oCaptchaUnescapesAmp() throws Exception {
        // The &amp; entity in src becomes &. A page without a captcha image gives an empty URL.
        assertEquals("/captchaimage?a=1&b=2", o().getCaptchaUrlAndDeText(in("<img src=\"/captchaimage?a=1&amp;b=2\">", "UTF-8")).getUrl());
        assertEquals("", o().getCaptchaUrlAndDeText(in("<img src=\"/logo.png\">", "UTF-8")).getUrl());
    }
}
