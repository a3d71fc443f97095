package com.elrorio.inet.mime;

import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * <p>Represents a MIME header attribute key and value pair.  Instances of this class 
 * can be generated within <code>MimeHeader</code> instances via the 
 * contained string representation of a header attribute.  For example, a 
 * <code>MimeHeader</code> might get produced from a header entry such as 
 * "key:value; attr1=val1; attr2=val2".  A set of <code>MimeHeaderAttr</code> 
 * instances represent the pairs of attributes attr1->val1 and attr2->val2.
 *  
 * <p>Header attribute keys are treated as case-insensitive strings, header 
 * attribute values however are considered case-sensitive.</p>
 *
 * <p>Header attribute values containing special characters must be enclosed 
 * in double quote characters, so the container for this value can freely 
 * incorporate valid MIME formatted encodings necessary for the client in 
 * handling non-US-ASCII MIME data.</p>
 *  
 *
 * @see MimeHeader
 *
 **/
public class MimeHeaderAttr implements MimeConstants, Serializable {
	
	private static final char[] specialChars;
	static {
		specialChars = new char[]{};
	}
	
	protected String name;
	protected String value;
	
	
	public MimeHeaderAttr() {
		this.name = "";
		this.value = "";
	}
	
	/**
	 * Constructor from string that attempts to create a MimeHeaderAttr.
	 *
	 **/
	public MimeHeaderAttr(String headerVal) throws MimeException {
		this();
		parse(headerVal.getBytes());
	}
	
	
	public MimeHeaderAttr(byte[] headerVal) throws MimeException {
		this();
		parse(headerVal);
	}
	
	
	/**
	 * Constructor initializing the key->value pair to <code>name</code> and 
	 * <code>val</code>, encoding the value with the default charset.
	 *
	 **/
	public MimeHeaderAttr(String name, String val) throws MimeException {
		this(name, val, decodedStrings[4]);
	}
	
	
	/**
	 * Constructor initializing the key->value pair to <code>attrName</code> and 
	 * encoding in RFC2047 format <code>attrVal</code> if necessary.
	 *
	 **/
	public MimeHeaderAttr(String attrName, String attrVal, String charset) throws MimeException {
		name = attrName;
		value = attrVal;
		
		try {
			// Insure value is a proper MIME value
			value = encodeValue(attrVal, charset);
			
			// If the given value does not appear MIME encoded and it contains one 
			// or more special characters, enclose it in double quotes.
			if (!attrVal.startsWith("")) {
				if (hasSpecialChars()) {
					value = "" + value + "";
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new MimeException(decodedStrings[0] + charset);
		}
	}
	
	
	// RFC2047 encodes the value in the given charset
	private String encodeValue(String value, String charset) throws UnsupportedEncodingException {
		return RFC2047Encoder.encode(value, charset, 0);
	}


	/**
	 * Parses a MIME attribute key->value pair.  Input without a separator 
	 * is taken as the key alone.
	 *
	 **/
	protected void parse(byte[] headerVal) throws MimeException {
		parse(new ByteBuffer(headerVal));
	}
	
	
	/**
	 * Parses a MIME attribute key->value pair.  Input without a separator 
	 * is taken as the key alone.
	 *
	 **/
	protected void parse(ByteBuffer headerVal) throws MimeException {
		try {
			String attrText = headerVal.toString(decodedStrings[3]).trim();
			
			// Get key and value
			int p = attrText.indexOf('=');
			String key = null, value = null;
			if (p == -1) key = attrText; 
			else {
				key = attrText.substring(0, p);
				value = attrText.substring(p+1);
			}
			
			// Remove leading/trailing whitespace
			name = key;
			this.value = value;
			if (name != null) {
				name = name.trim();
			}
			if (this.value != null) {
				this.value = value.trim();
			} else return ;
		} catch (UnsupportedEncodingException e) {
			throw new MimeException(decodedStrings[1], e);
		} catch (StringIndexOutOfBoundsException e) {
			throw new MimeException(decodedStrings[2] + headerVal.toString(), e);
		}
	}
	

	/**
	 * Gets this MimeHeaderAttr name.
	 *
	 **/
	public String getName() {
		return name;
	}
	
	
	/**
	 * Sets this MimeHeaderAttr name.
	 *
	 **/
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * Returns this MimeHeaderAttr normalized value.
	 *
	 **/
	public String getValue() throws MimeException {
		String valueString = getValueString(); 
		return (valueString != null)
			? MimeMessage.removeChar(valueString, '"')
			: null;
	}


	/**
	 * Returns this MimeHeaderAttr string value.
	 *
	 **/
	public String getValueString() {
		String tempValue = value;
		
		if (MimeMessage.bypass || tempValue == null || tempValue.indexOf(decodedStrings[5]) == -1) tempValue = value;
		else {
			// RFC2047 decode the value
			tempValue = RFC2047Encoder.getDecodedValue(value);
		}
		
		return tempValue;
	}
	
	
	/**
	 * Sets the value of this MimeHeaderAttr.
	 *
	 **/
	public void setValue(String attrValue) {
		value = attrValue;
	}
	
	
	/**
	 * Returns a string representation of this MimeHeaderAttr, the name 
	 * followed by the value if one is set.
	 *
	 **/
	public String toString() {
		String tempValue = value;
		
		if (!MimeMessage.bypass) {
			tempValue = (value != null)
				? name + "" + value
				: name;
		}
		
		return tempValue;
	}
	
	
	// Checks for existence of special characters
	private boolean hasSpecialChars() {
		boolean result = false;
		
		char valueAt = '\0';
		char specialCharAt = '\0';
		char[] valueChars = value.toCharArray();
		
		loop: for (int i=0; i<valueChars.length; i++) {
			valueAt = valueChars[i];
			
			for (int j=0; j<specialChars.length; j++) {
				specialCharAt = specialChars[j];
				
				if (valueAt == specialCharAt) {
					result = true;
					if (!MimeMessage.bypass) break loop;
				}
			}
		}
		
		return result;
	}


	private static final String[] decodedStrings = new String[6];
	static {
	final char[] chars0 = "".toCharArray();
	for (int i = 0, length = chars0.length; i < length; i = i + 1) {
		switch (i % 5) {
			case 0: 
				chars0[i] ^= ' ';
				break;
			case 1: 
				chars0[i] ^= 'H';
				break;
			case 2: 
				chars0[i] ^= 'E';
				break;
			case 3: 
				chars0[i] ^= '\025';
				break;
			default: 
				chars0[i] ^= 'p';
		}
	}
	decodedStrings[0] = new String(chars0).intern();
	final char[] chars1 = "".toCharArray();
	for (int i = 0, length = chars1.length; i < length; i = i + 1) {
		switch (i % 5) {
			case 0: 
				chars1[i] ^= ' ';
				break;
			case 1: 
				chars1[i] ^= 'H';
				break;
			case 2: 
				chars1[i] ^= 'E';
				break;
			case 3: 
				chars1[i] ^= '\025';
				break;
			default: 
				chars1[i] ^= 'p';
		}
	}
	decodedStrings[1] = new String(chars1).intern();
	final char[] chars2 = "".toCharArray();
	for (int i = 0, length = chars2.length; i < length; i = i + 1) {
		switch (i % 5) {
			case 0: 
				chars2[i] ^= ' ';
				break;
			case 1: 
				chars2[i] ^= 'H';
				break;
			case 2: 
				chars2[i] ^= 'E';
				break;
			case 3: 
				chars2[i] ^= '\025';
				break;
			default: 
				chars2[i] ^= 'p';
		}
	}
	decodedStrings[2] = new String(chars2).intern();
	final char[] chars3 = "".toCharArray();
	for (int i = 0, length = chars3.length; i < length; i = i + 1) {
		switch (i % 5) {
			case 0: 
				chars3[i] ^= ' ';
				break;
			case 1: 
				chars3[i] ^= 'H';
				break;
			case 2: 
				chars3[i] ^= 'E';
				break;
			case 3: 
				chars3[i] ^= '\025';
				break;
			default: 
				chars3[i] ^= 'p';
		}
	}
	decodedStrings[3] = new String(chars3).intern();
	final char[] chars4 = "".toCharArray();
	for (int i = 0, length = chars4.length; i < length; i = i + 1) {
		switch (i % 5) {
			case 0: 
				chars4[i] ^= ' ';
				break;
			case 1: 
				chars4[i] ^= 'H';
				break;
			case 2: 
				chars4[i] ^= 'E';
				break;
			case 3: 
				chars4[i] ^= '\025';
				break;
			default: 
				chars4[i] ^= 'p';
		}
	}
	decodedStrings[4] = new String(chars4).intern();
	final char[] chars5 = "".toCharArray();
	for (int i = 0, length = chars5.length; i < length; i = i + 1) {
		switch (i % 5) {
			case 0: 
				chars5[i] ^= ' ';
				break;
			case 1: 
				chars5[i] ^= 'H';
				break;
			case 2: 
				chars5[i] ^= 'E';
				break;
			case 3: 
				chars5[i] ^= '\025';
				break;
			default: 
				chars5[i] ^= 'p';
		}
	}
	decodedStrings[5] = new String(chars5).intern();
	}
}
