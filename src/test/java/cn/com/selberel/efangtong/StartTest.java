/*
 * Drives the app's start in Robolectric against the stub server returned by App.server(): ReFresh
 * hands over to NewHouse, whose listviewtuijian list must fill, and the screen is then drawn into
 * target/start.png. Tests that change server state (the versions table, the system/splash handler)
 * put it back in a finally block, so later tests in the run see the defaults even when an
 * assertion fails. Login is checked straight through newhouseAPI, and texts walks the view tree to
 * gather what is on screen.
 */
package cn.com.selberel.efangtong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.com.selberel.efangtong.util.newhouseAPI;
import server.ApiServer;

/** The app's start against stubs/api: ReFresh, then NewHouse with the saved city's houses. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void startShowsTheHomeList() throws Exception {
		App.server();
		ReFresh refresh = App.start(ReFresh.class, null);
		App.until(() -> shadowOf(refresh).peekNextStartedActivity() != null);
		NewHouse main = App.next(refresh, NewHouse.class);
		ListView list = (ListView) main.findViewById(R.id.listviewtuijian);
		// The adapter is checked for null first so the wait keeps polling instead of throwing;
		// more than two rows is taken as the sign that the houses have arrived.
		App.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);

		List<String> shown = new ArrayList<String>();
		texts(main.getWindow().getDecorView(), shown);
		System.out.println("NewHouse shows: " + shown);
		assertTrue(shown.contains("[住宅]翠湖花园"));
		assertEquals("切换城市", ((Button) main.findViewById(R.id.changecity)).getText().toString());

		View screen = main.getWindow().getDecorView();
		// NATIVE graphics mode makes the drawing produce real pixels, and the bitmap takes the
		// decor view's laid-out size, which comes from the configured 360×640 dp screen at xhdpi.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// FileOutputStream creates no directories, so target must already exist under the working
		// directory or this throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The main screen's picture: target/start.png");
	}

	@Test
	public void aNewerVersionPromptsInsteadOfMovingOn() throws Exception {
		// The test expects a version code of 2 to count as newer than the app and to bring up the
		// AlertDialog instead of the next screen.
		App.server().table("versions").get(0).getAsJsonObject().addProperty("code", "2");
		try {
			ReFresh refresh = App.start(ReFresh.class, null);
			App.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
			// Two seconds of main-looper time pass while the prompt is up; no started Activity
			// afterwards shows the start waits on the prompt rather than moving on by a timer.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			assertNull(shadowOf(refresh).peekNextStartedActivity());
			// 更新: the installer gets the file and the start goes on
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			App.until(refresh::isFinishing);
		} finally {
			App.server().table("versions").get(0).getAsJsonObject().addProperty("code", "1");
		}
	}

	@Test
	public void aSplashPictureThatIsNoPngIsKeptUnderItsName() throws Exception {
		// The handler answers system/splash with a .jpg picture path; the wait ends once a
		// non-empty a2.jpg exists in the files directory, as length() gives 0 for a missing file.
		App.server().on("system/splash", r -> ApiServer.PICTURES + "splash/a2.jpg");
		try {
			ReFresh refresh = App.start(ReFresh.class, null);
			App.until(() -> new File(refresh.getFilesDir(), "a2.jpg").length() > 0);
		} finally {
			App.server().on("system/splash", r -> ApiServer.PICTURES + "splash/a1.png");
		}
	}

	@Test
	public void loginTakesTheRightPasswordOnly() throws Exception {
		App.server();
		newhouseAPI.register("starter", "secret1");
		ArrayList<Object> right = newhouseAPI.Login("starter", "secret1");
		// A successful login answers with four values, the first a positive number read from its
		// string form; a failed one puts the server's message first instead.
		assertEquals(4, right.size());
		assertTrue(Integer.parseInt(right.get(0).toString()) > 0);
		ArrayList<Object> wrong = newhouseAPI.Login("starter", "secret2");
		assertEquals("用户名或密码错误", wrong.get(0));
	}

	/**
	 * Gathers non-empty texts depth-first in child order; a view that is not VISIBLE is skipped
	 * with its whole subtree, so texts inside a GONE or INVISIBLE parent are never gathered.
	 */
	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
