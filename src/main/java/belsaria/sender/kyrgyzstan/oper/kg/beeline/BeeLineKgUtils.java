/*
 * Reads the sms.beeline.kg reply line by line, matching against two marker strings loaded from
 * string resources, and decides whether the send succeeded. The verdict is stored in the inherited
 * isSuccessfully field. The text passed to constructResult is either the tag-stripped line that
 * held a marker or null.
 */
package belsaria.sender.kyrgyzstan.oper.kg.beeline;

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

public class BeeLineKgUtils extends AUtils {

	private String okToken;
	private String badToken;
	
	public BeeLineKgUtils(Context context) {
		this.context = context;
		badToken = context.getResources().getString(R.string.beeLineKgBadToken);
		okToken = context.getResources().getString(R.string.beeLineKgOkToken);
	}
	
	/**
	 * Находит поле ввода номера телефона (input с name=phone) в строке ответа.
	 */
	private static final Pattern numberPattern = Pattern.compile(".*input.*name\\s*=\\s*.?phone.*");
	@Override
	public String analyzeResponse(InputStream inputStream, Boolean isRedirected) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream, "WINDOWS-1251"));
  	    String extraInfo = null;
        String line;
        // The first line that decides ends the loop. The ok marker means success and the bad
        // marker means failure, and both keep the line's text. Failing those, the first
        // phone-input line decides. Other lines are skipped.
        while ((line = rd.readLine()) != null) {
        	try {
	  	    	if(line.contains(okToken)){
	  	    		isSuccessfully = true;
	  	    		extraInfo = removeTags(line);
	  	    		break;
	  	    	}
	  	    	if(line.contains(badToken)){
	  	    		extraInfo = removeTags(line);
	    	        isSuccessfully = false;
	    	        break;
	  	    	}
	  	    	if(! numberPattern.matcher(line).matches()) continue; // Number not found in the input string
	  	    	Map<String, String> fields = Utils.getInstance().parsePairs(line);
	  	    	String value = fields.get("value");
	  	    	// A phone input that still holds a non-empty value counts as failure. An empty or
	  	    	// missing value counts as success, and extraInfo stays null.
	  	    	if(value != null && value.length()>0) isSuccessfully = false;
	  	    	else isSuccessfully = true;
	  	    	break;
        	} catch (Exception e) { ExceptionsUtils.handleException(e); break; }
        }
        // If no line decides, isSuccessfully keeps whatever value it had before this call.
        rd.close();
        return constructResult(extraInfo);
	}

	@Override
	public Captcha getCaptchaUrlAndDeText(InputStream inputStream) throws IOException {
		// В виду отсуствия капчи на этом сайте
		if(inputStream != null) try { inputStream.close(); } catch (IOException e) {}
		return new Captcha("", "");
	}
	
	
	/**
	 * Redeclaring the method makes it reachable from BeeLineKgSender in this package through the
	 * cast in executePost. It adds no behaviour.
	 */
	@Override protected String unknownResult() { return super.unknownResult(); }

}
