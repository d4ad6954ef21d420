/*
 * Static helpers that turn server data into display text and numbers: they parse ISO-like
 * timestamps with a numeric zone offset into "Today"/"Tomorrow"/date labels and minute countdowns,
 * read JSON fields with fallback values, parse user-typed decimals that may use a comma, merge
 * tax-rate strings, and copy objects through a Gson JSON round trip. Each method builds its own
 * SimpleDateFormat and Calendar on each call, so no state is shared between calls. Failures are
 * absorbed rather than thrown: parse errors fall back to -1, "---", "--:--", null or 1, depending
 * on the method.
 */
package com.elledor.mytaxidriver.helper;

import android.app.Activity;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import timber.log.Timber;

/**
 * Holds only static methods and no fields.
 */
public class ParseTools {






    public static float returnParsedFloat(String val)
    {
        // -1 is the failure value, so a null, empty or non-numeric input, whose exception is
        // caught below, returns -1.
        float res=-1;
        try
        {
            res=Float.parseFloat(val);
        }
        catch (Exception ee)
        {

        }

        return res;
    }

    /**
     * Returns the old rates minus any with the same numeric rate as presetTax, with presetTax
     * appended last. Example: old {"7%","19%"} and preset "19 %" gives ["7%","19 %"].
     */
    public static ArrayList<String> getTaxesArrayByAdding(String oldTaxArray[], String presetTax)
    {
        // Stays -1 when presetTax is null, empty or unparseable, and then nothing is appended.
        float presetTaxRate=-1;
        ArrayList<String> result=new ArrayList<String>();

        if (presetTax!=null)
        {
            if (presetTax.length()>0)
            {
                try
                {
                    // Strips percent signs and spaces so that "19 %" and "19%" both compare as
                    // 19.0.
                    presetTaxRate=Float.parseFloat(presetTax.replace("%", "").replace(" ", ""));
                }
                catch (Exception ee)
                {
                    presetTaxRate=-1;
                }
            }
        }

        for (String oldTax :
            oldTaxArray) {

            // Each old entry is parsed with the same stripping, but without a catch, so a
            // non-numeric old entry throws NumberFormatException out of this method.
            float oldTaxRate=Float.parseFloat(oldTax.replace("%", "").replace(" ", ""));
            if (oldTaxRate!=presetTaxRate)
            {
                result.add(oldTax);
            }
        }

        if (presetTaxRate!=-1)
            result.add(presetTax);

        return result;
    }

    /**
     * Formats job.time as "dd.MM.yyyy, HH:mm". The date part is replaced by the localized today or
     * tomorrow string when the registry holds an activity; if the time cannot be parsed, "---" is
     * returned.
     */
    public static String getTimeString(TaxiDriverResponse.Job job)
    {
        String result="---";
        String strT=job.time;
        // The pattern's Z expects a numeric offset such as +0100; the parsed instant is shown in
        // the device's default time zone through Calendar.getInstance().
        SimpleDateFormat timeFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        try {
            Date dtJob= timeFrmt.parse(strT);
            Calendar cal=Calendar.getInstance();
            cal.setTime(dtJob);

            int hh=cal.get(Calendar.HOUR_OF_DAY);
            int mm=cal.get(Calendar.MINUTE);

            // Zero-pads hours and minutes to two digits each, e.g. 9 and 5 become "09:05".
            if (mm<10)
            {
                if (hh<10)
                {
                    result=new String("0"+hh+":0"+mm);
                }
                else
                {
                    result=new String(""+hh+":0"+mm);
                }
            }
            else
            {
                if (hh<10)
                {
                    result=new String("0"+hh+":"+mm);
                }
                else
                {
                    result=new String(""+hh+":"+mm);
                }
            }

            int d=cal.get(Calendar.DAY_OF_MONTH);
            // Calendar months are zero-based, so one is added for display.
            int m=cal.get(Calendar.MONTH)+1;
            int y=cal.get(Calendar.YEAR);

            String r="";

            if (d<10) r="0";
            r=r+d+".";
            if (m<10) r=r+"0";

            r=new String(r+m+"."+y);

            String dateFormatted=r;

            if (DateUtils.isToday(cal.getTimeInMillis()))
            {
                // The resource lookup needs an activity from the registry; without one the numeric
                // date is kept.
                if (DependencyRegistry.getInstance().notNull()==true && DependencyRegistry.getInstance().activity()!=null)
                dateFormatted=DependencyRegistry.getInstance().activity().getString(R.string.Day_Today);
            }
            else
            {
                if (Utils.isTomorrow(dtJob))
                {
                    if (DependencyRegistry.getInstance().notNull()==true && DependencyRegistry.getInstance().activity()!=null)
                        dateFormatted=DependencyRegistry.getInstance().activity().getString(R.string.DAY_TOMORROW);
                }
            }

            // The date part always comes first, e.g. "05.03.yyyy, 09:05".
            result=dateFormatted+", "+result;

        }
        catch (ParseException pe)
        {

        }


        return result;
    }

