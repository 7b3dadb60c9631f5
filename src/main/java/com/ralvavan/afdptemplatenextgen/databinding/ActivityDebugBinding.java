/*
 * Connects a debug screen's views to two state objects: the network request settings and the
 * error-rate settings. The constructor takes 14 views from the layout by index and clears their
 * tags. It then calls invalidateAll, which schedules a full first binding. Setters and
 * observable-field callbacks OR bits into mDirtyFlags under the object lock. executeBindings takes
 * those bits, recomputes only the values whose masks match, re-registers the eight observed fields
 * and pushes text, visibility, checked state and listeners to the views. The checkbox is the one
 * two-way view: enabledListener writes its state back into stethoEnabled.
 */
package com.ralvavan.afdptemplatenextgen.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.SeekBarBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v4.widget.NestedScrollView;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenDebugActivity;

public class ActivityDebugBinding extends ViewDataBinding {

    /**
     * Both are passed to mapBindings as null, so no included layouts or id-only views are mapped
     * for this layout.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    public final SeekBar errorSeekBar;
    public final SeekBar requestSeekBar;
    private final NestedScrollView scrollView;
    private final TextView titleText;
    private final FrameLayout contentFrame;
    private final TextView requestTimerLabel;
    private final Button resetButton;
    private final CheckBox enabledCheckBox;
    private final Button firstButton;
    private final Button secondButton;
    private final TextView requestTimerText;
    private final Button toggleButton;
    private final EditText errorRateInput;
    private final TextView errorRateText;
    /**
     * May be null. executeBindings and enabledListener then fall back to null listeners, null
     * text, false or 0 instead of failing.
     */
    private NextGenDebugActivity.NetworkDebugSettings requestState;
    private NextGenDebugActivity.ErrorRateSettings errorState;
    /**
     * Remembers the watcher last attached to errorRateInput so it can be removed before another is
     * added. Without it, every errorState rebind would leave the old watcher attached alongside
     * the new one.
     */
    private TextWatcher boundErrorCountWatcher;
    // writes the checkbox state back into requestState.stethoEnabled
    private InverseBindingListener enabledListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The checkbox is read first. If requestState or its stethoEnabled field is null, the
            // user's change is simply dropped.
            boolean stethoEnabledV1 = enabledCheckBox.isChecked();
            NextGenDebugActivity.NetworkDebugSettings requestState = ActivityDebugBinding.this.requestState;
            if (requestState != null) {
                ObservableBoolean requestStateStethoEnabled = requestState.stethoEnabled;
                if (requestStateStethoEnabled != null) {
                    // The set notifies the observer registered in slot 3, which marks bit 0x8 and
                    // schedules the checkbox to be refreshed from the model.
                    requestStateStethoEnabled.set(stethoEnabledV1);
                }
            }
        }
    };
    /**
     * Starting at -1 sets every bit, so hasPendingBindings is true until the constructor's
     * invalidateAll replaces this with 0x400.
     */
    private long mDirtyFlags = -1L;

    public ActivityDebugBinding(DataBindingComponent bindingComponent, View root) {
        // 8 is the number of observable slots, matching localFieldId 0 to 7 in onFieldChange and
        // in the updateRegistration calls.
        super(bindingComponent, root, 8);
        // Index 0 is the root scroll view and indices 1 to 13 are its bound children, so each cast
        // below depends on the layout keeping this order.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.errorSeekBar = (SeekBar) bindings[9];
        this.errorSeekBar.setTag(null);
        this.requestSeekBar = (SeekBar) bindings[5];
        this.requestSeekBar.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.titleText = (TextView) bindings[1];
        this.titleText.setTag(null);
        this.contentFrame = (FrameLayout) bindings[10];
        this.contentFrame.setTag(null);
        this.requestTimerLabel = (TextView) bindings[11];
        this.requestTimerLabel.setTag(null);
        this.resetButton = (Button) bindings[12];
        this.resetButton.setTag(null);
        this.enabledCheckBox = (CheckBox) bindings[13];
        this.enabledCheckBox.setTag(null);
        this.firstButton = (Button) bindings[2];
        this.firstButton.setTag(null);
        this.secondButton = (Button) bindings[3];
        this.secondButton.setTag(null);
        this.requestTimerText = (TextView) bindings[4];
        this.requestTimerText.setTag(null);
        this.toggleButton = (Button) bindings[6];
        this.toggleButton.setTag(null);
        this.errorRateInput = (EditText) bindings[7];
        this.errorRateInput.setTag(null);
        this.errorRateText = (TextView) bindings[8];
        this.errorRateText.setTag(null);
        setRootTag(root);
        // Schedules the first executeBindings, which also installs the checkbox's inverse
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of ORing, because every mask tested in executeBindings contains
                // 0x400. For example, 0x501 and 0x680 both include it, so this single bit forces
                // every value to be recomputed.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * There is no equality check, so passing the same object again still marks 0x100 and rebinds
     * every request-derived view.
     */
    public void setRequestState(NextGenDebugActivity.NetworkDebugSettings requestState) {
        this.requestState = requestState;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // Property id 1 lets observers of this binding hear that the request state changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Marks 0x200, which is part of every error mask (0x686, 0x602, 0x604, 0x600, 0x680), so all
     * error-derived views are rebound.
     */
    public void setErrorState(NextGenDebugActivity.ErrorRateSettings errorState) {
        this.errorState = errorState;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeTitle((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeErrorEnabled((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeErrorRate((ObservableInt) object, fieldId);
            case 3 :
                return onChangeRequestEnabled((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeRequestHidden((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeRequestTimer((ObservableInt) object, fieldId);
            case 6 :
                return onChangeToggleEnabled((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeRateInput((ObservableInt) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 is requestState.openAppUdid, shown in titleText. Only fieldId 0, the id sent by the
     * observable's set(), marks a change; any other id returns false.
     */
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 1 is errorState.errorEnabled, which drives the toggleButton's ENABLED/DISABLED text.
     */
    private boolean onChangeErrorEnabled(ObservableBoolean ErrorEnabled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 2 is errorState.errorRate, which is formatted into errorRateText.
     */
    private boolean onChangeErrorRate(ObservableInt ErrorRate, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 3 is requestState.stethoEnabled, which drives the checkbox's checked state.
     */
    private boolean onChangeRequestEnabled(ObservableBoolean RequestEnabled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 4 is requestState.networkFlag, which controls the visibility of four views.
     */
    private boolean onChangeRequestHidden(ObservableBoolean RequestHidden, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 5 is requestState.timerMillis, which is formatted into requestTimerText.
     */
    private boolean onChangeRequestTimer(ObservableInt RequestTimer, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 6 is requestState.cacheControlEnabled, which drives secondButton's text.
     */
    private boolean onChangeToggleEnabled(ObservableBoolean ToggleEnabled, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Slot 7 is errorState.errorCount, written as text into errorRateInput.
     */
    private boolean onChangeRateInput(ObservableInt RateInput, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
                return true;
            }
        }
        return false;
    }

    // 0x400 marks a full rebind, 0x100 and 0x200 the two state objects, the lower bits their observed fields
    @Override
    protected void executeBindings() {
        // Taking and clearing the flags under the lock means a field that changes while views are
        // being updated sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean stateStethoEnabledV1 = false;
        ObservableField<String> stateOpenAppUdid = null;
        String stateOpenAppUdidV1 = null;
        NextGenDebugActivity.NetworkDebugSettings requestState = this.requestState;
        NextGenDebugActivity.ErrorRateSettings errorState = this.errorState;
        View.OnClickListener stateClearCacheListener;
        View.OnClickListener stateCacheControlListener;
        SeekBarBindingAdapter.OnProgressChanged stateTimerListener;
        SeekBarBindingAdapter.OnStopTrackingTouch stateTimerStopListener;
        String stateCacheControlText;
        String stateRequestMillisConcat;
        View.OnClickListener stateCrashListener;
        int stateNetworkFlagVisibility;
        // 0x579 is 0x400, 0x100 and request slots 0x1, 0x8, 0x10, 0x20 and 0x40. The error slots
        // 0x2, 0x4 and 0x80 are excluded, so an error-only change skips this whole block.
        if ((dirtyFlags & 0x579L) != 0) {
            if ((dirtyFlags & 0x501L) != 0) {
                if (requestState != null) {
                    stateOpenAppUdid = requestState.openAppUdid;
                }
                // Registering the current field, or null, replaces whatever observer slot 0 held
                // before. A field from a replaced requestState then stops marking this binding
                // dirty.
                updateRegistration(0, stateOpenAppUdid);
                if (stateOpenAppUdid != null) {
                    stateOpenAppUdidV1 = stateOpenAppUdid.get();
                }
            }
            if ((dirtyFlags & 0x508L) != 0) {
                ObservableBoolean stateStethoEnabled;
                if (requestState != null) {
                    stateStethoEnabled = requestState.stethoEnabled;
                } else {
                    stateStethoEnabled = null;
                }
                updateRegistration(3, stateStethoEnabled);
                if (stateStethoEnabled != null) {
                    stateStethoEnabledV1 = stateStethoEnabled.get();
                }
            }
            if ((dirtyFlags & 0x510L) != 0) {
                ObservableBoolean stateRequestNetworkFlag;
                if (requestState != null) {
                    stateRequestNetworkFlag = requestState.networkFlag;
                } else {
                    stateRequestNetworkFlag = null;
                }
                updateRegistration(4, stateRequestNetworkFlag);
                boolean stateRequestNetworkFlagV1;
                if (stateRequestNetworkFlag != null) {
                    stateRequestNetworkFlagV1 = stateRequestNetworkFlag.get();
                } else {
                    stateRequestNetworkFlagV1 = false;
                }
                if ((dirtyFlags & 0x510L) != 0) {
                    if (stateRequestNetworkFlagV1) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                // Example: networkFlag true gives VISIBLE. False, or a missing field or state,
                // gives GONE.
                stateNetworkFlagVisibility = stateRequestNetworkFlagV1 ? View.VISIBLE : View.GONE;
            } else {
                // This placeholder is only read when a 0x510 bit is set, so it never reaches a
                // view.
                stateNetworkFlagVisibility = 0;
            }
            // The listeners are plain fields rather than observables. Assigning a new listener on
            // the same requestState object has no effect until setRequestState or invalidateAll
            // sets a 0x500 bit.
            if ((dirtyFlags & 0x500L) != 0 && requestState != null) {
                stateTimerStopListener = requestState.timerStopListener;
                stateCrashListener = requestState.crashListener;
                stateTimerListener = requestState.timerListener;
                stateCacheControlListener = requestState.cacheControlListener;
                stateClearCacheListener = requestState.clearCacheListener;
            } else {
                stateClearCacheListener = null;
                stateTimerListener = null;
                stateCacheControlListener = null;
                stateTimerStopListener = null;
                stateCrashListener = null;
            }
            if ((dirtyFlags & 0x520L) != 0) {
                ObservableInt stateRequestTimer;
                if (requestState != null) {
                    stateRequestTimer = requestState.timerMillis;
                } else {
                    stateRequestTimer = null;
                }
                updateRegistration(5, stateRequestTimer);
                // Example: timerMillis 250 gives "Request timer:  250ms" with two spaces. A
                // missing field gives "Request timer:  0ms".
                String stateRequestMillis = "Request timer:  " + String.valueOf(stateRequestTimer != null ? stateRequestTimer.get() : 0);
                stateRequestMillisConcat = stateRequestMillis + "ms";
            } else {
                stateRequestMillisConcat = null;
            }
            if ((dirtyFlags & 0x540L) != 0) {
                ObservableBoolean stateCacheControlEnabled;
                if (requestState != null) {
                    stateCacheControlEnabled = requestState.cacheControlEnabled;
                } else {
                    stateCacheControlEnabled = null;
                }
                updateRegistration(6, stateCacheControlEnabled);
                boolean stateCacheControlEnabledV1;
                if (stateCacheControlEnabled != null) {
                    stateCacheControlEnabledV1 = stateCacheControlEnabled.get();
                } else {
                    stateCacheControlEnabledV1 = false;
                }
                stateCacheControlText = stateCacheControlEnabledV1 ? "ENABLED" : "DISABLED";
                if ((dirtyFlags & 0x540L) != 0) {
                    if (stateCacheControlEnabledV1) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
            } else {
                stateCacheControlText = null;
            }
        } else {
            stateCacheControlText = null;
            stateStethoEnabledV1 = false;
            stateTimerStopListener = null;
            stateOpenAppUdidV1 = null;
            stateCrashListener = null;
            stateTimerListener = null;
            stateCacheControlListener = null;
            stateRequestMillisConcat = null;
            stateNetworkFlagVisibility = 0;
            stateClearCacheListener = null;
        }
        String errorStateErrorEnabledText;
        View.OnClickListener errorStateErrorToggleListener;
        String errorStateErrorCountText;
        String errorStateErrorRateText;
        SeekBarBindingAdapter.OnProgressChanged errorStateErrorRateListener;
        TextWatcher errorStateErrorCountWatcher;
        // 0x686 is 0x400, 0x200 and error slots 0x2, 0x4 and 0x80. A request-only change skips
        // this block.
        if ((dirtyFlags & 0x686L) != 0) {
            if ((dirtyFlags & 0x602L) != 0) {
                ObservableBoolean errorStateErrorEnabled;
                if (errorState != null) {
                    errorStateErrorEnabled = errorState.errorEnabled;
                } else {
                    errorStateErrorEnabled = null;
                }
                updateRegistration(1, errorStateErrorEnabled);
                boolean errorStateErrorEnabledV1;
                if (errorStateErrorEnabled != null) {
                    errorStateErrorEnabledV1 = errorStateErrorEnabled.get();
                } else {
                    errorStateErrorEnabledV1 = false;
                }
                if ((dirtyFlags & 0x602L) != 0) {
                    if (errorStateErrorEnabledV1) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
                errorStateErrorEnabledText = errorStateErrorEnabledV1 ? "ENABLED" : "DISABLED";
            } else {
                errorStateErrorEnabledText = null;
            }
            if ((dirtyFlags & 0x604L) != 0) {
                ObservableInt errorStateErrorRate;
                if (errorState != null) {
                    errorStateErrorRate = errorState.errorRate;
                } else {
                    errorStateErrorRate = null;
                }
                updateRegistration(2, errorStateErrorRate);
                // Example: errorRate 5 gives "Error Rate:  5%". A missing field shows 0%.
                String errorStateErrorRateV1 = "Error Rate:  " + String.valueOf(errorStateErrorRate != null ? errorStateErrorRate.get() : 0);
                errorStateErrorRateText = errorStateErrorRateV1 + "%";
            } else {
                errorStateErrorRateText = null;
            }
            // As with the request listeners, these are read only when errorState is replaced or
            // everything is invalidated.
            if ((dirtyFlags & 0x600L) != 0 && errorState != null) {
                errorStateErrorToggleListener = errorState.errorToggleListener;
                errorStateErrorRateListener = errorState.errorRateListener;
                errorStateErrorCountWatcher = errorState.errorCountWatcher;
            } else {
                errorStateErrorCountWatcher = null;
                errorStateErrorRateListener = null;
                errorStateErrorToggleListener = null;
            }
            if ((dirtyFlags & 0x680L) != 0) {
                ObservableInt errorStateErrorCount;
                if (errorState != null) {
                    errorStateErrorCount = errorState.errorCount;
                } else {
                    errorStateErrorCount = null;
                }
                updateRegistration(7, errorStateErrorCount);
                // A missing errorCount shows "0" rather than an empty field.
                errorStateErrorCountText = String.valueOf(errorStateErrorCount != null ? errorStateErrorCount.get() : 0);
            } else {
                errorStateErrorCountText = null;
            }
        } else {
            errorStateErrorRateText = null;
            errorStateErrorRateListener = null;
            errorStateErrorEnabledText = null;
            errorStateErrorToggleListener = null;
            errorStateErrorCountText = null;
            errorStateErrorCountWatcher = null;
        }
        if ((dirtyFlags & 0x600L) != 0) {
            // Only the progress callback is wired for the error seek bar. Start-tracking,
            // stop-tracking and inverse binding are all null.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.errorSeekBar, (SeekBarBindingAdapter.OnStartTrackingTouch) null, (SeekBarBindingAdapter.OnStopTrackingTouch) null, errorStateErrorRateListener, (InverseBindingListener) null);
            this.toggleButton.setOnClickListener(errorStateErrorToggleListener);
            // Removing the previous watcher first keeps at most one attached. Binding a null
            // errorState therefore detaches it entirely.
            if (boundErrorCountWatcher != null) {
                this.errorRateInput.removeTextChangedListener(boundErrorCountWatcher);
            }
            boundErrorCountWatcher = errorStateErrorCountWatcher;
            if (errorStateErrorCountWatcher != null) {
                // This runs before errorRateInput's text is updated further down, so a changed
                // errorCount text is also delivered to the watcher attached here.
                this.errorRateInput.addTextChangedListener(errorStateErrorCountWatcher);
            }
        }
        if ((dirtyFlags & 0x500L) != 0) {
            // The request seek bar gets both the stop-tracking and progress callbacks from
            // requestState.
            SeekBarBindingAdapter.setOnSeekBarChangeListener(this.requestSeekBar, (SeekBarBindingAdapter.OnStartTrackingTouch) null, stateTimerStopListener, stateTimerListener, (InverseBindingListener) null);
            // resetButton is wired to crashListener.
            this.resetButton.setOnClickListener(stateCrashListener);
            // firstButton clears the cache, and secondButton toggles cache control and shows its
            // ENABLED/DISABLED text.
            this.firstButton.setOnClickListener(stateClearCacheListener);
            this.secondButton.setOnClickListener(stateCacheControlListener);
        }
        if ((dirtyFlags & 0x501L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, stateOpenAppUdidV1);
        }
        if ((dirtyFlags & 0x510L) != 0) {
            // All four views share one visibility, so networkFlag shows or hides them together.
            this.contentFrame.setVisibility(stateNetworkFlagVisibility);
            this.requestTimerLabel.setVisibility(stateNetworkFlagVisibility);
            this.resetButton.setVisibility(stateNetworkFlagVisibility);
            this.enabledCheckBox.setVisibility(stateNetworkFlagVisibility);
        }
        if ((dirtyFlags & 0x508L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.enabledCheckBox, stateStethoEnabledV1);
        }
        if ((dirtyFlags & 0x400L) != 0) {
            // enabledListener is a fixed field, so it is attached only on a full rebind, first
            // from the constructor's invalidateAll.
            CompoundButtonBindingAdapter.setListeners(this.enabledCheckBox, (CompoundButton.OnCheckedChangeListener) null, enabledListener);
        }
        if ((dirtyFlags & 0x540L) != 0) {
            TextViewBindingAdapter.setText(this.secondButton, stateCacheControlText);
        }
        if ((dirtyFlags & 0x520L) != 0) {
            TextViewBindingAdapter.setText(this.requestTimerText, stateRequestMillisConcat);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            TextViewBindingAdapter.setText(this.toggleButton, errorStateErrorEnabledText);
        }
        if ((dirtyFlags & 0x680L) != 0) {
            // Writes the count into the editable field that the error-count watcher observes.
            TextViewBindingAdapter.setText(this.errorRateInput, errorStateErrorCountText);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            TextViewBindingAdapter.setText(this.errorRateText, errorStateErrorRateText);
        }
    }

    public static ActivityDebugBinding bind(View view, DataBindingComponent bindingComponent) {
        // The root must carry the layout's tag. Any other tag, including null, throws with the tag
        // in the message instead of casting the wrong views.
        if (!"layout/activity_debug_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityDebugBinding(bindingComponent, view);
    }
}
