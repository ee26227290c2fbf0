/*
 * Stores a map as a byte buffer tiled into row_piece × column_piece pieces of row_grid ×
 * column_grid cells, so width = column_grid*column_piece and height = row_grid*row_piece. The
 * four-argument init or initFromLocalStore fixes these sizes; piece updates and per-piece
 * checksums then locate a piece from its row-major index, while whole maps pass in and out as flat
 * row-major arrays.
 */
package com.elnolor.lib_iot_client.robot;

import com.elnolor.lib_iot_client.smartconfigv2.udpconnecter.CRC16;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.zip.CRC32;

public class MapInfo implements Serializable, Cloneable {

    public int mapId = -1;
    public MapType mapType;
    public Position boxTopLeft;
    public Position boxButtomRight;
    public int pixelWidth;
    public byte[][] buffer;
    protected ArrayList<ArrayList<String>> buffer_arr;

    private int[] crc16;

    /**
     * These grid and piece sizes and counts are set only by the four-argument init and
     * initFromLocalStore.
     */
    private int row_grid;
    private int column_grid;
    private int column_piece;
    private int row_piece;
    public int width;
    public int height;
    private int pieceCount;
    private int gridCount;

    public MapInfo() {

    }

    public MapInfo(int row_grid, int column_grid, int row_piece, int column_piece) {
        this.init(row_grid, column_grid, row_piece, column_piece);
    }