    /**
     * Parses a decimal that may use a comma or a dot as separator by splitting on the separator
     * and rebuilding the value. Returns -1 for null, empty, more than one separator, or parts that
     * fail to parse. currentActivity is not read.
     */
    public static float returnFloatFromString(Activity currentActivity, String in) {
        float result=-1;
        String inTemp;

        if (in==null)
            return result;

        if (in.length()<=0)
            return result;

        // Commas are treated as dots, so "3,75" and "3.75" parse alike.
        inTemp=in.replace(',','.');

        char charValue;
        int dotCount=0;
        for (int i=0;i<inTemp.length();i++)
        {
            charValue=inTemp.charAt(i);
            if (charValue=='.')
            {
                dotCount++;
            }

        }

        // More than one separator, as in "1.2.3" or "1,2.3", falls to the else branch and returns
        // -1.
        if (dotCount==0 || dotCount==1)
        {
            if (dotCount==0)
            {
                return returnParsedFloat(inTemp);
            }
            else
            {
                // A lone "." or "," has no digits on either side.
                if (inTemp.length()==1) return -1;

                // check . stellung
                if (inTemp.charAt(0)=='.')
                {
                    // start ist punkt
                    inTemp=inTemp.substring(1);
                    // Leading separator: the digits after it are scaled down by their own count,
                    // e.g. ".05" gives 5 / 10^2 = 0.05; a zero result such as ".0" returns -1
                    // because only results above zero are accepted.
                    float fstInt=returnParsedFloat(inTemp);
                    if (fstInt>0)
                    {
                        float res=fstInt/ (float)java.lang.Math.pow(10,inTemp.length());
                        return res;
                    }
                    else
                    {
                        return -1;
                    }
                }
                else
                {
                    // in mitte oder am ende
                    if (inTemp.charAt(inTemp.length()-1)=='.')
                    {
                        // Trailing separator: "12." parses as 12.
                        String fstS=inTemp.substring(0,inTemp.length()-1) ;
                        float fstInt=returnParsedFloat(fstS);
                        return fstInt;
                    }
                    else
                    {
                        // Middle separator: "3.05" splits into "3" and "05", and the fraction
                        // becomes 5 / 10^2 = 0.05, so the result is 3.05; keeping the fraction's
                        // string length preserves its leading zeros.
                        int pos=inTemp.indexOf('.');
                        String fstS=inTemp.substring(0,pos);
                        String sndS=inTemp.substring(pos+1,inTemp.length());
                        float fstInt=returnParsedFloat(fstS);
                        if (fstInt<0) return -1;
                        float sndInt=returnParsedFloat(sndS);
                        if (sndInt<0) return -1;
                        sndInt=sndInt/(float)java.lang.Math.pow(10,sndS.length());
                        return fstInt+sndInt;
                    }
                }
            }
        }
        else
        {
            return -1;
        }

    }



