/*
 * Builds an AT+WANN command that selects either DHCP or a static address, mask and gateway, and
 * reads the reply as success when its text contains +ok. The dhcp flag set at construction picks
 * the branch in getAT_WANN, which getCommand calls with the stored fields.
 */
package com.gprinter.udp.wifi.set;

import com.gprinter.udp.CommandUDP;
import com.gprinter.udp.Response;

public class SettingStaLannCommand extends CommandUDP{

	private boolean dhcp;
	private String ip;
	private String mask;
	private String gateWay;
	
	public SettingStaLannCommand(boolean dhcp, String ip, String mask,
			String gateWay) {
		this.dhcp = dhcp;
		this.ip = ip;
		this.mask = mask;
		this.gateWay = gateWay;
	}
	
	/**
	 * Leaves ip, mask and gateWay null; getAT_WANN reads them only when dhcp is false.
	 */
	public SettingStaLannCommand(boolean dhcp) {
		this.dhcp = dhcp;
	}

	@Override
	public byte[] getCommand() {
		return getAT_WANN(dhcp, ip, mask, gateWay).getBytes();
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

	public String getAT_WANN(boolean dhcp, String ip, String mask, String gateway) {
		String value = new String();
		if (dhcp) {
			StringBuilder builder = new StringBuilder ("AT+WANN=DHCP");
			builder.append("\r");
			value = builder.toString();
		} else {
			// The three values are joined with commas in the order ip, mask, gateway, so a, b, c
			// give AT+WANN=static,a,b,c\r; none is checked for emptiness.
			StringBuilder builder = new StringBuilder ("AT+WANN=static,");
			builder.append(ip);
			builder.append(",");
			builder.append(mask);
			builder.append(",");
			builder.append(gateway);
			builder.append("\r");
			value = builder.toString();
		}
		return value;
	}
}
