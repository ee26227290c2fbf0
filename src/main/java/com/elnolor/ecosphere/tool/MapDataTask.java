/*
 * Builds drawing data for a robot's cleaning grid map off the UI thread and hands it to the map
 * view. onPreExecute cancels the task when the grid buffer is null. doInBackground first calls
 * calculationScale, which finds the box of non-zero cells and derives scale, cell size and center
 * in cleanMapData. It then converts each cell in that box to screen coordinates and adds a
 * rectangle to one of three paths by cell value, or records a Wi-Fi cell for values above 3.
 * onPostExecute, on the UI thread, gives the paths to the view, redraws it and notifies the
 * listener.
 */
package com.elnolor.ecosphere.tool;

import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.elnolor.ecosphere.debot930.bean.Clean930MapData;
import com.elnolor.ecosphere.debot930.bean.WiFiMapBean;
import com.elnolor.ecosphere.debot930.ui.EcoCleanGridMap;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.lib_iot_client.robot.MapInfo;

import java.util.ArrayList;

public class MapDataTask extends AsyncTask<String, Integer, ArrayList<Path>> {
    private DadaProcuceListener dadaProcuceListener;

    private Clean930MapData cleanMapData;

    private EcoCleanGridMap deebotMap;

    public void setCleanMapData(Clean930MapData cleanMapData) {
        this.cleanMapData = cleanMapData;
    }

    public void setDeebotMap(EcoCleanGridMap deebotMap) {
        this.deebotMap = deebotMap;
    }

    public MapDataTask(Clean930MapData cleanMapData, EcoCleanGridMap deebotMap, DadaProcuceListener l) {
        super();
        this.cleanMapData = cleanMapData;
        this.deebotMap = deebotMap;
        this.dadaProcuceListener = l;
    }

    /**
     * Cancelling here means onPostExecute is not called, so the view keeps its previous paths.
     */
    @Override
    protected void onPreExecute() {
        if (cleanMapData.getMapInfo().buffer == null) {
            LogUtil.i("EcoClean930Map", "the task is canceled");
            cancel(true);
        }
    }

    @Override
    protected ArrayList<Path> doInBackground(String... params) {
        android.graphics.Path path2 = new android.graphics.Path();
        android.graphics.Path path3 = new android.graphics.Path();
        android.graphics.Path pathrug = new android.graphics.Path();
        // List order is the contract with onPostExecute: index 0 holds value-1 cells, 1 holds
        // value-2 cells, 2 holds value-3 (rug) cells.
        ArrayList<android.graphics.Path> paths = new ArrayList<android.graphics.Path>();
        paths.add(path2);
        paths.add(path3);
        paths.add(pathrug);
        // Must run first: it sets the bounds and preScale that the loop below reads.
        calculationScale(cleanMapData.getMapInfo());
        cleanMapData.resetVitualWallData();
        cleanMapData.resetCustomCleanlData();
        if (cleanMapData.isHasData()) {
            // Start value for the weakest-signal search; only values below 60 other than 4 can
            // lower it, e.g. cells 30, 20, 45 leave minWIFISignal at the 20 cell.
            byte minwifisignal = 60;
            for (int i = cleanMapData.minX; i <= cleanMapData.maxX; i++) {
                for (int j = cleanMapData.minY; j <= cleanMapData.maxY; j++) {
                    // Grid index 400 maps to 0 and each cell spans 50 units, e.g. i = 402 gives
                    // 100 before conversion to phone coordinates.
                    float x = cleanMapData.getPhoneX((i - 400) * (50));
                    float y = cleanMapData.getPhoneY((j - 400) * (50));
                    if (cleanMapData.getMapInfo().buffer == null || cleanMapData.getMapInfo().buffer[i][j] == 0) {
                        continue;

                    }
                    if (cleanMapData.getMapInfo().buffer[i][j] == 1) {
                        path2.addRect(x, y, x + cleanMapData.preScale, y + cleanMapData.preScale, android.graphics.Path.Direction.CCW);
                    } else if (cleanMapData.getMapInfo().buffer[i][j] == 2) {
                        path3.addRect(x, y, x + cleanMapData.preScale, y + cleanMapData.preScale, android.graphics.Path.Direction.CCW);
                    } else if (cleanMapData.getMapInfo().buffer[i][j] == 3) {
                        pathrug.addRect(x, y, x + cleanMapData.preScale, y + cleanMapData.preScale, android.graphics.Path.Direction.CCW);
                    } else if (cleanMapData.getMapInfo().buffer[i][j] > 3) {
                        LogUtil.i("tracemapbuffer", "buffer>3 " + cleanMapData.getMapInfo().buffer[i][j]);
                        // Each Wi-Fi cell keeps its own screen rectangle so the view can draw it
                        // with its value.
                        RectF bufferOutterlineGrid = new RectF((int) x, y, x + cleanMapData.preScale, y + cleanMapData.preScale);
                        if (cleanMapData.getMapInfo().buffer[i][j] < minwifisignal && cleanMapData.getMapInfo().buffer[i][j] != 4) {
                            minwifisignal = cleanMapData.getMapInfo().buffer[i][j];
                            cleanMapData.minWIFISignal = bufferOutterlineGrid;
                        }
                        WiFiMapBean wiFiMapBean = new WiFiMapBean(bufferOutterlineGrid, cleanMapData.getMapInfo().buffer[i][j]);
                        cleanMapData.wiFiMaps.add(wiFiMapBean);
                    }
                }
            }
        }
        LogUtil.i("EcoClean930Map", "doInBackground  done");
        return paths;
    }


