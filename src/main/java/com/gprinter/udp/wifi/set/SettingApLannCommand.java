/*
 * Builds an AT+LANN command from an IP and mask given at construction, and reads the reply as
 * success when its text contains +ok. getCommand hands the formatting to getAT_LANN and encodes
 * the result with the platform default charset.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingApLannCommand extends CommandUDP{

	private String ip;
	private String mask;
	
	public SettingApLannCommand(String ip, String mask) {
		this.ip = ip;
		this.mask = mask;
	}

	@Override
	public byte[] getCommand() {
		return getAT_LANN(ip, mask).getBytes();
	}

	@Override
	public Response resolveResponseData(long cmdcode, byte[] data) {
		 try {
	            // A null reply returns null, not a false result, so callers have to tell no reply
	            // apart from a rejected one.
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
	 * An empty ip yields an empty string, so getCommand returns a zero-length array; otherwise ip
	 * x and mask y give AT+LANN=x,y\r, with the mask appended unchecked and ip required to be
	 * non-null.
	 */
	public String getAT_LANN(String ip, String mask) {
		if (!ip.equals("")) {
			StringBuilder builder = new StringBuilder ("AT+LANN=");
			builder.append(ip);
			builder.append(",");
			builder.append(mask);
			builder.append("\r");
			return builder.toString();
		} else {
			return "";
		}
	}
}
