package com.lansalix.processor;

public class ReemanAiJni {

	static {
		// Runs on first use of the class. A missing library makes class initialization fail, so
		// ReemanFaceApi cannot be constructed either.
		System.loadLibrary("reemanai");
	}

	protected static native String AppId();            //返回 appid
    protected static native String Industry();         //返回 机构
    protected static native String Company();          //返回 公司
    protected static native void Domain();             //获取域名，经 domain() 回调
    protected static native boolean checkPermission(String str);      //检查权限
    protected static native int getInt();

    //for use in jni
    protected static void domain(String url) { System.out.println("domain: " + url); }
}
