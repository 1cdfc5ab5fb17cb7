// Stand-in for the docomo Sugotoku sign-in library's browser-auth URL builder, which no registry
// serves. The carrier's path is not known here: the URL is the carrier host's root.
package com.sysazo.lib.sugotoku.request;

public class BrowserUrlBuilder {

    private final String host;

    public BrowserUrlBuilder(String host) {
        this.host = host;
    }

    public String build() {
        return "https://" + host + "/";
    }
}
