/*
 * Static helpers for a payment app: parsing and editing of hex EMV tag strings, amount formatting
 * and validation for keypad entry and fixed-width fields, time-string conversion, and lookups in
 * string-array resources. The methods do not call one another. The only shared state is the static
 * context set by the constructor, which validateamnt uses for its toasts, so an instance must be
 * created before that method is called. Resource lookups split each array entry on '|' and compare
 * its first field.
 */
package functions;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.util.Log;
import android.widget.Toast;

import com.drabedex.mpos_integration.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class BasicFunctions {

	 /**
	  * Shared by all instances; each construction replaces it, and only validateamnt reads it.
	  */
	 static Context context;
	public BasicFunctions(Context c){
		context=c;
	}
	/**
	 * Adds one copy of c on the left or right for each missing character, e.g. ("7","0",3,true)
	 * gives "007"; a string already l long or longer comes back unchanged.
	 */
	public static String PaddString(String s,String c,int l,Boolean left)
	{
		String temp_str=s;
		 int	padd=l-s.length();
		 for(int i=0;i<padd;i++)
		 {
			 if(left)
			 temp_str=c+temp_str;
			 else
				 temp_str=temp_str+c;
		 }
		 
		return temp_str;	
	 }
	
	/**
	 * Finds the first top-level tag equal to tagToAlter, ignoring case, and overwrites its value
	 * hex with value, keeping the rest of the string as given. The length digits are left as they
	 * were, so the result stays consistent only when value has as many characters as the old
	 * value; an absent tag returns the input unchanged.
	 */
	public static String alterTag(String emvTags, String tagToAlter,String value){
		StringBuilder finalString=new StringBuilder(emvTags);
		String s=emvTags.toUpperCase();
		String s1=tagToAlter.toUpperCase();
		int pos=-1;
		// The tags are walked one by one, so the tag's text inside another tag's value is passed over.
		for(int i=0; pos==-1 && i<s.length(); ){
			// A tag is four hex characters when the first byte's low five bits are all set, else
			// two.
			int tagLen=(Integer.parseInt(s.substring(i, i+2),16)&0x1F)==0x1F ? 4 : 2;
			if(s.substring(i, i+tagLen).equals(s1))
				pos=i;
			// Skips the tag, the two length digits and the value: for "9A03..." that is 2+2+6 = 10
			// characters.
			i+=tagLen+2+2*Integer.parseInt(s.substring(i+tagLen, i+tagLen+2),16);
		}
		Log.e("BririTec", "position: "+pos);
		if(pos!=-1){
		  // The two hex digits after the tag are the length in bytes, doubled to count hex
		  // characters; e.g. "05" gives 10 characters. Only a one-byte length is read.
		  int len=2*Integer.parseInt(s.substring(s1.length()+pos, s1.length()+pos+2),16);		
		  // Positions found in the upper-cased copy match the original string, because
		  // upper-casing hex keeps its length.
		  finalString.replace(s1.length()+pos+2, s1.length()+pos+2+len, value);
	   }
	
	return finalString.toString();	
	}
	
	/**
	 * Splits a hex TLV string into a map from tag text to the whole entry (tag, length and value),
	 * keyed in the case given; a repeated tag keeps its last entry, and null input gives null.
	 */
	public static HashMap<String, String> getTags(String tags)
	{
			if (tags != null) {
				HashMap<String, String> emvTags = new HashMap<String, String>();
				while(tags.length()>0){
				  try{
					  // Each entry is a tag of one byte, or of two when the low five bits of the first
					  // are all set (9F02, 5F2A), and a one-byte length, so "9A03..." keeps 10
					  // characters under key "9A". Any parse or substring failure returns null for
					  // the whole input.
					  int tagLen=(Integer.parseInt(tags.substring(0, 2),16)&0x1F)==0x1F ? 4 : 2;
					  int len=2*Integer.parseInt(tags.substring(tagLen, tagLen+2),16);
					emvTags.put(tags.substring(0, tagLen), tags.substring(0, len+tagLen+2));
					tags = tags.substring(len+tagLen+2);
					} 
				catch (Exception e) {return null;}
				}
				return emvTags;
			}
	return null;	
	}
 
 /**
  * Encodes with the platform default charset before hex conversion.
  */
 public static String stringToHex(String s) {
		return byteToHex(s.getBytes());
 }
 /**
  * Writes two lowercase hex digits per byte; masking with 0xff turns negative bytes into 80-ff
  * rather than sign-extended ffffff80. An empty array gives null, not "".
  */
 public static String byteToHex(byte[] b){
	   String Result="";
	   if (b.length <= 0) return null;
	   StringBuffer sb = new StringBuffer();
	   String tmp = "";
	       for(int i=0;i<b.length;i++){
	           tmp = Integer.toHexString(b[i] & 0xff);
	           if(tmp.length()==1){tmp="0" + tmp;}
	           sb.append(tmp);
	       }
	       Result = sb.toString();
	       return Result;
	    }

	/**
	 * Chooses only by the first digit: 4, 5 and 3 give named types and every other digit gives the
	 * MAESTRO label; a non-digit first character makes parseInt throw.
	 */
	public static String getCardType(String Card_no)
	{
		String card;

		switch (Integer.parseInt(String.valueOf(Card_no.charAt(0))))
		{
			case 4:
				card="CARD TYPE: VISA";
				break;
			case 5:
				card="CARD TYPE: MASTER";
				break;
			case 3:
				card="CARD TYPE: AMEX";
				break;
			default:
				card="CARD TYPE: MAESTRO";
				break;
		}

		return card;
	}
	
	/**
	 * Scans ResponseCodes entries of the form code|text and returns the text of the first code
	 * equal to ResponseCode after trimming; with no match the result stays "Timeout".
	 */
	public static String getResponseString(Context c,String ResponseCode)
	{
		String response="Timeout";
		String[] rl = c.getResources().getStringArray(R.array.ResponseCodes);
		 String[] g;
		 for(int i = 0; i<rl.length; i++){
			 g = rl[i].split("\\|");
		 if(g[0].trim().equals(ResponseCode.trim()))
		 {
			 response=g[1];
			 break;
		 }
		 }     
		
		
		return response;
	}
	
	/**
	 * Appends a keypad digit and moves the decimal point one place right, stripping leading zeros
	 * from the whole part. E.g. "0.01" with '2': "0.012" loses its point to "0012", gets one at
	 * index 2 giving "00.12", the whole part parses as 0, and the rebuilt result is "0.12". Amount
	 * must contain a point.
	 */
	public static String formatAmountForPOS(String Amount,char key)
	{
		StringBuilder temp=new StringBuilder(Amount);
		temp.append(key);
		int i =temp.indexOf(".");
		temp.replace(i, i+1, "");
		temp.insert(i+1, ".");
	int	a=Integer.parseInt(temp.substring(0, temp.indexOf(".")));
	// The shifted whole part is one character longer than Amount's, which is exactly
	// Amount.indexOf(".")+1 characters, so this removal leaves only the point and fraction.
	temp.replace(0, Amount.indexOf(".")+1, ""); 
	temp.insert(0, a);
		return temp.toString();
	}
	
	
	/**
	 * Parses both dd/MM/yyyy HH:mm:ss strings and returns end minus start as days|h:m:s without
	 * zero padding, e.g. a gap of 90061000 ms gives "1|1:1:1". A parse failure returns "".
	 */
	public static String calculate_date_difference(String start_date,String end_date)
	{
		//HH converts hour in 24 hours format (0-23), day calculation
		String dateStart =start_date;
		String dateStop =end_date;
		String difference="";
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		  Date d1 = null;
		  Date d2 = null;

		  try {
		      d1 = format.parse(dateStart);
		      d2 = format.parse(dateStop);

		      //in milliseconds
		      long diff = d2.getTime() - d1.getTime();      

		      long diffSeconds = diff / 1000 % 60;
		      long diffMinutes = diff / (60 * 1000) % 60;
		      long diffHours = diff / (60 * 60 * 1000) % 24;
		      long diffDays = diff / (24 * 60 * 60 * 1000);
		      difference=diffDays+"|"+diffHours+":"+diffMinutes+":"+diffSeconds;
		      
		  } catch (Exception e) {
		      e.printStackTrace();
		  }
      return difference;
	}
	public static long  ConvertHHMMSSToMilliSeconds(String Time) {
		//HHMMSS to milli seconds
		String[] time= Time.split(":");
		// E.g. "01:02:03" gives 3600000+120000+3000 = 3723000.
		long milli_time=(Integer.parseInt(time[0])*60*60*1000)+(Integer.parseInt(time[1])*60*1000)+(Integer.parseInt(time[2])*1000);
		return milli_time;
	}
	
	/**
	 * Reverses ConvertHHMMSSToMilliSeconds: 3723000 gives "01:02:03"; hours are not wrapped at 24
	 * and leftover milliseconds are dropped.
	 */
	public static String ConvertMilliSecondsToHHMMSS(long time)throws android.net.ParseException{
		String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time),
			    TimeUnit.MILLISECONDS.toMinutes(time) - 
			    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
			    TimeUnit.MILLISECONDS.toSeconds(time) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
		return hms;	
	}
	/**
	 * Builds a 12-digit amount in minor units: "5.6" becomes "560" and then "000000000560", "56"
	 * becomes "5600" before padding, extra decimals are cut ("1.239" to "123"), and null counts as
	 * "0". Input already 12 characters long is returned untouched.
	 */
	public static String  FormatAmntForS1(String Amount) {
		// Format Amount as per S1= 000000000056
		String Amountint;
		String Amountdec;
		if(Amount==null)
		{
			Amount="0";
			
		}
		if (Amount.length()!=12) {
			int itl;
			if(Amount.indexOf(".")!=-1){
			 Amountint = Amount.substring(0, Amount.indexOf("."));
			 Amountdec = Amount.substring(Amount.indexOf(".") + 1);
			if (Amountdec.length() < 2) {
				itl = 2 - Amountdec.length();
				for (int i = 0; i < itl; i++) {
					Amountdec = Amountdec + "0";
				}

			} else if (Amountdec.length() > 2) {
				Amountdec=Amountdec.substring(0, 2);
			}

			Amount = Amountint + Amountdec;
		}else{
			Amount = Amount+"00";
		}
			itl = 12 - Amount.length();
			for (int i = 0; i < itl; i++) {
				Amount = "0" + Amount;
			}
		}
		return Amount;
	}
	
	/**
	 * Returns true only when temp parses as a non-zero float, is at most 12 characters and, if it
	 * has a point, has at most two digits after it; empty or unparsable input gives false without
	 * any message.
	 */
	public static boolean validateamntSale(String temp)
	{
		float amount ;
		boolean result=false;
		if(temp.equalsIgnoreCase("")){
			
		}else
		{try
		{
			amount=Float.parseFloat(temp);
		}
		catch ( NumberFormatException e) {
			return result;
		}
		if(amount==0)
		{
			
		}else if(temp.length()==0)
		{
	
		}else if(temp.length()>12)
		{
		
		}else if(temp.substring(temp.indexOf(".")+1).length()>2 && temp.indexOf(".")!=-1)
		{
		
		}else
		{
			result=true;
		}
		}
		return result;
	}
	
	/**
	 * Checks only emptiness, parsing and zero, unlike validateamntSale, and shows a toast through
	 * the static context for each failure.
	 */
	public static Boolean validateamnt(String temp)
	{
		float amount ;
		Boolean result=true;
		if(temp.equalsIgnoreCase("")){
			Toast.makeText(context, "Please enter amount ", Toast.LENGTH_LONG).show();
			result=false;
		}else
		{try
		{
			amount=Float.parseFloat(temp);
		}
		catch ( NumberFormatException e) {
			Toast.makeText(context, "enter proper amount", Toast.LENGTH_LONG).show();
			result=false;
			return result;
		}
		if(amount==0)
		{
			Toast.makeText(context, "Please enter amount ", Toast.LENGTH_LONG).show();
			result=false;
		}
		}
		return result;
	}
	
	 /**
	  * True only when an active network exists and reports both available and connected; any
	  * exception during the check gives false.
	  */
	 public static boolean isInternetAvailable(Context context)
	    {
	        boolean isOnline = false;
	        try
	        {
	            ConnectivityManager oCM = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	           
			if(oCM.getActiveNetworkInfo() != null && 
	            oCM.getActiveNetworkInfo().isAvailable() && 
	            oCM.getActiveNetworkInfo().isConnected())
	            {
	                
	            	isOnline = true;
	            }
	        }
	        catch(Exception e)
	        {
	                isOnline = false;
	        }
	        return isOnline;
	    }
		
		public static boolean validateemail(String email)
		{
			// The local part takes letters, digits, _, - and +, optionally in dot-separated parts;
			// the domain is dot-joined labels ending in an alphabetic label of two or more
			// letters.
			String ePattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
			java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
			java.util.regex.Matcher m = p.matcher(email);
			boolean emailMatch=m.matches();
			return emailMatch;
			
		}

	/**
	 * %.2f rounds half up in the default locale, so "1.005" gives "1.01"; a non-numeric amount
	 * makes BigDecimal throw.
	 */
	public static String formatAmountAsDecimal(final String amount) {
		return String.format("%.2f", new BigDecimal(amount));
	}

	/**
	 * Each two hex digits become one char with that code, e.g. "41" gives 'A'.
	 */
	public static String hexToString(String hex) {
		StringBuilder sb = new StringBuilder();

		//49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for( int i=0; i<hex.length(); i+=2 ){

			//grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			//convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			//convert the decimal to character
			sb.append((char)decimal);
		}

		return sb.toString();
	}
	/**
	 * Left-pads with zeros to size, e.g. ("5",3) gives "005"; longer input is kept whole.
	 */
	public static String formatint(String deno,int size)
	{
		String result;
		int itl = size - deno.length();
		for(int i=0;i<itl;i++)
		{
			deno="0"+deno;
		}
		result = deno;
		return result;
	}

	/**
	 * False for non-integer text and also when multiple is 0, since the modulo then throws
	 * ArithmeticException into the catch.
	 */
	public static boolean checkmultiple(String amnt,int multiple)
	{
		try{
		int amnt_int=Integer.parseInt(amnt);
		if(amnt_int%multiple==0)
		{
			return true;
		}
		}catch(Exception e){
			return false;
		}
		return false;
	}
		
		
}
