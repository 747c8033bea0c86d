/*
 * Reads a JSON document from a fixed file path and prints the "formatted_address" string of the
 * first entry in its "results" array. Parsing goes through a JSONTokener over the raw stream, and
 * parse or lookup failures are caught and printed rather than rethrown.
 */
package it.smi.palmax.org.json.test;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TestJSON {

	public static void main(String[] args){
		// The try-with-resources closes the input stream on both normal exit and exception paths.
		try (InputStream is = new FileInputStream( "/home/devuser/test/GoogleXml.json")) {
			JSONObject json = new JSONObject(new JSONTokener(is));
		
			JSONArray results = json.getJSONArray("results");
			// Index 0 means an empty "results" array raises a JSONException, handled by the first
			// catch.
			JSONObject o = results.getJSONObject(0);
			System.out.println(o.getString("formatted_address"));
		}catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
			
}
