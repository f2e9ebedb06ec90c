/*
 * Runs every RequestManager request over OkRequestHelper. Each request gets a unique integer tag
 * and is kept in runningRequests until its callback removes it. Callback results are handled on
 * ThreadPool threads, and the raw body (or an error JSON) is passed to the RequestCallback stored
 * in the request's extras. When the server reports an invalid token and auto-login is allowed, the
 * request is parked in pendingRequests and CommService is asked to log in. EVENT_LOGIN_SUCCESS
 * then replays the parked requests. Parsing also watches for code "-99", which leads to a toast
 * and a logOut route on the main thread.
 */
package com.brabevio.newretail.base.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brabevio.abc.router.RouteRequest;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.abc.log.Logger;
import com.brabevio.abc.network.http.HttpError;
import com.brabevio.abc.network.http.OkRequestBuilder;
import com.brabevio.abc.network.http.OkRequestHelper;
import com.brabevio.abc.network.http.callback.HttpCallback;
import com.brabevio.abc.network.http.callback.HttpResponse;
import com.brabevio.abc.network.http.callback.UploadCallback;
import com.brabevio.abc.network.session.SessionManager;
import com.brabevio.abc.request.RequestCallbacks;
import com.brabevio.abc.request.RequestExecutor;
import com.brabevio.abc.request.callback.RequestCallback;
import com.brabevio.abc.request.model.Request;
import com.brabevio.abc.request.model.RequestWrapper;
import com.brabevio.abc.request.model.Response;
import com.brabevio.abc.request.model.RetryRequest;
import com.brabevio.abc.request.thread.ThreadPool;
import com.brabevio.config.AppConfig;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.demo.base.utils.Router;
import com.brabevio.newretail.base.app.BaseApplication;
import com.brabevio.newretail.base.event.EventCodes;
import com.brabevio.newretail.base.status.AppStatusReporter;
import com.brabevio.newretail.base.status.store.AccountStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Func:网络请求的真正执行类
 *
 */

public class HttpExecutor extends RequestExecutor implements EventListener {
  /**
   * Requests parked because of an invalid token. Every access synchronizes on this list, because
   * the pool threads add to it and the event thread drains it.
   */
  private final List<RequestWrapper> pendingRequests = new ArrayList<>();
  /**
   * Maps each tag to its request. The tag given to OkRequestBuilder comes back as taskId in the
   * callbacks, and it is the only link from a callback to its request.
   */
  private final ConcurrentHashMap<Integer, RequestWrapper> runningRequests = new ConcurrentHashMap<>();
  
  /**
   * Holder-class idiom: the instance is created, and the login listener registered, the first time
   * getInstance is called.
   */
  private static class InstanceHolder {
    static HttpExecutor INSTANCE = new HttpExecutor();
  }
  
  private HttpExecutor() {
    // Registered for the whole process lifetime. The singleton never unregisters.
    EventBus.getInstance().register(EventCodes.EVENT_LOGIN_SUCCESS, this);
  }
  
  @Override
  public void onEvent(Event event) {
    if (event.getEventId() == EventCodes.EVENT_LOGIN_SUCCESS) {
        // The list is copied and cleared under the lock and replayed outside it. A request that
        // fails again during replay goes back into the now-empty list and waits for the next
        // login.
        List<RequestWrapper> replay;
        synchronized (pendingRequests) {
          replay = new ArrayList<>(pendingRequests);
          pendingRequests.clear();
        }
        for (RequestWrapper requestWrapper : replay) {
          // execute overwrites the stored "callback" extra, so replayed results go to the default
          // callbacks and not to the original caller's callback.
          execute(requestWrapper, RequestCallbacks.getDefault());
        }
    }
  }
  
  public static HttpExecutor getInstance() {
    return InstanceHolder.INSTANCE;
  }
  
