package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.ByteBuffer;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* A class for building an HTTP request.
*/
public class HttpRequest extends MimeMessage implements Serializable {



	//***************************************************************
	// Private members
	//***************************************************************

	// Escape table indexed by byte value, used by the UTF-8 URL encoding
	static final String[] percentEncodedChars = {
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
		charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")), charsToString(stringToChars("")),
	};
	private static final byte CR	= 0x0D;
	private static final byte LF	= 0x0A;
	// Storage
	private Hashtable	cookies		= new Hashtable();
	private Vector	parameters	= new Vector();
	private String	method		= encodedStrings[7];
	private String	url;
	private int		proxyPort;
	private String	proxyHost;
	private String	proxyUsername;
	private String	proxyPassword;
	private String	httpVersion	= encodedStrings[11];
	private boolean utf8		= true;

	/**
	* Create a new HttpRequest object using the HTTP method specified and
	* the URL passed.
	*
	* @param url The URL
	* @param method The HTTP method
	* @throws HttpException if an error occurs creating the request.
	*/
	public HttpRequest(String url,String method) throws HttpException{
		this.method = method.toUpperCase();
		try{
			setURL(url);
			addReplaceHeader(encodedStrings[10],encodedStrings[9]);
			new URLParser(url);
			updateHostHeader();
		}catch (MalformedURLException e){
			throw new HttpException(e.getMessage(),e);
		}catch (MimeException e){
			throw new HttpException(e.getMessage(),e);
		}
	}

	/**
	* Create a new HttpRequest object using the URL passed and the
	* default HTTP method.
	*
	* @param url the URL
	* @throws HttpException if an error occurs creating the request.
	*/
	public HttpRequest(String url) throws HttpException{
		this(url,encodedStrings[7]);
	}

	/**
	* Set the HTTP Proxy host.
	*/
	public void setProxyHost(String host){
		synchronized (this){
			proxyHost = host;
			try{
				updateHostHeader();
			}catch (Exception e){}
		}
	}

	/**
	* Get the HTTP Proxy host.
	*/
	public String getProxyHost(){
		return this.proxyHost;
	}

	/**
	* Set the Proxy port.
	*/
	public void setProxyPort(int proxyPort){
		this.proxyPort = proxyPort;
	}

	/**
	* Get the Proxy port.
	*/
	public int getProxyPort(){
		return this.proxyPort;
	}

	/**
	* Returns the Proxy username.
	*/
	public String getProxyUsername(){
		return this.proxyUsername;
	}

	/**
	* Set proxy authentication.
	*
	* @param username Username for Proxy authorization.
	* @param password Password for Proxy authorization.
	*/
	public void setProxyLogin(String username,String password){
		synchronized (this){
			this.proxyUsername = username;
			this.proxyPassword = password;
		}
	}

