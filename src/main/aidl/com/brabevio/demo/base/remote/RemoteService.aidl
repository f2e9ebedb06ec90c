package com.brabevio.demo.base.remote;

// A client's service, released once the app's preload ends.
interface RemoteService {
    void release();
}
