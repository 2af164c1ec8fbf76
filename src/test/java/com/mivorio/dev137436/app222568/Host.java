package com.mivorio.dev137436.app222568;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The phone's part that Robolectric leaves out: it delivers the app's own service starts and binds
 * to the real service classes, keeping one live instance per class as the system does, and runs an
 * IntentService's queue before going on.
 */
final class Host {
  final Application app = RuntimeEnvironment.getApplication();
  private final Map<Class<?>, Service> services = new HashMap<>();
  private int startId;

  /**
   * Makes the audio service, the one service the app binds, bindable, then starts the launcher
   * activity as the home screen would.
   */
  @SuppressWarnings("unchecked")
  ActivityController<? extends Activity> launch() throws Exception {
    AudioService audio = service(AudioService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(new Intent(app, AudioService.class)));
    Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
    settle();
    return controller;
  }

  <T extends Service> T service(Class<T> cls) {
    return cls.cast(services.computeIfAbsent(cls, c -> (Service) Robolectric.buildService((Class<T>) c).create().get()));
  }

  /**
   * Delivers every recorded service start and broadcast until nothing more is pending.
   */
  void settle() throws Exception {
    for (int round = 0; round < 50; round++) {
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent == null) {
        ShadowLooper.idleMainLooper();
        intent = shadowOf(app).getNextStartedService();
        if (intent == null)
          return;
      }
      deliver(intent);
    }
  }

  /**
   * Lets time pass on the main looper (players, timers), delivering what it starts.
   */
  void advance(Duration duration) throws Exception {
    settle();
    shadowOf(Looper.getMainLooper()).idleFor(duration);
    settle();
  }

  private void deliver(Intent intent) throws Exception {
    @SuppressWarnings("unchecked")
    Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
    Service service = service(cls);
    service.onStartCommand(intent, 0, ++startId);
    if (service instanceof IntentService) {
      Field field = IntentService.class.getDeclaredField("mServiceLooper");
      field.setAccessible(true);
      shadowOf((Looper) field.get(service)).idle();
    }
    if (shadowOf(service).isStoppedBySelf() && !(service instanceof AudioService)) {
      service.onDestroy();
      services.remove(cls);
    }
    ShadowLooper.idleMainLooper();
  }
}
