/*
 * Sets up the app process: it keeps a static instance, binds to CommService in every process, and
 * in the main process only installs the request, component and app-state handlers and starts the
 * logger, update, network, image, crash-report and push libraries. HttpExecutor reaches the bound
 * service through getInstance().getCommService() to ask for a login. The main process is found by
 * comparing the name read from /proc/<pid>/cmdline with the package name. On memory pressure the
 * Fresco memory caches are cleared, and any failure is logged.
 */
package com.brabevio.newretail.base.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.Bugly;
import com.brabevio.abc.router.RouteRequest;
import com.brabevio.abc.log.Logger;
import com.brabevio.abc.network.http.OkRequestHelper;
import com.brabevio.abc.request.RequestManager;
import com.brabevio.abc.request.model.RetryRequest;
import com.brabevio.config.AppConfig;
import com.brabevio.demo.base.ServiceBridge;
import com.brabevio.demo.base.app.BaseApp;
import com.brabevio.demo.base.components.ComponentManager;
import com.brabevio.demo.base.components.stack.ActivityStack;
import com.brabevio.demo.base.handler.AppHandlers;
import com.brabevio.demo.base.handler.AppStateListener;
import com.brabevio.demo.base.handler.RequestHandler;
import com.brabevio.demo.base.image.FrescoConfig;
import com.brabevio.demo.base.update.UpdateConfig;
import com.brabevio.demo.base.utils.Router;
import com.brabevio.image.ImageLoader;
import com.brabevio.newretail.base.http.HttpExecutor;
import com.brabevio.newretail.base.plugin.CommService;
import com.brabevio.newretail.base.status.AppStatusReporter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Func:base application class
 */

public class BaseApplication extends BaseApp {
  /**
   * Set in onCreate, so it stays null until the Application has been created.
   */
  private static BaseApplication instance;
  
  /**
   * Holds whatever bindService returned. It is false only when a bind call failed, and then
   * getCommService tries to bind again.
   */
  private boolean serviceBound = false;
  private ServiceBridge commService;
  
  /**
   * CommService 连接
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      // Wraps the binder in the ServiceBridge AIDL proxy. Until this callback runs, and again
      // after a disconnect, commService is null.
      commService = ServiceBridge.Stub.asInterface(iBinder);
    }
    
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      commService = null;
    }
  };
  
  public static BaseApplication getInstance() {
    return instance;
  }
  
  /**
   * 获取commService
   *
   * @return commService
   */
  public ServiceBridge getCommService() {
    // Binds only if the bind in onCreate failed. A bind that succeeded is not repeated, even after
    // a disconnect.
    if (!serviceBound) {
      Intent commIntent = new Intent(this, CommService.class);
      serviceBound = bindService(commIntent, serviceConnection, BIND_AUTO_CREATE);
    }
    
    // May still be null, because binding finishes asynchronously. Callers that call it straight
    // away, such as HttpExecutor's login call, can get a NullPointerException.
    return commService;
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    
    // Set before any other setup step, so the handlers installed below can reach this object
    // through getInstance.
    instance = this;
    
    //init Logger
    Logger.getInstance().setDebug(AppConfig.isDebug());
    Logger.getInstance().init(this);
    
    //connect to commService
    Intent commIntent = new Intent(this, CommService.class);
    // Runs in every process, not only the main one, so every process gets its own CommService
    // connection.
    serviceBound = bindService(commIntent,serviceConnection, BIND_AUTO_CREATE);
    
    // Every later step runs only in the main process, so Fresco, Bugly, push and RequestManager
    // are not set up in other processes.
    if (isMainProcess()) {
      AppHandlers.setRequestHandler(new RequestHandler() {
        @Override
        public void onRetry(RetryRequest request) {
          HttpExecutor.getInstance().retryRequest(request);
        }
        
        @Override
        public void onUpdate(String value) {
          AppConfig.update(value);
        }
      });
      
      AppHandlers.setComponentProvider(new ComponentManager());
      AppHandlers.setAppStateListener(new AppStateListener() {
        @Override
        public void onAppStateChanged(boolean isExit) {
          if (isExit) {//app exit
            // The top of the stack is checked to be an Activity before the cast, because
            // RouteRequest needs one.
            if(ActivityStack.getTopActivity() instanceof Activity) {
              Router.getHandler("boot")
                  .route("boot","finishApp",
                      new RouteRequest((Activity) ActivityStack.getTopActivity()),1001,new Bundle());
            }
          }else {
            // When the app is not exiting, this branch only clears the session token.
            AppStatusReporter.getSession().setToken("");
          }
        }
      });
      
      UpdateConfig.init(this);
      //AppStatusReporter
      AppStatusReporter.init();
      OkRequestHelper.init(this);
  
      //网络请求相关初始化
      RequestManager.init(createNetworkConfig());
      //初始化图片加载库
      ImageLoader.init();
      //bugly
      Bugly.init(this, UpdateConfig.getAppId(), AppConfig.isDebug());
      //缓存框架
      Fresco.initialize(this, FrescoConfig.create(this));
      //推送
      XGPushConfig.enableDebug(this,AppConfig.isDebug());
      XGPushManager.registerPush(this);
    }
  }
  
