// Stand-in for xUtils 2's RequestParams (not served by any registry): file parts of a multipart form and request headers.
package com.lidroid.xutils.http;

import java.io.File;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RequestParams {
    private final MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
    private final Headers.Builder headers = new Headers.Builder();

    public void addBodyParameter(String name, File file) {
        body.addFormDataPart(name, file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")));
    }

    public void addHeader(String name, String value) {
        headers.add(name, value);
    }

    public void setHeader(String name, String value) {
        headers.set(name, value);
    }

    public RequestBody buildBody() {
        return body.build();
    }

    public Headers buildHeaders() {
        return headers.build();
    }
}
