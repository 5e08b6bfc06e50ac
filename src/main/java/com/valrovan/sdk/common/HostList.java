/*
 * Holds a static table of API host lists, built once in the static block and keyed by "protocol"
 * and "tw_sp". Each list has a hostname-based URL followed by an address-based URL whose lnHost
 * carries that hostname, and every entry uses a timeout of 15.
 */
package com.valrovan.sdk.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostList {
    /**
     * The map and lists are mutable, and the getters return these shared instances.
     */
    public static final Map<String, List<Host>> HOSTS = new HashMap<String, List<Host>>();

    static {
        List<Host> oversea = new ArrayList<Host>();
        oversea.add(new Host("https://api.fusionhost.example", 15, ""));
        oversea.add(new Host("https://203.0.113.19", 15, "api.fusionhost.example"));
        HOSTS.put("protocol", oversea);

        List<Host> tw_sp = new ArrayList<Host>();
        tw_sp.add(new Host("https://api.fusionhost.example", 15, ""));
        tw_sp.add(new Host("https://203.0.113.19", 15, "api.fusionhost.example"));
        HOSTS.put("tw_sp", tw_sp);
    }

    public static final List<Host> getDefault() {
        return HOSTS.get("tw_sp");
    }

    public static final List<Host> getProtocolHost() {
        return HOSTS.get("protocol");
    }



    /**
     * In the shown entries, lnHost is empty when url already uses the hostname and carries the
     * hostname when url uses an address.
     */
    public static class Host {
        public String url;
        public int timeout;
        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }
}
