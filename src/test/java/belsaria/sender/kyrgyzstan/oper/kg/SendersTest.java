package belsaria.sender.kyrgyzstan.oper.kg;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.kyrgyzstan.oper.kg.beeline.BeeLineKgSender;
import belsaria.sender.kyrgyzstan.oper.kg.megacom.MegacomKgSender;
import belsaria.sender.kyrgyzstan.oper.kg.o.OKgSender;

@RunWith(RobolectricTestRunner.class)
public class SendersTest {
    static final String M = "Content-Disposition: form-data; name***$$$***";

    static String call(Object o, String name, Object... a) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name)) { m.setAccessible(true); return (String) m.invoke(o, a); }
        throw new NoSuchMethodException(name);
    }

    static Captcha cap() { Captcha c = new Captcha("url", ""); c.setCapture("1234"); return c; }

    static String bee(String code, String n, String t, Captcha c) throws Exception {
        return call(new BeeLineKgSender(RuntimeEnvironment.getApplication()), "prepareRequest", code, n, t, c);
    }

    static String mega(String n, Captcha c) throws Exception {
        return call(new MegacomKgSender(RuntimeEnvironment.getApplication()), "prepareRequest", null, n, "a\nb", c);
    }

    static String o(String code, Captcha c) throws Exception {
        return call(new OKgSender(RuntimeEnvironment.getApplication()), "prepareRequest", code, "523", "a\nb", c);
    }

    @Test public void beelineRegionDefaultsAndTakesFirstDigit() throws Exception {
        assertTrue(bee(null, "523", "t", null).startsWith("code=775&phone=23&date="));
        assertTrue(bee("5", "523", "t", null).startsWith("code=775&"));
        assertTrue(bee("55", "523", "t", null).startsWith("code=555&phone=23&"));
    }

    @Test public void beelineTextFields() throws Exception {
        assertTrue(bee(null, "5", "Да\nя", null).endsWith("&message1=&message2=%C4%E0%0D%0A%FF&message=Daya"));
    }

    @Test public void beelineKeystringOnlyWithCaptcha() throws Exception {
        assertTrue(bee(null, "523", "t", cap()).startsWith("code=775&phone=23&keystring=1234&date="));
        assertFalse(bee(null, "523", "t", null).contains("keystring"));
    }

    @Test public void megacomWithCaptcha() throws Exception {
        assertEquals(M + "\"prefix\"=5&" + M + "\"msisdn\"=23&" + M + "\"messege\"=a%0D%0Ab&" + M
                + "\"send_time\"=send_now&" + M + "\"captcha\"=1234&" + M + "\"submit\"=Отправить", mega("523", cap()));
    }

    @Test public void megacomOneCharNumberNoCaptcha() throws Exception {
        assertEquals(M + "\"prefix\"=0&" + M + "\"msisdn\"=7&" + M + "\"messege\"=a%0D%0Ab&" + M
                + "\"send_time\"=send_now&" + M + "\"submit\"=Отправить", mega("7", null));
    }

    @Test public void megacomMarkerBecomesEquals() throws Exception {
        assertEquals("Content-Disposition: form-data; name=\"msisdn\"", call(new MegacomKgSender(
                RuntimeEnvironment.getApplication()), "updateBasicNameValuePairKey", M + "\"msisdn\""));
    }

    @Test public void oPrefix() throws Exception {
        assertTrue(o(null, null).startsWith("MSISDN_PREFIX=705&_MSISDN=23&SEND_TIME="));
        assertTrue(o("77", null).startsWith("MSISDN_PREFIX=775&"));
    }

    @Test public void oSendDateIsBishkeksWhateverTheDeviceZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        DateFormat bishkek = new SimpleDateFormat("dd.MM.yyyy ");
        bishkek.setTimeZone(TimeZone.getTimeZone("Asia/Bishkek"));
        // A device zone whose date differs from Bishkek's now: 18 hours behind it, or 8 ahead.
        boolean beforeSixPm = Calendar.getInstance(bishkek.getTimeZone()).get(Calendar.HOUR_OF_DAY) < 18;
        TimeZone.setDefault(TimeZone.getTimeZone(beforeSixPm ? "Etc/GMT+12" : "Etc/GMT-14"));
        try {
            assertTrue(o(null, null).contains("&SEND_TIME=" + bishkek.format(new Date())));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test public void oCaptchaOnlyWithCaptcha() throws Exception {
        assertTrue(o(null, cap()).endsWith("&TEXT_SMS=a%0D%0Ab&CAPTCHA_CODE=1234&SUBMIT=Отправить&DIP=&H_CODE="));
        assertTrue(o(null, null).endsWith("&TEXT_SMS=a%0D%0Ab&SUBMIT=Отправить&DIP=&H_CODE="));
    }
}
