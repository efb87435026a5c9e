package com.sun.javaws;

import com.sun.deploy.model.ResourceProvider;
import com.sun.javaws.jnl.LaunchDesc;

import java.io.File;
import java.net.URL;

/**
 * The icons of JNLP applications.
 */
public class IconUtil {

    /**
     * The local path of the application's icon, fetched into the cache;
     * null when it has none or it can't be fetched.
     */
    public static String getIconPath(LaunchDesc ld) {
        URL icon = ld.getInformation().getIcon();
        if (icon == null) {
            return null;
        }
        File file = ResourceProvider.get().cache(icon, icon);
        return file != null ? file.getPath() : null;
    }
}
