/*
 * Tracks which profile-server request is in flight and routes each finished one to the
 * WBNetController set by initWithDelegate. Each starter method sets the state field, then creates
 * and executes one request task with this manager as its listener. When the task finishes it calls
 * handleResponse, which picks the controller callback from the state at that moment and moves the
 * state on. Because one state field is shared by all requests, a reply is read according to the
 * current state, whichever request produced it. Small helpers strip the server's outer brackets to
 * get the guid.
 */
package com.obtelin.wbnet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AgoraHydraManager
{
    
    /**
     * The profile server's address, a setting.
     */
    public static String profileServerUrl = "https://profiles.example/";

    WBNetController mWBNetController = null;
    String wbId = null;
 
    /**
     * Starts as AS_INVALID, which handleResponse has no case for, so a reply that arrives in this
     * state is dropped. hydraGetMembers also leaves AS_INVALID unchanged.
     */
    int state = AS_INVALID;
    
    public static final int AS_INVALID = -1;
    public static final int AS_NONE = 0;
    public static final int AS_GETTING_ACCOUNT = 1;
    public static final int AS_CREATING_ACCOUNT = 2;
    public static final int AS_HYDRA_UPDATE = 3;
    public static final int AS_HYDRA_GET1 = 4;
    public static final int AS_HYDRA_GET2 = 5;
    
    
    /**
     * Must be called before any request finishes, because every handled case calls the controller
     * through this field.
     */
    void initWithDelegate(WBNetController delegateController)
    {
        mWBNetController = delegateController;
    }
 
    void getAccountForWBID(String WBID, String platformId, String blowfishKey)
    {
        
        wbId = WBID;
        // Set before execute so that the reply, which can arrive as soon as the worker thread
        // runs, finds AS_GETTING_ACCOUNT.
        state = AS_GETTING_ACCOUNT;
        
        AgoraGetAccountForWBID getAccountForWBID = new AgoraGetAccountForWBID(this);
        
        getAccountForWBID.SetparamsData(WBID, platformId, blowfishKey);
        getAccountForWBID.execute();
        
    }
    
    void hydraUpdateMemberHashTable(String member, String wbid, String agoraGUID, String platformId, String blowfishKey, HashMap<String, Object> attributeDictionary)
    {
        state = AS_HYDRA_UPDATE;
        AgoraHydraUpdateMemberHashTable hydraUpdateMemberHashTable = new AgoraHydraUpdateMemberHashTable(this);
        
        hydraUpdateMemberHashTable.SetparamsData(member, wbid, agoraGUID, platformId, blowfishKey, attributeDictionary);
        hydraUpdateMemberHashTable.execute();
    }
    
    void hydraGetMembers(ArrayList<String> members, String wbid, String agoraGUID, String platformId, String blowfishKey)
    {
        // Only an idle manager moves to AS_HYDRA_GET1. From any other state, including
        // AS_HYDRA_GET1 while a second fetch follows the first, the state is left unchanged.
        if (state == AS_NONE)
        {
            state = AS_HYDRA_GET1;
        }
        
        AgoraHydraGetMembers hydraGetMembers = new AgoraHydraGetMembers(this);
        
        hydraGetMembers.SetparamsData(members, wbid, agoraGUID, platformId, blowfishKey);
        hydraGetMembers.execute();
    }
   
    void createAccountForWBID(String WBID, String platformId, String blowfishKey)
    {
        state = AS_CREATING_ACCOUNT;
        
        AgoraCreateAccountForWBID createAccountForWBID = new AgoraCreateAccountForWBID(this);
        
        createAccountForWBID.SetparamsData(WBID, platformId, blowfishKey);
        createAccountForWBID.execute();
    }
 
    // dispatches a finished request to the controller according to the current state
    void handleResponse(Object arg1 , Boolean success)
    {
        
        // There is no case for AS_NONE or AS_INVALID, so replies that arrive in those states are
        // dropped.
        switch (state)
        {
            case AS_GETTING_ACCOUNT:
                state = AS_NONE;
                String guid = "";
                if(success)
                {
                    // Only a successful reply is parsed, and arg1 must then be a String; a failed
                    // lookup reports an empty guid.
                    guid = handleGetAccountComplete((String)arg1);
                }
                
                mWBNetController.getAccountComplete(success, guid);
                
                break;
            case AS_CREATING_ACCOUNT:
                state = AS_NONE;
                String agoraguid = "";
                
                if(success)
                { 
                    agoraguid = handleCreateAccountComplete((String)arg1);
                }
                
                // Creation also reports through getAccountComplete, so the controller receives a
                // new guid the same way it receives a found one.
                mWBNetController.getAccountComplete(success, agoraguid);
                
                break;
            case AS_HYDRA_UPDATE:
                state = AS_NONE;
                mWBNetController.hydraUpdateMemberHashTableComplete(success);
            
                break;
            case AS_HYDRA_GET1:
                // With two fetches in a row, the first reply moves GET1 to GET2 and the second
                // moves GET2 to AS_NONE. Both pass the body, which may be null, to the controller.
                state = AS_HYDRA_GET2;
                mWBNetController.hydraGetMembersComplete(success, (String)arg1);
                break;
            case AS_HYDRA_GET2:
                state = AS_NONE;
                mWBNetController.hydraGetMembersComplete(success, (String)arg1);
                break;
                
        }
        
    }
    
    String handleGetAccountComplete(String data) 
    {
        
        // The data needs at least two characters. For example, [{"guid":"g1"}] becomes
        // {"guid":"g1"}, and bad JSON or a missing guid key leaves the empty string.
        data = data.subSequence(1, data.length() - 1).toString();
        
        String guid = "";
        JSONObject jsonObject;
        try 
        {
            jsonObject = new JSONObject(data);
            guid =  jsonObject.getString("guid");
            
        }
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        
        return guid;
    }
    
    String handleCreateAccountComplete(String data) 
    {
        
        // ["g1"], six characters, becomes g1 once two characters are dropped from each end.
        data = data.subSequence(2, data.length() - 2).toString();
        
        return data;
    }
    
    String handleGetMembersComplete( String data) 
    {
        
        // For example, [x] becomes x.
        data = data.subSequence(1, data.length() - 1).toString();
        
        return data;
    }

    void SetLogintime(long logintime)
    {
        // Writes straight into the controller's field. The lookup task calls this on its worker
        // thread just before handing its reply over.
        mWBNetController.logintime = logintime;
    }

 
}
