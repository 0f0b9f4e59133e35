/*
 * Splits stock codes by their two-letter prefix: SH, SZ, BI and SF go to the first vector, all
 * others to the second, each keeping input order.
 */
package com.elveza.android.network.util;

import java.util.Vector;

public class ReqChoose {
	
	@SuppressWarnings("unchecked")
	public static Vector<String>[] getNewOldServerVector(Vector<String> codesVT){
		Vector<String> newServers =new Vector<String>();
		Vector<String> oldServers =new Vector<String>();

			String code = null;

			for(int i=0;i<codesVT.size();i++){
				code=codesVT.get(i);

				// Each code needs at least two characters, or substring throws.
				if(code.substring(0,2).equals("SH")||code.substring(0,2).equals("SZ")||code.substring(0,2).equals("BI")|| code.substring(0, 2).equals("SF")){
					newServers.add(code);
				}else{
					oldServers.add(code);
				}				
			}
			
			return new Vector[]{newServers, oldServers};
	}
}