    /**
     * Example: row_grid=100, column_grid=100, row_piece=8, column_piece=8 gives width=800,
     * height=800, pieceCount=64 and gridCount=10000 cells per piece.
     */
    protected void init(int row_grid, int column_grid, int row_piece, int column_piece) {
        this.row_grid = row_grid;
        this.column_grid = column_grid;
        this.column_piece = column_piece;
        this.row_piece = row_piece;
        this.width = this.column_grid * this.column_piece;
        this.height = this.row_grid * this.row_piece;
        this.pieceCount = this.row_piece * this.column_piece;
        this.gridCount = this.row_grid * this.column_grid;
        this.buffer = new byte[this.height][this.width];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                this.buffer[i][j] = 0;
            }
        }
    }

    /**
     * Sets no size fields, so width and height must already match for GetBuffer and
     * UpdateMapBuffer(byte[]) to index correctly.
     */
    protected void init(int width, int height) {
        this.buffer = new byte[height][width];

        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                this.buffer[i][j] = 0;
            }
        }
    }

    /**
     * A null array returns before any field changes; an array whose length is not height*width
     * still resets the sizes but leaves the new buffer all zeros.
     */
    protected void initFromLocalStore(int row_grid, int column_grid, int row_piece, int column_piece, byte[] arr) {
        if (arr == null)
            return;
        this.row_grid = row_grid;
        this.column_grid = column_grid;
        this.column_piece = column_piece;
        this.row_piece = row_piece;
        this.width = this.column_grid * this.column_piece;
        this.height = this.row_grid * row_piece;
        this.pieceCount = row_piece * this.column_piece;
        this.gridCount = this.row_grid * this.column_grid;
        this.buffer = new byte[this.height][this.width];

        if (this.height * this.width == arr.length) {
            int n = 0;
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    this.buffer[i][j] = arr[n];
                    n++;
                }
            }
        }

    }


    /**
     * Writes one piece; with row_grid=column_grid=100 and column_piece=8, offset 10 is piece row
     * 1, column 2, filling rows 100-199 and columns 200-299. Skipped when arr is null, offset is
     * at least pieceCount, or arr is not exactly gridCount bytes.
     */
    protected void UpdateMapBuffer(int offset, byte[] arr) {
        if (arr == null || offset >= this.pieceCount)
            return;

        if (arr != null && arr.length == this.gridCount) {
            // Here x is the piece row and y the piece column, while x_begin is a column offset and
            // y_begin a row offset.
            int x = offset / this.column_piece;
            int y = offset % this.column_piece;
            int x_begin = (y * this.column_grid);
            int y_begin = (x * this.row_grid);
            int p = 0;

            for (int i = (0); i < this.row_grid; i++) {
                for (int j = (0); j < this.column_grid; j++) {
                    this.buffer[i + y_begin][j + x_begin] = arr[p];
                    p++;
                }
            }
        }
    }


    /**
     * Flat index i maps to row i/width, column i%width; an array longer than width*height throws
     * ArrayIndexOutOfBoundsException.
     */
    protected void UpdateMapBuffer(byte[] arr) {
        for (int i = 0; i < arr.length; i++) {
            this.buffer[i / this.width][i % this.width] = arr[i];
        }
    }

    protected byte[] GetBuffer() {
        byte[] buffer = new byte[this.width * this.height];
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = this.buffer[i / this.width][i % this.width];
        }
        return buffer;
    }

    /**
     * The first index selects the row, so x here is a row number; does nothing before a buffer
     * exists.
     */
    protected void UpdateMapBufferWithXY(int x, int y, byte val) {
        if (buffer != null) {
            buffer[x][y] = val;
        }
    }

    /**
     * Returns 0 for an empty or unallocated map or an offset past the last piece; otherwise copies
     * the piece row by row into a flat array and applies java.util.zip.CRC32.
     */
    protected long getPieceCrc32(int offset) {
        if (this.width == 0 || this.height == 0 || buffer == null) {
            return 0;
        }

        byte[] buffer = new byte[this.row_grid * this.column_grid];
        int x = offset / this.column_piece;
        int y = offset % this.column_piece;
        if (x >= this.row_piece || y >= this.column_piece)
            return 0;
        int x_begin = (y * this.column_grid);
        int y_begin = (x * this.row_grid);

        for (int i = 0; i < this.row_grid; i++) {
            for (int j = 0; j < this.column_grid; j++) {
                buffer[(this.column_grid * i) + j] = this.buffer[i + y_begin][j + x_begin];
            }
        }

        CRC32 crc = new CRC32();
        crc.update(buffer);

        return crc.getValue();
    }

    /**
     * Extracts the piece as getPieceCrc32 does, then packs it before checksumming; each cell must
     * fit in two bits, and if gridCount is not a multiple of 4 the trailing cells are left out.
     */
    protected long getPieceCrc16(int offset) {
        if (this.width == 0 || this.height == 0) {
            return 0;
        }

        byte[] buffer = new byte[this.row_grid * this.column_grid];
        int x = offset / this.column_piece;
        int y = offset % this.column_piece;
        if (x >= this.row_piece || y >= this.column_piece)
            return 0;
        int x_begin = (y * this.column_grid);
        int y_begin = (x * this.row_grid);

        for (int i = 0; i < this.row_grid; i++) {
            for (int j = 0; j < this.column_grid; j++) {
                buffer[(this.column_grid * i) + j] = this.buffer[i + y_begin][j + x_begin];
            }
        }

        CRC16 crc = new CRC16();
        // pack four 2-bit cells into each byte, first cell in the high bits
        byte[] arr = new byte[(this.row_grid * this.column_grid) / 4];
        for (int i = 0; i < arr.length; i++) {
            for (int j = 0; j < 4; j++) {
                // Example: cells 1, 2, 3, 0 give 64 | 32 | 12 | 0 = 108.
                arr[i] |= buffer[(i * 4) + j] << (6 - (j * 2));
            }
        }

        return CRC16.calcCrc16(arr);
    }


    /**
     * Object.clone copies fields shallowly, so each buffer row is cloned here; the Position fields
     * and buffer_arr stay shared with the original. Returns null if cloning fails.
     */
    @Override
    public MapInfo clone() {
        MapInfo o = null;
        try {
            o = (MapInfo) super.clone();
            if (this.buffer != null) {
                byte[][] arr = this.buffer.clone();
                for (int i = 0; i < this.buffer.length; i++) {
                    arr[i] = this.buffer[i].clone();
                }
                o.buffer = arr;
            }
        } catch (CloneNotSupportedException e) {
            System.out.println(e.getMessage());
        }
        return o;
    }
}
