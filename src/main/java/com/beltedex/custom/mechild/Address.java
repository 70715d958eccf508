/*
 * Holds one region option: its name, server id and selection flag.
 */
package com.beltedex.custom.mechild;

public class Address {
	
	public Address(String addr,int id){
		this.addr=addr;
		this.id=id;
	}
	
	public String addr;
	public boolean selected=false;
	public int id;
}
