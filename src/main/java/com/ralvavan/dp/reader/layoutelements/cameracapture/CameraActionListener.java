package com.ralvavan.dp.reader.layoutelements.cameracapture;

import com.ralvavan.dp.reader.model.actions.AveActionCameraCapture;

/**
 * Listener notified of camera capture view actions
 * 
 */
public interface CameraActionListener {
    
    /**
     * Called when an action has been triggered
     * 
     * @param action the triggered action
     */
    public void onAction(AveActionCameraCapture action);
    
}
