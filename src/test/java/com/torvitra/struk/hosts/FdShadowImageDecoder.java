package com.torvitra.struk.hosts;

import android.graphics.ImageDecoder;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * ShadowImageDecoder (LEGACY graphics) lacks the file-descriptor nCreate of sdk 35, so ImageDecoder
 * on a file or content Uri (ImageView.setImageURI) gets a null decoder and throws; this reads the
 * descriptor as a stream instead. Use with @Config(shadows = FdShadowImageDecoder.class).
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class FdShadowImageDecoder extends ShadowImageDecoder {

  @Implementation
  protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
      ImageDecoder.Source source) throws IOException {
    return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
  }
}