  protected RequestManager.Config createNetworkConfig() {
    //配置DNS,使用谷歌的DNS服务器8.8.8.8
    System.setProperty("sun.net.spi.nameservice.provider.1","dns,sun");
    // These name-service system properties are set before the request configuration is built, so
    // they are in place before any request runs.
    System.setProperty("sun.net.spi.nameservice.nameservers","8.8.8.8");
    System.setProperty("sun.net.spi.nameservice.provider.2","default");
    //默认配置
    RequestManager.Config networkConfig = RequestManager.Config.create();
    //http请求执行器
    networkConfig.setExecutor(HttpExecutor.getInstance());
    
    return networkConfig;
  }
  
  @Override
  public void onTrimMemory(int level) {
    super.onTrimMemory(level);
    trimImageCache(level);
  }
  
  public static void trimImageCache(int level) {
    // TRIM_MEMORY_MODERATE is 60, so MODERATE and COMPLETE (80) clear the caches. For example,
    // RUNNING_LOW (10) and UI_HIDDEN (20) leave them as they are.
    if (level >= TRIM_MEMORY_MODERATE) {
      try {
        ImagePipelineFactory.getInstance().getImagePipeline().clearMemoryCaches();
      } catch (Exception e) {
        Logger.e("BaseAppController", e);
      }
    }
  }
  
  @Override
  public void onLowMemory() {
    super.onLowMemory();
    // As in trimImageCache: Fresco is set up only in the main process, so this may throw elsewhere.
    try {
      ImagePipeline imagePipeline = Fresco.getImagePipeline();
      imagePipeline.clearMemoryCaches();
    } catch (Exception e) {
      Logger.e("BaseAppController", e);
    }
  }
  
  @Override
  public boolean isMainProcess() {
    // If the cmdline file cannot be read, readProcessName returns null.
    String processName = readProcessName(android.os.Process.myPid());
    // TextUtils.equals accepts null, so a process name that could not be read gives false, and
    // that process is treated as a secondary one.
    return TextUtils.equals(processName, getPackageName());
  }
  
  private static String readProcessName(int pid) {
    String cmdline = "/proc/" + pid + "/cmdline";
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(cmdline), "UTF-8"));
      // cmdline holds NUL-separated arguments and no newline, so readLine returns the whole
      // content. trim removes the trailing NUL characters, because String.trim strips every char
      // at or below a space.
      String processName = reader.readLine();
      if (!TextUtils.isEmpty(processName)) {
        processName = processName.trim();
      }
      return processName;
    } catch (Throwable throwable) {
      Logger.e("BaseAppController", throwable);
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException exception) {
        Logger.e("BaseAppController", exception);
      }
    }
    // Reached only after an exception, and the exception has already been logged.
    return null;
  }
  
}
