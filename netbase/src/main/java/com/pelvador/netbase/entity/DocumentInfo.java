/*
 * Serializable wrapper holding a cuepoint list of MessageInfo entries, which starts as an empty
 * list rather than null.
 */
package com.pelvador.netbase.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DocumentInfo implements Serializable {
    
	private static final long serialVersionUID = 2122941863598982748L;
	public List<MessageInfo> cuepoint = new ArrayList<MessageInfo>();
    
}
