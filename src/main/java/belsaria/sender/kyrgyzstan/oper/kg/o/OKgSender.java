/*
 * Builds and posts the SMS form of one web portal. prepareRequest turns the operator code, number,
 * text and optional captcha answer into a URL-encoded form body. prepareHttpPost sets browser-like
 * headers, and executePost sends the request and passes the response stream to OKgUtils, which
 * decides whether the send succeeded. The constructor installs OKgUtils as the shared utils
 * object, which the send path uses for the network check, response parsing, the success flag and
 * the fallback message.
 */
package belsaria.sender.kyrgyzstan.oper.kg.o;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.data.SendExecutionResult;
import belsaria.sender.freesmsmainapp.utils.ExceptionsUtils;
import belsaria.sender.freesmsmainapp.utils.Utils;
import belsaria.sender.kyrgyzstan.R;
import belsaria.sender.kyrgyzstan.activity.stub.OKgGetCaptchaActivity;
import belsaria.sender.kyrgyzstan.activity.stub.OKgSendResultFail;
import belsaria.sender.kyrgyzstan.activity.stub.OKgSendResultOk;
import belsaria.sender.kyrgyzstan.oper.kg.ASenderKg;

import org.apache.http.client.methods.HttpPost;

public class OKgSender extends ASenderKg {

	/**
	 * Used by getDomain and by the Host, Origin and Referer headers, so changing it changes all
	 * three.
	 */
	String domain = "portal.o.kg";
	
	/**
	 * Both URLs point at the same form page.
	 */
	private static final String targetURL = "http://portal.o.kg/SMS/index/index2";
	
	private static final String targetURLSendSms = "http://portal.o.kg/SMS/index/index2";

	public OKgSender(Context context) {
		super(context);
		// Must be an OKgUtils, because executePost casts utils to it to reach unknownResult.
		utils = new OKgUtils(context);
		checkResponseForRedirection = true;
	}

	@Override
	protected int getResourcesInputStreamId() {
		return R.raw.o_kg;
	}

	@Override
	public String getTargetUrl() {
		return targetURL;
	}

	@Override
	public String getTargetUrlSendSms() {
		return targetURLSendSms;
	}

	@Override
	public Activity getGetCaptchaActivity() {
		return new OKgGetCaptchaActivity();
	}

	@Override
	public Activity getSendResultFail() {
		return new OKgSendResultFail();
	}

	@Override
	public Activity getSendResultOk() {
		return new OKgSendResultOk();
	}

	@Override
	public String getDomain() {
		return domain;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected String prepareRequest(String operatorCode, String number,
			String smsText, Captcha captcha) {
		String urlParameters = "";
		try {
			StringBuilder builder = new StringBuilder();

			// Line breaks in the text are normalised, then the text is URL-encoded so that "&", "="
			// and "+" in it stay part of the value in the form body.
			smsText = URLEncoder.encode(Utils.getInstance().change_NSpecialSymbolsTo_R_N(smsText), "UTF-8");

			// With no code given, the prefix defaults to "70", the code KyrgDefaultOperatorUtils
			// maps to O_KG.
			if (operatorCode == null)
				operatorCode = "70";
			// the first digit of the number belongs to the prefix
			if (number != null && number.length() > 1) {
				// Example: code "70" and number "0123456" give prefix "700" and number "123456". A
				// number of one character is left unsplit.
				operatorCode += String.valueOf(number.charAt(0));
				number = number.substring(1);
			}

			// The send time is taken in Bishkek time as dd.MM.yyyy. Hours and minutes are then
			// appended without zero padding, so 9:05 becomes "9:5".
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			Calendar cal = Calendar.getInstance(TimeZone
					.getTimeZone("Asia/Bishkek"));
			dateFormat.setTimeZone(cal.getTimeZone());
			String date = dateFormat.format(cal.getTime());
			int hours = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			date += " " + hours + ":" + minute;

			builder.append("MSISDN_PREFIX" + "=" + operatorCode + "&");
			builder.append("_MSISDN" + "=" + number + "&");
			builder.append("SEND_TIME" + "=" + date + "&"); 
			builder.append("TEXT_SMS" + "=" + smsText + "&");
			// The CAPTCHA_CODE field is added only when a captcha answer object is passed in.
			if (captcha != null) {
				builder.append("CAPTCHA_CODE" + "="+ URLEncoder.encode(captcha.getCapture(), "UTF-8") + "&");
			}
			builder.append("SUBMIT" + "=" + "Отправить" + "&");
			builder.append("DIP" + "=" + "&");
			builder.append("H_CODE" + "=");

			urlParameters = builder.toString();
		} catch (Exception e) {
			// The body is assigned only after every field is built, so any failure returns an
			// empty string.
			ExceptionsUtils.handleException(e);
		}
		return urlParameters;
	}

	
	@Override
	public SendExecutionResult executePost(String targetURL,
			String urlParameters, Captcha captcha) {
		// This result is returned only on the no-network and exception paths. A successful post
		// returns the new result built by getResponseForExecutePost.
		final SendExecutionResult result = new SendExecutionResult();
		
		InputStream is = null;
		
		if (!utils.isNetworkAvailable()) {
			utils.inCaseOfNoInternetConnection(result);
			return result;
		}
		try {
			is = getInputStreamExecutePost(targetURL, urlParameters, captcha, "UTF-8");
			
			return getResponseForExecutePost(is, targetURL);
		} catch (Exception e) {
			ExceptionsUtils.handleException(e);
			// Any message already set is kept. Otherwise the result becomes an exceptional failure
			// carrying the generic unknown-result text.
			if  (result.getMessage() == null || result.getMessage().length() == 0) {
				result.setMessage(((OKgUtils)utils).unknownResult());
				result.setIsSuccessfully(false);
				result.setIsExceptional(true);
			}
			return result;
		} finally {
			// The stream is closed on every path once opened, and errors from closing are ignored.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * analyzeResponse must run before isSuccessfully is read, because it is the call that sets the
	 * flag on utils.
	 */
	protected SendExecutionResult getResponseForExecutePost(InputStream is, String targetURL) throws IOException {
		final SendExecutionResult result = new SendExecutionResult();
		String message = utils.analyzeResponse(is, false);
		result.setMessage(message);
		result.setIsSuccessfully(utils.isSuccessfully());
		return result;
	}

	@Override
	public void prepareHttpPost(HttpPost httpPost) {
		// The headers imitate a desktop browser submitting the form, with Origin on the www host
		// and Referer on the form page.
		httpPost.setHeader("Host", domain);
		httpPost.setHeader("Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpPost.setHeader("Accept-Language",
				"ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,be;q=0.2,pl;q=0.2");
		httpPost.setHeader("User-Agent",
				"Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0");
		httpPost.setHeader("Connection", "keep-alive");
		httpPost.setHeader("Origin", "http://www." + domain);
		httpPost.setHeader("Referer",
				"http://" + domain + "/SMS/index/index2");
	}
}