    /**
     * Same "date, HH:mm" output as the job overload, but today and tomorrow are found by comparing
     * day, month and year with the current calendar, and strings come from the given activity.
     */
    public static String getTimeString(Activity currentActivity, String strT)
    {
        String result="---";
        SimpleDateFormat timeFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        try {
            Date dtJob= timeFrmt.parse(strT);
            Calendar cal=Calendar.getInstance();
            cal.setTime(dtJob);

            int hh=cal.get(Calendar.HOUR_OF_DAY);
            int mm=cal.get(Calendar.MINUTE);

            if (mm<10)
            {
                if (hh<10)
                {
                    result=new String("0"+hh+":0"+mm);
                }
                else
                {
                    result=new String(""+hh+":0"+mm);
                }
            }
            else
            {
                if (hh<10)
                {
                    result=new String("0"+hh+":"+mm);
                }
                else
                {
                    result=new String(""+hh+":"+mm);
                }
            }

            int d=cal.get(Calendar.DAY_OF_MONTH);
            int m=cal.get(Calendar.MONTH)+1;
            int y=cal.get(Calendar.YEAR);

            String r="";

            if (d<10) r="0";
            r=r+d+".";
            if (m<10) r=r+"0";

            r=new String(r+m+"."+y);

            Date dtNow=new Date();
            cal.setTime(dtNow);
            if (d==cal.get(Calendar.DAY_OF_MONTH) && m==cal.get(Calendar.MONTH)+1 && y==cal.get(Calendar.YEAR))
            {
                r=currentActivity.getString(R.string.Day_Today);
            }
            else
            {
                // Tomorrow is found by adding exactly 24 hours to now and comparing the calendar
                // fields again.
                dtNow.setTime(dtNow.getTime() + 24 * 3600 * 1000);
                cal.setTime(dtNow);

                if (cal.get(Calendar.DAY_OF_MONTH)==d && cal.get(Calendar.MONTH)+1==m && cal.get(Calendar.YEAR)==y)
                {
                    r=currentActivity.getString(R.string.DAY_TOMORROW);
                }
            }

            result=new String(r+", "+result);

        }
        catch (ParseException pe)
        {

        }
        

        return result;
    }

    /**
     * Returns null for a null key or object, and also when the key is missing or not an array,
     * after logging the JSONException.
     */
    public static JSONArray getJSONArray(JSONObject obj, String key)
    {
    	JSONArray ret=null;
    	
    	if(key==null)
    		return ret;
    	
    	if(obj==null)
    		return ret;
    	
    	try
    	{
    		ret=obj.getJSONArray(key);
    	}
    	catch(JSONException je)
    	{	
    		je.printStackTrace();
    	}
    	
    	return ret;
    }
    
    public static String getJSONString(JSONObject obj,String key)
    {
    	String ret=null;
    	
    	if(key==null)
    		return ret;
    	
    	if(obj==null)
    		return ret;
    	
    	
    	
    	try
    	{
    		ret=obj.getString(key);
    		// An empty JSON object, returned by getString as "{}", is reported as an empty string.
    		if(ret!=null && ret.equals("{}"))
    			ret="";
    				
    	}
    	catch(JSONException je)
    	{	
    		je.printStackTrace();
    	}
    	return ret;
    }

