/*
 * Holds one name and value pair of strings; the name lives in _param, which setName and getName
 * read and write.
 */
package com.norlelix.tools;

public class AdditionalInformation {
	
	private String _param;
	private String _value;

	public AdditionalInformation() {
		
	}
	
	public AdditionalInformation(String param, String value) {
	
		this._param=param;
		this._value=value;
	}
	
	public void setName(String param) {
		this._param=param;
	}
	
	public void setValue(String value) {
		_value=value;
	}
	
	public String getName(){
		return this._param;
	}
	
	public String getValue(){
		return _value;
	}

}