    @Override
    protected void onPostExecute(ArrayList<Path> paths) {
        LogUtil.i("EcoCleanMap", "onPostExecute  done");
        // Indices follow the order the paths were added in doInBackground.
        deebotMap.setPath2(paths.get(0));
        deebotMap.setPath3(paths.get(1));
        deebotMap.setPathrug(paths.get(2));
        deebotMap.postInvalidate();
        if (dadaProcuceListener != null) {
            dadaProcuceListener.dataCallback();
        }
    }

    /**
     * Widens cleanMapData's bounds to cover every non-zero cell; it never resets them, so on the
     * same object the box can only grow across runs.
     */
    private void calculationScale(MapInfo mapInfo) {
        for (int x = 0; x < mapInfo.width; x++) {
            for (int y = 0; y < mapInfo.height; y++) {
                if (mapInfo.buffer[x][y] == 0) {
                    continue;
                } else {
                    cleanMapData.minX = Math.min(cleanMapData.minX, x);
                    cleanMapData.minY = Math.min(cleanMapData.minY, y);
                    cleanMapData.maxX = Math.max(cleanMapData.maxX, x);
                    cleanMapData.maxY = Math.max(cleanMapData.maxY, y);
                    cleanMapData.setHasData(true);
                }
            }
        }
        // Size in grid units (cells times 50), floored at 5000, i.e. 100 cells, so tiny maps are
        // not blown up; e.g. a 40-cell-wide box gives 2000, raised to 5000.
        float baseWidth = (cleanMapData.maxX - cleanMapData.minX) * 50;
        float baseHeight = (cleanMapData.maxY - cleanMapData.minY) * 50;
        if (baseWidth <= 5000) {
            baseWidth = 5000;
        }
        if (baseHeight <= 5000) {
            baseHeight = 5000;
        }
        // In landscape the window size is used with width and height swapped.
        if (!cleanMapData.isLandscape()) {
            cleanMapData.viewWidth = deebotMap.getMeasuredWidth();
            cleanMapData.viewHeight = deebotMap.getMeasuredHeight();
        } else {
            cleanMapData.viewWidth = cleanMapData.windowsHeight;
            cleanMapData.viewHeight = cleanMapData.windowsWidth;
        }
        // The first size seen is remembered; later portrait runs with a different measured width
        // fall back to it.
        if (cleanMapData.pviewWidth == 0) {
            cleanMapData.pviewWidth = cleanMapData.viewWidth;
            cleanMapData.pviewHeight = cleanMapData.viewHeight;
        }
        LogUtil.i("EcoCleanMap", " viewWidth =" + cleanMapData.viewWidth + " viewHeight =" + cleanMapData.viewHeight);
        if (!cleanMapData.isLandscape() && cleanMapData.pviewWidth != cleanMapData.viewWidth) {
            cleanMapData.viewWidth = cleanMapData.pviewWidth;
            cleanMapData.viewHeight = cleanMapData.pviewHeight;
        }
        // Takes the smaller ratio so the whole box fits; e.g. view 1000x1500 with base 5000x5000
        // gives 0.2 and 0.3, so 0.2 and preScale = 50*0.2+0.5 = 10.5 pixels per cell.
        cleanMapData.scale = cleanMapData.viewHeight / baseHeight > cleanMapData.viewWidth / baseWidth ? cleanMapData.viewWidth / baseWidth : cleanMapData.viewHeight / baseHeight;
        cleanMapData.preScale = 50 * cleanMapData.scale + 0.5f;
        cleanMapData.scale = cleanMapData.viewHeight / baseHeight > cleanMapData.viewWidth / baseWidth ? cleanMapData.viewWidth / baseWidth : cleanMapData.viewHeight / baseHeight;
        cleanMapData.preScale = 50 * cleanMapData.scale + 0.5f;
        // Sum of the shifted min and max; halving gives the box center, e.g. minX 380 and maxX 420
        // give (-1000+1000)/2 = 0.
        float dWidth = ((cleanMapData.maxX - 400) * 50 + (cleanMapData.minX - 400) * 50);
        float dHeight = ((cleanMapData.maxY - 400) * 50 + (cleanMapData.minY - 400) * 50);
        cleanMapData.x_ = dWidth / 2;
        cleanMapData.y_ = dHeight / 2;
        LogUtil.i("EcoCleanMap", " cleanMapData.scale =" + cleanMapData.scale);
        LogUtil.i("EcoCleanMap", " cleanMapData.preScale =" + cleanMapData.preScale);
        LogUtil.i("EcoCleanMap", " dWidth=" + dWidth + " dHeight=" + dHeight);
        LogUtil.i("scale", " x_ =" + cleanMapData.x_ + " y_=" + cleanMapData.y_);
    }


    /**
     * Called on the UI thread after the view has its new paths and a redraw is queued.
     */
    public interface DadaProcuceListener {
        public void dataCallback();
    }
}
