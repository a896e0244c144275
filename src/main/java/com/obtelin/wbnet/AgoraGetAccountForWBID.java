/*
 * Sends an HTTPS POST that looks up a WB ID on the profile server and asks only for its guid. It
 * runs as an AsyncTask that the manager's getAccountForWBID starts after calling SetparamsData. On
 * status 200 it first stores the response time as the controller's login time, and then hands the
 * body to handleResponse. On other statuses it hands over the error body with success false. The
 * manager, which is in AS_GETTING_ACCOUNT, then strips the outer brackets and reads the guid.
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

import javax.net.ssl.HttpsURLConnection;

/**
 * Looks up the profile guid for one WB ID. Both 200 and non-200 statuses reach the manager, and so
 * does a failed request (one with no error body too), as failure, so AS_GETTING_ACCOUNT is always
 * cleared.
 */
public class AgoraGetAccountForWBID extends AsyncTask<String, Void, String>
{
    
    AgoraHydraManager listener = null;
    
    HashMap<String, String> Parm = null;
    
    String wbid = null;
    
    String platformId = null;
    
    String blowfishKey = null;
    
    AgoraGetAccountForWBID(AgoraHydraManager listener1)
    {
        super();
        listener = listener1;
    }
    
    /**
     * Must run before execute, because the worker thread reads these fields to build the URL and
     * body.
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
        // Runs on the worker thread, and the params given to execute are ignored. Completion is
        // reported only through the listener calls inside.
        sendHTTPCallUsingBody(); 
        
        return null;
    }
    
    protected void onPostExecute(Long result) {}
    
    void sendHTTPCallUsingBody()
    {
        
        try 
        {            
            // For platformId p1 the URL ends in p1/profile/get_by_wb_id, and for WB ID abc the
            // body below is ["abc",["guid"]].
            String urlString = AgoraHydraManager.profileServerUrl + platformId + "/profile/get_by_wb_id";
            
            URL url = new URL(urlString);
            HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
            
            
            // Bounds only connecting, at 20 seconds; reading the response has no timeout set here.
            conn.setConnectTimeout(20000);
            
            // requests only the guid field of the profile
            String bodyString = "[\"" + wbid + "\",[\"guid\"]]";
            
            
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
                // getDate gives the Date header in milliseconds since the epoch, or 0 if the
                // header is absent. It is stored before handleResponse runs, so the controller has
                // the login time by the time getAccountComplete is called.
                long date = conn.getDate();
                listener.SetLogintime(date);
                Log.i("Wbnet", "Downloader success");
                byte[] data = convertInputStreamToByteArray(conn.getInputStream());
                String response = new String(data);
                // Runs on the worker thread. In AS_GETTING_ACCOUNT the manager turns
                // [{"guid":"g1"}] into g1.
                listener.handleResponse(response, true);
                Log.i("Wbnet", "Downloader success");
            }
            else 
            {
                
                // The error body still reaches the manager, but because success is false it is not
                // parsed.
                byte[] data = convertInputStreamToByteArray(conn.getErrorStream());
                String response = new String(data);
                
                Log.i("Wbnet", "Downloader fail");   
                listener.handleResponse(response, false);
                Log.i("Wbnet", "Downloader fail");
            }
            
            
        } 
        catch (MalformedURLException e1) 
        {
            e1.printStackTrace();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
            // Passing an empty body with false makes the manager report failure with an empty guid
            // to the controller.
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
        while(result != -1) {
        buf.write(result);
        result = bis.read();
        }
        
        return buf.toByteArray();
    }
    
    
    public void Success(String param){}
    public void Fail(){}
}
