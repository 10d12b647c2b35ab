/*
 * Reads the portal's HTML line by line. analyzeResponse judges a send from the number input field
 * and stores the outcome in the inherited isSuccessfully flag: true, false, or null when
 * undecided. getCaptchaUrlAndDeText extracts the captcha image address from an img tag. Both
 * methods close the reader they wrap around the stream.
 */
package belsaria.sender.kyrgyzstan.oper.kg.o;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.regex.Pattern;

import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.oper.AUtils;
import belsaria.sender.freesmsmainapp.utils.ExceptionsUtils;
import belsaria.sender.freesmsmainapp.utils.Utils;
import belsaria.sender.kyrgyzstan.R;

public class OKgUtils extends AUtils {
	
	/**
	 * matches() with leading and trailing ".*" acts as a contains test: the line must hold "input"
	 * followed later by "_MSISDN".
	 */
	private Pattern numberPattern = Pattern.compile(".*input.*_MSISDN.*");
	private String valueAttribute = "value";
	
	private static final Pattern imgTagPattern = Pattern.compile(".*<\\s*img.*");
	private static final Pattern srcAttributePattern = Pattern.compile(".*src=.*");
	private static final Pattern captchaPattern = Pattern.compile(".*captchaimage.*");

	public OKgUtils(Context context) {
		this.context = context;
	}

	@Override
	public String analyzeResponse(InputStream is, Boolean isRedirected)
			throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		// Stays null if no line matches the number field, which later leaves the outcome
		// undecided.
		String value = null;
		String line;
		
		while ((line = rd.readLine()) != null) {
			try {
				if (numberPattern.matcher(line).matches()) {
					Map<String, String> map = Utils.getInstance().parsePairs(line);
					value = map.get(valueAttribute);
					// a non-empty value in the number field marks a failed send
					if (value!=null && value.length() != 0) {
						this.isSuccessfully = false;
						value = context.getResources().getString(R.string.oKgFailedToSend);
					} else {
						this.isSuccessfully = true;
						value = context.getResources().getString(R.string.oKgOkToSend);
					}
					break;
				}
			} catch (Exception e) {
				// A parse failure keeps the raw line as the message and reading continues. The
				// success flag is left unchanged.
				value = line;
			}
		}
		rd.close();
		
		// No number field was found, so the outcome is unknown rather than a failure.
		if (value == null)
			isSuccessfully = null;
		
		return constructResult(value);
	}
	
	@Override
	public Captcha getCaptchaUrlAndDeText(InputStream is) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8")); 
		String captchaUrl = "";
		String captchaDeText = "";
		String line;
		// captchaDeText is never filled here, so the stop condition never holds. Reading continues
		// to the end, and the last matching tag wins.
		while (((line = rd.readLine()) != null) && (!(captchaUrl.length() != 0 && captchaDeText.length() != 0))) {
			// A line qualifies only if it contains an img tag, a src= attribute and
			// "captchaimage".
			if (imgTagPattern.matcher(line).matches() &&
					srcAttributePattern.matcher(line).matches() &&
					captchaPattern.matcher(line).matches()) {
				try {
					Map<String, String> map = Utils.getInstance().parsePairs(line);
					captchaUrl = map.get("src");
					// The HTML entity is turned back into "&" so the query string of the image URL
					// is usable.
					captchaUrl = captchaUrl.replaceAll("&amp;", "&");
					if (captchaUrl == null) {
						captchaUrl = line;
						ExceptionsUtils.handleException(new Exception());
					}
				} catch (Exception e) {
					// On failure the whole raw line is returned as the captcha address.
					captchaUrl = line;
					ExceptionsUtils.handleException(e);
				}
			}
		}
		rd.close();
		
		return new Captcha(captchaUrl, captchaDeText);
	}
	
	@Override
	protected String unknownResult() {
		return super.unknownResult();
	}
	
}
