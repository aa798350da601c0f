package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.pelvodex.down.service.DownService;

import org.robolectric.Robolectric;

/**
 * Robolectric binds no service by itself: this creates the app's DownService, as the device would
 * on the first bindService, and hands its binder to every later bindService for it.
 */
public class DownServiceHost {
	public static DownService bind(Application app) {
		DownService service = Robolectric.buildService(DownService.class).create().get();
		ComponentName name = new ComponentName(app, DownService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, DownService.class)));
		return service;
	}
}
