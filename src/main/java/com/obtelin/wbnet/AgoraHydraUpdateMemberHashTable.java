/*
 * Sends an HTTPS POST that stores one member's attributes on the profile server under an
 * agoraGUID. It runs as an AsyncTask that the manager's hydraUpdateMemberHashTable starts after
 * calling SetparamsData. doInBackground turns the attribute map into a JSON object, keeping only
 * String and Integer values, and nests it under the member name next to the WB ID. The request
 * carries a metadata header built from the WB ID and the blowfish key. The outcome goes to
 * handleResponse on the worker thread, where the AS_HYDRA_UPDATE case passes only the success flag
 * on to the controller's hydraUpdateMemberHashTableComplete.
 */
package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Writes the attributes for one member under agoraGUID. Both 200 and non-200 statuses reach the
 * manager, and so does a failed request, as failure; the manager clears AS_HYDRA_UPDATE in each
 * case.
 */
public class AgoraHydraUpdateMemberHashTable extends AsyncTask<String, Void, String>
{
    
    AgoraHydraManager listener = null;
    
    String member = null;
    
    String wbid = null;
    
    String platformId = null;
    
    String agoraGUID = null;
    
    String blowfishKey = null;
    
    /**
     * Keys become JSON names and values are written according to their type. The map is read once,
     * on the worker thread.
     */
    HashMap<String, Object> attributeDictionary = null;
    
    ArrayList<String> members = null;
    
    AgoraHydraUpdateMemberHashTable(AgoraHydraManager listener1)
    {
        super();
        listener = listener1;
        
    }
    
    /**
     * Must run before execute. attributeDictionary must be non-null, because its entries are
     * iterated when the body is built.
     */
    void SetparamsData(String member1, String wbid1, String agoraGUID1, String platformId1, String blowfishKey1, HashMap<String, Object> attributeDictionary1)
    {
        member = member1;
        wbid = wbid1;
        agoraGUID = agoraGUID1;
        platformId = platformId1;
        blowfishKey = blowfishKey1;
        attributeDictionary = attributeDictionary1;
    }
    
    @Override
    protected String doInBackground(String... params)
    {
        // Runs on the worker thread and ignores the params given to execute; the result is
        // reported only through the listener calls inside.
        sendHTTPCallUsingBody();
        
        return null;
    }
    

    
    protected void onPostExecute(Long result) {}
    
    void sendHTTPCallUsingBody()
    {
        
        try 
        {
            String urlString = AgoraHydraManager.profileServerUrl + platformId + "/profile/update";
            
            // hashString collects name:value pairs joined by commas. numAttributes counts only the
            // pairs actually written, so that the first pair gets no leading comma.
            String hashString = "";
            int numAttributes = 0;
            // HashMap iteration order is not fixed, so the pairs can appear in any order in the
            // body.
            Iterator<Map.Entry<String, Object>> iter = attributeDictionary.entrySet().iterator();
            while (iter.hasNext())
            {
                
                Map.Entry<String, Object> entry = iter.next();
                String key = entry.getKey();
                Object val = entry.getValue();
                
                String attributeString = null;
                
                // Strings are quoted and Integers are written bare. Any other value, such as a
                // Long, Double, Boolean or null, leaves attributeString null and is skipped.
                if( val instanceof String)
                {
                    // For example, key name with value x gives "name":"x".
                    attributeString = "\"" + key + "\":" + "\"" + val + "\"";
                }
                else if (val instanceof Integer)
                {
                    // For example, key lvl with value 3 gives "lvl":3.
                    attributeString = "\"" + key + "\":" + String.valueOf(val);
                }
                
                if (attributeString != null)
                {
                    if (numAttributes != 0)
                    {
                        hashString = hashString + "," + attributeString;
                    }
                    else
                    {
                        hashString = attributeString;
                    }
                    
                    numAttributes++;
                }
     
            }
            
            URL url = new URL(urlString);
            HttpsURLConnection conn= (HttpsURLConnection)url.openConnection();
            // Bounds only the connect phase, at 20 seconds.
            conn.setConnectTimeout(20000);

            
            // For agoraGUID G, WB ID W, member m and attributes name x and lvl 3 this is
            // ["G",{"wb_id":"W","m":{"name":"x","lvl":3}}]. With no usable attributes the member
            // maps to {}.
            String bodyString = "[\"" + agoraGUID +  "\",{\"wb_id\":" + "\"" + wbid + "\"" + ",\"" + member + "\"" + ":{" + hashString + "}}]";
            
            Map metaDataMap = new HashMap();
            metaDataMap.put("wb_id", wbid);
            // Only wb_id goes into the metadata map; Blowfish.encodeValue turns it with
            // blowfishKey into the x-hydra-metadata value.
            String encryptedHeader = Blowfish.encodeValue(metaDataMap, blowfishKey);
            
            conn.setRequestProperty("x-hydra-metadata", encryptedHeader);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
                        
            // Needed before getOutputStream so that the POST can carry a body.
            conn.setDoOutput(true);
            
            if(bodyString.length()>0) 
            {           
                OutputStream wr= conn.getOutputStream(); 
                wr.write(bodyString.getBytes());
                wr.flush();
                wr.close();
            }

            // Sends the request if it has not gone yet, and blocks for the status code.
            int responseCode = conn.getResponseCode();

            if(responseCode == 200) 
            {   
                
                Log.i("Wbnet", "Downloader success");
                byte[] data = convertInputStreamToByteArray(conn.getInputStream());
                String response = new String(data);
                // The body is read and passed on, but only the success flag matters in the
                // manager's AS_HYDRA_UPDATE case.
                listener.handleResponse(response, true);
            }
            else 
            {
                Log.i("Wbnet", "Downloader fail");
                // An empty body with false makes the manager report failure and return to AS_NONE.
                listener.handleResponse("", false);
            }
            
            
        } 
        catch (MalformedURLException e1) 
        {
            e1.printStackTrace();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
            // An I/O error is reported the same way as a non-200 status.
            listener.handleResponse("", false);
        }
        
    }
    
    /**
     * Reads byte by byte through a buffer until -1 and returns all bytes read; an empty stream
     * gives an empty array.
     */
    public static byte[] convertInputStreamToByteArray(InputStream is) throws IOException 
    {
        
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int result = bis.read();
        while(result != -1) 
        {
            buf.write(result);
            result = bis.read();
        }
        
        return buf.toByteArray();
    }
    

    
    public void Success(String param){}
    public void Fail(){}
}
