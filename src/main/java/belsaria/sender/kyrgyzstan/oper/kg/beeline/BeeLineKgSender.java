/*
 * Sends an SMS through the sms.beeline.kg web form. prepareRequest builds the form body,
 * prepareHttpPost adds browser-style headers, and executePost posts the body and turns the reply
 * into a SendExecutionResult. BeeLineKgUtils reads the reply page and holds the success flag that
 * executePost copies. The three activity getters return this operator's stub screens for captcha
 * entry and for the send result.
 */
package belsaria.sender.kyrgyzstan.oper.kg.beeline;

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
import belsaria.sender.kyrgyzstan.activity.stub.BeeLineKgGetCaptchaActivity;
import belsaria.sender.kyrgyzstan.activity.stub.BeeLineKgSendResultFail;
import belsaria.sender.kyrgyzstan.activity.stub.BeeLineKgSendResultOk;
import belsaria.sender.kyrgyzstan.oper.kg.ASenderKg;

import org.apache.http.client.methods.HttpPost;

public class BeeLineKgSender extends ASenderKg {

	protected String domain = "sms.beeline.kg";
	private static final String targetURL = "http://sms.beeline.kg/";
	/**
	 * The send URL is the same as the base URL, so the form is posted to the site root.
	 */
	private static final String targetURLSendSms = targetURL;
	
	public BeeLineKgSender(Context context) {
		super(context);
		// executePost casts utils to BeeLineKgUtils, so this field must keep that type.
		utils = new BeeLineKgUtils(context);
	}
	
	@Override public Activity getGetCaptchaActivity() { return new BeeLineKgGetCaptchaActivity(); }
	@Override public Activity getSendResultFail() { return new BeeLineKgSendResultFail(); }
	@Override public Activity getSendResultOk() { return new BeeLineKgSendResultOk(); }
	
	@SuppressLint("SimpleDateFormat") @Override
	protected String prepareRequest(String region, String smsNumber, String body, Captcha captcha) {
		String message = "";
		StringBuilder request = new StringBuilder();
		try {
			// The text goes out twice. message2 carries it windows-1251 encoded with line breaks
			// kept, because it is encoded before the breaks are removed. message carries it
			// transliterated and UTF-8 encoded without breaks.
			String normalizedBody = Utils.getInstance().change_NSpecialSymbolsTo_R_N(body);
			String bodyEncodedWin1251 = URLEncoder.encode(normalizedBody, "windows-1251");
			// Для транслитерированного текста переводы строк убираются полностью
			normalizedBody = normalizedBody.replaceAll("\n","").replaceAll("\r","");
			String bodyTranslitEncoded = Utils.getInstance().translit(normalizedBody);
			bodyTranslitEncoded = URLEncoder.encode(bodyTranslitEncoded, "UTF-8");

			// region
			region = region == null || region.length() != 2 ? "77" : region;
			if(smsNumber != null && smsNumber.length() > 0){
				region += smsNumber.charAt(0);
				smsNumber = smsNumber.substring(1);
			}
			
			// дата
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			// The formatter uses the same Asia/Bishkek zone as the calendar. This way date, hour
			// and minute describe one local moment whatever the device's zone is.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Bishkek"));
			dateFormat.setTimeZone(calendar.getTimeZone());
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			String date = dateFormat.format(calendar.getTime());
			
			request.append("code=").append(region).append("&");
			request.append("phone=").append(smsNumber).append("&");
			// The keystring field is sent only when a captcha object is given, and its value is
			// appended without URL encoding.
			if(captcha != null) request.append("keystring=").append(captcha.getCapture()).append("&");
			request.append("date=").append(date).append("&");
			request.append("hour=").append(hour).append("&");
			request.append("minute=").append(minute).append("&");
			// message1 is always sent empty.
			request.append("message1=").append("").append("&");
			request.append("message2=").append(bodyEncodedWin1251).append("&");
			request.append("message=").append(bodyTranslitEncoded);
			
			message = request.toString();
			
		} catch (Exception e) {
			// On any encoding or formatting failure the exception is logged and the method returns
			// "". A partly built request is never returned, because message is assigned only after
			// all fields are appended.
			ExceptionsUtils.handleException(e);
		}
		return message;
	}
	@Override public String getTargetUrl() { return targetURL; }
	@Override public String getTargetUrlSendSms() { return targetURLSendSms; }
	@Override protected int getResourcesInputStreamId() { return R.raw.beeline_kg; }
	
	@Override
	public SendExecutionResult executePost(String targetURL, String urlParameters, Captcha captcha) {
		SendExecutionResult result = new SendExecutionResult();
		// With no network, utils fills in the result and no request is made.
		if(!utils.isNetworkAvailable()){
			utils.inCaseOfNoInternetConnection(result);
			return result;
        }
        InputStream is = null;
		try {
			is = getInputStreamExecutePost(targetURL, urlParameters, captcha, "UTF-8");
			result = getResponseForExecutePost(is, targetURL);
		} catch (Exception e) {
			ExceptionsUtils.handleException(e);
			// A message that is already set is kept. Otherwise the result gets the unknown-result
			// text and is marked unsuccessful and exceptional.
			if(result.getMessage() == null || result.getMessage().length() == 0){
				result.setMessage(((BeeLineKgUtils)utils).unknownResult());
				result.setIsSuccessfully(false);
				result.setIsExceptional(true);
			}
		} finally {
			if(is != null) try { is.close(); } catch (IOException ex) {}
		}
		return result;
	}
	
	/**
	 * analyzeResponse must run before isSuccessfully is read, because that call is what sets the
	 * flag.
	 */
	protected SendExecutionResult getResponseForExecutePost(InputStream is, String targetURLAddress) throws IOException{
		SendExecutionResult result =  new SendExecutionResult();
		String message = utils.analyzeResponse(is, false);
		result.setMessage(message);
		result.setIsSuccessfully(utils.isSuccessfully());
        return result;
	}
	
	/**
	 * Host, Origin and Referer all name sms.beeline.kg, so the post looks like a desktop browser
	 * submitting the site's own page.
	 */
	@Override public void prepareHttpPost(HttpPost httpPost){
		httpPost.setHeader("Cache-Control", "max-age=0");
		httpPost.setHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8");
		httpPost.setHeader("Accept-Language", "ru-RU,ru;q=0.8,en-US;q=0.6,en;q=0.4,be;q=0.2,pl;q=0.2");
		httpPost.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0");
		httpPost.setHeader("Host", "sms.beeline.kg");
		httpPost.setHeader("Connection", "keep-alive");
		httpPost.setHeader("Origin", "http://sms.beeline.kg");
		httpPost.setHeader("Referer", "http://sms.beeline.kg/");
	}
	
	@Override public String getDomain() { return domain; }
	
	
}
