/*
 * Base class for background API calls that show an optional progress dialog and route the JSON
 * reply to handlers. onPreExecute shows a dialog only when a message was given. onPostExecute
 * casts the background result to JSONObject and passes it to dispatchResult, which closes the
 * dialog and picks a handler from "ret_code". onFailure then either forwards a notify payload
 * through PayResultSender or shows a toast, and records that choice in errorShowMode.
 * fillBasicSettings adds a serialized block of device details to an outgoing parameter object.
 */
package com.garlevel.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.garlevel.crypto.LogUtil;
import com.garlevel.crypto.PayResultSender;
import com.garlevel.crypto.ToastUtil;
import com.garlevel.core.device.DeviceInfo;
import com.garlevel.network.ApiClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask, so the value from doInBackground reaches onPostExecute as Object and is cast to
 * JSONObject; a result of any other type throws ClassCastException there, while null passes.
 */
public abstract class BaseTask extends AsyncTask {
    private static final String LOG_TAG = "BaseTask";

    private static final int MODE_SHOW = 1;

    private static final int MODE_HIDE = 2;

    protected Context context;
    /**
     * Progress text; when it is empty, onPreExecute shows no dialog.
     */
    private String message = "";
    /**
     * Set by request() to the name of the latest API called.
     */
    private String apiName = "";
    /**
     * Assigned only in onPreExecute when message is non-empty, so it can stay null; every dismiss
     * checks for that.
     */
    private Dialog progressDialog;
    /**
     * Records which branch the last onFailure took: true for handleNotify, false for the toast.
     */
    protected boolean  errorShowMode=false;


    /**
     * No message, so no progress dialog is shown.
     */
    public BaseTask(Context context) {
        this.context = context;
        message = "";
    }

    /**
     * Resolves the string resource at construction time, so context must already be non-null here.
     */
    public BaseTask(Context context, int message_resid) {
        this.context = context;
        message = this.context.getResources().getString(message_resid);
    }

