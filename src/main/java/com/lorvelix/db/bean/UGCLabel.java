/*
 * Groups UGCSender entries under one index character along with a count.
 */
package com.lorvelix.db.bean;

import java.util.ArrayList;
import java.util.List;

public class UGCLabel {
	
	public char index;
	public int count;
	
	public List<UGCSender> persons = new ArrayList<UGCSender>();
	
}
