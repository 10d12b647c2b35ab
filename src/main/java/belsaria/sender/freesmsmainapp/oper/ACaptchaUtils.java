/*
 * Fetches the operator's form page and its captcha image with one client and one cookie context,
 * so the image belongs to the page's session, then stores that session's cookies in the captcha
 * for the later post. The subclass supplies only the sender whose URLs, parser and client are
 * used.
 */
package belsaria.sender.freesmsmainapp.oper;

import android.graphics.BitmapFactory;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import java.io.InputStream;
import java.net.URI;

import belsaria.sender.freesmsmainapp.activity.AMainActivity;
import belsaria.sender.freesmsmainapp.data.Captcha;

/**
 * Loads an operator's captcha: its form page, then the image that the page names, in one session.
 */
public abstract class ACaptchaUtils {

    protected AMainActivity activity;

    public ACaptchaUtils(AMainActivity activity) {
        this.activity = activity;
    }

    protected abstract ASender getSender();

    public Captcha loadCaptcha() throws Exception {
        ASender sender = getSender();
        DefaultHttpClient client = sender.getSecureHttpClient();
        HttpContext httpContext = sender.generateHttpContext("");
        InputStream page = client.execute(new HttpGet(sender.getTargetUrl()), httpContext).getEntity().getContent();
        Captcha captcha = sender.utils.getCaptchaUrlAndDeText(page);
        if (captcha.getUrl().length() != 0) {
            URI imageUri = URI.create(sender.getTargetUrl()).resolve(captcha.getUrl());
            InputStream image = client.execute(new HttpGet(imageUri), httpContext).getEntity().getContent();
            try {
                captcha.setBitmap(BitmapFactory.decodeStream(image));
            } finally {
                image.close();
            }
        }
        // Read after both requests, so cookies set by either response are kept.
        captcha.setCookies(((CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE)).getCookies());
        return captcha;
    }
}