    public BaseTask(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Stores api_name in apiName before delegating, and returns whatever ApiClient.request
     * returns.
     */
    protected JSONObject request(JSONObject params, String api_name) {
        apiName = api_name;
        // Run mode 1 selects the alternate request mode; any other value uses the default.
        return ApiClient.request(params, api_name, DeviceEnv.getRunMode() == 1 ? RequestMode.ALTERNATE : RequestMode.DEFAULT, false);
    }

    /**
     * The dialog is dismissed before any routing, so it closes even for a null result, and a null
     * result calls no handler. Worked example: ret_code "0000" goes to onSuccess, "8888" to
     * onSpecialResult, and "1144" goes to onFailure, which returns silently. A missing ret_code
     * becomes "" and also goes to onFailure.
     */
    protected void dispatchResult(JSONObject result) {
        super.onPostExecute(result);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (result != null) {
        	String ret_code = result.optString("ret_code", "");
            if (ret_code.equals("0000")) {
                onSuccess(result);
            } else if (ret_code.equals("8888")) {
                onSpecialResult(result);
            } else {
            	onFailure(result);
            }
        }
    }

    public abstract void onSuccess(JSONObject result);
    
    /**
     * No-op by default; subclasses override it to act on ret_code "8888".
     */
    public void onSpecialResult(JSONObject result) {
    	
    }

    /**
     * "1144" is dropped without any feedback. For every other code, error_show_mode "1" selects
     * handleNotify, and any other value, including a missing one, selects the toast.
     */
    public void onFailure(JSONObject result) {
        String ret_code = result.optString("ret_code");
        String  error_show_mode=result.optString("error_show_mode");
        if ("1144".equals(ret_code))
            return;
        else  {
            // 异常流程
            if ("1".equals(error_show_mode)){
               errorShowMode=true;
                handleNotify(result);

            }else{
                errorShowMode=false;
                showErrorToast(result);
            }
        }

    }
    
    
    /**
     * optString gives "" when ret_msg is absent, so an empty toast is shown.
     */
    public void showErrorToast(JSONObject result) {
    	 String ret_msg = result.optString("ret_msg");
         ToastUtil.show(context, ret_msg, Toast.LENGTH_SHORT);
    }
    
    /**
     * A non-empty pay_notify wins over sign_notify, and the chosen string is parsed as JSON and
     * sent. If both are empty, or parsing fails, the whole result is sent instead.
     */
    public void handleNotify(JSONObject result) {
    	 String pay_notify = result.optString("pay_notify");
         String sign_notify = result.optString("sign_notify");
         String notify = "";

         if (TextUtils.isEmpty(pay_notify) && TextUtils.isEmpty(sign_notify)) {
             // The flag is removed from the caller's own result object, not from a copy, before it
             // is forwarded.
             if (result.has("error_show_mode"))
                 result.remove("error_show_mode");
             PayResultSender.sendResult(result);
         } else {
             try {
            	 // Example: pay_notify "" and sign_notify "{...}" selects sign_notify.
            	 if (TextUtils.isEmpty(pay_notify))
                     notify = sign_notify;
                 else
                     notify = pay_notify;
                 JSONObject obj = new JSONObject(notify);
                 PayResultSender.sendResult(obj);
             } catch (JSONException e) {
                 if (result.has("error_show_mode"))
                     result.remove("error_show_mode");
                 PayResultSender.sendResult(result);
             }
         }
    }

    public void fillBasicSettings(JSONObject param)  {
    	
    	if(param == null)
    		param = new JSONObject();

        // Optional fields are added only when non-empty. imei, ver_sdk, os_sdk, net_type and
        // machine_id are put without that check.
        JSONObject basicSettingDomain = new JSONObject();
        try {
            DeviceInfo info = DeviceInfo.getInstance();
            String imei_request = info.getImei();
            basicSettingDomain.put("imei_request", imei_request);
            String imsi_request = info.getImsi();
            if (!TextUtils.isEmpty(imsi_request))
                basicSettingDomain.put("imsi_request", imsi_request);
            String mac_request = info.getMac();
            if (!TextUtils.isEmpty(mac_request))
                basicSettingDomain.put("mac_request", mac_request);
	        String ver_app = info.getAppVersion();
	        if (!TextUtils.isEmpty(ver_app))
	            basicSettingDomain.put("ver_app", ver_app);
	        String ver_sdk = "4.0.1";
	        basicSettingDomain.put("ver_sdk", ver_sdk);
	        String latitude = info.getLatitude();
	        if (!TextUtils.isEmpty(latitude))
	            basicSettingDomain.put("latitude", latitude);
	        String longitude = info.getLongitude();
	        if (!TextUtils.isEmpty(longitude))
	            basicSettingDomain.put("longitude", longitude);
	        String station_info = info.getStationInfo();
	        if (!TextUtils.isEmpty(station_info))
	            basicSettingDomain.put("station_info", station_info);
	        String app_id = info.getAppId();
	        if (!TextUtils.isEmpty(app_id))
	            basicSettingDomain.put("app_id", app_id);
	        String app_name = info.getAppName();
	        if (!TextUtils.isEmpty(app_name))
	            basicSettingDomain.put("app_name", app_name);
	        String screen = info.getScreen();
	        if (!TextUtils.isEmpty(screen))
	            basicSettingDomain.put("screen", screen);
	        String manufacturer = info.getManufacturer();
	        if (!TextUtils.isEmpty(manufacturer))
	            basicSettingDomain.put("manufacturer", manufacturer);
	        String os_model = info.getOsModel();
	        if (!TextUtils.isEmpty(os_model))
	            basicSettingDomain.put("os_model", os_model);
	        int os_sdk = info.getOsSdk();
	        // Integers are stored as strings, e.g. SDK level 28 becomes "28", so every value in
	        // the block is a string.
	        basicSettingDomain.put("os_sdk", String.valueOf(os_sdk));
	        String os_release = info.getOsRelease();
	        if (!TextUtils.isEmpty(os_release))
	            basicSettingDomain.put("os_release", os_release);
	        String net_work = info.getNetWork();
	        if (!TextUtils.isEmpty(net_work))
	            basicSettingDomain.put("net_work", net_work);
	        int net_type = info.getNetType();
	        basicSettingDomain.put("net_type", String.valueOf(net_type));
            basicSettingDomain.put("machine_id", info.getMachineId());

            LogUtil.log(LOG_TAG, "imei: " + info.getImei());
            LogUtil.log(LOG_TAG,  ("machineID: " + info.getMachineId()));
            LogUtil.log(LOG_TAG, "imsi: " + imsi_request);
            LogUtil.log(LOG_TAG, "mac: " + mac_request);
            LogUtil.log(LOG_TAG, "latitude: " + latitude);
            LogUtil.log(LOG_TAG, "longitude: " + longitude);
            LogUtil.log(LOG_TAG, "stationInfo: " + station_info);
            LogUtil.log(LOG_TAG, "osRelease: " + os_release);
            LogUtil.log(LOG_TAG, "netWork: " + net_work);
            LogUtil.log(LOG_TAG, "netType: " + net_type);
            LogUtil.log(LOG_TAG, "appName: " + app_name);
            LogUtil.log(LOG_TAG, "packageName: " + app_id);
            LogUtil.log(LOG_TAG, "osModel: " + os_model);
            LogUtil.log(LOG_TAG, "osSDK: " + os_sdk);
            LogUtil.log(LOG_TAG, "manufacture: " + manufacturer);
            LogUtil.log(LOG_TAG, "screenPx: " + screen);

            param.put("flag_chnl","0");
            // The block is stored as a JSON string, not as a nested object, so the receiver has to
            // parse it a second time.
            param.put("basicSettingDomain",basicSettingDomain.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
    }

    @Override
    protected void onPostExecute(Object result) {
        dispatchResult((JSONObject) result);
    }

    /**
     * AsyncTask does not call onPostExecute after a cancel, so no result handler runs; only the
     * dialog is closed here.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!TextUtils.isEmpty(message)) {
            // Runs on the UI thread before the background work starts; the dialog has an empty
            // title.
            progressDialog = ProgressDialog.show(context, "", message);
        }
    }
}
