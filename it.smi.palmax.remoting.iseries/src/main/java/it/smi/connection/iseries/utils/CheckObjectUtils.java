package it.smi.connection.iseries.utils;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.ObjectDescription;

import it.smi.palmax.connection.ConnectionFactory;
import it.smi.palmax.remoting.iseries.connection.IConnectionISeries;

public class CheckObjectUtils {

	private static final AS400 as400;

	static {
		// Captured once at class load; later connection changes are not seen, and a failure here
		// breaks class initialization.
		as400 = ((IConnectionISeries)ConnectionFactory.getInstance().getCurrentISeriesConnection()).getConnection();
	}

	/**
	 * Ritorna un booleano che indica se un oggetto esiste sotto *LIBL. Equivale a
	 * chiamare checkObjExistence(objName, "", objType).
	 * 
	 * @param objName : OSM323
	 * @param objType : *PGM
	 * @return boolean
	 */
	public static boolean checkObjExistence(String objName, String objType) {
		return checkObjExistence(objName, "", objType);
	}

	/**
	 * Ritorna un booleano che indica se un oggetto in una libreria esiste.
	 * 
	 * @param objName : OSM323
	 * @param libName : PALMAX
	 * @param objType : *PGM
	 * @return boolean
	 */
	public static boolean checkObjExistence(String objName, String libName, String objType) {
		boolean objExst = false;
		try {

			/** filtro gli input */
			if (objName.isEmpty())
				return false;

			ObjectDescription oD;
			// An empty library searches *LIBL.
			if (libName.isEmpty())
				oD = new ObjectDescription(as400, "*LIBL", objName, objType);
			else
				oD = new ObjectDescription(as400, libName, objName, objType);

			objExst = oD.exists();

		} catch (Exception e) {
			// Any failure, null arguments included, ends here and yields false, so false also
			// covers a failed check.
			e.printStackTrace();
		}

		return objExst;
	}
}