  /**
   * Used by the RequestHandler installed in BaseApplication. It does nothing for a null request, a
   * null id, an id that is not running, or a request that has no helper yet.
   */
  public void retryRequest(RetryRequest request){
    if(request==null||request.getId()==null)
      return;
    
    RequestWrapper targetWrapper = null;
    // Linear scan over the running requests. The first wrapper whose id matches is retried.
    for(Enumeration<RequestWrapper> enumeration = runningRequests.elements(); enumeration.hasMoreElements();) {
      RequestWrapper wrapper = enumeration.nextElement();
      if(wrapper.getId().equals(request.getId())) {
        targetWrapper = wrapper;
        break;
      }
    }
    if(targetWrapper != null) {
      if (targetWrapper.getExtras().containsKey("requestHelper")) {
        Object requestHelper = targetWrapper.getExtras().get("requestHelper");
        if (requestHelper instanceof OkRequestHelper) {
          ((OkRequestHelper) requestHelper).retry();
        }
      }
    }
  }
  
  @Override
  public void execute(RequestWrapper requestWrapper,
                                      final RequestCallback callback) {
    // Each request keeps the callback of its own execute call; its result is reported to it.
    requestWrapper.getExtras().put("callback", callback);
    
    // The tag is the hashCode of a random UUID. Hash values can collide, so the loop below draws
    // again until the tag is free in runningRequests.
    int tag = UUID.randomUUID().hashCode();
    // 确保 tag没有被使用
    if (!runningRequests.containsKey(tag)) {
      runningRequests.put(tag, requestWrapper);
    } else {
      while (true) {
        tag = UUID.randomUUID().hashCode();
        if (!runningRequests.containsKey(tag)) {
          runningRequests.put(tag, requestWrapper);
          break;
        }
      }
    }
    
    Request request = requestWrapper.getRequest();
    Map<String,String> headers = request.getHeaders();
    
    if(AppConfig.isDebug()){
      // For logging only: the URL is scheme + host + path, and the query is added by
      // logRequestUrl.
      String url = request.getScheme()+request.getHost()+request.getPath();
      logRequestUrl(url, request.getParams().toList());
    }
    
    // Uploads use uploadCallback. POST and every other type (handled by the default branch, which
    // sends a GET) use requestCallback.
    switch (request.getType()) {
      case REQUEST_TYPE_FILE_UPLOAD: {
        List<Pair<String, String>> params = new ArrayList<>();
        // The form fields sent with the files.
        if (!request.getUploadParams().toList().isEmpty()) {
          params.addAll(request.getUploadParams().toList());
        }
        OkRequestHelper helper =
            OkRequestBuilder.newBuilder().url(request.getHost(), request.getPath())
                .params(request.getParams().toList()).headers(headers)
                .tag(tag).files(request.getFiles()).formParams(params).callback(uploadCallback).build();
        // The helper is stored so that retryRequest and the callbacks can reach it later through
        // the request.
        requestWrapper.getExtras().put("requestHelper", helper);
        helper.upload();
        break;
      }
      case REQUEST_TYPE_POST: {
        OkRequestHelper helper =
            OkRequestBuilder.newBuilder().url(request.getHost(), request.getPath())
                .params(request.getParams().toList()).headers(headers).tag(tag).callback(requestCallback).build();
        requestWrapper.getExtras().put("requestHelper", helper);
        helper.post();
        break;
      }
      default: {
        OkRequestHelper helper =
            OkRequestBuilder.newBuilder().url(request.getHost(), request.getPath())
                .params(request.getParams().toList()).headers(headers).tag(tag).callback(requestCallback).build();
        requestWrapper.getExtras().put("requestHelper", helper);
        helper.get();
        break;
      }
    }
  }
  
  private void logRequestUrl(String url,List<Pair<String, String>> params){
    StringBuilder sb = new StringBuilder(url);
    for (Pair<String, String> param : params) {
      if(sb.indexOf("?")<=0){
        sb.append("?");
      }else{
        sb.append("&");
      }
      sb.append(param.first).append("=").append(param.second);
    }
    Logger.d("Http","网络请求------>"+sb.toString());
  }
  
