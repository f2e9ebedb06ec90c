/*
 * Exposes JPush push controls to JavaScript: initialisation, pausing and resuming delivery, debug
 * logging, and alias and tag management. Each method forwards to JPushInterface with the current
 * activity as context. When no activity is current, each method does nothing and returns nothing
 * to JavaScript. The constructor also stores the React context in JsEventEmitter's static field,
 * which that emitter needs before it can send any event.
 */
package com.brabevio.react_native_jpush;

import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventListener;

import java.util.HashSet;
import java.util.Set;

public class JpushModule extends ReactContextBaseJavaModule implements EventListener {


    private String tag = "ReactNative";

    /**
     * Every construction overwrites the shared static context, so events go through the context of
     * the most recently created module.
     */
    public JpushModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
        /**
         * for get context
         */
        JsEventEmitter.reactContext = reactApplicationContext;
    }

    @Override
    public String getName() {
        return "JpushModule";
    }

    /**
     * 初始化极光推送
     */
    @ReactMethod
    public void initJpush(){
        // JPush needs a context, so without a current activity the call is skipped and JavaScript
        // gets no error.
        if (null != getCurrentActivity()) {
            Log.e(tag, "初始化极光推送");
            JPushInterface.init(getCurrentActivity());
        }
    }

    /**
     * 开启接受推送
     */
    @ReactMethod
    public void restartPush(){
        if (null != getCurrentActivity()) {
            Log.e(tag, "开始接受极光推送");
            JPushInterface.resumePush(getCurrentActivity());
        }
    }

    /**
     * 关闭推送，和开启相对应
     */
    @ReactMethod
    public void stopPush(){
        if (null != getCurrentActivity()) {
            Log.e(tag, "关闭极光推送");
            JPushInterface.stopPush(getCurrentActivity());
        }
    }

    /**
     * 设置日志模式
     * @param isDebug
     */
    @ReactMethod
    public void setDebugMode(boolean isDebug){
        // The activity check gates this call even though setDebugMode takes no context.
        if (null != getCurrentActivity()){
            Log.e(tag, "设置Debug模式:"+isDebug);
            JPushInterface.setDebugMode(isDebug);
        }
    }

    /**
     * 设置别名
     * @param alias
     */
    @ReactMethod
    public void setAlias(String alias, int sequence){
        // The sequence number goes to JPush unchanged, and nothing is returned to JavaScript here.
        if(null != getCurrentActivity()){
            Log.e(tag, "设置别名:"+alias);
            JPushInterface.setAlias(getCurrentActivity(), sequence, alias);
        }
    }

    @ReactMethod
    public void deleteAlias(int sequence){
        if (null != getCurrentActivity()){
            Log.e(tag, "删除别名:"+sequence);
            JPushInterface.deleteAlias(getCurrentActivity(), sequence);
        }
    }

    /**
     * 删除标签
     * @param tag
     */
    @ReactMethod
    public void deleteTags(String tag, int sequence){
        if (null != getCurrentActivity()){
            Log.e(tag, "删除标签:"+sequence);
            // The single tag is wrapped in a one-element set because the JPush tag calls take a
            // set.
            Set<String> tagSet = new HashSet<>();
            tagSet.add(tag);
            JPushInterface.deleteTags(getCurrentActivity(), sequence, tagSet);
        }
    }

    /**
     * 添加标签
     * @param tag
     */
    @ReactMethod
    public void addTags(String tag, int sequence) {
        if (null != getCurrentActivity()) {
            Log.e(tag, "添加标签:" + tag);
            Set<String> tagSet = new HashSet<>();
            tagSet.add(tag);
            JPushInterface.addTags(getCurrentActivity(), sequence, tagSet);
        }
    }

    /**
     * 清除点标签
     * @param sequence
     */
    @ReactMethod
    public void cleanTags(int sequence){
        if (null != getCurrentActivity()) {
            Log.e(tag, "清除所有标签:" + sequence);
            // Removes every tag, so no tag argument is needed.
            JPushInterface.cleanTags(getCurrentActivity(), sequence);
        }
    }

    /**
     * 标签功能
     * @param tag
     */
    @ReactMethod
    public void setTag(String tag, int sequence) {
        if (null != getCurrentActivity()) {
            Log.e(tag, "设置标签:" + tag);
            Set<String> tagSet = new HashSet<>();
            tagSet.add(tag);
            // setTags replaces the device's tag set with just this tag, unlike addTags, which adds
            // to it.
            JPushInterface.setTags(getCurrentActivity(), sequence, tagSet);
        }
    }






    @Override
    public void onEvent(Event event) {

    }
}
