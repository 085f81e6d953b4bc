// Stand-in for VolleyPlus (not served here): the cache entry a parsed response carries.
package com.android.volley;

import java.util.Map;

public interface Cache {

    class Entry {
        public byte[] data;
        public String etag;
        public Map<String, String> responseHeaders;
    }
}
