/*
 * Uses the Des utility with one fixed key to decrypt text and to replace a request parameter map
 * with an encrypted, signed form. encode sorts the map's JSON, signs it with the stored token and
 * the current time, then swaps the map's contents for params and sign.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

import com.google.gson.Gson;
import com.solvorix.claw.base.utils.Base64s;
import com.solvorix.claw.base.utils.Des;
import com.solvorix.claw.base.utils.JsonStringUtils;
import com.solvorix.claw.base.utils.MMKVUtils;
import com.solvorix.claw.base.utils.Md5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.sf.json.JSONObject;

public class DesHelper {

    public static String decode(String str) {
        try {
            // Any failure is printed and yields an empty string.
            return Des.decode(Des.RENNIYONG_KEY, str);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static HashMap<String,Object> encode(HashMap<String,Object> params, String path) {
        Gson gson = new Gson();
        String param = gson.toJson(params);
        JSONObject.fromObject(param);
        param = JsonStringUtils.sortJsonObject(param).toString();
        //添加签名
        String token = (String) MMKVUtils.get(BaseConstants.TOKEN, "SIGN_SECRET_PLACEHOLDER",false);
        long currentTime = System.currentTimeMillis();
        String mySign = "";
        try {
            // For example, path /a, param {"k":1}, token t and time 1000 give /a{"k":1}t1000,
            // which is then URL-encoded, hashed by Md5.encodes, joined as hash,1000 and
            // Base64-encoded.
            String signSource=path+
                    param.replaceAll(" ","")+
                    token+
                    currentTime;
            signSource = URLEncoder.encode(signSource,"utf-8");
            mySign = Base64s.base64_encode(Md5.encodes(signSource)+","+currentTime);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The caller's map is emptied and returned holding only params and sign.
        params.clear();
        String params_str = "";
        try {
            params_str = Des.encode(Des.RENNIYONG_KEY, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("params", params_str);
        params.put("sign", mySign);
        return params;
    }

}
