/*
 * Parses the file written by TestJSONArrays, walks its "results" array of row arrays, prints each
 * object's single key and value, then prints the elapsed milliseconds. Any failure is caught and
 * printed once.
 */
package it.smi.palmax.org.json.test;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class TestReadJSON {

	public static void main(String[] args){
		try (InputStream is = new FileInputStream("/home/devuser/test/jsonoutput.json")) {
			long init=System.currentTimeMillis();

			JSONObject json = new JSONObject(new JSONTokener(is));
			JSONArray results = json.getJSONArray("results");
			for (int i=0;i<results.length();i++){
				// Each element must itself be an array, or getJSONArray throws and ends the whole
				// walk.
				JSONArray riga = results.getJSONArray(i);
				for (int j=0;j<riga.length();j++){
					JSONObject campo=riga.getJSONObject(j);
				
					// Only the first name is used, matching the one-key objects produced by
					// TestJSONArrays.
					String chiave=JSONObject.getNames(campo)[0];
					
					System.out.println(chiave+":"+campo.getString(chiave));
					
				}
				
			}
			long fine=System.currentTimeMillis();
			// The time includes both parsing and console printing.
			System.out.println(fine-init);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
