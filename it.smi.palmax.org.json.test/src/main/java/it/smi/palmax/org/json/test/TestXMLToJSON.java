/*
 * Loads an XML file into a string, converts it to JSON with org.json's XML helper, and prints each
 * CAMPO/VALORE pair under results/row/field. It then reports the conversion time and the change in
 * free heap. The timer starts after the file is read, so only conversion and printing are
 * measured.
 */
package it.smi.palmax.org.json.test;

import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

public class TestXMLToJSON {
	public static final Runtime runtime = Runtime.getRuntime();


	public static void main(String[] args) {
		try {
			long initialFreememory=runtime.freeMemory();

			InputStream is = new FileInputStream("/home/devuser/test/xmloutput.xml");
			byte[] data = new byte[30000];
			// A single read into a 30000-byte buffer is used, so at most that many bytes are
			// converted. An empty file returns -1, making the String constructor throw.
			int counter=is.read(data);
			String str = new String(data,0,counter);
			is.close();
			
			long init=System.currentTimeMillis();
			JSONObject jsonobject = XML.toJSONObject(str);
			JSONObject results = jsonobject.getJSONObject("results");
			// Repeated sibling elements become a JSONArray, while a lone "row" stays an object and
			// makes getJSONArray throw.
			JSONArray res = results.getJSONArray("row");
			for (int i=0;i<res.length();i++){
				JSONObject riga = res.getJSONObject(i);
				JSONArray riga2 = riga.getJSONArray("field");
				for (int j=0;j<riga2.length();j++){
					JSONObject campo=riga2.getJSONObject(j);
				
					String chiave=campo.getString("CAMPO");
					
					System.out.println(chiave+":"+campo.getString("VALORE"));
					
				}
				
			}
			long fine=System.currentTimeMillis();
			System.out.println(fine-init);
			long finalFreememory=runtime.freeMemory();
			// Free memory is sampled without forcing garbage collection, so the difference is only
			// approximate and can be negative.
			System.out.println(initialFreememory-finalFreememory);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.exit(0);
	}

}
