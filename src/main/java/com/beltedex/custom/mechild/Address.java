package com.beltedex.custom.mechild;

/**
 * One picker row: display name, region id for the next lookup, and a selection flag.
 */
public class Address {
	
	public Address(String s,int i){
		this.addr=s;
		this.id=i;
	}
	
	public String addr;
	public boolean isselect=false;
	public int id;
}
