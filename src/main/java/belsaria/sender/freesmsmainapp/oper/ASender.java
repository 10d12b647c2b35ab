/*
 * Base for each operator's form sender: sendSms has the subclass build the form body, then passes
 * it to executePost. The helpers build what a post needs: a client whose https uses certificates
 * from a raw resource, a cookie context rebuilt from the captcha's cookie string so the post joins
 * the captcha's session, and a body sent as form data. ACaptchaUtils uses the same client and
 * context helpers for its loads.
 */
package belsaria.sender.freesmsmainapp.oper;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.InputStream;
import java.security.KeyStore;
import java.util.Map;

import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.data.SendExecutionResult;
import belsaria.sender.freesmsmainapp.oper.x.IOperatorProperties;
import belsaria.sender.freesmsmainapp.utils.Utils;

/**
 * Posts an operator's free-SMS web form.
 */
public abstract class ASender implements IOperatorProperties {

    protected Context context;
    protected AUtils utils;
    /**
     * If either flag is set, getSecureHttpClient makes the client follow redirects for POST as
     * well as GET.
     */
    protected boolean checkResponseForRedirection;
    protected boolean checkResponseForRedirectionToFollow;

    public ASender(Context context) {
        this.context = context;
    }

    protected abstract String prepareRequest(String operatorCode, String number, String smsText, Captcha captcha);

    public abstract SendExecutionResult executePost(String targetUrl, String urlParameters, Captcha captcha);

    public abstract void prepareHttpPost(HttpPost httpPost);

    public abstract String getTargetUrl();

    public abstract String getTargetUrlSendSms();

    public abstract String getDomain();

    /**
     * The raw resource that holds the operator's trusted certificates.
     */
    protected abstract int getResourcesInputStreamId();

    public SendExecutionResult sendSms(String operatorCode, String number, String smsText, Captcha captcha) {
        // prepareRequest runs first and gets the captcha so the typed text can go into the body;
        // the same captcha then supplies the post's cookies.
        return executePost(getTargetUrlSendSms(), prepareRequest(operatorCode, number, smsText, captcha), captcha);
    }

    protected String updateBasicNameValuePairKey(String fullName) {
        return fullName;
    }

    protected InputStream getInputStreamExecutePost(String targetUrl, String urlParameters, Captcha captcha) throws Exception {
        return getInputStreamExecutePost(targetUrl, urlParameters, captcha, "UTF-8");
    }

    /**
     * Posts the parameters as they are: the senders encode their own values.
     */
    protected InputStream getInputStreamExecutePost(String targetUrl, String urlParameters, Captcha captcha, String encoding) throws Exception {
        HttpPost httpPost = new HttpPost(targetUrl);
        prepareHttpPost(httpPost);
        // The body goes out as given, in the chosen encoding and labelled as form data, with no
        // further escaping.
        StringEntity entity = new StringEntity(urlParameters, encoding);
        entity.setContentType("application/x-www-form-urlencoded");
        httpPost.setEntity(entity);
        // Without a captcha the cookie store starts empty; with one, its session cookies go with
        // the post.
        HttpContext httpContext = generateHttpContext(captcha == null ? "" : captcha.getCookiesAsString());
        return getSecureHttpClient().execute(httpPost, httpContext).getEntity().getContent();
    }

    /**
     * A context whose cookie store holds the given "name=value; name=value" cookies for the
     * operator's domain.
     */
    protected HttpContext generateHttpContext(String cookies) {
        // The string is split on "; ", the separator that getCookiesAsString writes. Each pair
        // becomes a cookie for getDomain() at path "/" because the string carries no domain or
        // path.
        CookieStore cookieStore = new BasicCookieStore();
        for (Map.Entry<String, String> pair : Utils.getInstance().parsePairsUrl(cookies, "; ").entrySet()) {
            BasicClientCookie cookie = new BasicClientCookie(pair.getKey(), pair.getValue());
            cookie.setDomain(getDomain());
            cookie.setPath("/");
            cookieStore.addCookie(cookie);
        }
        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return httpContext;
    }

    /**
     * A client whose https trusts the operator's certificates only.
     */
    protected DefaultHttpClient getSecureHttpClient() throws Exception {
        // Each call reads the default-type key store from the raw resource with no password and
        // registers it for https on port 443, so a server certificate must chain to one in that
        // resource; each call builds a new client.
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream in = context.getResources().openRawResource(getResourcesInputStreamId());
        try {
            trusted.load(in, null);
        } finally {
            in.close();
        }
        DefaultHttpClient client = new DefaultHttpClient();
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new SSLSocketFactory(trusted), 443));
        if (checkResponseForRedirection || checkResponseForRedirectionToFollow) {
            client.setRedirectStrategy(new LaxRedirectStrategy());
        }
        return client;
    }
}
