package belsaria.sender.freesmsmainapp.data;

import android.graphics.Bitmap;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

/**
 * An operator's captcha: the image's URL, the form's extra text, the image, the cookies of the
 * session that showed it and the text that the user typed.
 */
public class Captcha {

    private String url;
    private String deText;
    private String capture;
    private Bitmap bitmap;
    /**
     * These are the cookies of the session that showed the image; the send replays them so that
     * the answer matches that session.
     */
    private List<Cookie> cookies = new ArrayList<Cookie>();

    public Captcha(String url, String deText) {
        this.url = url;
        this.deText = deText;
    }

    public String getUrl() { return url; }
    public String getCapture() { return capture; }
    public void setCapture(String capture) { this.capture = capture; }
    public Bitmap getBitmap() { return bitmap; }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    /**
     * Replaces the list; it does not add to it.
     */
    public void setCookies(List<Cookie> cookies) { this.cookies = cookies; }

    /**
     * "name=value; name=value"
     */
    public String getCookiesAsString() {
        StringBuilder result = new StringBuilder();
        for (Cookie cookie : cookies) {
            if (result.length() != 0) result.append("; ");
            result.append(cookie.getName()).append("=").append(cookie.getValue());
        }
        return result.toString();
    }
}
