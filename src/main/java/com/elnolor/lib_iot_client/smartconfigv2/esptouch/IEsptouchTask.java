package com.elnolor.lib_iot_client.smartconfigv2.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    void interrupt();

    /**
     * Blocks until expectTaskResultCount devices answered (a count of 0 or less waits for the
     * whole time limit), the time is up or interrupt is called. The list is never empty: without
     * an answer it holds one result that is not suc (cancelled if interrupted).
     */
    List<IEsptouchResult> executeForResults(int expectTaskResultCount);
}
