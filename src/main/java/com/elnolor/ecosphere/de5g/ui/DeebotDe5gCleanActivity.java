/*
 * Clean screen for this model: it reuses the 930 clean activity, flags its map data as DE5G, and
 * supplies the model-specific fragment.
 */
package com.elnolor.ecosphere.de5g.ui;

import com.elnolor.ecosphere.debot930.ui.Deebot930CleanActivity;

public class DeebotDe5gCleanActivity extends Deebot930CleanActivity {

    @Override
    protected void onAfterActivityCreate() {
        super.onAfterActivityCreate();
        cleanMapData.setDE5G(true);
    }

    @Override
    protected void new930Fragment() {
        deebot930CleanFragment = DeebotDe5gCleanFragment.newInstance();
    }

}
