package belsaria.sender.kyrgyzstan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import belsaria.sender.kyrgyzstan.R;

public class SendSmsTest extends AppTestSupport {

    @Test
    public void megacomSendsWithTheCaptchaOfItsPage() throws Exception {
        dial(1, "5123456", "MegacomKgGetCaptchaActivity");
        assertEquals(1, spinner(R.id.operators).getSelectedItemPosition());
        String message = send("Привет", sites.lastDrawnCode());
        assertTrue(message, message.startsWith("Message sent."));
    }
}
