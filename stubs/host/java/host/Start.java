package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import com.pelvodex.paymentcenter.ui.MainActivity;

import standin.PayCenterServer;
import standin.ShadowJniProxy;

/**
 * The host's start: `game <requests file> <png>` runs the game's AppActivity and hands it each line of the
 * requests file (a request as the Lua side would send it, or what the user does: see Actions);
 * `demo [<requests file>] <png>` runs the SDK's demo MainActivity, with what the user does. The stand-in pay-center
 * server runs in process behind the JVM's HTTP proxy settings. The screen is a common phone's, 360x640 dp (640x360
 * in the landscape game). main() runs this class through JUnitCore.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJniProxy.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/** The activities on screen, top first, and the request code each was started with (-1: none). */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Integer> requestCodes = new ArrayDeque<>();
	private int toastsSeen;

	public static void main(String[] args) throws Exception {
		boolean game = args.length == 3 && "game".equals(args[0]);
		if (!game && !((args.length == 2 || args.length == 3) && "demo".equals(args[0]))) {
			System.err.println("usage: game <requests file> <png> | demo [<requests file>] <png>");
			System.exit(2);
		}
		System.setProperty("start.activity", args[0]);
		System.setProperty("start.requests", args.length == 3 ? args[1] : "");
		System.setProperty("start.png", args[args.length - 1]);
		Result result = new JUnitCore().run(Start.class);
		for (Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		PayCenterServer server = PayCenterServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.out.println("pay-center server on port " + server.port());
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DownServiceHost.bind(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		boolean game = "game".equals(System.getProperty("start.activity"));
		if (game) {
			// AppActivity is landscape in the manifest.
			RuntimeEnvironment.setQualifiers("+land");
		}
		Class<? extends Activity> activity = game ? AppActivity.class : MainActivity.class;
		stack.push(Robolectric.buildActivity(activity));
		requestCodes.push(-1);
		try {
			stack.peek().setup();
			settle();
			if (!System.getProperty("start.requests").isEmpty()) {
				for (String line : Files.readAllLines(Paths.get(System.getProperty("start.requests")),
						StandardCharsets.UTF_8)) {
					if (line.trim().isEmpty() || line.startsWith("#")) {
						continue;
					}
					System.out.println("request: " + line);
					if (!game && line.startsWith("{")) {
						throw new IllegalArgumentException("JSON requests are the game's, not the demo's: " + line);
					}
					Actions.run(stack.peek().get(), line, server);
					settle();
				}
			}
		} finally {
			screenshot(stack.peek().get(), System.getProperty("start.png"));
			server.stop();
		}
	}

	private void settle() throws Exception {
		do {
			idle();
		} while (follow());
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			String text = textOf(toasts.get(toastsSeen));
			if (!text.trim().isEmpty()) {
				System.out.println("toast: " + text);
			}
		}
	}

	/** What makeText was given (Robolectric keeps it in the shadow); "" for a toast with its own view. */
	private static String textOf(Toast toast) throws ReflectiveOperationException {
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		return Objects.toString(text.get(Shadow.extract(toast)), "");
	}

	/** Like the device's activity manager: starts the activity the top one asked for, or returns from a finished one. */
	private boolean follow() throws Exception {
		Activity top = stack.peek().get();
		ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
		if (next != null) {
			ResolveInfo info = top.getPackageManager().resolveActivity(next.intent, 0);
			if (info == null) {
				System.out.println("start activity: nothing here handles " + next.intent);
				return true;
			}
			System.out.println("start activity: " + info.activityInfo.name);
			stack.peek().pause().stop();
			stack.push(Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class),
					next.intent));
			requestCodes.push(next.requestCode);
			stack.peek().setup();
			return true;
		}
		if (top.isFinishing() && stack.size() > 1) {
			System.out.println("finish activity: " + top.getClass().getName());
			ActivityController<? extends Activity> done = stack.pop().pause();
			int requestCode = requestCodes.pop();
			if (requestCode >= 0) {
				shadowOf(stack.peek().get()).callOnActivityResult(requestCode, shadowOf(top).getResultCode(),
						shadowOf(top).getResultIntent());
			}
			stack.peek().restart().resume();
			done.stop().destroy();
			return true;
		}
		return false;
	}

	/** Runs the main looper, in step with real time, until it, the log and the replies stay quiet for a second. */
	private static void idle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long start = System.currentTimeMillis();
		long quietSince = start;
		int seen = -1;
		while (System.currentTimeMillis() - start < 20000) {
			main.idleFor(Duration.ofMillis(50));
			int now = ShadowLog.getLogs().size() + ShadowJniProxy.replies().size();
			if (now != seen || !main.isIdle()) {
				seen = now;
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince >= 1000) {
				return;
			}
			Thread.sleep(50);
		}
	}

	/** Draws the activity's window and the windows opened after it (dialogs, pop-ups) at their places. */
	private static void screenshot(Activity activity, String png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		if (decor.getWidth() == 0 || decor.getHeight() == 0) {
			// Never laid out (e.g. the start failed early): lay it out at the screen's size.
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		}
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (String name : windowsOver(decor)) {
			View root = WindowManagerGlobal.getInstance().getRootView(name);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
				canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
			}
			Rect at = placed(root, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			System.out.println("window: " + name + " at " + at.toShortString());
			canvas.save();
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.restore();
		}
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	/** The names of the windows shown over decor, bottom first: those opened after it (dialogs, pop-ups) and system windows. */
	static List<String> windowsOver(View decor) {
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		List<String> over = new ArrayList<>();
		boolean above = false;
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if ((above || lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) && root != decor
					&& root.getVisibility() == View.VISIBLE && root.getWidth() > 0) {
				over.add(name);
			}
			above |= root == decor;
		}
		return over;
	}

	/** Where the window of root lies on screen, as the window manager places it: by its gravity and offsets. */
	static Rect placed(View root, Rect screen) {
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
		Rect at = new Rect();
		Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), screen, lp.x, lp.y, at);
		return at;
	}
}
