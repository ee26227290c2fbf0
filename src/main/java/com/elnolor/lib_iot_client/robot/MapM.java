/*
 * Carries map metadata: an id, grid and piece sizes matching MapInfo.init's parameters, a bounding
 * box and a long array.
 */
package com.elnolor.lib_iot_client.robot;

public class MapM {
    public int mapId;
    public int row_grid;
    public int column_grid;
    public int row_piece;
    public int column_piece;
    public Position boxTopLeft;
    public Position boxButtomRight;
    public int pixelWidth;
    public long[] crc;
}