  /**
   * Strips a padding wrapper. "jsonp123({...})" becomes "{...}" (the text between the first "("
   * and the last ")"). A string that does not start with "json" is returned unchanged.
   */
  @Override
  public String unwrapJsonp(String jsonpString){
    String json = jsonpString;
    if (jsonpString.startsWith("jsonp")) {
      json = jsonpString.substring(jsonpString.indexOf("(") + 1, jsonpString.lastIndexOf(")"));
    }else if(jsonpString.startsWith("json")){
      json = jsonpString.substring(jsonpString.indexOf("(") + 1, jsonpString.lastIndexOf(")"));
    }
    return json;
  }
  
  @Override
  public void parseResponse(final String json, RequestWrapper request){
    // Typed path: if a response type is set and Gson returns non-null, that object becomes the
    // response. A null type, a null result or an exception falls through to super.parseResponse.
    if (request.getRequest().getResponseType() != null) {
      try {
        Type cls = request.getRequest().getResponseType();
        Response response = new Gson().fromJson(json, cls);
        if (response != null) {
          // "-99" triggers the login toast and the logOut route on the main thread, but the
          // response is still stored and returned.
          if(TextUtils.equals("-99",response.getCode())){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                if(BaseActivity.current!=null) {
                  Toast.makeText(BaseActivity.current, "请登录", Toast.LENGTH_SHORT)
                      .show();
                  Router.getHandler("boot")
                      .route("boot", "logOut",
                          new RouteRequest(BaseActivity.current), -1, new Bundle());
                }
              }
            });
          }
          request.setResponse(response);
          return;
        }
      } catch (Exception e) {
        Logger.e("parseJson", e);
      }
    }
    super.parseResponse(json, request);
  
    // Same "-99" handling for a response parsed by the base class.
    if(TextUtils.equals("-99",request.getResponse().getCode())){
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          if(BaseActivity.current!=null) {
            Toast.makeText(BaseActivity.current, "请登录", Toast.LENGTH_SHORT)
                .show();
            Router.getHandler("boot")
                .route("boot", "logOut",
                    new RouteRequest(BaseActivity.current), -1, new Bundle());
          }
        }
      });
    }
  }
  
  /**
   * Callbacks for file uploads. Progress reports are ignored.
   */
  private UploadCallback uploadCallback = new UploadCallback() {
    
    @Override public void onProgress(int taskId, long current, long total) {
    
    }
    
    @Override
    public void onComplete(final int taskId, boolean success, int errCode, final String rawResponse) {
      // The handling is moved to ThreadPool, so the callback, token handling and the caller's
      // onResult run on a pool thread.
      ThreadPool.getInstance().execute(new Runnable() {
        @Override
        public void run() {
          RequestWrapper request;
          synchronized (runningRequests) {
            // Removing the entry takes the request out of runningRequests, so retryRequest can no
            // longer find it.
            request = runningRequests.remove(taskId);
          }
          if (request.getExtras().containsKey("requestHelper")) {
            Object requestHelper = request.getExtras().get("requestHelper");
            if (requestHelper instanceof OkRequestHelper) {
              // With an invalid token the caller gets no result now. The request is either parked
              // for replay after login, or dropped after a logout.
              if (((OkRequestHelper) requestHelper).isTokenInvalid()) {//token invalid
                if(AppStatusReporter.canAutoLogin()) {
                  try {
                    // 添加到失败重试队列
                    synchronized (pendingRequests) {
                      // Added before the login call, so the request stays parked even if
                      // getCommService returns null or login throws.
                      pendingRequests.add(request);
                    }
                    // 调用commService重试
                    BaseApplication.getInstance().getCommService()
                        .login();
                    return;
                  } catch (Exception e) {
                    //异常不处理
                    return;
                  }
                }else{
                  // Posted to the main looper: this runs on a pool thread, where a toast cannot be made.
                  new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                      if (BaseActivity.current != null) {
                        Toast.makeText(BaseActivity.current, "请登录", Toast.LENGTH_SHORT)
                            .show();
                      }
                    }
                  });
                  // The route is called from the pool thread with BaseActivity.current, which may
                  // be null.
                  Router.getHandler("boot")
                      .route("boot", "logOut",
                          new RouteRequest(BaseActivity.current), -1, new Bundle());
                  return;
                }
              }
              // The helper's analysis state is copied into the extras so the caller can read it
              // with the result.
              String state = ((OkRequestHelper) requestHelper).getAnalysisState();
              request.getExtras().put("analysisState", state);
            }
          }
          // http请求结果返回
          ((RequestCallback) request.getExtras().get("callback")).onResult(request, rawResponse);
        }
      });
    }
    
    @Override
    public void onError(int taskId, HttpError error) {
      RequestWrapper request;
      synchronized (runningRequests) {
        request = runningRequests.remove(taskId);
      }
      // Errors become JSON such as {"result":"error","msg":"...","code":500} and are passed to
      // onResult like a normal body.
      JSONObject root = new JSONObject();
      try {
        root.put("result", "error");
        root.put("msg", error.getMessage());
        root.put("code", error.getCode());
      } catch (JSONException e) {
        Logger.e("HttpExecuter", e);
      }
      // http请求错误回调返回
      ((RequestCallback) request.getExtras().get("callback")).onResult(request, root.toString());
    }
  };
  
  private HttpCallback requestCallback =
      new HttpCallback() {
        @Override
        public void onComplete(final int taskId, boolean success, int errCode, final String rawResponse) {
          ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
              RequestWrapper request;
              synchronized (runningRequests) {
                request = runningRequests.remove(taskId);
              }
              if (request.getExtras().containsKey("requestHelper")) {
                Object requestHelper = request.getExtras().get("requestHelper");
                if (requestHelper instanceof OkRequestHelper) {
                  if (((OkRequestHelper) requestHelper).isTokenInvalid()) {//token invalid
                    if(AppStatusReporter.canAutoLogin()) {
                      try {
                        // Unlike the upload path, this path clears the session and saves the
                        // account with an empty token before parking the request.
                        SessionManager.getInstance().clear();
                        AppStatusReporter.getAccount().setToken("");
                        AccountStore
                            .save(AppStatusReporter.getAccount());
                        // 添加到失败重试队列
                        synchronized (pendingRequests) {
                          pendingRequests.add(request);
                        }
                        // 调用commService重试
                        BaseApplication.getInstance().getCommService()
                            .login();
                        return;
                      } catch (Exception e) {
                        //异常不处理
                        return;
                      }
                    }else{
                      new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                          if (BaseActivity.current != null) {
                            Toast.makeText(BaseActivity.current, "请登录", Toast.LENGTH_SHORT)
                                .show();
                          }
                        }
                      });
                      Router.getHandler("boot")
                          .route("boot", "logOut",
                              new RouteRequest(BaseActivity.current), -1, new Bundle());
                      return;
                    }
                  }
                  String state = ((OkRequestHelper) requestHelper).getAnalysisState();
                  request.getExtras().put("analysisState", state);
                }
              }
              // http请求结果返回
              ((RequestCallback) request.getExtras().get("callback")).onResult(request, rawResponse);
            }
          });
        }
        
        @Override
        public void onError(int taskId, HttpResponse response,
                                      HttpError error) {
          RequestWrapper request;
          synchronized (runningRequests) {
            request = runningRequests.remove(taskId);
          }
          JSONObject root = new JSONObject();
          try {
            root.put("result", "error");
            root.put("msg", error.getMessage());
            root.put("code", error.getCode());
            // httpStatus gets the same value as code.
            root.put("httpStatus", error.getCode());
          } catch (JSONException e) {
            Logger.e("HttpExecuter", e);
          }
          // http请求错误回调返回
          ((RequestCallback) request.getExtras().get("callback")).onResult(request, root.toString());
        }
      };
}
