package com.lanvilor.sdk.client;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * A map of request parameters which ignores null values and can be
 * converted to a url-encoded form entity.
 *
 */
public class HttpParameters extends HashMap<String, String> {
   /**
    * Associates the specified value with the specified key in this map.
    * A null value is not stored.
    *
    * @return the previous value associated with key, or null if there was no mapping for key
    * or the value is null.
    */
   @Override
   public String put(String key, String value) {
      return value == null ? null : super.put(key, value);
   }

   public UrlEncodedFormEntity toUrlEncodedFormEntity() {
       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(size());
       Set<String> keys = keySet();

       for (String key : keys) {
           nameValuePairs.add(new BasicNameValuePair(key, get(key)));
       }

       UrlEncodedFormEntity entity = null;

       try {
           entity = new UrlEncodedFormEntity(nameValuePairs, "utf-8");
       } catch (UnsupportedEncodingException ex) {
           Log.e(HttpParameters.class.getSimpleName(), ex.getMessage(), ex);
       }

       return entity;
   }
}
