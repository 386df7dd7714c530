/*
 * Persists one language's set of values, keyed by the language key. The JSON object is stored as
 * text in value, and getValue parses it back.
 */
package rs.brivirio.tiger.Models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringBuilderUtils;

@DatabaseTable
public class Language extends Entity<Language> {

	private static final String TAG = Language.class.getSimpleName();
	
	@DatabaseField(id = true, unique = true)
	private String key;

	@DatabaseField
	private String value;

	public Language(){
		super();
	}

	/**
	 * A null or empty key throws the exception built by StringBuilderUtils. A null values object
	 * fails with a NullPointerException at toString.
	 */
	public Language(String key, JSONObject values){
		super();

        if(key == null || key.equals("")) {
			throw StringBuilderUtils.logAndCreateException(TAG, "InvalidParameterException : %s", new Object[]{"No language key"}, "No language key");
        }

		this.key = key;
		this.value = values.toString();
	}

	//region getters
	
	public String getKey() {
		return key;
	}
	
	/**
	 * Parses a fresh JSONObject on each call, so changes to the result are not stored until they
	 * are passed to setValue.
	 */
	public JSONObject getValue() throws JSONException {
		return new JSONObject(value);
	}

	//endregion

	//region setters
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setValue(JSONObject values) {
		this.value = values.toString();
	}

	//endregion
}