    public static int getJSONInt(JSONObject obj,String key)
    {
        // 1, not 0, is returned when the key or object is null or the value is missing or not an
        // int.
        int ret=1;

        if(key==null)
            return ret;

        if(obj==null)
            return ret;


        try
        {
            ret=obj.getInt(key);
        }
        catch(JSONException je)
        {
            je.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Removes at most one leading slash, so "//a" becomes "/a"; null is passed through.
     */
    public static String deleteLeadingSlash (String in)
    {
    	String res;
    	
    	if (in != null)
    	{
    		if (in.startsWith("/"))
    			res=in.substring(1);
    		else
    			res=in;
    	}
    	else
    	{
    		res=in;
    	}
    	
    	return res;
    }

    /**
     * Signed whole minutes from now until jobTime, truncated toward zero by integer division: 90
     * seconds ahead gives 1, and 30 seconds past gives 0. An unparseable time also gives 0.
     */
    public static int getJobMinutesFromNow(String jobTime)
    {
        SimpleDateFormat timeFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        try
        {
            Date dtUhr= timeFrmt.parse(jobTime);
            Date dtNow=new Date();
            long diffMills=dtUhr.getTime()-dtNow.getTime();
            int diffMin=(int)(diffMills/1000/60);
            return diffMin;
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Chooses the label by distance: a past job gives the "gone" string, under an hour gives "N "
     * plus the minute unit, and an hour or more gives "HH:mm" if the job is today or "dd.MM."
     * otherwise. null is returned if the second parse fails.
     */
    public static String getTimestringForNewJobButton(Activity currentActivity, String strT)
    {
        // Kalenderdaten holen
        String result=null;
        int diffMin=getJobMinutesFromNow(strT);
        if (diffMin < 0 )
        {
            result=currentActivity.getString(R.string.DAY_GONE);
        }
        else
        {
            if (diffMin<60)
            {
                // weniger als eine stunde, gib nur die anzahl der minuten zurueck
                result=new String(diffMin+ " "+ currentActivity.getString(R.string.Unit_Min));
            }
            else
            {
                    // The time is parsed again here because only the minute difference came back
                    // from getJobMinutesFromNow.
                    SimpleDateFormat timeFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                    try {
                        Date dtJob = timeFrmt.parse(strT);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dtJob);

                        int hh = cal.get(Calendar.HOUR_OF_DAY);
                        int mm = cal.get(Calendar.MINUTE);

                        String jointHrs = "";

                        if (mm < 10) {
                            if (hh < 10) {
                                jointHrs = new String("0" + hh + ":0" + mm);
                            } else {
                                jointHrs = new String("" + hh + ":0" + mm);
                            }
                        } else {
                            if (hh < 10) {
                                jointHrs = new String("0" + hh + ":" + mm);
                            } else {
                                jointHrs = new String("" + hh + ":" + mm);
                            }
                        }

                        int d = cal.get(Calendar.DAY_OF_MONTH);
                        int m = cal.get(Calendar.MONTH) + 1;
                        int y = cal.get(Calendar.YEAR);

                        String r = "";

                        if (d < 10) r = "0";
                        r = r + d + ".";
                        if (m < 10) r = r + "0";

                        // The year is left out here, unlike in getTimeString.
                        r = new String(r + m + ".");

                        Date dtNow = new Date();
                        cal.setTime(dtNow);

                        if (d == cal.get(Calendar.DAY_OF_MONTH) && m == cal.get(Calendar.MONTH) + 1 && y == cal.get(Calendar.YEAR)) {
                            result = new String(jointHrs);
                        } else {
                            result = r;
                        }

                    } catch (ParseException pe) {

                    }
                }
            }


        return result;
    }


    /**
     * Takes the first descendant with the given tag and returns the value of its first child node,
     * normally its text. An absent tag or a tag with no children yields "".
     */
    public static String GetTextOfXMLElement(Element e,String elementname)
    {
        NodeList list = e.getElementsByTagName(elementname);
        String result="";

        if (list.getLength()>0)
        {
            Element el=(Element) list.item(0);
            NodeList chlds =el.getChildNodes();
            if (chlds.getLength()>0)
            {
                result=new String(chlds.item(0).getNodeValue());
                // Logs each extracted value through Timber.
                Timber.i("Text from XML-Element:" + elementname+": "+result);
                return result;
            }

            return new String("");
        }
        else
        {
            return new String("");
        }
    }

    /**
     * Formats as "dd.MM. HH:mm" in the default zone, e.g. day 5, month 3 at 9:07 becomes "05.03.
     * 09:07"; any exception leaves "--:--".
     */
    public static String convertDateToChatmessageFormat(Date currentDateRcvd)
    {
        String res="--:--";
        try
        {
            Calendar cal= Calendar.getInstance();
            cal.setTime(currentDateRcvd);
            int hh=cal.get(Calendar.HOUR_OF_DAY);
            int mm=cal.get(Calendar.MINUTE);
            int d=cal.get(Calendar.DAY_OF_MONTH);
            int m=cal.get(Calendar.MONTH)+1;

            if (mm<10)
            {
                if (hh<10)
                {
                    res=new String("0"+hh+":0"+mm);
                }
                else
                {
                    res=new String(""+hh+":0"+mm);
                }
            }
            else
            {
                if (hh<10)
                {
                    res=new String("0"+hh+":"+mm);
                }
                else
                {
                    res=new String(""+hh+":"+mm);
                }
            }

            String res1=new String(""+d);
            if (d<10) res1=new String("0"+d);

            String res2="."+m+".";
            if (m<10) res2=".0"+m+".";

            res=res1+res2+" "+res;
        }
        catch(Exception ee)
        {

        }

        return res;
    }

    public static String serializeObject(Gson gsonInst, Object objToSerialize)
    {
        return gsonInst.toJson(objToSerialize);
    }

    public static Object unserializeObject(Gson gsonInst, String strJson,Object objStructured)
    {
        // The target type is the runtime class of objStructured, so it must not be null and is
        // used only for its class; generic type arguments of that class are not available to Gson
        // here.
        return gsonInst.fromJson(strJson,objStructured.getClass());
    }

    /**
     * Copies the object by writing it to JSON and reading it back as the same class, so the copy
     * shares no references with the original; fields that Gson skips, such as transient ones, are
     * not carried over.
     */
    public static Object cloneObject(Gson gsonInst, Object objToClone)
    {
        String json=serializeObject(gsonInst,objToClone);
        return unserializeObject(gsonInst,json,objToClone);
    }

}
