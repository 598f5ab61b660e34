package com.example.hakunamatata.shoesticket.model;

/**
 * A store of the master server's list: its ID, name and address.
 */
public class IpAddressData {
    private int IPAddressID;
    private String name, IPAddress;

    public IpAddressData(int IPAddressID, String name, String IPAddress) {
        this.IPAddressID = IPAddressID;
        this.name = name;
        this.IPAddress = IPAddress;
    }

    public int getIPAddressID() {
        return IPAddressID;
    }

    public String getIPAddress() {
        return IPAddress;
    }
}
