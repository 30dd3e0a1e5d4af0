/*
 * Drives a device row with a seek bar that sets a dimmable device's level from 0 up to the shared
 * maximum of 100. DimmerHolder reveals the bar and its numeric label, and showDevice and setLevel
 * copy the device's level onto the bar. On release, applyProgress sends the new level to the
 * device and broadcasts "sceneDevicesUpdated". While a command is pending the bar is disabled and
 * the cached level is shown instead of the live one. Devices reaching showDevice or applyProgress
 * are cast to Controllable, so any other Device type fails with ClassCastException.
 */
package us.bridanix.lighting.ui.widgets.expansionrow;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import us.bridanix.lighting.util.LocalBroadcastHelper;
import us.bridanix.lighting.util.Logger;
import us.bridanix.lighting.util.ThreadHelper;
import us.bridanix.lighting.view.Controllable;
import us.bridanix.lighting.view.Device;

/**
 * Manage layout and view updates for a table row entry representing a single device
 */
public class ExpRowDimmer extends ExpRowResItem {

    private static final String TAG = ExpRowDimmer.class.getSimpleName();

    /**
     * Shared by every dimmer row through DimmerConstants and applied as the seek bar maximum.
     */
    private static int maxProgress = 100;

    public static final class DimmerConstants {

        private DimmerConstants() {
        }

        protected String getTag() {
            return TAG;
        }

        public int getMaxProgress() {
            return maxProgress;
        }
    }

    public static final DimmerConstants constants = new DimmerConstants();

    public class DimmerHolder extends ExpRowResItemViewHolder {

        public DimmerHolder(View parentView) {
            super(parentView);

            // Both the bar and its value text must exist. Otherwise the views are left as the
            // layout defines them, and setLevel later returns early because the bar is not
            // visible.
            if (getSeekBar() != null && getSeekBarValueView() != null) {
                if (getSeekBar() != null) {
                    getSeekBar().setVisibility(View.VISIBLE);
                }
                if (getSeekBarValueView() != null) {
                    getSeekBarValueView().setVisibility(View.VISIBLE);
                }
                if (getGuideline() != null) {
                    // Moves the guideline to the middle of the row.
                    getGuideline().setGuidelinePercent(0.5f);
                }
                if (getSeekBar() != null) {
                    getSeekBar().setMax(constants.getMaxProgress());
                }
            } else {
                Logger.wtf(constants.getTag(), "ExpRowResItemDimmer called with an invalid view");
                Thread.dumpStack();
            }
        }

        @Override
        public void bindDevice(Device device) {
            super.bindDevice(device);
            if (getSeekBarValueView() != null) {
                getSeekBarValueView().setText(String.valueOf(getSeekBar() != null ? getSeekBar().getProgress() : null));
            }
            if (getSeekBar() == null) {
                return;
            }
            // While dragging, progress changes only update the number. The device is contacted
            // once, when the finger lifts.
            SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                    if (getSeekBarValueView() != null) {
                        getSeekBarValueView().setText(String.valueOf(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    applyProgress(device, seekBar);
                    LocalBroadcastHelper.sendLocalBroadcast(new Intent("sceneDevicesUpdated"), null, null);
                }
            };
            // The same listener is handed to the row as well as set on the bar.
            ExpRowDimmer.this.setSeekBarListener(listener);
            getSeekBar().setOnSeekBarChangeListener(listener);
        }

        @Override
        public void showPending(boolean pending) {
            super.showPending(pending);
            if (getSeekBar() != null) {
                // Blocks new drags while a command is in flight.
                getSeekBar().setEnabled(!pending);
            }
            Integer textColor = (getSeekBarValueView() != null && getSeekBarValueView().getResources() != null) ?
                    getSeekBarValueView().getResources().getColor(getTextColorRes()) : null;
            if (textColor != null && getSeekBarValueView() != null) {
                getSeekBarValueView().setTextColor(textColor);
            }
        }

        @Override
        public void showDevice(Device device) {
            super.showDevice(device);
            Controllable dev = (Controllable) device;
            // The bar is enabled only when the device is online and idle. While the device is busy
            // the bar shows the cached level, for example a cached 60 while the live level still
            // reads 30.
            setLevel(dev.isBusy() ? dev.getCachedLevel() : dev.getLevel(), device.isOnline() && !dev.isBusy());
        }

        public void applyProgress(Device device, SeekBar seekBar) {
            Controllable dev = (Controllable) device;
            int progress = seekBar.getProgress();
            // Compares against the level the bar was showing, which is the cached one while busy.
            // An unchanged release, such as 40 back to 40, sends nothing.
            Integer curProgress = dev.isBusy() ? dev.getCachedLevel() : dev.getLevel();
            if (getSeekBarValueView() != null) {
                getSeekBarValueView().setText(String.valueOf(progress));
            }

            if (curProgress == null || progress != curProgress) {
                // Update the state icon
                showPending(true);

                // Call the dimmer setLevel function with a "cmdOn" flag if above ZERO
                if (dev.isEnabled()) {
                    // The device is already on, so only the level changes.
                    dev.setLevel(progress);
                } else {
                    // Only turn on if requested level > 0
                    if (progress > 0) {
                        // E.g. device off, released at 40: setPowerAndLevelAsync(true, 40). Released at 0:
                        // setLevel(0) with no on flag.
                        dev.setPowerAndLevelAsync(true, progress);
                    } else {
                        dev.setLevel(progress);
                    }
                }
            }
        }

        public void setLevel(Integer level, boolean isEnabled) {
            // Skips rows whose bar the constructor never revealed.
            if (getSeekBar() == null || getSeekBar().getVisibility() != View.VISIBLE) {
                return;
            }

            if (getSeekBar() != null) {
                // An unknown level is drawn as 0.
                getSeekBar().setProgress(level != null ? level : 0);
            }
            Integer textColor = (getSeekBarValueView() != null && getSeekBarValueView().getResources() != null) ?
                    getSeekBarValueView().getResources().getColor(getTextColorRes()) : null;
            if (textColor != null && getSeekBarValueView() != null) {
                getSeekBarValueView().setTextColor(textColor);
            }
            // Only the enabled state goes through ThreadHelper; progress and color are set
            // directly on the calling thread.
            ThreadHelper.runOnUiThread(() -> {
                if (getSeekBar() != null) {
                    getSeekBar().setEnabled(isEnabled);
                }
                return null;
            });
        }
    }

    @Override
    public DimmerHolder createHolder(View parentView) {
        // Binds the row's context from the parent view before the holder is constructed.
        bindContext(parentView);
        return new DimmerHolder(parentView);
    }



    //region Constructors
    public ExpRowDimmer(Device device) {
        super(device);
    }
    //endregion

}
