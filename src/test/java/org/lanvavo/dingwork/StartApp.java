/*
 * Boots the app under Robolectric with native drawing and follows the screens it opens by itself.
 * The launcher activity comes from the package manager's launch intent. The main looper is idled
 * between hops so each screen's timed steps run. The last screen's texts are printed, and its
 * window is drawn to a PNG.
 */
package org.lanvavo.dingwork;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would, from its manifest: the Application, then the launcher activity,
 * and the screens it leads to by itself. Prints the screen and writes target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.backend();
		Context app = RuntimeEnvironment.getApplication();
		System.out.println("Application: " + app.getClass().getName());
		// Resolved from the manifest's launcher entry; null when none exists, so the cast below
		// would then fail.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Activity screen = AppHost.start((Class<Activity>) Class.forName(launch.getComponent().getClassName()), launch);
		System.out.println("Launcher: " + screen.getClass().getName());
		// At most three hops: each idles five seconds of looper time, then a null from
		// AppHost.next ends the chain early.
		for (int hop = 0; hop < 3; hop++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			Activity next = AppHost.next(screen);
			if (next == null) break;
			screen = next;
			System.out.println("Then: " + screen.getClass().getName());
		}
		// One more second lets the final screen's delayed steps settle before reading it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen shows: " + AppHost.texts(root));
		// Math.max keeps the bitmap at least 1x1, since a zero size makes createBitmap throw; an
		// unlaid 0x0 root gives 1x1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; under Maven that is the project root, where target
		// exists after compiling.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start-screen.png");
	}
}
