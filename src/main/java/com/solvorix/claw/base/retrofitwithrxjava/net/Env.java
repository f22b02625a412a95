/*
 * Chooses the API, H5 and order-page domains. Each getter reads an override from MMKVUtils under a
 * CHANGE_ENV key, with a test domain as the default, but returns it only when
 * AppData.getDebugStatus is true. Since that method returns false, the three getters return the
 * production constants. setDomain and setH5Domain store the overrides that getDomain and
 * getH5Domain read, and the file domain is fixed.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

import com.solvorix.claw.base.utils.MMKVUtils;

public class Env {

    /**
     * These domains are public and non-final, so any code can reassign them at runtime.
     */
    public static String DOMAIN_PRODUCT="https://api.prodvendor.example/";
    public static String DOMAIN_PRODUCT_H5="https://h5.prodvendor.example";
    public static String DOMAIN_PRODUCT_WX="https://order.orderhost.example";
    public static String DOMAIN_TEST="https://api-test.devvendor.example/";
    public static String DOMAIN_TEST_H5="https://h5-test.devvendor.example";
    public static String DOMAIN_TEST_WX="http://testorder.orderhost-test.example";
    private static String DOMAIN_DEV_FILE = "https://fileupload.devvendor.example/";
    private static String DOMAIN_TEST_FILE = "http://testfileupload.filehost-test.example/";
    public static final String UPLOAD_IMAGE="https://static.devvendor.example";
    public static final String UPLOAD_IMAGE_OSS="upload_image_oss";

    public static String getDomain(){
        // The stored value is read even when the ternary below discards it.
        String domain=(String) MMKVUtils.get(BaseConstants.CHANGE_ENV,DOMAIN_TEST,false);
        return  AppData.getDebugStatus()?domain:DOMAIN_PRODUCT;
    }

    public static String getH5Domain(){
        String domain=(String) MMKVUtils.get(BaseConstants.CHANGE_ENV_H5,DOMAIN_TEST_H5,false);
        return AppData.getDebugStatus()?domain:DOMAIN_PRODUCT_H5;
    }

    public static String getWxDomain(){
        String domain=(String) MMKVUtils.get(BaseConstants.CHANGE_ENV_WX,DOMAIN_TEST_WX,false);
        return AppData.getDebugStatus()?domain:DOMAIN_PRODUCT_WX;
    }

    public static String getDomainFile(){
        return DOMAIN_DEV_FILE;
    }
    public static void setDomain(String domain){
        MMKVUtils.put(BaseConstants.CHANGE_ENV,domain,false);
    }

    public static void setH5Domain(String domain){
        MMKVUtils.put(BaseConstants.CHANGE_ENV_H5,domain,false);
    }

}
