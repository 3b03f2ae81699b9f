/*
 * Runs one of two background save jobs, chosen by mode. Mode 0 writes the content string as ASCII
 * into an app-private file named by source, with its CRC32 in front as an 8-byte header, and
 * passes that name to handler.remove if anything fails. Any other mode loads a bitmap from an http
 * URL or a data:image URI in source. It then saves the bitmap as a JPEG named by content under
 * Pictures/<app name>: through MediaStore on API 29 and up, or as a plain file followed by a media
 * scan below that. Outcomes reach the caller only as "Saved" or "Failed" strings through
 * handler.post.
 */
package app.bridge2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import app.listeners.MediaUtils;
import vixr.bermuda.MyApplication;
import vixr.bermuda.R;

public final class ImageSaveTask implements Runnable {
   public final AppStorage handler;
   public final String source;
   /**
    * Holds the file text in mode 0, and the display or file name of the image in the other modes.
    */
   public final String content;
   /**
    * 0 selects the private checksummed file write; every other value selects the gallery image
    * save.
    */
   public final int mode;

   public ImageSaveTask(AppStorage handler, String source, String content, int mode) {
      this.mode = mode;
      this.handler = handler;
      this.source = source;
      this.content = content;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0 -> {
            AppStorage handler = this.handler;

            try {
               // Mode 0 here is MODE_PRIVATE, so an existing file with this name is replaced
               // rather than appended to.
               FileOutputStream out = handler.context.openFileOutput(this.source, 0);

               try {
                  byte[] data = this.content.getBytes(StandardCharsets.US_ASCII);
                  // The CRC32 object belongs to the handler and may be reused, so reset clears any
                  // value left by an earlier save before this data is fed in.
                  CRC32 crc = handler.checksum;
                  crc.reset();
                  crc.update(data);
                  long checksum = crc.getValue();
                  byte[] crcBytes = new byte[8];

                  // 8-byte big-endian CRC32 header written before the payload
                  for (int i = 7; i >= 0; --i) {
                     // A CRC32 value fits in 32 bits, so the first four header bytes are always
                     // zero; e.g. checksum 0x1234ABCD is stored as 00 00 00 00 12 34 AB CD.
                     long b = 255L & checksum;
                     crcBytes[i] = (byte) ((int) b);
                     checksum >>= 8;
                  }

                  out.write(crcBytes);
                  out.write(data);
               } catch (Throwable writeError) {
                  if (out != null) {
                     try {
                        out.close();
                     } catch (Throwable closeError) {
                        writeError.addSuppressed(closeError);
                     }
                  }

                  throw writeError;
               }

               out.close();
            } catch (Throwable saveError) {
               // Every failure in mode 0 ends here, including a failure to open the file, so the
               // source name is passed to handler.remove in all of these cases.
               handler.remove(this.source);
            }
         }
         default -> {
            ContentResolver resolver;
            Uri insertedUri;
            String imageSource = this.source;
            AppStorage handler = this.handler;
            Context context = handler.context;
            Bitmap imageBitmap;
            int sdkVersion;

            try {
               // The "http" prefix matches both http and https URLs; a source that is neither an
               // http URL nor a data:image URI yields no bitmap.
               if (imageSource.startsWith("http")) {
                  imageBitmap = MediaUtils.loadBitmapFromCacheOrUrl(context, imageSource);
               } else if (imageSource.startsWith("data:image")) {
                  // Everything after the first character 44 is treated as the Base64 payload; if
                  // that character is absent, indexOf returns -1 and the whole string is decoded.
                  String payload = imageSource.substring(imageSource.indexOf(44) + 1).replace("%20", "\n");
                  byte[] decoded = Base64.decode(payload, 0);
                  imageBitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
               } else {
                  imageBitmap = null;
               }

               // A null bitmap covers both an unrecognised source and bytes that BitmapFactory
               // could not decode.
               if (imageBitmap == null) {
                  handler.post("Failed");
                  return;
               }

               sdkVersion = Build.VERSION.SDK_INT;
            } catch (Throwable loadError) {
               handler.post("Failed");
               return;
            }

            try {
               String fileName = this.content;
               // API 29 and up goes through MediaStore with a relative path; older versions write
               // directly into the public Pictures folder further down.
               if (sdkVersion >= 29) {
                  ContentValues values = new ContentValues();
                  values.put("_display_name", fileName);
                  values.put("mime_type", "image/*");
                  values.put("relative_path", Environment.DIRECTORY_PICTURES + File.separator + context.getString(R.string.app_name));
                  resolver = MyApplication.getAppContext().getContentResolver();
                  // insert may return null; openOutputStream then fails inside the try below,
                  // which reports Failed and skips the delete because insertedUri is null.
                  insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                  try {
                     OutputStream outputStream = resolver.openOutputStream(insertedUri);

                     try {
                        // Quality 100 is the highest JPEG setting; the name from content is used
                        // exactly as given, with no extension added.
                        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                        outputStream.flush();
                     } catch (Throwable writeError) {
                        if (outputStream != null) {
                           try {
                              outputStream.close();
                           } catch (Throwable closeError) {
                              writeError.addSuppressed(closeError);
                           }
                        }

                        throw writeError;
                     }

                     outputStream.close();
                     handler.post("Saved");
                  } catch (Throwable saveError) {
                     handler.post("Failed");
                     // drop the half-written MediaStore entry
                     if (insertedUri != null) {
                        try {
                           resolver.delete(insertedUri, null, null);
                        } catch (Throwable deleteError) {
                        }
                     }
                  }

                  // The MediaStore path never reaches the media scan, because "Saved" was already
                  // posted right after the stream closed.
                  return;
               }

               // The app-named folder under Pictures is created on demand; a folder that could not
               // be created shows up later as a failed write.
               File root = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
               if (!root.exists()) {
                  root.mkdirs();
               }

               File imageFile = new File(root, fileName);
               String rootPath = root.getCanonicalPath() + File.separator;
               // Canonical paths resolve ".." and links, so a name such as ../x.jpg that would
               // land outside the folder is refused before anything is written. The added
               // separator stops a sibling folder whose name only begins with the same text from
               // passing the check.
               if (!imageFile.getCanonicalPath().startsWith(rootPath)) {
                  handler.post("Failed");
                  return;
               }

               try {
                  FileOutputStream fileOut = new FileOutputStream(imageFile);

                  try {
                     imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                     fileOut.flush();
                  } catch (Throwable writeError) {
                     try {
                        fileOut.close();
                     } catch (Throwable closeError) {
                        writeError.addSuppressed(closeError);
                     }

                     throw writeError;
                  }

                  fileOut.close();
               } catch (Throwable writeError) {
                  handler.post("Failed");
                  return;
               }

               try {
                  String[] mediaStoreScanPaths = new String[]{imageFile.getAbsolutePath()};
                  // On this path "Saved" is posted only by MediaScanListener after the scan
                  // completes; if scanFile itself throws, nothing is posted.
                  MediaScannerConnection.OnScanCompletedListener completionListener = new MediaScanListener(handler);
                  MediaScannerConnection.scanFile(context, mediaStoreScanPaths, null, completionListener);
               } catch (Throwable scanError) {
               }
            } catch (Throwable prepareError) {
               // Also catches failures from getCanonicalPath or getString in the legacy path and
               // reports them as Failed.
               handler.post("Failed");
            }
         }
      }
   }
}
