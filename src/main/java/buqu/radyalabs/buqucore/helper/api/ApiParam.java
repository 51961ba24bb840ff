/*
 * Names a plain string-to-string HashMap type that adds no behavior of its own.
 */
package buqu.radyalabs.buqucore.helper.api;

import java.util.HashMap;

public class ApiParam extends HashMap<String, String> {

}
