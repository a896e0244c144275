/*
 * Sends an HTTPS POST that asks the profile server to create a profile for one WB ID. It runs as
 * an AsyncTask that the manager's createAccountForWBID starts after calling SetparamsData.
 * doInBackground builds the URL and a JSON body from the stored fields, and adds a metadata header
 * derived from the WB ID and the blowfish key. On status 200 the raw body goes to the manager's
 * handleResponse, where the AS_CREATING_ACCOUNT state sends it to the account-creation parser.
 * Other statuses and I/O errors are only logged.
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
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AgoraCreateAccountForWBID extends AsyncTask<String, Void, String>
{
    
    AgoraHydraManager listener = null;
    
    HashMap<String, String> Parm = null;
    
    String wbid = null;
    
    String platformId = null;
    
    String blowfishKey = null;
    
    AgoraCreateAccountForWBID(AgoraHydraManager listener1)
    {
        super();
        listener = listener1;
    }
    
    /**
     * Must run before execute, because the worker thread builds the URL, body and header from
     * these fields, which all start null.
     */
    void SetparamsData(String wbid1, String platformId1, String blowfishKey1)
    {
        wbid = wbid1;
        platformId = platformId1;
        blowfishKey = blowfishKey1; 
    }
    
    @Override
    protected String doInBackground(String... params)
    {
        // Runs on the worker thread and ignores the params given to execute. It returns null, so
        // the result is reported only through the listener call inside.
        sendHTTPCallUsingBody();
        return null;
    }
    
    protected void onPostExecute(Long result) {}
    
    void sendHTTPCallUsingBody()
    {
        
        try 
        {
            // For example, platformId p1 gives profileServerUrl followed by p1/profile/create.
            String urlString = AgoraHydraManager.profileServerUrl + platformId + "/profile/create";
            
            // For wbid abc this is [{"wb_id":"abc","platform_account_id":"abc"}], with the same id
            // in both fields.
            String bodyString = "[{\"wb_id\":" + "\"" + wbid + "\"" + ",\"platform_account_id\":" + "\"" + wbid +  "\"" + "}]";
            Map metaDataMap = new HashMap();
            metaDataMap.put("wb_id", wbid);
            // Only wb_id goes into the metadata map, and Blowfish.encodeValue turns it with
            // blowfishKey into the x-hydra-metadata value.
            String encryptedHeader = Blowfish.encodeValue(metaDataMap, blowfishKey);
            
            
            URL url = new URL(urlString);
            
            HttpsURLConnection conn= (HttpsURLConnection)url.openConnection();
            // Bounds only the connect phase, at 20 seconds; no read timeout is set here.
            conn.setConnectTimeout(20000);
            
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
            
            // Sends the request if it has not gone yet, and blocks until the status line arrives.
            int responseCode = conn.getResponseCode();
            
            if(responseCode == 200) 
            {   
                
                Log.i("Wbnet", "Downloader success");
                byte[] data = convertInputStreamToByteArray(conn.getInputStream());
                String response = new String(data);
                
                Log.i("Wbnet", "Downloader success");
                // Called on the worker thread rather than in onPostExecute, so the manager's state
                // at this moment decides how the body is parsed.
                listener.handleResponse(response, true); 
            }
            else 
            {
                Log.i("Wbnet", "Create Agora account, Downloader fail, responseCode: " + responseCode);
            }
            
            
        } 
        catch (MalformedURLException e1) 
        {
            e1.printStackTrace();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Reads one byte at a time through a buffer until read returns -1, then returns every byte
     * read. An empty stream gives an empty array, and the stream is not closed here.
     */
    public static byte[] convertInputStreamToByteArray(InputStream is) throws IOException 
    {
        
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int result = bis.read();
        while(result != -1) {
        buf.write(result);
        result = bis.read();
        }
        
        return buf.toByteArray();
    }
    
    
    public void Success(String param){}
    public void Fail(){}
}
