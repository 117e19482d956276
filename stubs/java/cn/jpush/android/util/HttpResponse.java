// Stand-in for the push SDK's HTTP answer holder (cn.jpush.android.util.HttpResponse).
package cn.jpush.android.util;

import java.util.List;
import java.util.Map;

public final class HttpResponse {
    public final int code;
    public final Map<String, List<String>> headers;
    public final String body;

    public HttpResponse(int code, Map<String, List<String>> headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", headers=" + headers + ", body=" + body + "}";
    }
}
