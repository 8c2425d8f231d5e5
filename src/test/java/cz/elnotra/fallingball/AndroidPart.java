package cz.elnotra.fallingball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cz.elnotra.fallingball.utils.SoundService;

/**
 * Android's part of running the game under Robolectric: an accelerometer, and SoundService's binder
 * registered for bindService.
 */
public final class AndroidPart {

    public final SoundService soundService = Robolectric.setupService(SoundService.class);

    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private final SensorManager sensorManager;

    public AndroidPart() {
        Application app = RuntimeEnvironment.getApplication();
        sensorManager = app.getSystemService(SensorManager.class);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SoundService.class),
                soundService.onBind(null));
    }

    /**
     * Sends the accelerometer event of an upright phone leaning left (aX above 0) or right.
     */
    public void tilt(final float aX, final long timestamp) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{aX, 9.6f, 0f}).setTimestamp(timestamp).build());
    }
}
