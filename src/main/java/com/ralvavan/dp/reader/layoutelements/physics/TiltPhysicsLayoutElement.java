/*
 * Runs a physics simulation, through PhysicsController, over the parent container's children, with
 * gravity taken from the accelerometer when the description is shuffle. onStartShow creates the
 * controller, paused and not running. onLoad queues simulationRunnable on a shared executor; it
 * starts the controller and, unless cancelled, marks it running, unpauses it if visible, installs
 * a debug renderer in repeatable mode, and reports Loaded. onPause cancels the task and pauses.
 * onStop, onUnload and detaching stop the controller and destroy its world. Actions reset the
 * world or pin body groups, through an ActionExecutor whose result comes back to onActionsLoaded.
 */
package com.ralvavan.dp.reader.layoutelements.physics;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.ralvavan.dp.reader.engine.VisibilityListener;
import com.ralvavan.dp.reader.layoutelements.ActionExecutor;
import com.ralvavan.dp.reader.layoutelements.ActionListLoadListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.actions.AveGenAction;
import com.ralvavan.dp.reader.model.layoutelements.DropZoneDescription;
import com.ralvavan.events.EventBus;
import com.ralvavan.events.EventHandler1;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jbox2d.common.OBBViewportTransform;

/**
 * LayoutElement for physics simulation, with gravity taken from the
 * accelerometer.
 */
public class TiltPhysicsLayoutElement extends LayoutElement<DropZoneDescription> implements SensorEventListener, ActionListLoadListener<Map<String,String>> {

    /**
     * This queue is static, so it is shared by every instance. purgePendingTasks clears it for all
     * of them.
     */
    private static BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();

    /**
     * With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size of 1 only when
     * the queue is full, which never happens. Queued simulations therefore start one at a time, in
     * order.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(), 200, TimeUnit.MILLISECONDS, workQueue);

    private PhysicsController controller;
    
    private PhysicsCanvasRenderer renderer;
    
    /**
     * This is the task from the most recent onLoad. onPause cancels it, and simulationRunnable
     * checks it for cancellation.
     */
    private Future simulationTask;
    
    private ScrollPhysicsListener eventListener;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Created in onLoad and reused for every sensor event. The same instance is handed to
     * setDragVector each time.
     */
    private PointF gravity;
    
    private int rotation;

    public static void purgePendingTasks() {
        // Drops every queued simulation of every instance. A simulation already running is not
        // affected.
        workQueue.clear();
        executor.purge();
    }

    public TiltPhysicsLayoutElement(Context context) {
        super(context);
    }

    @Override
    public void onStartShow() {
        this.setLoadContentState(Status.LoadState.Loading);
        // Each onStartShow builds a new controller over the parent's children and event listener.
        // Until then both are null.
        this.controller = new PhysicsController(description, this.parentContainer.getChildrenCollection(), this);
        eventListener = new ScrollPhysicsListener(this, this.controller);
        // The controller stays not running and paused until simulationRunnable starts it.
        controller.setRunning(false);
        controller.setPaused(true);
    }

    @Override
    public void onStartHide() {
        this.controller.setPaused(true);
        if (this.description.getBackgroundColor() != null) {
            this.setBackgroundColor(Color.parseColor(Constants.normalizeColor(this.description.getBackgroundColor())));
        }
    }

    @Override
    public void onBeforeLoad() {
        // A reload cancels any running simulation task and pauses the controller first.
        // onAfterLoad then queues a new one.
        this.onPause();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The renderer exists only after simulationRunnable ran in repeatable mode. It is handed
        // this canvas before the world draws into it.
        if (this.description.isRepeatable() && renderer != null) {
            renderer.setCanvas(canvas);
            controller.getWorld().drawDebugData();
        }
    }

    @Override
    public void onAfterLoad() {
        this.onLoad();
    }

