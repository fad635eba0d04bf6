/*
 * Serializable holder of public, mutable fields pairing a current page number with a total page
 * count.
 */
package com.pelvador.netbase.entity;

import java.io.Serializable;

public class DocumentDetail implements Serializable{
    
	private static final long serialVersionUID = -1943231117960928412L;
	public int page;
    public String uid;
    public String doc;
    public int totalPage;
    public String type;
}
