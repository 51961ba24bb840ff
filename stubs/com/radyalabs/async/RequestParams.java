/*
 * Stand-in for the maker's HTTP client library (com.radyalabs.async), which is not published.
 * BaseApi only creates request parameters; it sends its body as an entity.
 */
package com.radyalabs.async;

import java.util.HashMap;

public class RequestParams extends HashMap<String, String> {
}
