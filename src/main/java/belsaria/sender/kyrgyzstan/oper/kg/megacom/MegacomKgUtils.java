/*
 * Reads the form site's HTML pages line by line. analyzeResponse finds the first success or error
 * block, joins it until its closing div, strips the tags and sets isSuccessfully to true, false,
 * or null when neither block appears. getCaptchaUrlAndDeText returns a Captcha built from the src
 * of the first captcha image, with an empty name.
 */
package belsaria.sender.kyrgyzstan.oper.kg.megacom;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import belsaria.sender.freesmsmainapp.data.Captcha;
import belsaria.sender.freesmsmainapp.oper.AUtils;
import belsaria.sender.freesmsmainapp.utils.ExceptionsUtils;
import belsaria.sender.freesmsmainapp.utils.Utils;
import belsaria.sender.kyrgyzstan.R;

public class MegacomKgUtils extends AUtils {

	private String tokenEnd = "</div>";
	private static final Pattern imgTagPattern = Pattern.compile(".*<\\s*img.*");
	private static final Pattern srcAttributePattern = Pattern.compile(".*src=.*");
	private static final Pattern captchaPattern = Pattern.compile(".*captcha.*");
	
	/**
	 * The ".?" allows an optional quote, so both class="error" and class=error match.
	 */
	private Pattern badResultPattern = Pattern.compile(".*div.*class\\s*=\\s*.?error.*");
	private Pattern okResultPattern = Pattern.compile(".*div.*class\\s*=\\s*.?success.*");
	private String badToken;
	
	public MegacomKgUtils(Context context) {
		super();
		this.context = context;
		badToken = context.getResources().getString(R.string.megacomKgBadToken);
	}
	
	@Override
	public String analyzeResponse(InputStream inputStream, Boolean isRedirected) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		String token = null;
		
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			try {
				// Success is checked first, so a line that matches both patterns counts as
				// success.
				if (okResultPattern.matcher(line).matches()) {
					isSuccessfully = true;
					
					int linesMax = 3;
					int linesCounter = 0;
					
					String contentLine = line;
					// Reads at most three more lines until "</div>" appears; a block opened on one
					// line and closed two lines later joins three lines.
					while (!contentLine.contains(tokenEnd) && linesCounter < linesMax && (line = bufferedReader.readLine()) != null) {
						linesCounter++;
						contentLine += line;
					}
					
					token = removeTags(contentLine);
					
					break;
				} else if (line.contains(badToken) || badResultPattern.matcher(line).matches()) {
					int linesMax = 3;
					int linesCounter = 0;
					
					String contentLine = line;
					while (!contentLine.contains(tokenEnd) && linesCounter < linesMax && (line = bufferedReader.readLine()) != null) {
						linesCounter++;
						contentLine += line;
					}
					
					token = removeTags(contentLine);
					isSuccessfully = false;
					
					break;
				}
			} catch (Exception e) {
				ExceptionsUtils.handleException(e);
				break;
			}
		}
		bufferedReader.close();
		
		// No block was found, so the outcome is unknown rather than failed.
		if(token == null)
			isSuccessfully = null;
		
		return constructResult(token);
	}

	@Override protected String unknownResult() {
		return getResource(R.string.message_send_result_unknown);
	}
	
	@Override
	public Captcha getCaptchaUrlAndDeText(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		
		String name = "";
		String token = "";
		
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			// The check runs at the top of the next pass, so one more line is read after the token
			// is found.
			if (token.length() != 0) {
				break;
			}
			
			if (imgTagPattern.matcher(line).matches() &&
					srcAttributePattern.matcher(line).matches() &&
					captchaPattern.matcher(line).matches()) {
				try {
					String src = Utils.getInstance().parsePairs(line).get("src");
					// Falls back to the whole line when the line has no src pair, so the caller
					// always gets some text for a matching line.
					token = src != null ? src : line;
					
					if (src == null) {
						ExceptionsUtils.handleException(new Exception());
					}
				} catch (Exception e) {
					token = line;
					ExceptionsUtils.handleException(e);
				}
			}
		}
		bufferedReader.close();
		
		return new Captcha(token, name);
	}
	
}
