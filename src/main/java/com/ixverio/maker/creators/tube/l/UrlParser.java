package com.ixverio.maker.creators.tube.l;

import android.net.Uri;

import java.util.HashMap;

public class UrlParser {

    /**
     * Keeps only parameters that have a value. A repeated name keeps its first value, because
     * getQueryParameter returns the first match.
     */
    public static HashMap<String, String> parseQueryParams(String params) {

        Uri uri = Uri.parse(params);
        HashMap<String, String> queryParams = new HashMap<>();

        for (String name : uri.getQueryParameterNames()) {
            if (name != null) {
                String value = uri.getQueryParameter(name);
                if (value != null) {
                    queryParams.put(name, value);
                }
            }
        }
        return queryParams;
    }

}