    @Override
    public void onLoad() {

        // The task is stored before execute, so simulationRunnable reads this same task when it
        // checks isCancelled.
        FutureTask<Object> task = new FutureTask<Object>(this.simulationRunnable, null);
        this.simulationTask = task;
        executor.execute(task);
        
        // Rotation and gravity are set before the sensor listener is registered, so the first
        // sensor event finds both.
        updateRotation();

        gravity = new PointF();
        
        if (this.description.isShuffle()) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // Without an accelerometer no listener is registered, no onShow is sent and
            // setDragVector is never called.
            if (accelerometer != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

                // Every VisibilityListener on the EventBus gets onShow. onStop sends the matching
                // onHide under the same conditions.
                EventBus.getInstance().dispatch(new EventHandler1<VisibilityListener>(VisibilityListener.class) {

                    @Override
                    public void handle(VisibilityListener handler) {
                        handler.onShow();
                    }
                });
            }
        }
        
        if (this.description.isRepeatable()) {
            // Clearing the will-not-draw flag lets onDraw run for the debug drawing. bringToFront
            // raises this element above its siblings.
            setWillNotDraw(false);
            bringToFront();
        }
    }

    @Override
    public void onPause() {
        // cancel(true) also interrupts a running task. If this happens during controller.start,
        // the runnable skips running, unpausing and Loaded.
        if ((this.simulationTask != null) && (!this.simulationTask.isCancelled())) {
            this.simulationTask.cancel(true);
        }
        // The controller is used with no null check, so onStartShow must have run first.
        this.controller.setPaused(true);
    }

    @Override
    public void onStop() {
        // Order: reset the world, stop, destroy it, then mark it not running.
        this.controller.resetWorld();
        this.controller.stop();
        this.controller.destroyWorld();
        this.controller.setRunning(false);
        
        // The listener is unregistered under the same conditions it was registered in onLoad.
        if (this.description.isShuffle() && accelerometer != null) {
            sensorManager.unregisterListener(this);
            
            EventBus.getInstance().dispatch(new EventHandler1<VisibilityListener>(VisibilityListener.class) {

                @Override
                public void handle(VisibilityListener handler) {
                    handler.onHide();
                }
            });
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.onPause();
        // Detaching cancels the task through onPause before stopping the controller and destroying
        // its world.
        this.controller.stop();
        this.controller.destroyWorld();
    }

    @Override
    public void onUnload() {
        this.controller.stop();        
        this.controller.destroyWorld();
    }
    
    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        // The world follows the parent scale. In repeatable mode an existing renderer takes the same
        // scale and this element's origin, replacing the startup scale of 15.
        this.controller.setScale(this.getParentScale());
        if (this.description.isRepeatable() && this.renderer != null) {
            this.renderer.setScale((float) this.getParentScale());
            this.renderer.setOrigin((float) this.getBounds().origin.x, (float) this.getBounds().origin.y);
        }
    }   

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // This is null until onStartShow creates the listener.
        return eventListener;
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    
    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        updateRotation();
    }
    
    void updateRotation() {
        rotation = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Gravity follows the device tilt, adjusted to the screen rotation
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Readings are truncated to int before their sign is set, so a component below 1 in
            // magnitude becomes 0. Example, ROTATION_0: values 3.7 and -9.6 give gravity -3 and 9.
            // Any other rotation value leaves the previous gravity.
            switch (rotation) {
                case Surface.ROTATION_0:
                    gravity.x = -(int) event.values[0];
                    gravity.y = -(int) event.values[1];
                    break;
                case Surface.ROTATION_180:
                    gravity.x = (int) event.values[0];
                    gravity.y = (int) event.values[1];
                    break;
                case Surface.ROTATION_90:
                    gravity.x = (int) event.values[1];
                    gravity.y = -(int) event.values[0];
                    break;
                case Surface.ROTATION_270:
                    gravity.x = -(int) event.values[1];
                    gravity.y = (int) event.values[0];
                    break;
            }
            
            controller.setDragVector(gravity);
        }
    }
    
    /**
     * Physics simulation runnable.
     */
    private Runnable simulationRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs on the executor thread. Cancellation is checked only after start returns.
            TiltPhysicsLayoutElement.this.controller.start();
            if (!TiltPhysicsLayoutElement.this.simulationTask.isCancelled()) {
                TiltPhysicsLayoutElement.this.controller.setRunning(true);
                // A hidden element stays paused. setVisibility unpauses it later, once the
                // controller reports it is initialized.
                if (TiltPhysicsLayoutElement.this.getVisibility() == View.VISIBLE) {
                    TiltPhysicsLayoutElement.this.controller.setPaused(false);
                }

                if (description.isRepeatable()) {
                    // The renderer begins at scale 15 with this element's origin. setFactorScale
                    // later replaces both. postInvalidate, which may be called off the UI thread,
                    // makes each controller update schedule onDraw.
                    renderer = new PhysicsCanvasRenderer(new OBBViewportTransform());
                    renderer.setScale(15);
                    renderer.setOrigin((float) getBounds().origin.x, (float) getBounds().origin.y);
                    controller.getWorld().setDebugDraw(renderer);
                    controller.setUpdateListener(new PhysicsController.UpdateListener() {
                        @Override
                        public void onUpdate() {
                            postInvalidate();
                        }
                    });
                }

                // A cancelled run never reaches this line, so the state stays Loading as set in
                // onStartShow.
                TiltPhysicsLayoutElement.this.setLoadContentState(Status.LoadState.Loaded);
            }
        }
    };
    
    /**
     * reset runs at once. Both toggle actions post an ActionExecutor to the handler and get its
     * result in onActionsLoaded. Other type names are ignored.
     */
    public void handleAction(final AveGenAction action) {
        if (action.getTypeName().equals("reset")) {
            this.controller.resetWorld();
        } else if(action.getTypeName().equals("toggleBodyEnable")) {
            final Runnable onInteractionRunnable = new Runnable() {

                @Override
                public void run() {
                    ActionExecutor actionExecutor = new ActionExecutor(action);
                    actionExecutor.setListener(TiltPhysicsLayoutElement.this);
                    actionExecutor.execute();
                }
            };
            this.handler.post(onInteractionRunnable);
        } else if(action.getTypeName().equals("toggleBodyEnableMaze")) {
            final Runnable onInteractionRunnable = new Runnable() {

                @Override
                public void run() {
                    ActionExecutor actionExecutor = new ActionExecutor(action);
                    actionExecutor.setListener(TiltPhysicsLayoutElement.this);
                    actionExecutor.execute();
                }
            };
            this.handler.post(onInteractionRunnable);
        }
    }
    
    @Override
    public void onViewAction(View view, AveGenAction action) {
        handleAction(action);
    }

    @Override
    public void onActionsLoaded(AveGenAction action, List<Map<String, String>> result) {       
        if(action.getTypeName().equals("toggleBodyEnable")) {
            // Only the first map of the result is used. bodyName stays null and enable false when
            // their keys are missing.
            if (result == null || result.size() < 1) {
                return;
            }
            
            Map<String, String> params = result.get(0);
            
            if (params == null || params.size() < 1) {
                return;
            }
            
            String bodyName = null;
            boolean enableValue = false;
            
            if (params.get("bodyName") != null) {
                bodyName = params.get("bodyName");
            }

            if (params.get("enable") != null) {
                enableValue = Constants.parseBoolean(params.get("enable"));
            }

            controller.setGroupPinned(bodyName, enableValue);

        } else if(action.getTypeName().equals("toggleBodyEnableMaze")) {
            if (result == null || result.size() < 1) {
                return;
            }
            
            Map<String, String> params = result.get(0);
            
            if (params == null || params.size() < 1) {
                return;
            }
            
            boolean enableValue = false;
            
            if (params.get("enable") != null) {
                enableValue = Constants.parseBoolean(params.get("enable"));
            }

            // The maze variant always targets the group named "cursor" and reads only "enable".
            controller.setGroupPinned("cursor", enableValue);
        }
    }
    
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // controller is null until onStartShow, so visibility changes before then only affect the view.
        if (this.controller != null) {
            // Hiding always pauses. Showing resumes only once the controller is initialized, so
            // becoming visible before the simulation starts does not unpause it.
            if (this.getVisibility() != View.VISIBLE) {
                this.controller.setPaused(true);
            } else if (this.controller.isInitialized()) {
                this.controller.setPaused(false);
            }
        }
    }
}
