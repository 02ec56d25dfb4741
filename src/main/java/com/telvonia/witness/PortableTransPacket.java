/*
 * Pairs an integer type code with an object list, initially 0 and null.
 */
package com.telvonia.witness;

import java.util.Vector;

public class PortableTransPacket {
	public int objType;
	public Vector<Object> packetObj;
	
	public PortableTransPacket(){
		objType 	= 0;
		packetObj 	= null;
	}
}
