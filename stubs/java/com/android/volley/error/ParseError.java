// Stand-in for VolleyPlus (not served here): a response body that could not be parsed.
package com.android.volley.error;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
