/*
 * Queued render job for one spread. Its task data holds the SpreadInfo, and produceResult and
 * deliverResult are empty hooks for subclasses.
 */
package com.ralvavan.dp.reader.layoutelements.translation.render;

import com.ralvavan.utils.os.Task;

public class SpreadRenderTask extends Task {
    private RenderCallback callback;

    @Override
    public Object doInBackground() {
        return produceResult();
    }

    @Override
    public void postExecute(Object theResult) {
        deliverResult((Void) theResult);
    }

    public Void produceResult() {
        return null;
    }

    public void deliverResult(Void result) {
    }

    public RenderCallback getCallback() {
        return callback;
    }

    public SpreadInfo getSpreadInfo() {
        return (SpreadInfo) _data;
    }

    @Override
    public boolean equals(Object o) {
        return ((SpreadInfo) _data).getIndex() == ((SpreadRenderTask) o).getSpreadInfo().getIndex();
    }

    protected SpreadRenderTask() {
        super(null);
    }
}
