// Tests' camera shot: Robolectric's camera hands an empty picture, where a camera hands a JPEG of the picture
// size its parameters set; this one hands such a JPEG, the rest is Robolectric's camera.
package shadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@Implements(Camera.class)
public class ShadowCameraShot extends ShadowCamera {
	@RealObject
	private Camera real;

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) shutter.onShutter();
		Camera.Size size = getParameters().getPictureSize();
		ByteArrayOutputStream shot = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB), "jpg", shot);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (jpeg != null) jpeg.onPictureTaken(shot.toByteArray(), real);
	}
}
