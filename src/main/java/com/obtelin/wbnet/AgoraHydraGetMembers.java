/*
 * Sends an HTTPS POST that fetches stored data for a list of members under one agoraGUID. It runs
 * as an AsyncTask that the manager's hydraGetMembers starts. Unlike the other request tasks, the
 * worker thread only stores the 200 body in the response field. The manager hears of it later, in
 * onPostExecute on the main thread. The manager's AS_HYDRA_GET1 and AS_HYDRA_GET2 states let two
 * of these fetches report back in turn, and each passes the raw body to the controller's
 * hydraGetMembersComplete.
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

import javax.net.ssl.HttpsURLConnection;

public class AgoraHydraGetMembers extends AsyncTask<String, Void, String>
{
    
    AgoraHydraManager listener = null;
    
    HashMap<String, String> Parm = null;
    
    String wbid = null;
    
    String platformId = null;
    
    String agoraGUID = null;
    
    String blowfishKey = null;
    
    /**
     * Holds the body of the last 200 response; null when the request failed.
     */
    String response = null;
    
    /**
     * Member names are sent in list order. The list must be non-null when the task runs, because
     * the loop calls size on it.
     */
    ArrayList<String> members = null;
    
    AgoraHydraGetMembers(AgoraHydraManager listener1)
    {
        super();
        listener = listener1;
    }
    
    /**
     * Must run before execute. The list is kept by reference, not copied.
     */
    void SetparamsData(ArrayList<String> members1, String wbid1, String agoraGUID1, String platformId1, String blowfishKey1)
    {
        members = members1;
        wbid = wbid1;
        agoraGUID = agoraGUID1;
        platformId = platformId1;
        blowfishKey = blowfishKey1;
    }
    
    @Override
    protected String doInBackground(String... params)
    {
       // Runs on the worker thread and only fills response; the manager is called afterwards from
       // onPostExecute.
       sendHTTPCallUsingBody();
        
        return null;
    }
    
    @Override
    protected void onPostExecute(String result) 
    {
        // On the main thread, where the manager's state at this moment decides how the body is
        // dispatched. A failed request reaches the manager as failure.
        listener.handleResponse(response, response != null); 
    }
    
    void sendHTTPCallUsingBody()
    {
        
        try 
        {
            
            String urlString = AgoraHydraManager.profileServerUrl + platformId + "/profile/get";
            // memberCount only decides whether the opening bracket is written. For members a and b
            // the loop builds ,["a" and then ,["a","b", and the bracket added below gives
            // ,["a","b"].
            int memberCount = 0 ;
            String memberString = "";
            for (int i = 0; i < members.size(); i++) 
            {
                
                if (memberCount == 0)
                {
                    memberString = ",[\"" + members.get(i) + "\"";
                }
                else
                {
                    memberString = memberString + ",\"" +  members.get(i) + "\"";
                }
                
                memberCount++;
            }
            
            // With an empty list memberString stays empty, so no member array is added to the
            // body.
            if (memberCount > 0)
            {
                memberString = memberString + "]";
            }
            
            URL url = new URL(urlString);
            HttpsURLConnection conn = (HttpsURLConnection)url.openConnection();
            
            
            // Bounds only the connect phase, at 20 seconds.
            conn.setConnectTimeout(20000);
            
            // For agoraGUID G and members a and b this is ["G",["a","b"]]; with no members it is
            // ["G"].
            String bodyString = "[\"" + agoraGUID + "\"" + memberString + "]";
            
            
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            
            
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
                // Written on the worker thread and read in onPostExecute, which AsyncTask runs on
                // the main thread after doInBackground returns.
                response = new String(data);
                Log.i("Wbnet", "Downloader success");
            }
            else 
            {
                // A non-200 status leaves response null, which onPostExecute reports as failure.
                Log.i("Wbnet", "Downloader fail");
            }
            
            
        } 
        catch (MalformedURLException e1) 
        {
            e1.printStackTrace();
        }
        catch (IOException e) 
        {
            // An I/O error, like a non-200 status, leaves response null, so the manager is told of
            // failure with a null body.
            e.printStackTrace();
        }
        
    }
    
    /**
     * Reads byte by byte until -1 and returns all bytes read; an empty stream gives an empty
     * array.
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
