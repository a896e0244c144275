/*
 * Runs one SOAP authentication request on an AsyncTask worker thread and reports the outcome to a
 * WsdlManager. The entries in Parm are turned into a SOAP 1.1 envelope by envelope11.
 * sendHTTPCallUsingBody POSTs that envelope to the wbauthentication endpoint under
 * WsdlManager.baseConsourl. unenvelope11 then pulls the result text out of the reply.
 * SetparamsData or SetBrandParams must fill Parm before execute, because the envelope holds
 * whatever the map contains when doInBackground runs. Every outcome that sendHTTPCallUsingBody
 * reaches is passed to the listener through respond.
 */
package com.obtelin.wbnet;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class AmsAuthenticate extends AsyncTask<String, Void, String> {

    /**
     * Each entry becomes one child element of the operation element. The order of those elements
     * follows HashMap iteration order, not the order the entries were put in.
     */
    HashMap<String, String> Parm = new HashMap<String, String>();
    String consoleTicket;
    String realm;
    String consoleId;
    String wbEmail;
    String password;
    String title;
    String uniqueId;
    /**
     * The SOAP operation; its response carries the result in the element named operation +
     * "Result".
     */
    String operation = "AuthenticateWbid";


WsdlManager listener;
/**
 * The listener receives every result delivered through respond.
 */
AmsAuthenticate(WsdlManager listener){
    this.listener = listener ;
}

    /**
     * Parm is never cleared, so calling this together with SetBrandParams sends both sets of keys
     * in one request. The consoleTicket argument is not stored; a single space is sent in its
     * place.
     */
    void SetparamsData(String consoleTicket,
                       String realm,
                       String consoleId,
                       String wbemail,
                       String password,
                       String title,
                       String uniqueId
                        ){
        Parm.put("consoleTicket", " ");
        Parm.put("realm", realm);
        Parm.put("consoleId", consoleId);
        Parm.put("wbEmail", wbemail);
        // password must not be null. An empty password is sent as a single backtick character
        // rather than an empty element.
        Parm.put("password", password.isEmpty()?"`":password);
        Parm.put("title", title);
        Parm.put("uniqueId", uniqueId);

    }


    /**
     * The parameters that the other AMS requests share.
     */
    void SetBrandParams(String BrandId, String BrandWebsite, String BrandPasswordSite, String Username) {
        Parm.put("BrandId", BrandId);
        Parm.put("BrandWebsite", BrandWebsite);
        Parm.put("BrandPasswordSite", BrandPasswordSite);
        Parm.put("Username", Username);
    }

    @Override
    protected String doInBackground(String... params) {

        String envl = envelope11();
        // The SOAPAction header is the AMS namespace URI followed by the operation name.
        String sa = "http://www.turbine.com/SE/AMS/" + operation;
        sendHTTPCallUsingBody(envl, sa,WsdlManager.baseConsourl + "/cls/wbauthentication.asmx");


        // The result reaches the caller only through respond, so the task's own result is null.
        return null;
    }


    protected void onPostExecute(Long result) {

    }

    /**
     * The elements are created with literal "soap:" prefixes and no namespace-aware API; the
     * xmlns:soap attribute on the root is what makes the serialized text a valid SOAP envelope.
     * Every value in Parm must be non-null, since each one is turned into a text node with
     * toString. If the parser or transformer cannot be configured, the method returns an empty
     * string.
     */
    String envelope11(){
        String fact = "";

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        try {

            DocumentBuilder builder = factory.newDocumentBuilder();
            org.w3c.dom.Document document = builder.newDocument();

            Element root = document.createElement("soap:Envelope");
            document.appendChild(root);

            root.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            root.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            root.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");

            Element Body = document.createElement("soap:Body");
            root.appendChild(Body);

            // In the serialized output, this xmlns attribute places the operation element and all
            // parameter elements in the AMS namespace.
            Element WbAuthenticationSvc = document.createElement(operation);
            WbAuthenticationSvc.setAttribute("xmlns","http://www.turbine.com/SE/AMS");

            Iterator<Map.Entry<String, String>> it = Parm.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();

                Object key = pairs.getKey();
                Object val = pairs.getValue();
                Element parms = document.createElement(key.toString());
                parms.appendChild(document.createTextNode(val.toString()));
                WbAuthenticationSvc.appendChild(parms);

            }

            Body.appendChild(WbAuthenticationSvc);

    //transform the DOM Object to an XML string
            TransformerFactory tf = TransformerFactory.newInstance();



            try {
                Transformer t = tf.newTransformer();
                t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                t.transform(new DOMSource(document), new StreamResult(bos));
                fact = bos.toString();
            } catch (TransformerConfigurationException e) {
                e.printStackTrace();
            } catch (TransformerException e) {
                e.printStackTrace();
            }


        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        return  fact;
    }



    /**
     * The body is encoded to UTF-8 before the headers are set, so Content-Length counts bytes
     * rather than characters. For example, "é" counts as 2.
     */
    void sendHTTPCallUsingBody(String operationXMLString, String soapAction,String adress) {

        String response = "";

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {

            URL url = new URL(adress);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(20000);


            bos.write(operationXMLString.getBytes("UTF-8"));

            conn.setRequestProperty("SOAPAction", soapAction);
            conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(bos.size()));


            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Host", url.getHost());

            conn.setRequestMethod("POST");
            // This replaces the 20000 ms set earlier, so connecting waits at most 10 s.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.getRequestProperties();

            // If envelope11 failed and returned an empty string, no body is written.
            if (operationXMLString.length() > 0) {
                OutputStream wr = conn.getOutputStream();
                wr.write(bos.toByteArray());
                wr.flush();
                wr.close();
            }

            // getResponseCode sends the request and blocks until the status line is read.
            int responseCode = conn.getResponseCode();
            conn.getResponseMessage();

            // if response code = 200 ok
            if (responseCode == 200) {

                Log.i("Wbnet", "Downloader success - AmsAuthenticate");

                // A 200 reply without a readable result is reported as failure, with an empty
                // response.
                response = unenvelope11(conn.getInputStream());
                respond(response == null ? "" : response, response != null);

            } else {
                // For any non-200 status, the error body text is passed on as the response and the
                // call counts as a failure.
                byte[] data = convertInputStreamToByteArray(conn.getErrorStream());

                response = new String(data);
                respond(response,false);

                Log.i("Wbnet", "Downloader fail - AmsAuthenticate");

            }
        } catch (MalformedURLException e) {
            e.printStackTrace();

            // Exceptions are thrown before response is assigned, so the listener receives an empty
            // string here.
            respond(response,false);
        }catch (IOException e) {
            e.printStackTrace();
            respond(response,false);
        }
    }

    /**
     * respond is called from doInBackground, so handleResponse runs on the worker thread, not the
     * UI thread.
     */
    void respond(String response, boolean success) {
        listener.handleResponse(response, success);
    }

    /**
     * Reads one byte at a time until -1 and returns everything read. An empty stream yields an
     * empty array. The stream is left open.
     */
    public static byte[] convertInputStreamToByteArray(InputStream is) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int result = bis.read();
        while (result != -1) {
            buf.write(result);
            result = bis.read();
        }
        return buf.toByteArray();
    }

    public void Success(String v)
    {

    }

    public void Fail()
    {

    }

    /**
     * Returns the first text node of the first operation + "Result" element anywhere under the root,
     * matched by literal tag name. Returns null on any parse failure, or when that element is missing
     * or empty.
     */
    public String unenvelope11(InputStream is) {

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(is);

            Element Authenticate = (Element) document.getDocumentElement().getElementsByTagName(operation + "Result").item(0);
            // Only the first child node is read. If the result text is split across several nodes,
            // for example by a CDATA section, only the first part is returned. If that child is an
            // element, getNodeValue gives null.
            if (Authenticate != null && Authenticate.getFirstChild() != null)
                return Authenticate.getFirstChild().getNodeValue();


        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
