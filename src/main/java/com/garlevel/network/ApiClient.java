/*
 * Sends JSON requests to the payment gateway by POST and returns each reply as a JSONObject.
 * request adds api_version and formats the body through JsonFormatter. For every API except the
 * two create-bill names it then wraps the body in an encrypted envelope, using a key read from the
 * "store" SharedPreferences or a built-in default. sendRequest does the HTTP exchange through
 * HttpConnector, turns any failure into a CODE1007 error object, decrypts marked replies when
 * asked, and parses the result with parseResponse. When the gateway answers with a retry code and
 * a new key pair, request stores the pair with savePubKeys and resends, up to three times.
 */
package com.garlevel.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garlevel.core.DeviceEnv;
import com.garlevel.core.RequestMode;
import com.garlevel.core.config.ApiConfig;
import com.garlevel.crypto.AppContextHolder;
import com.garlevel.crypto.JsonFormatter;
import com.garlevel.crypto.LogUtil;
import com.garlevel.crypto.PayCrypto;
import com.garlevel.crypto.PayResultSender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关接口请求，非下单接口的报文加密后发送
 */
public class ApiClient  {
    
	
	/**
	 * Returns null when no application context is set and an empty string when nothing has been
	 * saved; request treats both as a missing key.
	 */
	private static String getPubKey(){
		String pubKey = null;
		Context context = AppContextHolder.getInstance().getContext();
		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE);
			if (preferences != null){
				pubKey = preferences.getString("pub_key", "");
			}
		}
		return pubKey;
	}
	
    /**
     * Posts reqData to url and always returns a parsed object. A transport failure, a non-200
     * status or an empty body each becomes a CODE1007 JSON string before parsing. For a non-200
     * reply the status is appended to the message, so a 500 gives retMsg followed by "500".
     */
    private static JSONObject sendRequest(String url, String reqData,boolean isDecrypt) {
    	// 服务器返回的报文
    	String responseData = null;
		HttpURLConnection connection = HttpConnector.open(url);
		try {
			connection.setRequestMethod("POST");  
			connection.setDoInput(true);  
			connection.setDoOutput(true);  
			// The body is streamed in 2048-byte chunks, so no Content-Length has to be known
			// before writing.
			connection.setChunkedStreamingMode(2048);
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("connection", "close");

			// 写入数据
			OutputStream os = connection.getOutputStream(); 
			byte[] parm = reqData.getBytes("UTF-8");    
			os.write(parm);    
			os.flush();    
			os.close(); 
			
			//开始响应数据
			int respCode = connection.getResponseCode();
			if (respCode == HttpURLConnection.HTTP_OK){
				InputStream inputStream = connection.getInputStream(); 
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"utf-8"));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				// readLine drops line terminators, so a multi-line body is joined into one string
				// before parsing.
				while((line=reader.readLine())!=null){
					buffer.append(line);
				}
				inputStream.close();    
				reader.close();  
				responseData = buffer.toString();    
				LogUtil.debug("HttpRequest","完成交易[]返回报文:" + responseData);
			}else{
				// The fallback strings use single quotes, which org.json's parser accepts, so
				// parseResponse can read them like a real reply.
				responseData = "{'ret_code':'"+ApiConfig.CODE1007.retCode+"','ret_msg':'"+ApiConfig.CODE1007.retMsg + respCode +"'}";
				LogUtil.debug("HttpRequest","服务器返回码：" + connection.getResponseCode());
			}
		}
		catch (MalformedURLException ex) {
			responseData = "{'ret_code':'"+ApiConfig.CODE1007.retCode+"','ret_msg':'"+ApiConfig.CODE1007.retMsg+"'}";
			LogUtil.error("HttpRequest",ex.getMessage());
		} 
		catch (SocketTimeoutException exc) {
			responseData = "{'ret_code':'"+ApiConfig.CODE1007.retCode+"','ret_msg':'"+ApiConfig.CODE1007.retMsg+"'}";
			LogUtil.error("HttpRequest",exc.getMessage());
		}
		catch (IOException e) {
			responseData = "{'ret_code':'"+ApiConfig.CODE1007.retCode+"','ret_msg':'"+ApiConfig.CODE1007.retMsg+"'}";
			LogUtil.error("HttpRequest",e.getMessage());
		}
		finally{
			// Runs on every path, so the connection is released even after an exception.
			connection.disconnect();
		}
		
		if(TextUtils.isEmpty(responseData)){
			responseData = "{'ret_code':'"+ApiConfig.CODE1007.retCode+"','ret_msg':'"+ApiConfig.CODE1007.retMsg+"'}";
		}
		// Only replies starting with "ue1_0_1" are decrypted, using the app key from RequestMode;
		// the CODE1007 fallback strings never match and go straight to parsing.
		if (isDecrypt && responseData.startsWith("ue1_0_1")){
			String appKey = RequestMode.getAppKey();
			responseData = PayCrypto.decryptPacket(responseData, appKey);
		}
		return parseResponse(responseData);
    }
    
    /**
     * Sends jsonReq to the endpoint apiName and returns the parsed reply, or null when jsonReq is
     * null. api_version "1.0" is put into the caller's own object. bkVersion is not read here, and
     * isDecrypt is only passed on to sendRequest.
     */
    public static JSONObject request(JSONObject jsonReq, String apiName, String bkVersion,boolean isDecrypt) {  
    	JSONObject resData = null;
    	if (null!=jsonReq) {
    		//请求交易码
    		String tranCode = jsonReq.optString("transcode","");
    		try {
    			jsonReq.put("api_version","1.0");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
    		LogUtil.debug("HttpRequest","发起交易[" + tranCode +"]加密前报文:"+jsonReq.toString()); 
    		// The formatted body is kept in sendJsonObj so the retry loop can re-encrypt the plain
    		// body under a new key instead of re-wrapping the already sealed envelope.
    		JSONObject sendJsonObj = JsonFormatter.format(jsonReq);   
    		String sendData = sendJsonObj.toString();
            
            //非下单接口对报文加密封装
            if(!isCreateBillApi(apiName)){
				// Both stored values must be present. If either one is null or empty, both are
				// replaced by the built-in pair, so a stored key is never sent with a missing
				// version.
				String pubKey = getPubKey();
				String verPubKey = getVerPubKey();
				
				//未保存时使用默认的pub_key和ver_pub_key
				if (pubKey==null || TextUtils.isEmpty(pubKey)
					|| verPubKey==null || TextUtils.isEmpty(verPubKey))
				{
					pubKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4B4/Ux+0er5euGtRvcDo5mnCXy/7YwamF0dXODr0l0SpMEY7WdUxXhfayJt1pLY/qQbTZm+Lhh7SI72rm6YbEvXx8sCYzFs7Sf+rCvow9hgCPTdW2sSisi2ummW/cpVBAxCGx/St21GkMnEf87A5OUTFnX4w5wRWRio7XMh/pKpLbBCe7fFMl0MZjYD611rnYlbUPQ/cNQHRUYJrG/OjPlyb4WNT0NgZtE80o+vMKut3eEwoY0gk/qkNGRT4kNBCVEhn/XbIQ38g7ew7FHPawT320oOT9AvpiycgIUEQ+eFZ+RMPIZE8l0wiMYcmhgALDUdByuOrBh42tQTKA416EwIDAQAB";
					verPubKey = "0.0.1";
				}
				//对发送请求数据加密
				String hmacKey = PayResultSender.randomString(16);
				String aesKey = PayResultSender.randomString(16);
				// A fresh HMAC key, AES key and 8-character value are drawn for every send,
				// including every resend in the retry loop.
				String encData = PayCrypto.buildEncryptedPacket(sendData, pubKey, hmacKey, aesKey, PayResultSender.randomString(8));
				
				// The envelope carries the SDK version, the version of the key used, the algorithm
				// name and the encrypted body; the retry loop builds the same shape.
				JSONObject sendMsg = new JSONObject();
				try {
					sendMsg.put("ver_sdk", "4.0.1");
					sendMsg.put("ver_pub_key", verPubKey);
					sendMsg.put("algorithm", "SHA256");
					sendMsg.put("busi_encryption_area", encData);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				sendData = sendMsg.toString();
    		}
    		LogUtil.debug("HttpRequest","发起交易[" + tranCode +"]请求报文:"+sendData); 
            //请求URL
			String url = buildUrl(apiName);
			LogUtil.debug("HttpRequest","请求URL [" + url + "]");
            //返回字符串
			resData = sendRequest(url,sendData,isDecrypt);
			// count limits resends to three. The loop runs only for APIs that are not create-bill
			// and whose reply has ret_code 444444 or 4444.
			int count = 3;//重试次数
			while(!isCreateBillApi(apiName) && isRetryCode(resData.optString("ret_code")) && count>0){
				// A retry reply must carry both pub_key and ver_pub_key. If either is empty, only
				// count is decremented and the same reply is checked again, so the loop ends after
				// three passes with that reply.
				String pubKey = resData.optString("pub_key");
				String verPubKey = resData.optString("ver_pub_key");
				if (verPubKey!=null && !TextUtils.isEmpty(verPubKey)
						&& pubKey != null && !TextUtils.isEmpty(pubKey)){
					try {
						LogUtil.debug("HttpRequest","重新发起交易[]" + verPubKey); 
						JSONObject obj = new JSONObject();
						obj.put("pub_key",pubKey);
						obj.put("ver_pub_key",verPubKey);
						// The pair is saved before the resend, so later requests start with the
						// new key even if this resend fails.
						savePubKeys(obj);
						String encData = PayCrypto.buildEncryptedPacket(sendJsonObj.toString(), 
								pubKey,PayResultSender.randomString(16), 
								PayResultSender.randomString(16), 
								PayResultSender.randomString(8));
						JSONObject sendMsg = new JSONObject();
						try {
							sendMsg.put("ver_sdk", "4.0.1");
							sendMsg.put("ver_pub_key", verPubKey);
							sendMsg.put("algorithm", "SHA256");
							sendMsg.put("busi_encryption_area", encData);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						sendData = sendMsg.toString();
			    		LogUtil.debug("HttpRequest","发起交易[" + tranCode +"]请求报文:"+sendData); 
						LogUtil.debug("HttpRequest","请求URL [" + url + "]");
				        //返回字符串
						resData = sendRequest(url,sendData,isDecrypt);
						// After three resends that each come back with a retry code, the last
						// reply, still carrying that code, is returned to the caller.
						count--;
					} catch (JSONException e) {
						LogUtil.error("HttpRequest",e.getMessage());
						try {
							// A JSON error while building the key pair ends the request early with
							// a CODE1007 object.
							return new JSONObject("{'ret_code':'"+ApiConfig.CODE1007.retCode+"','ret_msg':'"+ApiConfig.CODE1007.retMsg+"'}");
						} catch (JSONException e1) {
							LogUtil.error("HttpRequest",e1.getMessage());
						}
					}
				}else{
					count--;
				}
			}
		}
		return resData;
    }
    
    //保存服务端下发的pub_key和ver_pub_key
    private static void savePubKeys(JSONObject obj){
		// commit writes synchronously, so the next getPubKey and getVerPubKey calls see the new
		// pair. Nothing is stored when there is no context.
		Context context = AppContextHolder.getInstance().getContext();
		if (null!=obj && context != null){
			SharedPreferences preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE);
			if (preferences != null){
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null){
					editor.putString("ver_pub_key",obj.optString("ver_pub_key"));
					editor.putString("pub_key", obj.optString("pub_key"));
					editor.commit();
				}
			}
		}
    }
    
    /**
     * Only the exact strings 444444 and 4444 trigger a retry; optString gives "" for a missing
     * ret_code, which does not match.
     */
    private static boolean isRetryCode(String code){
    	return null!=code && ("444444".equals(code) || "4444".equals(code));
    }
    
    private static String getVerPubKey(){
    	String verPubKey = null;
		Context context = AppContextHolder.getInstance().getContext();
		if (context != null){
			SharedPreferences preferences = context.getSharedPreferences("store", Context.MODE_PRIVATE);
			if (preferences != null){
				verPubKey = preferences.getString("ver_pub_key", "");
			}
		}
    	return verPubKey;
    }
    
    //由网关地址中"://"与"?token="之间的部分拼接接口地址
    private static String buildUrl(String apiName){
    	// The gateway URL must contain both "://" and "?token="; if it doesn't, indexOf returns -1
    	// and substring throws.
    	String url = "";
    	// Gate type 1 always uses https, and with env type 1 create-bill APIs get no URL. Any
    	// other gate type uses https only for test.paygate.example addresses and keeps the
    	// gateway's own scheme otherwise.
    	int gateType = DeviceEnv.getGateType();
    	if (1 == gateType){
    		if (1 == DeviceEnv.getEnvType()){
    			if (!isCreateBillApi(apiName)){
    				url = RequestMode.getGatewayUrl();
    				url = url.substring(url.indexOf("://") + "://".length(),url.indexOf("?token="));
    				if (url.endsWith("/")){
    					url = "https://" + url + apiName;
    				}else{
    					url = "https://" + url + "/" + apiName;
    				}
    			}
    		}else{
    			url = RequestMode.getGatewayUrl();
    			url = url.substring(url.indexOf("://") + "://".length(),url.indexOf("?token="));
    			if (url.endsWith("/")){
    				url = "https://" + url + apiName;
    			}else{
    				url = "https://" + url + "/" + apiName;
    			}
    		}
    	}else{
    		url = RequestMode.getGatewayUrl();
    		if (url.contains("test.paygate.example")){
    			url = url.substring(url.indexOf("://") + "://".length(),url.indexOf("?token="));
    			if (url.endsWith("/")){
    				url = "https://" + url + apiName;
    			}else{
    				url = "https://" + url + "/" + apiName;
    			}
    		}else{
    			String scheme = url.toLowerCase().startsWith("https://") ? "https://" : "http://";
    			url = url.substring(url.indexOf("://") + "://".length(),url.indexOf("?token="));
    			if (url.endsWith("/")){
    				url = scheme + url + apiName;
    			}else{
    				url = scheme + url + "/" + apiName;
    			}
    		}
    	}
    	return url;
    }
    
    /**
     * Create-bill endpoints skip encryption and retries, and in one buildUrl branch they get no
     * URL at all.
     */
    private static boolean isCreateBillApi(String apiName){
        if ("paycreatebill".equals(apiName) || "signcreatebill.htm".equals(apiName)){	
            return true;
        }else{	
            return false;	
        }	
    }	
    /**
     * Returns null for an empty string; text that can't be parsed becomes a CODE1007 object
     * instead.
     */
    private static JSONObject parseResponse(String rsp) {  
        JSONObject jsonObject = null;  
        if (!TextUtils.isEmpty(rsp)) {  
            try {  
        		jsonObject = new JSONObject(rsp);
            } catch (JSONException e) {  
            	LogUtil.error("HttpRequest",e.getMessage());
        		try {
        			jsonObject = new JSONObject("{'ret_code':'"+ApiConfig.CODE1007.retCode+"','ret_msg':'"+ApiConfig.CODE1007.retMsg+"'}");
        		} catch (JSONException e1) {
        			LogUtil.error("HttpRequest",e1.getMessage());
        		}
            }  
        }  
        return jsonObject;  
    }  
    
}