	/**
	* Add a cookie to the request. Cookies are
	* always sent by the Request
	*
	* @param name Cookie name.
	* @param value Cookie value.
	*/
	public void addCookie(String name,String value){
		this.cookies.put(name,value);
		try{
			MimeHeader cookieHeader = new MimeHeader();
			cookieHeader.setName(encodedStrings[15]);
			Enumeration enu = this.cookies.keys();
			StringBuffer cookieValue = new StringBuffer();
			String key;
			String val;
			for (;;){
				key = (String)enu.nextElement();
				val = (String)this.cookies.get(key);
				cookieValue.append(key);
				cookieValue.append("");
				cookieValue.append(val);
				if (!enu.hasMoreElements())
					break;
				cookieValue.append(encodedStrings[14]);
			}
			cookieHeader.setValue(cookieValue.toString());
			this.addReplaceHeader(cookieHeader);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	* Add a MimeHeader to the request.
	* For this class the Header is <em>never folded.</em>
	*
	* @param header The header
	*/
	public void addHeader(MimeHeader header){
		header.setFolding(false);
		super.addHeader(header);
	}

	/**
	* Add a <em>Name: Value</em> header.
	*
	* @param name The header name.
	* @param value the header value.
	* @throws MimeException if the header format is wrong.
	*/
	public void addHeader(String name,String value) throws MimeException{
		MimeHeader mh = new MimeHeader(name,value);
		mh.setFolding(false);
		super.addHeader(mh);
	}

	/**
	* Add or replace a MimeHeader. The header being sent
	* is <em>never folded.</em>
	* @param header MimeHeader object
	*/
	public void addReplaceHeader(MimeHeader header){
		header.setFolding(false);
		super.addReplaceHeader(header);
	}

	/**
	* Add or replace a header using the name and value
	* passed. The header being sent is <em>never folded.</em>
	*
	* @param name The header name.
	* @param value the header value.
	*/
	public void addReplaceHeader(String name,String value) throws MimeException{
		MimeHeader mh = new MimeHeader(name,value);
		mh.setFolding(false);
		super.addReplaceHeader(mh);
	}

	/**
	* Add a request parameter.
	*
	* @param param HttpParameter object.
	*/
	public void addParameter(HttpParameter param){
		parameters.addElement(param);
	}

	/**
	* Add or replace an HttpParameter. Every parameter with the same
	* name is replaced. Otherwise a new parameter will be created.
	*
	* @param param HttpParameter to add.
	*/
	public void addReplaceParameter(HttpParameter param){
		boolean	replaced	= false;
		String	paramName	= param.getName();
		for (int i = 0;i < parameters.size();i++){
			HttpParameter listParam = (HttpParameter)parameters.get(i);
			if (listParam.getName().equals(paramName)){
				parameters.set(i,param);
				replaced = true;
			}
		}
		if (!replaced)
			addParameter(param);
	}

	/**
	* Add or replace an HttpParameter. If the parameter name
	* already exists, its value will be replaced. Otherwise a new
	* parameter will be created.
	*
	* @param name The Name of the HTTP parameter.
	* @param value The value to be posted.
	*/
	public void addReplaceParameter(String name,String value){
		addReplaceParameter(new HttpParameter(name,value));
	}

	/**
	* Add a request parameter.
	*
	* @param name The Name of the HTTP parameter.
	* @param value The value to be posted.
	*/
	public void addParameter(String name,String value){
		addParameter(new HttpParameter(name,value));
	}

	/**
	* Delete parameters added to the HttpRequest.
	*/
	public void clearParameters(){
		parameters.removeAllElements();
	}

	/**
	* Delete cookies added to the HttpRequest.
	*/
	public void clearCookies(){
		cookies.clear();
		removeHeader(encodedStrings[15]);
	}

	/**
	* Get an enumeration of the parameters already added.
	*/
	public Enumeration getParameters(){
		return parameters.elements();
	}

	//***************************************************************
	// Basic authentication methods
	//***************************************************************

	/**
	* Used to set HTTP authentication (Basic authentication) using
	* a username and password.
	*
	* @param user Username for authentication.
	* @param passwd Password for authentication.
	*/
	public void setBasicAuthentication(String user,String passwd) throws HttpException{
		synchronized (this){
			try{
				String val = new StringBuffer().append(user).append(':').append(passwd).toString();
				Base64 base64 = new Base64();
				addReplaceHeader(new MimeHeader(encodedStrings[12], new StringBuffer().append(encodedStrings[13]).append(new String(base64.encode(val.getBytes()))).toString()));
			}catch (MimeException e){
				throw new HttpException(e.getMessage(),e);
			}
		}
	}

	/**
	* Set the user agent header.
	*
	* @param agent The user agent.
	* @throws HttpException.
	*/
	public void setUserAgent(String agent) throws HttpException{
		try{
			addReplaceHeader(new MimeHeader(encodedStrings[16],agent));
		}catch (MimeException e){
			throw new HttpException(e.getMessage(),e);
		}
	}

	/**
	* Get the user agent header.
	*/
	public String getUserAgent(){
		MimeHeader userAgent = this.getHeader(encodedStrings[16]);
		return userAgent == null ? null : userAgent.getValue();
	}

	//***************************************************************
	// Request attributes
	//***************************************************************
	/**
	* Set the HTTP Method.
	*
	* @param method the HTTP Method
	*/
	public void setMethod(String method){
		if (method != null)
			synchronized (this){
				this.method = method.toUpperCase();
			}
	}

	/**
	* Get the HTTP Method.
	*
	* @return the HTTP Method
	*/
	public String getMethod(){
		return this.method;
	}

	/**
	* Set the URL for this request.
	*
	* @param url the URL of the request.
	*/
	public void setURL(String url){
		synchronized (this){
			try{
				URLParser sp = new URLParser(url);
				sp.getQuery();
			}catch (Exception e){}
			this.url = url;
			try{
				updateHostHeader();
			}catch (Exception e){}
		}
	}

	/**
	* Get the URL of the request.
	*
	* @return the URL of the request
	*/
	public String getURL(){
		return this.url;
	}

	//***************************************************************
	// Request building
	//***************************************************************

	// When a proxy is set, a URL with the matching protocol is rewritten with another scheme prefix
	private String getRequestTarget(){
		if (getProxyHost() == null)
			return url;
		URLParser parser = null;
		try{
			parser = new URLParser(url);
		}catch (Exception e){
			e.printStackTrace();
			return url;
		}
		if (parser.getProtocol().equalsIgnoreCase(encodedStrings[1]))
			return encodedStrings[0]+parser.getURLString().substring(8);
		return url;
	}

	private void updateHostHeader() throws MalformedURLException,MimeException{
		URLParser up = new URLParser(this.getRequestTarget());
		if (up.getPort() == 80 || up.getPort() == -1)
			addReplaceHeader(encodedStrings[25],up.getHost());
		else
			addReplaceHeader(encodedStrings[25],new StringBuffer().append(up.getHost()).append("").append(up.getPort()).toString());
	}

	protected String getRequestLine() throws MalformedURLException{
		StringBuffer message = new StringBuffer();
		String method = this.getMethod();
		if (method.equals(encodedStrings[7])){
			String requestTarget = this.getRequestTarget();
			StringBuffer query = new StringBuffer(requestTarget);
			Enumeration enu = parameters.elements();
			boolean hasMoreParams = enu.hasMoreElements();
			if (hasMoreParams)
				if (url.indexOf("") == -1)
					query.append("");
				else
					query.append("");
			HttpParameter param;
			for (;;){
				if (hasMoreParams){
					param = (HttpParameter)enu.nextElement();
					query.append(param.isEncoded() ? param.getName() : urlEncode(param.getName()));
					query.append("");
					if (param.getValue() != null)
						query.append(param.isEncoded() ? param.getValue() : urlEncode(param.getValue()));
					if (enu.hasMoreElements())
						query.append("");
				}
				hasMoreParams = enu.hasMoreElements();
				if (!hasMoreParams)
					break;
			}
			URLParser sp = new URLParser(query.toString());
			message.append(encodedStrings[6]);
			if (getProxyHost() != null)
				message.append(sp.getURLString());
			else{
				String path = sp.getPath();
				if (!path.startsWith(""))
					message.append("");
				message.append(sp.getPath());
				String q = sp.getQuery();
				if (q != null){
					message.append("");
					message.append(q);
				}
			}
		}else if (getMethod().equals(encodedStrings[5])){
			StringBuffer query = new StringBuffer(this.getURL());
			URLParser sp = new URLParser(query.toString());
			message.append(encodedStrings[4]);
			if (getProxyHost() != null)
				message.append(sp.getURLString());
			else{
				String path = sp.getPath();
				if (!path.startsWith(""))
					message.append("");
				message.append(sp.getPath());
				String q = sp.getQuery();
				if (q != null){
					message.append("");
					message.append(q);
				}
			}
		}else if (getMethod().equals(encodedStrings[8])){
			String requestTarget = this.getRequestTarget();
			StringBuffer query = new StringBuffer(requestTarget);
			Enumeration enu = parameters.elements();
			boolean hasMoreParams = enu.hasMoreElements();
			if (hasMoreParams)
				if (url.indexOf("") == -1)
					query.append("");
				else
					query.append("");
			HttpParameter param;
			for (;;){
				if (hasMoreParams){
					param = (HttpParameter)enu.nextElement();
					query.append(param.isEncoded() ? param.getName() : urlEncode(param.getName()));
					query.append("");
					if (param.getValue() != null)
						query.append(param.isEncoded() ? param.getValue() : urlEncode(param.getValue()));
					if (enu.hasMoreElements())
						query.append("");
				}
				hasMoreParams = enu.hasMoreElements();
				if (!hasMoreParams)
					break;
			}
			URLParser sp = new URLParser(query.toString());
			message.append(encodedStrings[2]);
			if (getProxyHost() != null)
				message.append(sp.getURLString());
			else{
				String path = sp.getPath();
				if (!path.startsWith(""))
					message.append("");
				message.append(sp.getPath());
				String q = sp.getQuery();
				if (q != null){
					message.append("");
					message.append(q);
				}
			}
		}
		message.append(new StringBuffer().append(encodedStrings[3]).append(httpVersion).toString());
		return message.toString();
	}

	protected String getRequestData() throws HttpException{
		StringBuffer message = new StringBuffer();
		synchronized (this){
			try{
				Enumeration enu = parameters.elements();
				boolean hasMoreParams = enu.hasMoreElements();
				if (hasMoreParams)
					if (method.equals(encodedStrings[7]))
						message.append("");
				HttpParameter param;
				for (;;){
					if (hasMoreParams){
						param = (HttpParameter)enu.nextElement();
						message.append(urlEncode(param.getName()));
						String val = param.getValue();
						if (val != null)
							message.append("").append(urlEncode(val));
						if (enu.hasMoreElements())
							message.append("");
					}
					hasMoreParams = enu.hasMoreElements();
					if (!hasMoreParams)
						break;
				}
			}catch (Exception e){
				throw new HttpException(e.getMessage(),e);
			}
		}
		return message.toString();
	}

	private void addProxyAuthorization() throws MimeException{
		String proxyLogin = proxyUsername == null ? null : new StringBuffer().append(proxyUsername).append("").append(proxyPassword).toString();
		if (proxyLogin != null){
			Base64 base64 = new Base64();
			addReplaceHeader(encodedStrings[17],new StringBuffer().append(encodedStrings[13]).append(new String(base64.encode(proxyLogin.getBytes()))).toString());
		}
	}

	/**
	* Get the message in byte[] form.
	*/
	public byte[] getMessage() throws MimeException{
		if (method.equals(encodedStrings[5])){
			try{
				String requestData = getRequestData();
				if (requestData != null && requestData.length() > 0)
					setBody(requestData);
				ByteBuffer bb = new ByteBuffer(super.getMessage());
				byte[] delim = {};
				int index = bb.indexOf(delim) + delim.length;
				long size = bb.getBuffer(index).toByteArray().length;
				for (int i = 0;i < parts.size();i++){
					MimeMessage mm = (MimeMessage)parts.get(i);
					if (mm.getBodyAsFile() != null){
						// Only the first file-backed part is counted
						size += mm.getBodyAsFile().length() - encodedStrings[21].getBytes().length;
						break;
					}
				}
				MimeHeader transferHeader = getHeader(encodedStrings[20]);
				if (transferHeader == null)
					addReplaceHeader(new MimeHeader(encodedStrings[20],encodedStrings[23]));
				MimeHeader lengthHeader = getHeader(encodedStrings[24]);
				if (lengthHeader == null)
					addReplaceHeader(new MimeHeader(encodedStrings[24],Long.toString(size)));
			}catch (HttpException e){
				throw new MimeException(e.getMessage(),e);
			}
		}
		if (proxyHost != null){
			addProxyAuthorization();
			addReplaceHeader(encodedStrings[18],encodedStrings[19]);
		}else
			addReplaceHeader(encodedStrings[22],encodedStrings[19]);
		return super.getMessage();
	}

	//***************************************************************
	// HTTP Version
	//***************************************************************

	/**
	* Return the HTTP version used  by the HTTPRequest object to
	* communicate with the target server
	*
	* @return the HTTP version
	*/
	public String getHttpVersion(){
		return httpVersion;
	}

	/**
	* Set the HTTP version to use.
	*
	* @param httpVersion HTTP version
	*/
	public void setHttpVersion(String httpVersion){
		this.httpVersion = httpVersion;
	}

	//***************************************************************
	// URL encoding
	//***************************************************************

	private String urlEncode(String src){
		if (!utf8)
			return URLEncoder.encode(src);
		else{
			StringBuffer buffer = new StringBuffer();
			for (int i = 0,len = src.length();i < len;i++){
				char c = src.charAt(i);
				if (('A' <= c & c <= 'Z')
				|| ('a' <= c & c <= 'z')
				|| ('0' <= c & c <= '9'))
					buffer.append(c);
				else if (c == ' ')
					buffer.append('+');
				else if (c == '-'
				|| c == '_'
				|| c == '.'
				|| c == '!'
				|| c == '~'
				|| c == '*'
				|| c == '\''
				|| c == '('
				|| c == ')')
					buffer.append(c);
				else if (c <= 0x007f)
					buffer.append(percentEncodedChars[c]);
				else if (c <= 0x07FF)
					// Un Bytes de 2 bytes : 110xxxxx 10xxxxxx
					buffer.append(percentEncodedChars[0xC0 | c >> 6])
							.append(percentEncodedChars[0x80 | c & 0x3F]);
				else if (Character.isHighSurrogate(c) && i + 1 < len && Character.isLowSurrogate(src.charAt(i + 1))){
					// a surrogate pair is one code point of 4 bytes: 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
					int cp = Character.toCodePoint(c,src.charAt(++i));
					buffer.append(percentEncodedChars[0xF0 | cp >> 18])
							.append(percentEncodedChars[0x80 | cp >> 12 & 0x3F])
							.append(percentEncodedChars[0x80 | cp >> 6 & 0x3F])
							.append(percentEncodedChars[0x80 | cp & 0x3F]);
				}else
					// Un Bytes de 3 bytes : 1110xxxx 10xxxxxx 10xxxxxx
					buffer.append(percentEncodedChars[0xE0 | c >> 12])
							.append(percentEncodedChars[0x80 | c >> 6 & 0x3F])
							.append(percentEncodedChars[0x80 | c & 0x3F]);
			}
			return buffer.toString();
		}
	}

	/**
	* Return if UTF-8 encoding should be used when encoding
	* parameter names and values.
	* This property is set to true by default.
	* @return true if UTF-8 encoding is used for parameter names and values
	*          false otherwise
	*/
	public boolean isUTF8(){
		return utf8;
	}

	/**
	* Set if UTF-8 encoding should be used when encoding
	* parameter names and values.
	* This property is set to true by default.
	* @param useUTF8Encoding true if UTF-8 encoding is used for parameter names and values
	*          false otherwise
	*/
	public void setUTF8(boolean useUTF8Encoding){
		utf8 = useUTF8Encoding;
	}

	private static char[] stringToChars(String str){
		char[] chars = str.toCharArray();
		if (chars.length < 2)
			chars[0] ^= 0x51;
		return chars;
	}

	private static String charsToString(char[] chars){
		for (int i = 0,l = chars.length;i < l;i++)
			chars[i] ^= (i % 5 == 0) ? 0x71 :
						(i % 5 == 1) ? 0x16 :
						(i % 5 == 2) ? 0x31 :
						(i % 5 == 3) ? 0x73 : 0x51;
		return new String(chars).intern();
	}

	public static boolean debug;

	private static final String[] encodedStrings = new String[] {
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
		charsToString(stringToChars("")),
	};
}
