/*
 * Downloads images over HTTP GET and turns them into a Bitmap or a Drawable. The Bitmap path
 * decodes on a worker thread and reports to an ImageDelegate on that thread. The Drawable path
 * hands its result to the static handler, whose usePicture sets the background of an ImageView and
 * sends a Base64 JPEG copy to a receiver. Both targets live in static fields, so the latest
 * fetchDrawableOnThread call decides where any result goes. Network and decode failures are logged
 * and become null results.
 */
package com.elledor.mytaxidriver.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.HttpClientBuilder;

import timber.log.Timber;

public class ImageLoader {

	/**
	 * Static, so shared by every ImageLoader; fetchDrawableOnThread sets it and usePicture reads
	 * it on the handler's thread.
	 */
	private static ImageView imageView;
	private boolean roundedCorners = false;
	private static IImageReceiver receiver;
	

	public ImageLoader() {

	}

	/**
	 * Returns null when fetch yields no stream or throws; otherwise
	 * BitmapDrawable.createFromStream decodes the stream.
	 */
	public Drawable fetchDrawable(String urlString) {
		try {
			InputStream is = fetch(urlString);
			if( is == null ) {
				return null;
			}
			Drawable drawable = (BitmapDrawable) BitmapDrawable.createFromStream(is, "src");
			return drawable;
		} catch (MalformedURLException e) {
			Timber.d("fetchDrawable failed", e);
			return null;
		} catch (IOException e) {
			Timber.d("fetchDrawable failed", e);
			return null;
		}
	}

	public Bitmap fetchBitmap( String urlString )
	{
		try {
			InputStream is = fetch(urlString);
			if( is == null ) {
				return null;
			}
			// The whole response is read into memory before decoding; BitmapFactory returns null
			// for bytes it cannot decode, and that null is passed through.
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			int nRead;
		    byte[] data = new byte[4];

		    while ((nRead = is.read(data, 0, data.length)) != -1) {
		        ba.write(data, 0, nRead);
		    }

		    ba.flush();
		    byte[] bitmapData = ba.toByteArray();			
			Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
			return bitmap;
		} catch (MalformedURLException e) {
			Timber.d("fetchDrawable failed", e);
			return null;
		} catch (IOException e) {
			Timber.d("fetchDrawable failed", e);
			return null;
		}
	}

	/**
	 * Each target is optional: a null imageView skips the background, and a null receiver or
	 * picture skips the upload copy. The cast requires the Drawable to be a BitmapDrawable.
	 */
	public static void usePicture( Drawable pic ) {
		if( imageView != null ) {
			imageView.setBackgroundDrawable(pic);
		}
		if(receiver != null && pic != null) {
			Bitmap bitmap = ((BitmapDrawable)pic).getBitmap();
			if(bitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG at quality 100; the Base64 string and the raw bytes come from the same
				// array.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				String foto = new String(Base64.encodeBase64(byteArray));
				receiver.saveMeinFoto(foto);
				receiver.saveMeinFotoDataStream(byteArray);
			}
		}
	}

	/**
	 * The delegate is called on the new worker thread, not the caller's thread; a null bitmap
	 * becomes an error message carrying the URL.
	 */
	public void fetchBitmapOnThread(final String urlString, final ImageDelegate delegate) {
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = fetchBitmap(urlString);
				if( delegate != null ) {
					if( bitmap == null ) {
						delegate.receivedBitmapError("fetch Error imageLoader \n Path: " + urlString);
					}
					else {
						delegate.receiveBitmap(bitmap);
					}
				}

			}}.start();
	}

	
	public void fetchDrawableOnThread(final String urlString, ImageView imageV, IImageReceiver recv, boolean rounded ) {
		imageView = imageV;
		roundedCorners = rounded;
		receiver = recv;

		new Thread() {
			@Override
			public void run() {
				Drawable drawable = fetchDrawable(urlString);
				// The Drawable, possibly null, travels as message obj with what 1, so usePicture
				// runs on the handler's looper thread instead of the worker.
				Message message = handler.obtainMessage(1, drawable);
				handler.sendMessage(message);				
			}}.start();		
	}
	
	static final Handler handler = new Handler() {
		@Override
        public void handleMessage(Message message) {
			Drawable img = (Drawable) message.obj;
			usePicture( img );
        }
    };
	
	/**
	 * A new client is built per call with automatic retries disabled; IllegalStateException
	 * becomes a null return, while other I/O errors propagate to the caller.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException, IOException {
	    Timber.d("fetch: " + urlString);
        try {
            HttpClient httpClient = HttpClientBuilder.create().disableAutomaticRetries().build();
            HttpGet request = new HttpGet(urlString);
            HttpResponse response = httpClient.execute(request);
            return response.getEntity().getContent();
        } catch( IllegalStateException e ) {
            Timber.d("IllegalStateException");
            return  null;
        }
	}
}
