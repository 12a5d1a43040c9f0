// Stands in for the device's OpenGL ES under Robolectric: the JVM has no EGL, so the GL ES 2.0 check
// answers true. The rest of libGDX's Android backend stays real.
package com.melvevio.games.junglebike;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
