/*
 * Sends one SMS through a web form as a multipart/form-data POST and turns the HTML reply into a
 * SendExecutionResult. prepareRequest packs the form fields into one "&"-joined string whose keys
 * already hold each part's Content-Disposition header. getInputStreamExecutePost splits that
 * string back into pairs, restores the header through updateBasicNameValuePairKey, and writes
 * every pair as a part bounded by webKitFormBoundary; prepareHttpPost declares the same boundary
 * in Content-Type. executePost checks the network, posts with the captcha's cookies and hands the
 * response stream to MegacomKgUtils.analyzeResponse, which also sets the success flag read
 * afterwards.
 */
package belsaria.sender.kyrgyzstan.oper.kg.megacom;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.data.SendExecutionResult;
import belsaria.sender.freesmsmainapp.utils.ExceptionsUtils;
import belsaria.sender.freesmsmainapp.utils.Utils;
import belsaria.sender.kyrgyzstan.R;
import belsaria.sender.kyrgyzstan.activity.stub.MegacomKgGetCaptchaActivity;
import belsaria.sender.kyrgyzstan.activity.stub.MegacomKgSendResultFail;
import belsaria.sender.kyrgyzstan.activity.stub.MegacomKgSendResultOk;
import belsaria.sender.kyrgyzstan.oper.kg.ASenderKg;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public class MegacomKgSender extends ASenderKg {

	private static final String doubleDefis = "--";
	/**
	 * Stands in for the "=" after "name" in each part header, so the only "=" in a packed pair is
	 * the one before the value.
	 */
	private static final String secretDelimiter = "***$$$***";
	
	private static final String contentDispositionFormDataName = "Content-Disposition: form-data; name" + secretDelimiter;
	/**
	 * Built once when the class loads from the current time in hex, so every request in the
	 * process uses the same boundary.
	 */
	private static final String webKitFormBoundary = "----WebKitFormBoundary" + Long.toHexString(System.currentTimeMillis());

	private final static String targetURL = "http://www.megacom.kg/rus/freesms/";
	private final static String targetUrlSendSms = "http://www.megacom.kg/rus/freesms/index/sendsms/";
	
	private String domain = "www.megacom.kg";
	
	public MegacomKgSender(Context context) {
		super(context);
		utils = new MegacomKgUtils(context);
		checkResponseForRedirectionToFollow = true;
	}

	@Override
	public String getTargetUrlSendSms() {
		return targetUrlSendSms;
	}
	
	@Override
	protected String prepareRequest(String prefix, String phoneNumber, String messageText, Captcha captcha) {
		StringBuilder result = new StringBuilder();
		// The first digit of the number goes into the separate "prefix" field
		String localPrefix = "0";
		// For example, "555123456" gives prefix "5" and msisdn "55123456"; a number of length 0 or
		// 1 keeps prefix "0" and is sent unchanged.
		if(phoneNumber != null && phoneNumber.length() > 1) {
			localPrefix = String.valueOf(phoneNumber.charAt(0));
			phoneNumber = phoneNumber.substring(1);
		}
		
		// URL-encoded so that an "&" in the text does not split the parameter string; decoded when
		// the part is written.
		String encodedText = Uri.encode(Utils.getInstance().change_NSpecialSymbolsTo_R_N(messageText));
		
		// Each pair looks like the header with secretDelimiter, then "\"prefix\"=5", ending in "&"
		// as the separator that getInputStreamExecutePost splits on.
		result.append(contentDispositionFormDataName).append("\"prefix\"=").append(localPrefix).append("&");
		result.append(contentDispositionFormDataName).append("\"msisdn\"=").append(phoneNumber).append("&");
		result.append(contentDispositionFormDataName).append("\"messege\"=").append(encodedText).append("&");
		result.append(contentDispositionFormDataName).append("\"send_time\"=").append("send_now").append("&");
		
		// The captcha field appears only when a captcha is given, and it is encoded like the
		// message text.
		if(captcha != null)
			result.append(contentDispositionFormDataName).append("\"captcha\"=").append(Uri.encode(captcha.getCapture())).append("&");
		
		// Last field, so no trailing "&"; its value is not URL-encoded.
		result.append(contentDispositionFormDataName).append("\"submit\"=").append("Отправить");
		
		return result.toString();
	}
	
	@Override
	public SendExecutionResult executePost(String targetUrl, String urlParameters, Captcha captcha) {
		SendExecutionResult result = new SendExecutionResult();
		
		// Returns before any request when there is no connection; utils fills in the result for
		// that case.
		if(!utils.isNetworkAvailable()) {
			utils.inCaseOfNoInternetConnection(result);
			return result;
		}
		
		InputStream inputStream = null;
		try {
			inputStream = getInputStreamExecutePost(targetUrl, urlParameters, captcha);
			result = getResponseForExecutePost(inputStream, targetUrl);
		}
		catch (Exception e) {
			ExceptionsUtils.handleException(e);
			
			// If getResponseForExecutePost never returned, result is still the empty one created
			// above, so it gets the unknown-result text and is marked failed and exceptional.
			if(result.getMessage() == null || result.getMessage().length() == 0) {
				result.setMessage(((MegacomKgUtils) utils).unknownResult());
				result.setIsSuccessfully(false);
				result.setIsExceptional(true);
			}
		}
		finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
		}
		
		return result;
	}

	/**
	 * The message is the parsed reply text; the success flag is read from utils after
	 * analyzeResponse has set it, so these two calls must stay in this order.
	 */
	protected SendExecutionResult getResponseForExecutePost(InputStream inputStream, String targetUrl) throws IOException {
		SendExecutionResult result = new SendExecutionResult();
		
		String parsedResponse = utils.analyzeResponse(inputStream, false);
		result.setMessage(parsedResponse);
		result.setIsSuccessfully(utils.isSuccessfully());
		
		return result;
	}
	
	@Override
	protected String updateBasicNameValuePairKey(String fullName) {
		// Turns a packed key back into a real part header such as Content-Disposition: form-data;
		// name="prefix".
		return fullName.replace(secretDelimiter, "=");
	}

	@Override
	public String getTargetUrl() {
		return targetURL;
	}

	@Override
	public Activity getGetCaptchaActivity() {
		return new MegacomKgGetCaptchaActivity();
	}

	@Override
	public Activity getSendResultFail() {
		return new MegacomKgSendResultFail();
	}
	
	@Override
	public Activity getSendResultOk() {
		return new MegacomKgSendResultOk();
	}

	@Override
	protected int getResourcesInputStreamId() {
		return R.raw.megacom_kg;
	}
	
	@Override
	public String getDomain() {
		return domain;
	}

	@Override
	public void prepareHttpPost(HttpPost httpPost) {
		httpPost.setHeader("Host", "www.megacom.kg");
		httpPost.setHeader("Connection", "keep-alive");
		httpPost.setHeader("Cache-Control", "max-age=0");
		httpPost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpPost.setHeader("Origin", "http://www.megacom.kg");
		httpPost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) Gecko/20100101 Firefox/23.0");
		// This boundary must be the same one written between the parts in
		// getInputStreamExecutePost, or the body cannot be split into fields.
		httpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + webKitFormBoundary);
		httpPost.setHeader("Referer", "http://www.megacom.kg/rus/freesms/");
		httpPost.setHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,be;q=0.2,pl;q=0.2");
	}

	@Override
	protected InputStream getInputStreamExecutePost(String targetUrl,
			String urlParameters, Captcha captcha) {

		// Dereferences captcha, so on this path it must not be null even though prepareRequest
		// accepts null.
		HttpContext localContext = generateHttpContext(captcha.getCookiesAsString());
		
        HttpClient httpclient = null;
		try {
			httpclient = getSecureHttpClient();
		} catch (Exception e1) {
			ExceptionsUtils.handleException(e1);
			httpclient = new DefaultHttpClient();	// Не совсем-то и безопасный, но если не получилось взять
													// безопасный, пусть хоть такой будет.
		}
        
        HttpPost httpPost = new HttpPost(targetUrl);
        prepareHttpPost(httpPost);

		try {
			// Splits on "&" into key/value pairs; the keys come out with secretDelimiter still in
			// them.
			Map<String, String> pairs = Utils.getInstance().parsePairsUrl(urlParameters, "&");
			
			Set<String> keys = pairs.keySet();
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			PrintWriter printWriter = new PrintWriter(byteArrayOutputStream);
			for (String key : keys) {
				// Decoding undoes the Uri.encode in prepareRequest, so "&" and line breaks in the
				// message reach the form as typed; a single trailing ";" is dropped.
				String value = Uri.decode(pairs.get(key));
				if (value.endsWith(";")) {
					value = value.substring(0, value.length() - 1);
				}
				// Each part is the boundary line, the header line, a blank line and then the
				// value, all ending in CRLF.
				printWriter.print(doubleDefis + webKitFormBoundary + "\r\n");
				printWriter.print(updateBasicNameValuePairKey(key) + "\r\n");
				printWriter.print("\r\n");
				printWriter.print(value + "\r\n");
			}
			// The closing boundary has "--" on both sides and ends the body.
			printWriter.print(doubleDefis + webKitFormBoundary + doubleDefis + "\r\n");
			printWriter.close();
			
			ByteArrayEntity byteArrayEntity = new ByteArrayEntity(byteArrayOutputStream.toByteArray());
			httpPost.setEntity(byteArrayEntity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		InputStream inputStream = null;
		try {
			HttpResponse response;
			// The cookies from the captcha page go in through localContext, so the post belongs to
			// the same session as the captcha that was solved.
			response = httpclient.execute(httpPost, localContext);
			HttpEntity entity = response.getEntity();
			inputStream = entity.getContent();
		} catch (Exception e) {
			ExceptionsUtils.handleException(e);
		}
		
		return inputStream;
	}
	
}
