// Stand-in for the rail map renderer's map description (com.sysazo.map.MapDrawInfo), which no
// registry serves: one map image, its id and its size in map coordinates (= image pixels).
package com.sysazo.map;

import java.io.File;

public class MapDrawInfo {

    private final int mapId;
    private final File imageFile;
    private final int width;
    private final int height;

    public MapDrawInfo(int mapId, File imageFile, int width, int height) {
        this.mapId = mapId;
        this.imageFile = imageFile;
        this.width = width;
        this.height = height;
    }

    public int getMapId() {
        return mapId;
    }

    public File getImageFile() {
        return imageFile;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
