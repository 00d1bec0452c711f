package com.example.samartjarates.vaccine;

/** Gives the web service's base URL: the system property ip, else this machine's port 8080. */
public class IPAddress {

    public String IPAddress() {
        String ip = System.getProperty("ip", "http://127.0.0.1:8080/");
        return ip.endsWith("/") ? ip : ip + "/";
    }
}
