/*
 * Serializable list of registered my routes, holding its own copy of the given list, which is
 * empty for null.
 */
package com.sysazo.ui.fragment.contents.myroute;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登録済みマイルートの一覧.
 */
public class MyRouteData implements Serializable {

    /**
     * Fixed so that serialized data stays readable while the fields keep their form.
     */
    private static final long serialVersionUID = 1L;

    private final ArrayList<MyRouteItem> mValueList;

    public MyRouteData(List<MyRouteItem> list) {
        mValueList = list != null ? new ArrayList<>(list) : new ArrayList<MyRouteItem>();
    }

    public ArrayList<MyRouteItem> getValueList() {
        // Returns the internal list, which the caller may change.
        return mValueList;
    }
}
