/*
 * Builds a JSON object whose "results" key holds 100 arrays of three single-entry objects, writes
 * it to a fixed file and echoes it to standard output. Its output file is the input read by
 * TestReadJSON.
 */
package it.smi.palmax.org.json.test;

import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestJSONArrays {

	public static void main(String[] args) {
		JSONObject json=new JSONObject();
		
		try{
			for (int i=0;i<100;i++){
				JSONArray riga2=new JSONArray();
				for (int j=0;j<=2;j++){
					JSONObject o=new JSONObject();
					// Key and value suffixes are the decimal digits of i then j, so i=12, j=0
					// gives "CAMPO120" and "VALUE120".
					o.put("CAMPO"+i+j,"VALUE"+i+j);
					riga2.put(o);
				}
				
				// append creates the "results" array on first use and adds each row array as one
				// element.
				json.append("results", riga2);
				}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try {
			FileWriter out=new FileWriter("/home/devuser/test/jsonoutput.json");
			json.write(out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Printing runs even when writing the file failed.
		System.out.println(json.toString());
	}

}
