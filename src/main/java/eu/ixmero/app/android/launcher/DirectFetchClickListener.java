/*
 * Defers a call to CloudModbusSettingScreen.fetch until a view is clicked, holding its four
 * arguments in final fields so that every click passes the same screen, activity, client and
 * callback.
 */
package eu.ixmero.app.android.launcher;

import android.view.View;

import eu.ixmero.app.android.activities.LauncherActivity;
import eu.ixmero.data.climatix.ClimatixModbusClient;
import eu.ixmero.generic.Mapper;

/**
 * Click listener that calls CloudModbusSettingScreen.fetch with the screen, activity, client
 * and callback fixed at creation.
 */
final class DirectFetchClickListener implements View.OnClickListener {
  private final CloudModbusSettingScreen screen;
  private final LauncherActivity activity;
  private final ClimatixModbusClient client;
  private final Mapper callback;

  private DirectFetchClickListener(
      CloudModbusSettingScreen screen,
      LauncherActivity activity,
      ClimatixModbusClient client,
      Mapper callback) {
    this.screen = screen;
    this.activity = activity;
    this.client = client;
    this.callback = callback;
  }

  public static View.OnClickListener create(
          CloudModbusSettingScreen screen,
          LauncherActivity activity,
          ClimatixModbusClient client,
          Mapper callback) {
    // The constructor is private, so this factory is the only way to build the listener, and
    // callers see only the plain View.OnClickListener interface.
    return new DirectFetchClickListener(screen, activity, client, callback);
  }

  @Override
  public final void onClick(View view) {
    CloudModbusSettingScreen.fetch(this.screen, this.activity, this.client, this.callback);
  }
}
