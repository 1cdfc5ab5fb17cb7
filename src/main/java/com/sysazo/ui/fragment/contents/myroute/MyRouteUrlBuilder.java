package com.sysazo.ui.fragment.contents.myroute;

import com.sysazo.net.UrlBuilder;
import com.sysazo.ui.fragment.contents.transfer.result.value.TransferResultSectionValue;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * URLs of the server that take my-route and route-result values (kept beside them, because
 * UrlBuilder must compile before these classes can).
 */
public final class MyRouteUrlBuilder {

    private MyRouteUrlBuilder() {
    }

    /**
     * The route search of one saved my route, from the item's start to its goal. reverse marks a
     * return search, whose callers pass an item already switched; daily marks a search made for
     * the daily screens.
     */
    public static URL buildMyRouteUrl(MyRouteItem item, boolean reverse, boolean daily) throws MalformedURLException {
        StringBuilder url = new StringBuilder(UrlBuilder.getBaseUrl()).append("myroute/search");
        url.append("?from=").append(encode(item.getStartNodeId()));
        url.append("&fromName=").append(encode(item.getStartName()));
        url.append("&to=").append(encode(item.getGoalNodeId()));
        url.append("&toName=").append(encode(item.getGoalName()));
        url.append("&walkSpeed=").append(encode(item.getWalkSpeed()));
        url.append("&sort=").append(encode(item.getSort()));
        url.append("&para=").append(encode(item.getMyRouteParam()));
        url.append("&key=").append(encode(item.getRouteKey()));
        url.append("&daily=").append(daily ? 1 : 0);
        return new URL(url.toString());
    }

    /**
     * Registers a my route (POST, the route as JSON).
     */
    public static URL buildAddUrl() throws MalformedURLException {
        return new URL(UrlBuilder.getBaseUrl() + "myroute/add");
    }

    /**
     * A station's outside page (gourmet, hotel) opened for the section's start station; an empty
     * page URL stays empty.
     */
    public static String buildShareUrl(TransferResultSectionValue section, String pageUrl) {
        if (pageUrl == null || pageUrl.length() == 0) {
            return pageUrl;
        }
        return pageUrl + (pageUrl.indexOf('?') < 0 ? '?' : '&') + "node=" + encode(section.getStartNodeId());
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
