/*
 * Builds an AT+WSDNS command carrying the DNS string given at construction, and reads the reply as
 * success when its text contains +ok.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaDnsCommand extends CommandUDP{

	private String dns;
	
	public SettingStaDnsCommand(String dns) {
		this.dns = dns;
	}
	
	@Override
	public byte[] getCommand() {
		return getAT_DNS(dns).getBytes();
	}

	@Override
	public Response resolveResponseData(long cmdcode, byte[] data) {
		 try {
	            if (data != null) {
	            	String temp = new String(data);
	            	
	            	ResultResp resultResp = new ResultResp();
	            	if (temp.contains("+ok")) {
	                	resultResp.setResult(true);
	            	} else {
	                	resultResp.setResult(false);
	            	}
	            	return resultResp;
	            } else {
	            	return null;
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return null;
	}

	/**
	 * An empty value gives an empty string and so a zero-length command array; otherwise the value
	 * is copied verbatim, so x gives AT+WSDNS=x\r. DNS must not be null.
	 */
	public String getAT_DNS(String DNS) {
		if (!DNS.equals("")) {
			StringBuilder builder = new StringBuilder ("AT+WSDNS=");
			builder.append(DNS);
			builder.append("\r");
			return builder.toString();
		} else {
			return "";
		}
	}
}
